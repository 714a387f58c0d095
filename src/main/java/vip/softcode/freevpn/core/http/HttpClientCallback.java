package vip.softcode.freevpn.core.http;

import android.os.Bundle;

import java.io.IOException;

import okhttp3.Response;

public interface HttpClientCallback {
    void onFailure(Bundle bundle, IOException ex);

    void onResponse(Bundle bundle, Response response);
}
