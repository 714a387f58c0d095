/*
 * Runs HttpManager against the local Backend. Each test queues a canned reply for a URI in
 * backend.replies, fires one request, then waits on the results queue, which the listener fills
 * with each response's error code. A code of 0 marks success. A code of -2 marks a reply that was
 * refused, whether it carried a nonzero error field or was not JSON at all. Afterwards a test
 * either reads AppData back or inspects the body the backend received.
 */
package vip.softcode.freevpn.core;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import vip.softcode.freevpn.AppGlobal;
import vip.softcode.freevpn.Backend;

@RunWith(RobolectricTestRunner.class)
public class HttpManagerTest {
    private Backend backend;
    private HttpManager manager;
    /**
     * Drained by poll with a ten-second timeout. If no response arrives, poll returns null and the
     * int cast throws NullPointerException, so the test fails rather than hanging.
     */
    private final LinkedBlockingQueue<Integer> results = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        backend = new Backend();
        manager = HttpManager.createInstance(RuntimeEnvironment.getApplication());
        manager.addListener(new IHttpRequestCallback() {
            @Override
            public void onResponse(int requestID, int errcode, Bundle bundle) {
                results.add(errcode);
            }

            @Override
            public boolean isNeedCallback(int requestID, int callerTag) {
                return true;
            }
        });
    }

    @Test
    public void createUserStoresUidAndToken() throws Exception {
        backend.replies.put(AppGlobal.USER_CREATE_URI, "{\"error\":0,\"uid\":42,\"token\":\"tk\"}");
        manager.doCreateUser();
        assertEquals(0, (int) results.poll(10, TimeUnit.SECONDS));

        AppData stored = new AppData(RuntimeEnvironment.getApplication());
        stored.Init();
        assertEquals(true, stored.LoadUserInfo());
        assertEquals(42, stored.mUserID);
        assertEquals("tk", stored.mUserToken);
    }

    @Test
    public void errorReplyFailsWithMinusTwo() throws Exception {
        backend.replies.put(AppGlobal.USER_CREATE_URI, "{\"error\":3,\"message\":\"no\"}");
        manager.doCreateUser();
        assertEquals(-2, (int) results.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void unreadableServerListKeepsTheStoredOne() throws Exception {
        // The first, valid list gets stored. The second reply cannot be parsed and must fail with
        // -2 without erasing the stored list, which the final size check of 1 confirms.
        backend.replies.put(AppGlobal.SERVER_INFO_URI, "{\"error\":0,\"default_server\":1,\"server_infos\":[{\"server_id\":1}]}");
        manager.doGetServersInfo(0);
        assertEquals(0, (int) results.poll(10, TimeUnit.SECONDS));
        backend.replies.put(AppGlobal.SERVER_INFO_URI, "not json");
        manager.doGetServersInfo(0);
        assertEquals(-2, (int) results.poll(10, TimeUnit.SECONDS));

        AppData stored = new AppData(RuntimeEnvironment.getApplication());
        stored.Init();
        assertEquals(true, stored.LoadServerInfo());
        assertEquals(1, stored.mServerInfo.size());
    }

    @Test
    public void deadBaseIsRetriedOnIpBase() throws Exception {
        // With SERVER_BASE unreachable, the user can only be created through some other base
        // address. Success with uid 7 therefore shows the request was retried elsewhere, and that
        // the result landed in the shared AppData instance.
        AppGlobal.SERVER_BASE = Backend.deadAddress();
        backend.replies.put(AppGlobal.USER_CREATE_URI, "{\"error\":0,\"uid\":7,\"token\":\"t\"}");
        manager.doCreateUser();
        assertEquals(0, (int) results.poll(10, TimeUnit.SECONDS));
        assertEquals(7, AppData.getInstance().mUserID);
    }

    @Test
    public void connectReportNamesUidAndServerId() throws Exception {
        // As the asserts show, the first argument is the server id (5) and the second is the uid
        // (42). The other three values are not checked.
        manager.doReportServerConnect(5, 42, 0, 100, "");
        JSONObject report = new JSONObject(backend.nextBody(AppGlobal.SERVER_CONNECT_URI));
        assertEquals(42, report.getInt("uid"));
        assertEquals(5, report.getInt("server_id"));
    }
}
