/*
 * Singleton bridge to a remote debug server over a WebSocket. connect opens the socket only while
 * not connected and loads the page into the webview once the socket opens. Incoming JSON is routed
 * by its "module" field to a BridgeHandler registered under that name. sendResult wraps outgoing
 * text in a JSON frame, and the connected flag is set on open and cleared on error or close.
 */
package com.iqiyi.webcontainer.debug;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.iqiyi.webcontainer.webview.QYWebviewCore;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

public class DebugBridge {

	private static final String TAG = DebugBridge.class.getName();
	private WebSocketClient socket;
	private boolean connected = false;
	
	public static interface BridgeHandler{
		void onJsCall(String method, String jsonParam, String msgId, Context context, QYWebviewCore core);
	}
	
	/**
	 * Sends {"frame": msgId+1, "action": {message, success true, action type}, "transparent": 0,
	 * "device": 1}; e.g. messageId 100000 gives frame 100001. socket is only set by connect.
	 */
	public void sendResult(String type, String msg, int msgId) {
		JSONObject object = new JSONObject();
		try {
			object.put("frame", msgId + 1);
			JSONObject content = new JSONObject();
			content.put("message", msg);
			content.put("success", true);
			content.put("action", type);
			object.put("action", content);
			object.put("transparent", 0);
			object.put("device", 1);
		} catch (JSONException e) {
			Log.e(TAG, "format error result", e);
			return;
		}
		String raw = object.toString();
		Log.e(TAG, "send: " + raw);
		socket.send(raw);
	}
	
	
	/**
	 * Handlers keyed by module name; registering a name again replaces the earlier handler.
	 */
	private HashMap<String, BridgeHandler> handlers = new HashMap<String, BridgeHandler>();
	
	public void registerHandler(String name, BridgeHandler handler) {
		if (handler != null && !TextUtils.isEmpty(name)) {
			handlers.put(name, handler);
		}
	}
	public boolean isConnected() {
		return this.connected;
	}
	
	/**
	 * Starts at 100000 and rises by one per console or callback message.
	 */
	private int messageId = 100000;
	
	public void sendConsole(String content) {
		sendResult("console", content, messageId++);
	}
	
	public void sendNativeCallback(String raw) {
		sendResult("nativeCallback", raw, messageId++);
	}

	/**
	 * Holder idiom: the instance is created on first getInstance, and JVM class initialisation
	 * makes that thread-safe.
	 */
	private static class InstanceHolder {
		private static final DebugBridge INSTANCE = new DebugBridge();
	}
	
	public static DebugBridge getInstance() {
		return InstanceHolder.INSTANCE;
	}
	
	/**
	 * Static. While connected, calls are ignored; otherwise a new client replaces the previous
	 * socket.
	 */
	public static void connect(String url, final String pageUrl, final QYWebviewCore panel) {
		URI uri = null;
		try {
			uri = new URI(url);
		} catch (URISyntaxException e) {
			Log.e(TAG, "mal formed uri", e);
		}
		if (!InstanceHolder.INSTANCE.connected) {
			InstanceHolder.INSTANCE.socket = new WebSocketClient(uri) {

				@Override
				public void onOpen(ServerHandshake handshakedata) {
					Log.e(TAG, "connect mock server");
					panel.loadUrl(pageUrl);	
					InstanceHolder.INSTANCE.connected = true;
				}

				// Expects JSON with module, method, callbackId and param. Missing fields become
				// empty strings through optString, and the handler gets a null Context.
				@Override
				public void onMessage(String message) {
					JSONObject object = null;
					try {
						object = new JSONObject(message);
					}catch(JSONException e) {
						Log.e(TAG, "fail to parse message " + message, e);
						return;
					}
					
					String module = object.optString("module");
					if (!InstanceHolder.INSTANCE.handlers.containsKey(module)) {
						Log.e(TAG, "invalid module " + module);
						return;
					}
					String method = object.optString("method");
					String callbackId = object.optString("callbackId");
					BridgeHandler bridgeHandler = InstanceHolder.INSTANCE.handlers.get(module);
					String param = object.optString("param");
					bridgeHandler.onJsCall(method, param, callbackId, null, panel);
				}

				@Override
				public void onError(Exception ex) {
					Log.e(TAG, "error happened", ex);
					InstanceHolder.INSTANCE.connected = false;
					
				}

				@Override
				public void onClose(int code, String reason, boolean remote) {
					Log.e(TAG, "close " + code + " r: " + reason + " m: " + remote);
					InstanceHolder.INSTANCE.connected = false;
				}
			};
			InstanceHolder.INSTANCE.socket.connect();
		}
	}


}
