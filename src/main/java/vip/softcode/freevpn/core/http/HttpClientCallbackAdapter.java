package vip.softcode.freevpn.core.http;

import android.os.Bundle;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Hands each call's failure or response on to the callback, together with the call's bundle.
 */
public class HttpClientCallbackAdapter implements Callback {
    private final Bundle mBundle;
    private final HttpClientCallback mCallback;

    public HttpClientCallbackAdapter(Bundle bundle, HttpClientCallback callback) {
        mBundle = bundle;
        mCallback = callback;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        mCallback.onFailure(mBundle, e);
    }

    @Override
    public void onResponse(Call call, Response response) {
        try {
            mCallback.onResponse(mBundle, response);
        } finally {
            response.close();
        }
    }
}
