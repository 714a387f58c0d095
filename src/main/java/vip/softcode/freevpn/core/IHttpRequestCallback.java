/*
 * Listeners answer isNeedCallback per event and caller tag; only matching ones receive onResponse.
 */
package vip.softcode.freevpn.core;

import android.os.Bundle;

public interface IHttpRequestCallback {
    public void onResponse(int requestID, int errcode, Bundle bundle);
    public boolean isNeedCallback(int requestID, int callerTag);
}
