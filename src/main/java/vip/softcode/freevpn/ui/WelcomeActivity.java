/*
 * Shows a splash screen while server and user data are fetched, then opens MainActivity. initData
 * creates the AdManager, HttpManager and AppData instances and starts loading ad 12. It then
 * requests the server list, either creates or fetches the user, and starts a one-second timer.
 * onResponse marks each fetch finished whether it succeeded or failed. The timer moves on once
 * both are finished and at least three ticks have passed, and onDestroy stops the timer and
 * unregisters the HTTP listener.
 */
package vip.softcode.freevpn.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;
import android.widget.Toast;

import vip.softcode.freevpn.R;
import vip.softcode.freevpn.ad.AdManager;
import vip.softcode.freevpn.core.AppData;
import vip.softcode.freevpn.core.HttpManager;
import vip.softcode.freevpn.core.HttpService;
import vip.softcode.freevpn.core.IHttpRequestCallback;
import vip.softcode.freevpn.ui.base.BaseActivity;

public class WelcomeActivity extends BaseActivity implements IHttpRequestCallback {
    private Handler mHandler = new Handler();
    /**
     * Counts timer ticks, about one per second after initData.
     */
    private int mDelaySeconds = 0;
    /**
     * Both flags are set on success and on failure alike, so a failed request does not hold up the
     * splash.
     */
    private boolean mGetServerInfo = false;
    private boolean mGetUserInfo = false;

    private AppData mAppData;
    private HttpManager mHttpManager;
    private AdManager mAdManager;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_welcome;
    }

    @Override
    protected int getMenuId() {
        return 0;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        hideStatusBar();
    }

    @Override
    protected void initListeners() {

    }

    /**
     * Each tick adds a second. If both fetches finish by 1.5 s, the move happens on tick 3; if the
     * user arrives at 4.2 s, it waits for tick 5. The timer keeps reposting itself until onDestroy
     * removes it.
     */
    private Runnable runnableTimer = new Runnable() {
        @Override
        public void run() {
            mDelaySeconds++;
            if( mDelaySeconds >= 3 ) {
                if( mGetServerInfo && mGetUserInfo ) {
                    //进入activity
                    startMainActivity();
                }
            }

            mHandler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void initData() {
        // Calls createInstance directly instead of checking getInstance first as LuckyActivity
        // does, and starts loading ad 12.
        mAdManager = AdManager.createInstance(getApplicationContext());
        mAdManager.init();
        mAdManager.loadAd(12);

        mHttpManager = HttpManager.createInstance(getApplicationContext());
        mHttpManager.addListener(this);

        mAppData = AppData.createInstance(getApplicationContext());
        mAppData.Init();

        mAppData.mIsLoadServer = false;
        mAppData.mIsLoadUser = false;

        // The server list and user requests go out together. The user path is the same as in
        // LuckyActivity: create a user when none is stored, otherwise fetch the stored one.
        mHttpManager.doGetServersInfo(0);
        if( !mAppData.LoadUserInfo() ) {
            mHttpManager.doCreateUser();
        } else {
            mHttpManager.doGetUserInfo();
        }

        // 使用handler的postDelayed实现延时跳转
        mHandler.postDelayed(runnableTimer, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the self-reposting timer, which would otherwise keep running after the activity is
        // gone.
        mHandler.removeCallbacks(runnableTimer);
        mHttpManager.removeListener(this);
    }

    @Override
    public void onResponse(int type, int retCode, Bundle params) {
        if( type == HttpService.HTTP_EVENT_GET_SERVER ) {
            if( retCode != 0 ) {
                // The toast reason is err_msg followed directly by the numeric code; for example,
                // err_msg "timeout" with code 3 gives "timeout3".
                final String errMsg = params.getString("err_msg","");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        toastGetServerError(errMsg + retCode);
                        // Set even on failure, after the toast, so the splash still proceeds.
                        mGetServerInfo = true;
                    }
                });
            } else {
                // Set on the UI thread, the same thread on which the timer reads it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mGetServerInfo = true;
                    }
                });
            }
        } else if( type == HttpService.HTTP_EVENT_CREATE_USER ) {
            if( retCode != 0 ) {
                mGetUserInfo = true;
            } else {
                // A newly created user is fetched next; mGetUserInfo is then set by that fetch's
                // response.
                mHttpManager.doGetUserInfo();
            }
        } else if( type == HttpService.HTTP_EVENT_GET_USER ) {
            if( retCode != 0 ) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mGetUserInfo = true;
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mGetUserInfo = true;
                    }
                });
            }
        }
    }

    /**
     * 进入主页面
     */
    private void startMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // finish removes the splash from the back stack, so Back from MainActivity does not return
        // here.
        finish();
    }

    private void toastGetServerError(String reason) {
        String content = "refresh vpn server info fail，reason: " + reason + ", please try it later.";
        Toast toast = Toast.makeText(getApplicationContext(), content, Toast.LENGTH_LONG);
        TextView textView = (TextView) toast.getView().findViewById(android.R.id.message);
        textView.setTextSize(12);
        toast.show();
    }

    @Override
    public boolean isNeedCallback(int type, int callerTag) {
        // Takes every result, failures included, of requests sent with the default caller tag.
        return ( callerTag == HttpManager.DEFAULT_TAG_VALUE )? true:false;
    }

    @Override
    protected void loadData() {
    }
}
