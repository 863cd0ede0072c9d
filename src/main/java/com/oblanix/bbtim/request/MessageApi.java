/*
 * Builds JSON request bodies for the messaging backend and hands each to RequestManager with the
 * caller's Volley listeners. All calls but the photo upload carry client_id and token at the top
 * level. The send calls nest a message object inside a data object with from, to and
 * conversation_id. The three send methods differ only in the message's type, subtype and content
 * field, while the photo upload sends a multipart form through RequestManager.postMultipart.
 */
package com.oblanix.bbtim.request;

import com.oblanix.bbtconfig.BuildInfo;
import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.oblanix.bbtim.Util.FileUtils;
import com.oblanix.bbtim.im.MessageTypes;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageApi {

	/**
	 * Sends {data:{message:{type,subtype,text,lang}, from, to, conversation_id}, client_id, token}
	 * to /message/send, with the language fixed to en.
	 */
	public static void sendTextMessage(Context context, String text, String from,
									   String to, String clientId, String conversationId,
									   String token,  Response.Listener<JSONObject> listener,
									   Response.ErrorListener errorListener) {

		Map<String, String> headers = new HashMap<String, String>();
		JSONObject jsonObject = new JSONObject();
		try {
			JSONObject message = new JSONObject();
			// Text messages use literal type and subtype strings, whereas photo and audio messages
			// take theirs from MessageTypes.
			message.put("type", "Message");
			message.put("subtype", "Text");
			message.put("text", text);
			message.put("lang", "en");

			JSONObject data = new JSONObject();
			data.put("message", message);
			data.put("from", from);
			data.put("to", to);
			data.put("conversation_id", conversationId);
			// data wraps the message plus the routing fields; client_id and token sit beside data
			// at the top level, not inside it.
			jsonObject.put("data",data);
			jsonObject.put("client_id", clientId);
			jsonObject.put("token", token);

		}
		catch (JSONException e) {
			// On a JSON error nothing is sent and neither listener is called, as in every builder
			// here except getMessageHistory.
			e.printStackTrace();
			return;
		}
		// All messaging endpoints use the backend setting's base (BuildInfo.getBackendUrl), not URL_API_HOST.
		RequestManager.postJson(context, BuildInfo.getBackendUrl() + "/message/send", jsonObject, listener, errorListener);
	}

	/**
	 * Same envelope as sendTextMessage, but the photo string sits under message.json.photo rather
	 * than message.text.
	 */
	public static void sendPhotoMessage(Context context, String photo, String from,
									   String to, String clientId, String conversationId,
									   String token,  Response.Listener<JSONObject> listener,
									   Response.ErrorListener errorListener) {

		Map<String, String> headers = new HashMap<String, String>();
		JSONObject jsonObject = new JSONObject();
		try {
			JSONObject json = new JSONObject();
			json.put("photo",photo);
			JSONObject message = new JSONObject();
			message.put("type", MessageTypes.MSG_TYPE_PHOTO);
			message.put("subtype", MessageTypes.MSG_TYPE_PHOTO_ALT);
			message.put("json", json);
			message.put("lang", "en");

			JSONObject data = new JSONObject();
			data.put("message", message);
			data.put("from", from);
			data.put("to", to);
			data.put("conversation_id", conversationId);
			jsonObject.put("data",data);
			jsonObject.put("client_id", clientId);
			jsonObject.put("token", token);

		}
		catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		RequestManager.postJson(context, BuildInfo.getBackendUrl() + "/message/send", jsonObject, listener, errorListener);
	}

	/**
	 * Same envelope again, with the audio string under message.json.audio.
	 */
	public static void sendAudioMessage(Context context, String audio, String from,
										String to, String clientId, String conversationId,
										String token,  Response.Listener<JSONObject> listener,
										Response.ErrorListener errorListener) {

		Map<String, String> headers = new HashMap<String, String>();
		JSONObject jsonObject = new JSONObject();
		try {
			JSONObject json = new JSONObject();
			json.put("audio", audio);
			JSONObject message = new JSONObject();
			message.put("type", MessageTypes.MSG_TYPE_RECORD);
			message.put("subtype", MessageTypes.MSG_TYPE_RECORD_ALT);
			message.put("json", json);
			message.put("lang", "en");

			JSONObject data = new JSONObject();
			data.put("message", message);
			data.put("from", from);
			data.put("to", to);
			data.put("conversation_id", conversationId);
			jsonObject.put("data",data);
			jsonObject.put("client_id", clientId);
			jsonObject.put("token", token);

		}
		catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		RequestManager.postJson(context, BuildInfo.getBackendUrl() + "/message/send", jsonObject, listener, errorListener);
	}

	/**
	 * Requests one page of a conversation's messages; startTime and endTime are optional filters.
	 */
	public static void getMessageHistory(Context context, String conversationId, String clientId, int pageSize,
										 int page, long startTime, long endTime, boolean sort, String token,
										 Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("conversation_id", conversationId);
			jsonObject.put("pagesize", pageSize);
			jsonObject.put("client_id", clientId);
			jsonObject.put("token", token);
			jsonObject.put("page", page);

			// Zero means no bound: the key is left out rather than sent as 0.
			if (startTime != 0) {
				jsonObject.put("starttime", startTime);
			}
			if (endTime != 0) {
				jsonObject.put("endtime", endTime);
			}
			// sort true is sent as -1 and false as 1.
			int sortVar = sort? -1: 1;
			jsonObject.put("sort", sortVar);

		} catch (JSONException e) {
			// This catch does not return, so the request still goes out with whatever fields were
			// put before the failure.
			e.printStackTrace();
		}

		// Volley DefaultRetryPolicy with a 3000 ms initial timeout and 0 retries, so a slow
		// history call fails after one attempt.
		DefaultRetryPolicy policy = new DefaultRetryPolicy(3000, 0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

		RequestManager.postJsonWithPolicy(policy, context, BuildInfo.getBackendUrl() + "/message/history", jsonObject,
				listener, errorListener);
	}

	/**
	 * Joins a conversation and invites the given ids, sent as a JSON array under invite; location
	 * is always sent as an empty string.
	 */
	public static void joinConversation(Context context, String token, String lang,
										float lat, float lng, String clientId, String conversationId,
										ArrayList<String> taskerIds, Response.Listener<JSONObject> listener,
										Response.ErrorListener errorListener) {

		Map<String, String> headers = new HashMap<String, String>();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("client_id", clientId);
			jsonObject.put("token", token);
			jsonObject.put("lang", lang);
			jsonObject.put("location", "");
			jsonObject.put("conversation_id", conversationId);
			JSONArray jsonArray = new JSONArray(taskerIds);
			jsonObject.put("invite", jsonArray);

		}
		catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		RequestManager.postJson(context, BuildInfo.getBackendUrl() + "/conversation/join", jsonObject, listener, errorListener);
	}

	/**
	 * The message id is sent under the _id key.
	 */
	public static void deleteMessage(Context context, String clientId, String token,
									 String messageId, Response.Listener<JSONObject> listener,
									 Response.ErrorListener errorListener) {

		Map<String, String> headers = new HashMap<String, String>();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("client_id", clientId);
			jsonObject.put("token", token);
			jsonObject.put("_id", messageId);

		}
		catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		RequestManager.postJson(context, BuildInfo.getBackendUrl() + "/message/delete", jsonObject, listener, errorListener);
	}

	/**
	 * Marks the client offline with just client_id and token.
	 */
	public static void goOffline(Context context, String token, String clientId,
								 Response.Listener<JSONObject> listener,
								 Response.ErrorListener errorListener) {

		Map<String, String> headers = new HashMap<String, String>();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("client_id", clientId);
			jsonObject.put("token", token);

		}
		catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		RequestManager.postJson(context, BuildInfo.getBackendUrl() + "/offline", jsonObject, listener, errorListener);
	}

	/**
	 * Uploads a photo file as a multipart form with token and upload_id text fields and the file
	 * under photo.
	 */
	public static void uploadUserPhoto(String token, Context context, File photo, Response.Listener<JSONObject> listener,
										Response.ErrorListener errorListener) {


		FileUtils.getFileMd5(photo);
		Map<String, String> textParams = new HashMap<>();
		textParams.put("token", token);
		textParams.put("upload_id", "12312312312");
		Map<String, File> fileParams = new HashMap<>();
		fileParams.put("photo", photo);


		// The path is written out here, not built from URLs.UPLOAD_FILE_IM, and adds a version
		// segment before Order/user_upload_photo.
		RequestManager.postMultipart(context.getApplicationContext(), fileParams, textParams, BuildInfo.getBackendUrl() + "/1.3.64/Order/user_upload_photo", listener, errorListener);

	}

	/**
	 * Requests unread counts; when the id list is null, the conversation_ids key is left out.
	 */
	public static void getUnreadCount(Context context, String token, String clientId, ArrayList<String> taskerIds, Response.Listener<JSONObject> listener,
								 Response.ErrorListener errorListener){
		Map<String, String> headers = new HashMap<String, String>();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("client_id", clientId);
			jsonObject.put("token", token);
			if(taskerIds!=null)
			{
				JSONArray jsonArray = new JSONArray(taskerIds);
				jsonObject.put("conversation_ids", jsonArray);
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		RequestManager.postJson(context, BuildInfo.getBackendUrl() + "/conversation/unread", jsonObject, listener, errorListener);

	}
}
