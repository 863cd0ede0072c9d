/*
 * Holds an order's current and next state, a title, state text and the label for the next action,
 * all read from a server object by parse.
 */
package com.oblanix.user.network.Entity;

import com.oblanix.user.base.BaseEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckUpdate extends BaseEntity {

    private String mCurState;
    private String mNextState;
    private String mStateText;
    private String mTitle;
    private int mStepCur;
    private int mStepTotal;

    private String mNextActionText;

    public void setCurState(String curSlate) {
        this.mCurState = curSlate;
    }

    public String getCurState() {
        return this.mCurState;
    }

    public void setNextState(String nextSlate) {
        this.mNextState = nextSlate;
    }

    public String getNextState() {
        return this.mNextState;
    }

    public void setStateText(String stateText) {
        this.mStateText = stateText;
    }

    public String getStateText() {
        return this.mStateText;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getTitle() {
        return this.mTitle;
    }

    public void setNextActionText(String nextActionText) {
        this.mNextActionText = nextActionText;
    }

    public String getNextActionText() {
        return this.mNextActionText;
    }


    /**
     * An empty object {} returns null instead of an entity, so callers must check for null.
     * Otherwise curr, next, title, state and btn are required. The action label is the first btn
     * entry, or an empty string when btn is empty, because optString(0) falls back to empty.
     */
    public static CheckUpdate parse(JSONObject res) throws JSONException {
        CheckUpdate checkUpdate = new CheckUpdate();
        if (res.length() == 0){
            checkUpdate  = null;
        }else {
            checkUpdate.setCurState(res.getString("curr"));
            checkUpdate.setNextState(res.getString("next"));
            checkUpdate.setTitle(res.getString("title"));
            checkUpdate.setStateText(res.getString("state"));
            JSONArray nextBtnJson = res.getJSONArray("btn");
            checkUpdate.setNextActionText(nextBtnJson.optString(0));
        }
        return checkUpdate;
    }
}
