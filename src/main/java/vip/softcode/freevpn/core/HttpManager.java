/*
 * Sends the app's account, credit, server-list and network-check requests through one HttpService,
 * and turns its replies into AppData updates and listener events. A do* method forwards to the
 * service, using the user id and token currently held in AppData. The service calls back
 * onResponse or onFailure with a bundle, and the bundle's event key picks the handler. The JSON
 * handlers decrypt the body with Des3Util.decodeXor, need HTTP 200 and a server error of 0, copy
 * fields into AppData and then notify listeners. Listeners see error code 0 for success, -1 for a
 * transport failure and -2 for a bad status, body or server error.
 */
package vip.softcode.freevpn.core;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import vip.softcode.freevpn.AppGlobal;
import vip.softcode.freevpn.utils.CommUtil;
import vip.softcode.freevpn.utils.Des3Util;
import vip.softcode.freevpn.utils.DeviceCuidUtil;

public class HttpManager implements HttpService.HttpServiceCallback {
	public static final int           DEFAULT_TAG_VALUE             = 0;

	public static final String        RESPONSE_JSON_KEY_ERROR       = "error";
	public static final String        RESPONSE_JSON_KEY_UID         = "uid";
	public static final String        RESPONSE_JSON_KEY_TOKEN       = "token";
	public static final String        RESPONSE_JSON_KEY_BALANCE     = "balance";
	public static final String        RESPONSE_JSON_KEY_TODAY_COUNT = "today_count";
	public static final String        RESPONSE_JSON_KEY_TODAY_BALANCE = "today_balance";
	public static final String        RESPONSE_JSON_KEY_EMAIL         = "email";
	public static final String        RESPONSE_JSON_KEY_GUID          = "guid";
	public static final String        RESPONSE_JSON_KEY_PAYPAL      = "paypal";
	public static final String        RESPONSE_JSON_KEY_INDEX       = "index";
	public static final String        RESPONSE_JSON_KEY_MESSAGE     = "message";

	private Context                   mContext;
	private HttpService               mHttpService;
	private Map<String, Object>       mBaseData;
	private Map<String, Object>       mReportBaseData;
	private AppData                   mAppData;

	/**
	 * Single shared instance. createInstance builds it once and ignores the context on later
	 * calls. getInstance returns null until createInstance has run.
	 */
	protected static HttpManager	  mHttpManageIntance;
	/**
	 * Registered listeners. addListener, removeListener and callListener all synchronize on this
	 * object, so registration and notification never overlap.
	 */
	private Set<IHttpRequestCallback> mListenerSet;

	protected HttpManager(Context context) {
		mContext = context;
		mBaseData = new HashMap<String, Object>();
		mHttpService = new HttpService();
		mHttpService.setCallback(this);
		mListenerSet = new HashSet<IHttpRequestCallback>();
		mAppData = AppData.getInstance();
		// If nothing has created AppData yet, it is created and initialised here with both load
		// flags cleared, so later handlers have an object to write into.
		if (mAppData == null) {
			mAppData = AppData.createInstance(mContext);
			mAppData.Init();
			mAppData.mIsLoadServer = false;
			mAppData.mIsLoadUser = false;
		}
		// Both maps must reach the service before any request is sent, because its copy methods
		// read them with putAll.
		loadBaseData();
		loadReportBaseData();
	}

	public static HttpManager createInstance(Context context) {
		if (mHttpManageIntance == null) {
			mHttpManageIntance = new HttpManager(context);
		}
		return mHttpManageIntance;
	}

	public static HttpManager getInstance() {
		return mHttpManageIntance;
	}

	public synchronized void addListener(IHttpRequestCallback listener) {
		mListenerSet.add(listener);
	}

	public synchronized void removeListener(IHttpRequestCallback listener) {
		mListenerSet.remove(listener);
	}

	/**
	 * Rebuilds the common request fields and hands the new map to the service, so call it again
	 * after any of those values change. If a lookup throws, the keys put before it stay and the
	 * rest are missing. For example, a failure while reading mcc leaves only ver, aid and cnl.
	 */
	public void loadBaseData() {
		try {
			this.mBaseData = new HashMap<String, Object>();
			this.mBaseData.put("ver", CommUtil.getVersionName(mContext));
			this.mBaseData.put("aid", DeviceCuidUtil.getDeviceID(mContext));
			this.mBaseData.put("cnl", AppGlobal.channel);
			this.mBaseData.put("mcc", DeviceCuidUtil.getNetMcc(mContext));
			this.mBaseData.put("src", "");
		} catch (Exception e) {
			Log.e("excepiton",
					"AccountManager:" + e.getMessage());
		}
		mHttpService.setBaseData(this.mBaseData);
	}

	/**
	 * Report fields differ from the common ones: there is no cnl or src, but the device model and
	 * OS release are added. The service stamps these with ts instead of time.
	 */
	public void loadReportBaseData() {
		try {
			this.mReportBaseData = new HashMap<String, Object>();
			this.mReportBaseData.put("ver", CommUtil.getVersionName(mContext));
			this.mReportBaseData.put("aid", DeviceCuidUtil.getDeviceID(mContext));
			this.mReportBaseData.put("mcc", DeviceCuidUtil.getNetMcc(mContext));
			this.mReportBaseData.put("model", Build.MODEL);
			this.mReportBaseData.put("os", Build.VERSION.RELEASE);
		} catch (Exception e) {
			Log.e("excepiton",
					"AccountManager:" + e.getMessage());
		}
		mHttpService.setReportBaseData(mReportBaseData);
	}

	/**
	 * The caller tag comes from the bundle under HttpService.CALLER_TAG and is 0 when the bundle
	 * is null or lacks the key. Each listener decides through isNeedCallback whether this event
	 * and tag concern it.
	 */
	protected synchronized void callListener(int event, int errorCode,
			Bundle bundle) {
		int caller_func = DEFAULT_TAG_VALUE;
		if (bundle != null) {
			caller_func = bundle.getInt(HttpService.CALLER_TAG, DEFAULT_TAG_VALUE);
		}
		for (IHttpRequestCallback listener : mListenerSet) {
			if (listener.isNeedCallback(event, caller_func)) {
				listener.onResponse(event, errorCode, bundle);
			}
		}
	}

	public void doGetServersInfo(int sid) {
		mHttpService.getServersInfo(sid);
	}

	public void doCreateUser() {
		mHttpService.createUserInfo();
	}

	/**
	 * This method and the three after it send whatever user id and token AppData holds at call
	 * time. Those values must be set first, for example by a successful create-user reply.
	 */
	public void doGetUserInfo() {
		mHttpService.getUserInfo(mAppData.mUserID,
				mAppData.mUserToken);
	}

	public void doBindUserInfo(String ssotoken) {
		mHttpService.bindUserInfo(mAppData.mUserID,
				mAppData.mUserToken, ssotoken);
	}

	public void doRandCredit() {
		mHttpService.randCreditInfo(mAppData.mUserID,
				mAppData.mUserToken);
	}

	/**
	 * The service also copies credit into the request bundle, so on success the listener gets the
	 * same value back.
	 */
	public void doCheckCredit(int credit) {
		mHttpService.checkCreditInfo(mAppData.mUserID,
				mAppData.mUserToken, credit);
	}

	public void doCheckNetwork(String uuid) {
		mHttpService.checkNetworkConnected(uuid);
	}

	/**
	 * Report replies and failures carry HTTP_EVENT_NETWORK_REPORT. Both dispatch switches send
	 * that event to their default branch, so no listener is told about it.
	 */
	public void doReportServerConnect(int server_id, int uid, int ret_code,
			long used_time, String etn) {
		mHttpService.reportConnectedInfo(server_id, uid, ret_code, used_time, etn);
	}

	/**
	 * Reached only after HttpService has used its single retry. Every event here is reported with
	 * -1. Server-info and network-check failures also pass the exception message as err_msg in a
	 * fresh bundle.
	 */
	@Override
	public void onFailure(Bundle bundle, IOException ex) {
		Log.e("error", "HttpManager http event:" + bundle.getInt(HttpService.HTTP_EVENT_KEY));
		int event = bundle.getInt(HttpService.HTTP_EVENT_KEY);
		bundle.putString(RESPONSE_JSON_KEY_MESSAGE, "");
		switch (event) {
			case HttpService.HTTP_EVENT_GET_SERVER:
				onGetServerInfoFailed(-1, ex.getMessage());
				break;
			case HttpService.HTTP_EVENT_CREATE_USER:
				onCreateUserFailed(-1);
				break;
			case HttpService.HTTP_EVENT_GET_USER:
				onGetUserFailed(-1);
				break;
			case HttpService.HTTP_EVENT_BIND_USER:
				onBindUserFailed(-1);
				break;
			case HttpService.HTTP_EVENT_RAND_CREDIT:
				onRandCreditFailed(-1);
				break;
			case HttpService.HTTP_EVENT_CHECK_CREDIT:
				onCheckCreditFailed(-1);
				break;
			case HttpService.HTTP_EVENT_CHECK_NETWORK:
				onCheckNetworkFailed(-1, ex.getMessage());
				break;
			default:
				break;
		}
	}

	/**
	 * Any HTTP reply arrives here whatever its status, and each handler checks the status itself.
	 * Only check-credit and check-network receive the request bundle, so only their listeners get
	 * back the values stored at send time.
	 */
	@Override
	public void onResponse(Bundle bundle, Response response) {
		int event = bundle.getInt(HttpService.HTTP_EVENT_KEY);
		switch (event) {
			case HttpService.HTTP_EVENT_GET_SERVER:
				handleGetServerInfo(response);
				break;
			case HttpService.HTTP_EVENT_CREATE_USER:
				handleCreateUserInfo(response);
				break;
			case HttpService.HTTP_EVENT_GET_USER:
				handleGetUserInfo(response);
				break;
			case HttpService.HTTP_EVENT_BIND_USER:
				handleBindUserInfo(response);
				break;
			case HttpService.HTTP_EVENT_RAND_CREDIT:
				handleRandCreditInfo(response);
				break;
			case HttpService.HTTP_EVENT_CHECK_CREDIT:
				handleCheckCreditInfo(response, bundle);
				break;
			case HttpService.HTTP_EVENT_CHECK_NETWORK:
				handleCheckNetworkInfo(response, bundle);
				break;
			default:
				break;
		}
	}

	/**
	 * Error codes used by the failure helpers: -1 comes from onFailure, and -2 comes from the
	 * handlers when the status, body or fields are not valid.
	 */
	protected void onGetServerInfoFailed(int error, String message) {
		Bundle bundle = new Bundle();
		bundle.putString("err_msg", message);
		callListener(HttpService.HTTP_EVENT_GET_SERVER, error, bundle);
	}

	protected void onCreateUserFailed(int error) {
		callListener(HttpService.HTTP_EVENT_CREATE_USER, error, null);
	}

	protected void onBindUserFailed(int error) {
		callListener(HttpService.HTTP_EVENT_BIND_USER, error, null);
	}

	protected void onGetUserFailed(int error) {
		callListener(HttpService.HTTP_EVENT_GET_USER, error, null);
	}

	protected void onRandCreditFailed(int error) {
		callListener(HttpService.HTTP_EVENT_RAND_CREDIT, error, null);
	}

	protected void onCheckCreditFailed(int error) {
		callListener(HttpService.HTTP_EVENT_CHECK_CREDIT, error, null);
	}

	protected void onCheckNetworkFailed(int error, String message) {
		Bundle bundle = new Bundle();
		bundle.putString("err_msg", message);
		callListener(HttpService.HTTP_EVENT_CHECK_NETWORK, error, bundle);
	}

	/**
	 * Success events carry code 0. A null bundle means listeners see caller tag 0.
	 */
	protected void onGetServerInfoSucc() {
		callListener(HttpService.HTTP_EVENT_GET_SERVER, 0, null);
	}

	protected void onCreateUserSucc() {
		callListener(HttpService.HTTP_EVENT_CREATE_USER, 0, null);
	}

	protected void onBindUserSucc() {
		callListener(HttpService.HTTP_EVENT_BIND_USER, 0, null);
	}

	protected void onGetUserSucc() {
		callListener(HttpService.HTTP_EVENT_GET_USER, 0, null);
	}

	protected void onRandCreditSucc() {
		callListener(HttpService.HTTP_EVENT_RAND_CREDIT, 0, null);
	}

	protected void onCheckCreditSucc(Bundle bundle) {
		callListener(HttpService.HTTP_EVENT_CHECK_CREDIT, 0, bundle);
	}

	protected void onCheckNetworkSucc(Bundle bundle) {
		callListener(HttpService.HTTP_EVENT_CHECK_NETWORK, 0, bundle);
	}

	/**
	 * Server info does not go through getResponseBody. The raw body bytes are Base64-encoded into
	 * AppData and parsed there, with no status check. Only a successful ParseServerInfo saves them
	 * and sets mIsLoadServer. A false result reports -2 with an empty message, and an IOException
	 * reports -2 with its message.
	 */
	protected void handleGetServerInfo(Response response) {
		String message = "";
		try {
			byte[] bArray = response.body().bytes();
			Log.d("catvpn", "get server info data len:" + bArray.length);
			AppData.getInstance().mEncryptServerData = Base64.encodeToString(
					bArray, Base64.DEFAULT);
			if (AppData.getInstance().ParseServerInfo()) {
				AppData.getInstance().SaveServerInfo();
				AppData.getInstance().mIsLoadServer = true;
				onGetServerInfoSucc();
				return;
			}
		} catch (IOException e) {
			message = e.getMessage();
			e.printStackTrace();
		}
		onGetServerInfoFailed(-2, message);
	}

	/**
	 * Fields are assigned one at a time. A reply with uid but no token leaves the new uid in
	 * AppData unsaved and still reports -2.
	 */
	protected void handleCreateUserInfo(Response response) {
		try {
			JSONObject json = getResponseBody(response, true);
			if (json != null) {
				mAppData.mUserID = json
						.getInt(RESPONSE_JSON_KEY_UID);
				mAppData.mUserToken = json
						.getString(RESPONSE_JSON_KEY_TOKEN);
				mAppData.SaveUserInfo(mAppData.mUserID, mAppData.mUserToken);
				onCreateUserSucc();
				return;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		onCreateUserFailed(-2);
	}

	protected void handleGetUserInfo(Response response) {
		try {
			JSONObject json = getResponseBody(response, true);
			if (json != null) {
				// This flag is set before the fields are read, so it stays true when a missing key
				// then throws and -2 is reported.
				this.mAppData.mIsLoadUser = true;
				mAppData.mUserID = json
						.getInt(RESPONSE_JSON_KEY_UID);
				mAppData.mUserToken = json
						.getString(RESPONSE_JSON_KEY_TOKEN);
				mAppData.mUserBalance = json
						.getInt(RESPONSE_JSON_KEY_BALANCE);
				mAppData.mUserDayCount = json
						.getInt(RESPONSE_JSON_KEY_TODAY_COUNT);
				mAppData.mUserEmail = json.getString(RESPONSE_JSON_KEY_EMAIL);
				mAppData.mUserGuid = json.getString(RESPONSE_JSON_KEY_GUID);
				mAppData.SaveUserInfo(mAppData.mUserID, mAppData.mUserToken);
				onGetUserSucc();
				return;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		onGetUserFailed(-2);
	}

	/**
	 * Reads the same fields as handleGetUserInfo. After the bind, the uid and token from the reply
	 * replace the current ones and are saved.
	 */
	protected void handleBindUserInfo(Response response) {
		try {
			JSONObject json = getResponseBody(response, true);
			if (json != null) {
				mAppData.mIsLoadUser = true;
				mAppData.mUserID = json
						.getInt(RESPONSE_JSON_KEY_UID);
				mAppData.mUserToken = json
						.getString(RESPONSE_JSON_KEY_TOKEN);
				mAppData.mUserBalance = json
						.getInt(RESPONSE_JSON_KEY_BALANCE);
				mAppData.mUserDayCount = json
						.getInt(RESPONSE_JSON_KEY_TODAY_COUNT);
				mAppData.mUserEmail = json.getString(RESPONSE_JSON_KEY_EMAIL);
				mAppData.mUserGuid = json.getString(RESPONSE_JSON_KEY_GUID);
				mAppData.SaveUserInfo(mAppData.mUserID, mAppData.mUserToken);
				onBindUserSucc();
				return;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		onBindUserFailed(-2);
	}

	/**
	 * Balance, today's count and stop index are only updated in memory; nothing is saved here.
	 */
	protected void handleRandCreditInfo(Response response) {
		try {
			JSONObject json = getResponseBody(response, true);
			if (json != null) {
				mAppData.mUserBalance = json
						.getInt(RESPONSE_JSON_KEY_BALANCE);
				mAppData.mUserDayCount = json
						.getInt(RESPONSE_JSON_KEY_TODAY_COUNT);
				mAppData.mStopIndex = json.getInt(RESPONSE_JSON_KEY_INDEX);
				onRandCreditSucc();
				return;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		onRandCreditFailed(-2);
	}

	/**
	 * Only the balance is read. The bundle passed on still holds the event key and the requested
	 * credit that HttpService.checkCreditInfo stored there.
	 */
	protected void handleCheckCreditInfo(Response response, Bundle bundle) {
		try {
			JSONObject json = getResponseBody(response, true);
			if (json != null) {
				mAppData.mUserBalance = json
						.getInt(RESPONSE_JSON_KEY_BALANCE);
				onCheckCreditSucc(bundle);
				return;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		onCheckCreditFailed(-2);
	}

	/**
	 * Only the status code matters; the body is not read. A 200 gives success with begin_time
	 * still in the bundle, while a 404 reports -2 with err_msg "404".
	 */
	protected void handleCheckNetworkInfo(Response response, Bundle bundle) {
		int error_code = response.code();
		if (error_code == 200) {
			onCheckNetworkSucc(bundle);
			return;
		}
		onCheckNetworkFailed(-2, String.valueOf(error_code));
	}

	// return response body`s json data
	protected JSONObject getResponseBodyNoAnalysis(Response response,
			boolean needDecrypt) {
		// Returns null for any status other than 200, for a null decoded string, and on read or
		// JSON parse errors. Otherwise it returns the body parsed as JSON, decrypted first when
		// needDecrypt is set. An OkHttp body can be read only once, so handlers should read it
		// only through this method.
		JSONObject jObj = null;
		try {
			int statusCode = response.code();
			if (statusCode != 200) {
				return jObj;
			}
			String responseString;
			if (needDecrypt) {
				responseString = Des3Util.decodeXor(response.body().bytes());
			} else {
				responseString = response.body().string();
			}
			if (responseString == null)
				return jObj;
			jObj = new JSONObject(responseString);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jObj;
	}

	// return response body`s json data
	protected JSONObject getResponseBody(Response response, boolean needDecrypt) {
		// Adds the server-side check: a body such as {"error":3} yields null, and the handler then
		// reports -2. A body without an error key makes getInt throw, lands in the catch and is
		// returned unchanged, so it is treated like error 0.
		JSONObject jObj = null;
		try {
			jObj = getResponseBodyNoAnalysis(response, needDecrypt);
			if (jObj == null) {
				return jObj;
			}
			int errCode = jObj.getInt(RESPONSE_JSON_KEY_ERROR);
			if (errCode != 0) { // error
				return null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jObj;
	}
}
