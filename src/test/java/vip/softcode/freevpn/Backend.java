package vip.softcode.freevpn;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import vip.softcode.freevpn.ad.AdManager;
import vip.softcode.freevpn.core.AppData;
import vip.softcode.freevpn.core.HttpManager;
import vip.softcode.freevpn.utils.Des3Util;

/** A backend on loopback for the tests: answers each path with its JSON in the app's wire format. */
public class Backend extends Dispatcher {
    public final MockWebServer server = new MockWebServer();
    public final Map<String, String> replies = new HashMap<>();
    public final LinkedBlockingQueue<RecordedRequest> requests = new LinkedBlockingQueue<>();

    public Backend() throws Exception {
        for (Class<?> c : new Class<?>[]{AppData.class, HttpManager.class, AdManager.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        server.setDispatcher(this);
        server.start();
        String base = server.url("").toString().replaceAll("/$", "");
        AppGlobal.SERVER_BASE = base;
        AppGlobal.SERVER_BASE_IP = base;
        AppGlobal.SERVER_FEEDBACK_ADDRESS = base + "/feedback";
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        requests.add(request);
        String reply = replies.get(request.getPath());
        if (reply == null) {
            return new MockResponse().setResponseCode(404);
        }
        boolean plain = request.getPath().equals("/feedback") || request.getPath().equals(AppGlobal.SERVER_CONNECT_URI);
        return new MockResponse().setBody(new Buffer().write(plain ? reply.getBytes(StandardCharsets.UTF_8) : Des3Util.encodeXor(reply)));
    }

    /** The next request's body as JSON text, decoded when it came encoded. */
    public String nextBody(String path) throws InterruptedException {
        RecordedRequest r;
        do {
            r = requests.poll(10, TimeUnit.SECONDS);
        } while (r != null && !r.getPath().equals(path));
        byte[] body = r.getBody().readByteArray();
        String text = Des3Util.decodeXor(body);
        return text != null && text.startsWith("{") ? text : new String(body, StandardCharsets.UTF_8);
    }

    /** An address where nothing listens. */
    public static String deadAddress() throws Exception {
        MockWebServer dead = new MockWebServer();
        dead.start();
        String url = dead.url("").toString().replaceAll("/$", "");
        dead.shutdown();
        return url;
    }

    /** Lets replies in and runs the main looper until the condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
