/*
 * Runs the app's screens under Robolectric against the local Backend and checks what each screen
 * shows, starts and sends. Tests set up state in one of two ways: by queuing canned JSON replies
 * per URI, or by filling the AppData singleton directly through user(). They then click views and
 * advance the main looper so that posted work and replies take effect. Screens that another screen
 * starts are never launched. Instead the test takes the intent the shadow recorded and answers it
 * with receiveResult, which is how server choice and sign-in are exercised.
 */
package vip.softcode.freevpn.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import vip.softcode.freevpn.AppGlobal;
import vip.softcode.freevpn.Backend;
import vip.softcode.freevpn.R;
import vip.softcode.freevpn.core.AppData;
import vip.softcode.freevpn.model.ServerData;
import vip.softcode.freevpn.model.VpnBean;
import vip.softcode.freevpn.utils.Des3Util;
import vip.softcode.freevpn.widgets.LuckyPanelView;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private static final String SERVERS = "{\"error\":0,\"enc\":0,\"default_server\":2,\"server_infos\":["
            + "{\"server_id\":1,\"server_name\":\"Tokyo\",\"country_name\":\"Japan\",\"server_capacity\":100,\"server_url\":\"ss://a\"},"
            + "{\"server_id\":2,\"server_name\":\"Frankfurt\",\"country_name\":\"Germany\",\"server_capacity\":80,\"server_url\":\"ss://b\"}]}";
    /**
     * Account reply template: %s is filled with the email and left empty where no account is
     * bound. The splash test reads balance 100 back from it.
     */
    private static final String USER = "{\"error\":0,\"uid\":42,\"token\":\"tk\",\"balance\":100,\"today_count\":0,\"email\":\"%s\",\"guid\":\"g\"}";
    private Backend backend;
    private Context app;

    @Before
    public void setUp() throws Exception {
        backend = new Backend();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Fills the shared singleton as if user 42 had already loaded, so screens that need a user can
     * act without a create-user round trip.
     */
    private AppData user() {
        AppData data = AppData.createInstance(app);
        data.Init();
        data.mUserID = 42;
        data.mUserToken = "tk";
        data.mIsLoadUser = true;
        return data;
    }

    /**
     * Advances the main looper's virtual clock, running delayed posts such as animation steps
     * without waiting in real time.
     */
    private static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Lets replies in while the clock moves on until the screen starts another one. */
    private static void waitForNextScreen(Activity activity) throws InterruptedException {
        Backend.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // peek leaves the started intent in place, so the caller can still take it afterwards
            // with getNextStartedActivity.
            return shadowOf(activity).peekNextStartedActivity() != null;
        });
    }

    @Test
    public void splashLoadsServersAndUserThenOpensMain() throws Exception {
        backend.replies.put(AppGlobal.SERVER_INFO_URI, SERVERS);
        backend.replies.put(AppGlobal.USER_CREATE_URI, "{\"error\":0,\"uid\":42,\"token\":\"tk\"}");
        backend.replies.put(AppGlobal.USER_GET_URI, String.format(USER, ""));
        // setup() takes the splash through create, start and resume before the test begins
        // waiting.
        WelcomeActivity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        waitForNextScreen(splash);

        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertEquals(100, AppData.getInstance().mUserBalance);
        // The server reply must have been saved under SERVER_URL_KEY in the SERVER_INFO_KEY
        // preferences. Only its presence is checked here, not its encoded form.
        assertFalse(app.getSharedPreferences(AppGlobal.SERVER_INFO_KEY, 0).getString(AppGlobal.SERVER_URL_KEY, "").isEmpty());
        AppData stored = AppData.getInstance();
        assertTrue(stored.LoadUserInfo());
        assertEquals(42, stored.mUserID);
    }

    @Test
    public void splashToastsFailedServerFetchAndMovesOn() throws Exception {
        // Both the name base and the IP base point at a dead address, so no fallback can reach the
        // backend.
        AppGlobal.SERVER_BASE = AppGlobal.SERVER_BASE_IP = Backend.deadAddress();
        WelcomeActivity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        waitForNextScreen(splash);

        // The failure reason after the fixed prefix varies, so only the prefix is compared. Note
        // that the comma before "reason" is a full-width one.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("refresh vpn server info fail，reason: "));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mainShowsServerOpensScreensAndTakesChosenServer() {
        // Server 2 is put straight into the map and made the default, so the label must read
        // country and server name joined by " - ".
        AppData data = user();
        ServerData server = new ServerData();
        server.country_name = "Germany";
        server.server_name = "Frankfurt";
        data.mServerInfo.put(2, server);
        data.mDefaultServer = 2;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView current = main.findViewById(R.id.text_server);
        assertEquals("Germany - Frankfurt", current.getText().toString());

        int[] items = {R.id.menu_lucky, R.id.menu_feedback, R.id.menu_apps};
        Class<?>[] screens = {LuckyActivity.class, FeedBackActivity.class, AppManagerActivity.class};
        // Each menu item must start its own screen. getNextStartedActivity consumes the intent, so
        // the next pass sees only the next start.
        for (int i = 0; i < items.length; i++) {
            shadowOf(main).clickMenuItem(items[i]);
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }

        main.findViewById(R.id.btn_server_list).performClick();
        // The server button starts the list for a result. The answer carries only the country and
        // address_name extras, and the label must update from those two alone.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(VpnListActivity.class.getName(), request.getComponent().getClassName());
        shadowOf(main).receiveResult(request, Activity.RESULT_OK,
                new Intent().putExtra("country", "Japan").putExtra("address_name", "Tokyo"));
        assertEquals("Japan - Tokyo", current.getText().toString());
    }

    @Test
    public void serverListReturnsTappedServer() {
        // The list reads its servers from preferences in encoded form: the JSON is passed through
        // Des3Util.encodeXor and then Base64. Two rows appearing shows the screen reverses both
        // steps.
        app.getSharedPreferences(AppGlobal.SERVER_INFO_KEY, 0).edit().putString(AppGlobal.SERVER_URL_KEY,
                Base64.encodeToString(Des3Util.encodeXor(SERVERS), Base64.DEFAULT)).commit();
        VpnListActivity list = Robolectric.buildActivity(VpnListActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.list_vpn);
        // Idling lets the adapter bind its rows before they are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, rows.getChildCount());

        // Row 1 is Frankfurt. Tapping it must finish the list with RESULT_OK and put every field
        // of that server into the result extras.
        rows.getChildAt(1).performClick();
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        Intent result = shadowOf(list).getResultIntent();
        assertEquals("Germany", result.getStringExtra("country"));
        assertEquals("Frankfurt", result.getStringExtra("address_name"));
        assertEquals("ss://b", result.getStringExtra("ssurl"));
        assertEquals(80, result.getIntExtra("capacity", 0));
        assertEquals(2, result.getIntExtra("server_id", 0));
    }

    @Test
    public void serverBeanSerializesWithItsServers() throws Exception {
        // A round trip through object streams shows VpnBean serializes together with its nested
        // VpnDetail list, and that server_id 2 survives the trip.
        VpnBean.VpnDetail detail = new VpnBean.VpnDetail();
        detail.setServer_id(2);
        VpnBean bean = new VpnBean();
        bean.setList(new ArrayList<>(Collections.singletonList(detail)));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(bean);
        VpnBean copy = (VpnBean) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals(2, copy.getList().get(0).getServer_id());
    }

    @Test
    public void spinStopsOnServerIndexAndShowsBalance() throws Exception {
        // The reply's index must end up as mStopIndex, and its balance must be shown as "105 MB".
        backend.replies.put(AppGlobal.CREDIT_RAND_URI, "{\"error\":0,\"balance\":105,\"today_count\":1,\"index\":5}");
        AppData data = user();
        LuckyActivity lucky = Robolectric.buildActivity(LuckyActivity.class).setup().get();
        lucky.findViewById(R.id.btn_action).performClick();
        // The test first waits until the reply has set mStopIndex to 5. It then advances the clock
        // 8 seconds so the spin can finish and the button can re-enable.
        Backend.waitFor(() -> data.mStopIndex == 5);
        idleFor(8);

        assertFalse(((LuckyPanelView) lucky.findViewById(R.id.lucky_panel)).isGameRunning());
        assertEquals("Congratulations, got 5 MB triffic.", ShadowToast.getTextOfLatestToast());
        assertEquals("105 MB", ((TextView) lucky.findViewById(R.id.textview_user_point)).getText().toString());
        assertTrue(lucky.findViewById(R.id.btn_action).isEnabled());
    }

    @Test
    public void spinWithoutUserIsRefused() {
        // A fresh AppData with no loaded user: the click must be refused with a toast, and the
        // wheel must not start.
        AppData.createInstance(app).Init();
        LuckyActivity lucky = Robolectric.buildActivity(LuckyActivity.class).setup().get();
        lucky.findViewById(R.id.btn_action).performClick();

        assertEquals("sorry, initialization in progress., please try it later.", ShadowToast.getTextOfLatestToast());
        assertFalse(((LuckyPanelView) lucky.findViewById(R.id.lucky_panel)).isGameRunning());
    }

    @Test
    public void signInBindsAccountAndShowsEmailName() throws Exception {
        backend.replies.put(AppGlobal.USER_LOGIN_URI, String.format(USER, "alice@example.com"));
        user();
        LuckyActivity lucky = Robolectric.buildActivity(LuckyActivity.class).setup().get();
        // The login button starts the sign-in intent for a result. Answering with id and email
        // extras is what GoogleSignIn treats as a signed-in account.
        lucky.findViewById(R.id.textview_login_button).performClick();
        Intent signIn = shadowOf(lucky).getNextStartedActivityForResult().intent;
        shadowOf(lucky).receiveResult(signIn, Activity.RESULT_OK,
                new Intent().putExtra("id", "g-1").putExtra("email", "alice@example.com"));

        JSONObject sent = new JSONObject(backend.nextBody(AppGlobal.USER_LOGIN_URI));
        // sso_token is itself a JSON string holding id and then email, nested as text inside the
        // login body.
        assertEquals("{\"id\":\"g-1\",\"email\":\"alice@example.com\"}", sent.getString("sso_token"));
        TextView header = lucky.findViewById(R.id.textview_userid);
        // Once the login reply is handled, the header shows the part of the email before "@".
        Backend.waitFor(() -> header.getText().toString().equals("alice"));
        assertEquals("alice", header.getText().toString());

        lucky.findViewById(R.id.textview_login_button).performClick();
        // A cancelled answer with no data has no id, so sign-in must fail and say so in a toast.
        shadowOf(lucky).receiveResult(shadowOf(lucky).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Sign-in failed."));
    }

    @Test
    public void feedbackPostsCategoryTextAndEmail() throws Exception {
        // Queued under the bare path /feedback. The dead-server test builds
        // SERVER_FEEDBACK_ADDRESS from a base plus this same path.
        backend.replies.put("/feedback", "{\"error\":0}");
        FeedBackActivity form = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        ((RadioButton) form.findViewById(R.id.radio_button1)).setChecked(true);
        ((EditText) form.findViewById(R.id.edit_feedback_desc)).setText("too slow");
        ((EditText) form.findViewById(R.id.edit_feedback_email)).setText("bob@example.com");
        form.findViewById(R.id.btn_feedback_submit).performClick();

        JSONObject sent = new JSONObject(backend.nextBody("/feedback"));
        // content is the model, device and product joined by ":", then "@", then the label "Slow
        // speed" chosen by radio_button1, then "@" and the typed text.
        assertEquals(Build.MODEL + ":" + Build.DEVICE + ":" + Build.PRODUCT + "@Slow speed@too slow", sent.getString("content"));
        assertEquals("bob@example.com", sent.getString("email"));
        // aid must be present and non-empty. Its value is not checked.
        assertFalse(sent.getString("aid").isEmpty());
        // The form finishes only after the success reply arrives, so the toast is read after
        // waiting for that.
        Backend.waitFor(form::isFinishing);
        assertEquals("feedback submit success, thanks.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackWithServerDownEnablesButtonAgain() throws Exception {
        AppGlobal.SERVER_FEEDBACK_ADDRESS = Backend.deadAddress() + "/feedback";
        FeedBackActivity form = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        Button submit = form.findViewById(R.id.btn_feedback_submit);
        submit.performClick();
        // Submitting disables the button at once. After the failed post it must come back enabled
        // and leave the form open.
        assertFalse(submit.isEnabled());
        Backend.waitFor(submit::isEnabled);

        assertEquals("feedback submit fail, please try again later.", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
    }

    @Test
    public void appsListedByLabelWithBubble() {
        // Two launcher apps are registered in reverse alphabetical order, so the list must sort
        // them by label.
        for (String label : new String[]{"Zebra", "Alpha"}) {
            ResolveInfo info = new ResolveInfo();
            info.nonLocalizedLabel = label;
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = "test." + label.toLowerCase();
            info.activityInfo.name = "Main";
            info.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
        }
        AppManagerActivity apps = Robolectric.buildActivity(AppManagerActivity.class).setup().get();
        RecyclerView rows = apps.findViewById(R.id.list_apps);
        shadowOf(Looper.getMainLooper()).idle();

        StringBuilder labels = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++) {
            labels.append(((TextView) rows.getChildAt(i).findViewById(R.id.itemname)).getText()).append(',');
        }
        // Other rows may appear around them, but Alpha must come before Zebra.
        assertTrue(labels.toString(), labels.toString().matches("(.*,)?Alpha,(.*,)?Zebra,(.*)"));
        TextView bubble = apps.findViewById(R.id.fastscroller);
        // The fast-scroll bubble must show the same text as the first row's label.
        assertEquals(((TextView) rows.getChildAt(0).findViewById(R.id.itemname)).getText(), bubble.getText());
    }
}
