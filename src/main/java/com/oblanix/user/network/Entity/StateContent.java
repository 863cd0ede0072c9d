/*
 * Holds one step of a state-driven flow read from JSON: current and next state, title, state text,
 * two button labels and two popup descriptions. The static parse fills an instance from the keys
 * curr, next, title, state, btn, popup1 and popup2, or returns null for an empty object, and the
 * getters then serve those values.
 */
package com.oblanix.user.network.Entity;

import com.oblanix.user.base.BaseEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StateContent extends BaseEntity {

	private String mCurState;
	private String mNextState;
	private String mStateText;
	private String mTitle;
	private String mNextActionText;
	private String mCancelActionText;
	private String mCurStep;
	private String[] mStepNames;
	private PopupInfo popupDlgEnter;
	private PopupInfo popupDlgEnd;

	public void setCurState(String curState) {
		mCurState = curState;
	}

	public String getCurState() {
		return mCurState;
	}

	public void setNextState(String nextState) {
		mNextState = nextState;
	}

	public String getNextState() {
		return mNextState;
	}

	public void setStateText(String stateText) {
		mStateText = stateText;
	}

	public String getStateText() {
		return mStateText;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setNextActionText(String nextActionText) {
		mNextActionText = nextActionText;
	}

	public String getNextActionText() {
		return mNextActionText;
	}

	public void setCancelActionText(String cancelActionText) {
		mCancelActionText = cancelActionText;
	}

	public String getCancelActionText() {
		return mCancelActionText;
	}

	public void setStepNames(String[] stepNames) {
		this.mStepNames = stepNames;
	}

	/**
	 * Builds a new ArrayList from the stored array on every call, so edits to the returned list
	 * never reach the array; parse does not fill this array, so setStepNames must be called before
	 * this getter.
	 */
	public List<String> getStepNames() {
		List<String> stepNames = new ArrayList<String>();
		for (int i = 0; i < mStepNames.length; i++) {
			stepNames.add(mStepNames[i]);
		}
		return stepNames;
	}

	public PopupInfo setPopupDlgEnter(PopupInfo popupDlgEnter) {
		this.popupDlgEnter = popupDlgEnter;
		return popupDlgEnter;
	}

	public PopupInfo getPopupDlgEnter() {
		return this.popupDlgEnter;
	}

	public PopupInfo setPopupDlgEnd(PopupInfo popupDlgEnd) {
		this.popupDlgEnd = popupDlgEnd;
		return popupDlgEnd;
	}

	public PopupInfo getPopupDlgEnd() {
		return this.popupDlgEnd;
	}

	public static StateContent parse(JSONObject jsonObject)
			throws JSONException {
		StateContent stateContent = new StateContent();
		// An object with no keys yields null rather than an empty instance, so callers must check
		// the result.
		if (jsonObject.length() == 0) {
			stateContent = null;
		} else {
			stateContent.setCurState(jsonObject.getString("curr"));
			stateContent.setNextState(jsonObject.getString("next"));
			stateContent.setTitle(jsonObject.getString("title"));
			stateContent.setStateText(jsonObject.getString("state"));
			// The first btn entry becomes the next-action label, and optString gives empty text if
			// it is absent; the cancel label is set only when the array has at least two entries,
			// so ["OK"] leaves it null.
			JSONArray jsonArray = jsonObject.getJSONArray("btn");
			int len = jsonArray.length();
			stateContent.setNextActionText(jsonArray.optString(0));
			if (len > 1) {
				stateContent.setCancelActionText(jsonArray.optString(1));
			}
			// The current step is read from the same curr key as the current state, so both
			// getters return the same value after parse.
			stateContent.setmCurStep(jsonObject.getString("curr"));
			// Both popup objects are required; a missing key makes getJSONObject throw, and the
			// JSONException leaves parse.
			stateContent.setPopupDlgEnter(PopupInfo.parse(jsonObject.getJSONObject("popup1")));
			stateContent.setPopupDlgEnd(PopupInfo.parse(jsonObject.getJSONObject("popup2")));
		}
		return stateContent;
	}

	public String getmCurStep() {
		return mCurStep;
	}

	public void setmCurStep(String mCurStep) {
		this.mCurStep = mCurStep;
	}
}
