/*
 * Builds and sends the app's HTTP requests with OkHttp and hands every result to one
 * HttpServiceCallback. Each request method copies the base fields set by the owner, adds a
 * timestamp and its own parameters, and serializes them with Gson. Most bodies are then encoded by
 * Des3Util.encodeXor and posted to AppGlobal.SERVER_BASE plus a path. A Bundle travels with each
 * call, holding the event id used for routing plus the body, path and retry flag. A failed POST is
 * resent once to AppGlobal.SERVER_BASE_IP before the failure is passed on, and setBaseData must be
 * called before any request is sent.
 */
package vip.softcode.freevpn.core;

import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import vip.softcode.freevpn.AppGlobal;
import vip.softcode.freevpn.core.http.HttpClientCallback;
import vip.softcode.freevpn.core.http.HttpClientCallbackAdapter;
import vip.softcode.freevpn.utils.Des3Util;

public class HttpService implements HttpClientCallback {

	/**
	 * Sent as the Authorization header value on every POST.
	 */
	public static final String   EncryptType           = "100";
	public static final String   CALLER_TAG            = "caller_func";
	public static final String   HTTP_EVENT_KEY        = "event";
	/**
	 * Bundle keys that let doRetryConnect resend the same body to the same path.
	 */
	public static final String   POST_URI_TAG          = "post_uri";
	public static final String   POST_DATA_TAG         = "post_data";
	public static final String   POST_RETRY_TAG        = "post_retry";

	/**
	 * Event ids stored in the bundle under HTTP_EVENT_KEY; the callback switches on these to route
	 * results.
	 */
	public static final int      HTTP_EVENT_GET_SERVER = 0x01;
	public static final int      HTTP_EVENT_CREATE_USER = 0x02;
	public static final int      HTTP_EVENT_GET_USER = 0x03;
	public static final int      HTTP_EVENT_BIND_USER = 0x04;
	public static final int      HTTP_EVENT_RAND_CREDIT = 0x05;
	public static final int      HTTP_EVENT_CHECK_CREDIT = 0x06;
	public static final int      HTTP_EVENT_CHECK_NETWORK = 0x07;
	public static final int      HTTP_EVENT_NETWORK_REPORT = 0x08;

	protected OkHttpClient       mHttpClient;
	protected Map<String, Object> mBaseData;
	protected Map<String, Object> mReportBaseData;
	protected HttpServiceCallback mCallback;

	public HttpService() {
		final OkHttpClient.Builder builder = new OkHttpClient.Builder();
		// Lets OkHttp retry at the connection level. The app's own retry to the IP base is
		// separate and runs from onFailure.
		builder.retryOnConnectionFailure(true);
		mHttpClient = builder.build();
	}

	public interface HttpServiceCallback {
		void onFailure(Bundle bundle, IOException ex);

		void onResponse(Bundle bundle, Response response);
	}

	public void setCallback(HttpServiceCallback callback) {
		mCallback = callback;
	}

	public void setBaseData(Map<String, Object> baseData) {
		mBaseData = baseData;
	}

	public void setReportBaseData(Map<String, Object> baseData) {
		mReportBaseData = baseData;
	}

	protected Bundle getBundleByEvent(int event) {
		Bundle bundle = new Bundle();
		bundle.putInt(HTTP_EVENT_KEY, event);
		return bundle;
	}

	/**
	 * Builds a copy for each request, so added parameters never change the shared map. The time
	 * value is in milliseconds since the epoch.
	 */
	protected Map<String, Object> getBaseDataCopy() {
		Map<String, Object> baseData = new HashMap<String, Object>();
		baseData.putAll(this.mBaseData);
		baseData.put("time", System.currentTimeMillis());
		return baseData;
	}

	protected Map<String, Object> getReportBaseDataCopy() {
		Map<String, Object> baseData = new HashMap<String, Object>();
		baseData.putAll(this.mReportBaseData);
		baseData.put("ts", System.currentTimeMillis());
		return baseData;
	}

	// Get servers info
	public void getServersInfo(int sid) {
		Map<String, Object> params = getBaseDataCopy();
		params.put("sid", sid);
		Bundle bundle = getBundleByEvent(HTTP_EVENT_GET_SERVER);
		sendPostRequest(AppGlobal.SERVER_INFO_URI, params, bundle, true);
	}

	// Create new user
	public void createUserInfo() {
		Map<String, Object> params = getBaseDataCopy();
		Bundle bundle = getBundleByEvent(HTTP_EVENT_CREATE_USER);
		sendPostRequest(AppGlobal.USER_CREATE_URI, params, bundle, true);
	}

	// Get user info
	public void getUserInfo(int uid, String token) {
		Map<String, Object> params = getBaseDataCopy();
		params.put("uid", uid);
		params.put("token", token);
		Bundle bundle = getBundleByEvent(HTTP_EVENT_GET_USER);
		sendPostRequest(AppGlobal.USER_GET_URI, params, bundle, true);
	}

	// Bind user info
	public void bindUserInfo(int uid, String token, String sso_token) {
		Map<String, Object> params = getBaseDataCopy();
		params.put("uid", uid);
		params.put("token", token);
		params.put("sso_token", sso_token);
		Bundle bundle = getBundleByEvent(HTTP_EVENT_BIND_USER);
		sendPostRequest(AppGlobal.USER_LOGIN_URI, params, bundle, true);
	}

	// Rand credit info
	public void randCreditInfo(int uid, String token) {
		Map<String, Object> params = getBaseDataCopy();
		params.put("uid", uid);
		params.put("token", token);
		Bundle bundle = getBundleByEvent(HTTP_EVENT_RAND_CREDIT);
		sendPostRequest(AppGlobal.CREDIT_RAND_URI, params, bundle, true);
	}

	// Check user credit info
	public void checkCreditInfo(int uid, String token, int credit) {
		Map<String, Object> params = getBaseDataCopy();
		params.put("uid", uid);
		params.put("token", token);
		params.put("credit", credit);
		Bundle bundle = getBundleByEvent(HTTP_EVENT_CHECK_CREDIT);
		bundle.putInt("credit", credit);
		sendPostRequest(AppGlobal.CREDIT_CHECK_URI, params, bundle, true);
	}

	// Check network connection
	public void checkNetworkConnected(String uuid) {
		Bundle bundle = getBundleByEvent(HTTP_EVENT_CHECK_NETWORK);
		bundle.putLong("begin_time", System.currentTimeMillis());
		sendGetRequest(uuid, bundle);
	}

	// Report connected info
	public void reportConnectedInfo(int sid, int uid, int ret_code,
			long used_time, String etn) {
		// Report bodies are sent unencrypted with the report base fields, and etn is sent as
		// err_msg.
		Bundle bundle = getBundleByEvent(HTTP_EVENT_NETWORK_REPORT);
		Map<String, Object> params = getReportBaseDataCopy();
		params.put("func", "report_connect");
		params.put("uid", uid);
		params.put("server_id", sid);
		params.put("ret_code", ret_code);
		params.put("used_time", used_time);
		params.put("err_msg", etn);
		sendPostRequest(AppGlobal.SERVER_CONNECT_URI, params, bundle, false);
	}

	/**
	 * Retry flag 0 marks a request that has not been retried. Body and path are kept in the bundle
	 * so a retry resends exactly these bytes, timestamp included.
	 */
	protected void sendPostRequest(String relateUrl,
			Map<String, Object> params, Bundle bundle, Boolean bEncrypt) {
		Gson gson = new Gson();
		String jsonStr = gson.toJson(params);
		byte bytes[];
		if(bEncrypt) {
			bytes = Des3Util.encodeXor(jsonStr);
		}
		else {
			bytes = jsonStr.getBytes();
		}
		bundle.putByteArray(POST_DATA_TAG, bytes);
		bundle.putString(POST_URI_TAG, relateUrl);
		bundle.putInt(POST_RETRY_TAG, 0);

		sendPostRequest(AppGlobal.SERVER_BASE + relateUrl, bytes, bundle);
	}

	/**
	 * With null data nothing is sent, and neither callback ever runs for this bundle.
	 */
	protected void sendPostRequest(String url, byte[] data, Bundle bundle) {
		if(data != null) {
			MediaType MEDIA_TYPE_OCTET_STREAM = MediaType.parse("application/octet-stream");
			RequestBody requestBody = RequestBody.create(MEDIA_TYPE_OCTET_STREAM, data);
			Request request = new Request.Builder()
					.url(url)
					.addHeader("Authorization",EncryptType)
					.post(requestBody).build();
			// The call is asynchronous: this returns at once and the result arrives later through
			// the adapter.
			mHttpClient.newCall(request).enqueue(new HttpClientCallbackAdapter(bundle, this));
			Log.d("catvpn", "send http request:" + url);
		}
	}

	protected void sendGetRequest(String url, Bundle bundle) {
		Request request = new Request.Builder()
				.url(url).build();
		mHttpClient.newCall(request).enqueue(new HttpClientCallbackAdapter(bundle, this));
		Log.d("catvpn", "send http request:" + url);
	}

	/**
	 * Writes two uppercase hex digits per byte, high nibble first, so {0x0A, (byte)0xFF} gives
	 * "0AFF". Masking before the shift keeps negative bytes in range: -1 & 0xf0 is 0xF0, which
	 * shifts to 15.
	 */
	protected static String byte2HexStr(byte[] bytes) {
		char hexDigits[] = "0123456789ABCDEF".toCharArray();
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++)
        {
            sb.append(hexDigits[(bytes[i] & 0xf0) >> 4]);
            sb.append(hexDigits[bytes[i] & 0x0f]);
        }
        return sb.toString().trim();
	}

	/**
	 * 使用系统默认的证书校验
	 */
	protected SSLSocketFactory createSSLSocketFactory() {
		// Null key and trust managers make SSLContext use the platform defaults. If anything
		// throws, the result stays null.
		SSLSocketFactory ssfFactory = null;

		try {
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, null, new SecureRandom());
			ssfFactory = sc.getSocketFactory();
		} catch (Exception e) {
		}

		return ssfFactory;
	}

	/**
	 * 自动重试IP地址重连
	 */
	protected boolean doRetryConnect(Bundle bundle) {
		// On the first failure the flag is 0: it becomes 1, the stored body goes to SERVER_BASE_IP
		// plus the path, and returning true stops the failure here. A second failure finds 1 and
		// returns false. The bundle is the same object across both attempts, so the flag carries
		// over.
		boolean retVal = false;
		int retry = bundle.getInt(POST_RETRY_TAG, 1);
		if(retry == 0) {
			bundle.putInt(POST_RETRY_TAG, 1);
			byte[] data = bundle.getByteArray(POST_DATA_TAG);
			String relateUrl = bundle.getString(POST_URI_TAG);
			sendPostRequest(AppGlobal.SERVER_BASE_IP + relateUrl, data, bundle);
			retVal = true;
		}
		return retVal;
	}

	/**
	 * The owner hears of a failure only once the retry is used up or was never allowed.
	 */
	@Override
	public void onFailure(Bundle bundle, IOException ex) {
		if(!doRetryConnect(bundle)) {
			if (mCallback != null) {
				mCallback.onFailure(bundle, ex);
			}
		}
	}

	/**
	 * Every HTTP reply, including non-200 statuses, is forwarded without a retry.
	 */
	@Override
	public void onResponse(Bundle bundle, Response response) {
		if (mCallback != null) {
			mCallback.onResponse(bundle, response);
		}
	}

}
