/*
 * Runs a prize wheel screen on which a user spins for traffic credit and sees their ID, balance
 * and day count. onCreate reuses or creates the shared AppData, HttpManager and AdManager
 * singletons and registers as an HttpManager listener. It then either shows the user data already
 * in AppData or asks the server to create or fetch the user. A spin needs a nonzero user ID and a
 * loaded ad. It starts the LuckyPanelView animation and sends doRandCredit. After five seconds it
 * asks the wheel to stop at AppData.mStopIndex and polls until the wheel halts, then re-enables
 * the button, redraws the balance, toasts the win and shows an ad. A Google sign-in result goes to
 * the server through doBindUserInfo.
 */
package vip.softcode.freevpn.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import vip.softcode.freevpn.R;
import vip.softcode.freevpn.ad.AdManager;
import vip.softcode.freevpn.core.AppData;
import vip.softcode.freevpn.core.HttpManager;
import vip.softcode.freevpn.core.HttpService;
import vip.softcode.freevpn.core.IHttpRequestCallback;
import vip.softcode.freevpn.widgets.LuckyPanelView;

public class LuckyActivity extends AppCompatActivity implements View.OnClickListener, IHttpRequestCallback {
    /**
     * Request code for the Google sign-in intent; onActivityResult only handles results that carry
     * this value.
     */
    private static final int START_GOOGLE_SIGN_REQUEST_CODE = 1988;
    private LuckyPanelView mLuckyPanel;
    private Button mBtnAction;
    /**
     * Created while the activity is built on the main thread, so every posted Runnable runs there
     * and may touch views; onDestroy drops all of its pending posts.
     */
    private Handler mHandler = new Handler();
    private TextView mTextViewUserID;
    private TextView mTextViewPoint;
    private TextView mTextViewDayCount;
    private GoogleSignInClient mGoogleSignInClient;
    private AppData mAppData;
    private HttpManager mHttpManager;
    private AdManager mAdManager;

    /**
     * First posted five seconds after a spin starts. It checks every 100 ms until the wheel
     * reports it has stopped, then waits another 500 ms before restoring the button, redrawing the
     * balance, toasting the prize and showing an ad.
     */
    private Runnable mLuckyStopTimer = new Runnable() {
        @Override
        public void run() {
            if( mLuckyPanel.isGameRunning() ) {
                //继续打开定时器
                mHandler.postDelayed(this, 100);
                return;
            }

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mBtnAction.setBackgroundResource(R.drawable.btn_normal);
                    mBtnAction.setEnabled(true);
                    // The balance is read only now, after the wheel has stopped, not when the
                    // button was tapped.
                    mTextViewPoint.setText(mAppData.mUserBalance +" MB");
                    // The stop index is shown directly as the megabytes won; for example an index
                    // of 20 toasts "Congratulations, got 20 MB triffic."
                    toastAddPoint(mAppData.mStopIndex);

                    //显示广告
                    showAd();
                }
            }, 500);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lucky);

        mLuckyPanel = (LuckyPanelView)findViewById(R.id.lucky_panel);
        mBtnAction = (Button) findViewById(R.id.btn_action);
        mTextViewUserID = (TextView) findViewById(R.id.textview_userid);
        mTextViewPoint = (TextView) findViewById(R.id.textview_user_point);
        mTextViewDayCount = (TextView) findViewById(R.id.textview_day_count);

        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbarLucky);
        toolbar.setTitle("Wheel of VIP Traffic");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if( actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Reuses the singleton when another screen already created it. Only a fresh instance is
        // initialised and has both loaded flags cleared, so the user branch further down falls
        // through to a server request.
        mAppData = AppData.getInstance();
        if( mAppData == null ) {
            mAppData = AppData.createInstance(getApplicationContext());
            mAppData.Init();

            mAppData.mIsLoadServer = false;
            mAppData.mIsLoadUser = false;
        }

        mHttpManager = HttpManager.getInstance();
        if( mHttpManager == null ) {
            mHttpManager = HttpManager.createInstance(getApplicationContext());
        }
        mHttpManager.addListener(this);

        // A newly created AdManager is initialised and starts loading ad 12, the same id that
        // isLoadedAd checks and showAd shows.
        mAdManager = AdManager.getInstance();
        if( mAdManager == null ) {
            mAdManager = AdManager.createInstance(getApplicationContext());
            mAdManager.init();
            mAdManager.loadAd(12);
        }

        GooleSignClientInit();

        mBtnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A user ID of 0 is treated as still initializing, so the spin is refused.
                if( mAppData.mUserID == 0 ) {
                    toastError("sorry, initialization in progress.");
                    return;
                }

                // Spins are allowed only when an ad is ready, because showAd runs without any
                // check when the wheel stops.
                if( !isLoadedAd() ){
                    toastError("sorry, now no ads");
                    return;
                }

                // The enabled check together with isGameRunning keeps a second tap from starting
                // another spin and another credit request while one is still running.
                if( mBtnAction.isEnabled() ) {
                    if (!mLuckyPanel.isGameRunning()) {
                        mLuckyPanel.clearFocus();
                        mLuckyPanel.startGame();    //开始游戏
                        mBtnAction.setEnabled(false);

                        mBtnAction.setBackgroundResource(R.drawable.btn_pressed);
                        // Reset to 0 before the request so a value left over from an earlier spin
                        // is not reused as this spin's stop position.
                        mAppData.mStopIndex = 0;

                        mHttpManager.doRandCredit();
                        // After a fixed 5000 ms spin, the wheel is told to stop at whatever
                        // mStopIndex holds at that moment, and the stop poller starts 100 ms
                        // later.
                        mHandler.postDelayed(new Runnable() {
                            public void run() {
                                mLuckyPanel.tryToStop(mAppData.mStopIndex);
                                mHandler.postDelayed(mLuckyStopTimer, 100);
                            }
                        }, 5000);
                    }
                }
            }
        });

        // User data already in AppData fills the header at once. The email is cut to the text
        // before its first '@', and an empty email falls back to the numeric user ID.
        if( mAppData.mIsLoadUser ) {
            if( !mAppData.mUserEmail.isEmpty()) {
                mTextViewUserID.setText(mAppData.mUserEmail.split("@")[0]);
            } else {
                mTextViewUserID.setText(String.valueOf(mAppData.mUserID));
            }
            mTextViewPoint.setText(mAppData.mUserBalance + " MB");
            mTextViewDayCount.setText(String.valueOf(mAppData.mUserDayCount));
        } else {
            // With no stored user info, the server is asked to create a user, and onResponse turns
            // a successful creation into a user fetch. Otherwise the stored user is fetched
            // directly.
            if( !mAppData.LoadUserInfo() ) {
                mHttpManager.doCreateUser();
            } else {
                mHttpManager.doGetUserInfo();
            }
        }
    }

    @Override
    public void onResponse(int type, int retCode, Bundle params) {
        // A successful user creation chains into doGetUserInfo. Getting and binding the user redraw
        // the user header, and a credit draw redraws only the day count. View changes go through
        // runOnUiThread so this callback can run on any thread.
        if( type == HttpService.HTTP_EVENT_CREATE_USER ) {
            if( retCode == 0 ) {
                mHttpManager.doGetUserInfo();
            }
        } else if( type == HttpService.HTTP_EVENT_GET_USER ) {
            if( retCode == 0 ) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Redraws only when AppData marks the user as loaded, not on the success
                        // code alone.
                        if( mAppData.mIsLoadUser ) {
                            if (!mAppData.mUserEmail.isEmpty()) {
                                mTextViewUserID.setText(mAppData.mUserEmail.split("@")[0]);
                            } else {
                                mTextViewUserID.setText(String.valueOf(mAppData.mUserID));
                            }
                            mTextViewPoint.setText(mAppData.mUserBalance + " MB");
                            mTextViewDayCount.setText(String.valueOf(mAppData.mUserDayCount));
                        }
                    }
                });
            }
        } else if( type == HttpService.HTTP_EVENT_BIND_USER ) {
            if( retCode == 0 ) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if( mAppData.mIsLoadUser ) {
                            if( !mAppData.mUserEmail.isEmpty()) {
                                mTextViewUserID.setText(mAppData.mUserEmail.split("@")[0]);
                            } else {
                                mTextViewUserID.setText(String.valueOf(mAppData.mUserID));
                            }
                            mTextViewPoint.setText(mAppData.mUserBalance + " MB");
                            mTextViewDayCount.setText(String.valueOf(mAppData.mUserDayCount));
                        }
                    }
                });
            }
        } else if( type == HttpService.HTTP_EVENT_RAND_CREDIT) {
            // Only the day count changes here; the balance is redrawn when the wheel stops, in
            // mLuckyStopTimer.
            if( retCode == 0 ) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mTextViewDayCount.setText(String.valueOf(mAppData.mUserDayCount));
                    }
                });

            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if( mAppData != null ) {
            // Refreshes the balance each time the screen returns to the front, because AppData is
            // shared with other screens.
            mTextViewPoint.setText(mAppData.mUserBalance +" MB");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing every pending post keeps the delayed stop call and the poller from touching
        // views after destruction. Unregistering keeps HttpManager from calling back into the
        // destroyed activity.
        mHandler.removeCallbacksAndMessages(null);
        mHttpManager.removeListener(this);
    }

    /**
     * Reports whether ad 12 is ready. That ad is loaded in onCreate or by an earlier screen, and
     * the click handler refuses spins without it.
     */
    private boolean isLoadedAd() {
        Log.d("admanager", "isLoadedAd:" + mAdManager.isAdLoaded(12));
        return mAdManager.isAdLoaded(12);
    }

    private void showAd() {
        mAdManager.showAd(12, 0, null);
    }

    /**
     * Builds the sign-in client once in onCreate, requesting the account ID and email that
     * onActivityResult sends to the server.
     */
    private void GooleSignClientInit() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestId()
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
    }

    private void toastAddPoint(int stop) {
        String content = String.format("Congratulations, got %d MB triffic.", stop);
        Toast toast = Toast.makeText(getApplicationContext(), content, Toast.LENGTH_LONG);
        // Placed top-centre, unlike the other toasts, which keep the default position.
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        // The message view is taken from the toast's default layout so its text can be set to 12
        // sp.
        TextView textView = (TextView) toast.getView().findViewById(android.R.id.message);
        textView.setTextSize(12);
        toast.show();
    }

    private void toast(String content) {
        Toast toast = Toast.makeText(getApplicationContext(), content, Toast.LENGTH_LONG);
        TextView textView = (TextView) toast.getView().findViewById(android.R.id.message);
        textView.setTextSize(12);
        toast.show();
    }

    private void toastError(String reason) {
        String content = reason + ", please try it later.";
        Toast toast = Toast.makeText(getApplicationContext(), content, Toast.LENGTH_LONG);
        TextView textView = (TextView) toast.getView().findViewById(android.R.id.message);
        textView.setTextSize(12);
        toast.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up arrow behaves like the back button and returns to the previous
                // screen.
                super.onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the login button is handled; its sign-in result comes back through onActivityResult
        // under START_GOOGLE_SIGN_REQUEST_CODE.
        if( v.getId() == R.id.textview_login_button ) {
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            startActivityForResult(signInIntent, START_GOOGLE_SIGN_REQUEST_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if( requestCode == START_GOOGLE_SIGN_REQUEST_CODE) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // getResult throws ApiException when sign-in did not succeed, which leads to the
                // error toast in the catch block.
                GoogleSignInAccount acct = task.getResult(ApiException.class);

                String email = acct.getEmail();
                String uid = acct.getId();

                String jsonBodyParams = String.format("{\"id\":\"%s\",\"email\":\"%s\"}",uid, email);
                mHttpManager.doBindUserInfo(jsonBodyParams);

                Log.d("catvpn", "Sign-in ok:"+uid+":"+email);
            }catch (ApiException e){
                // Google Sign In failed, update UI appropriately
                toastError("Sign-in failed." +e.getMessage() );
                Log.d("catvpn", "Sign-in failed." +e.getMessage() );
            }
        }

        // Runs for every request code, so results meant for other handlers still reach the
        // superclass.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean isNeedCallback(int type, int callerTag) {
        // Takes every result, failures included, of requests sent with the default caller tag.
        return ( callerTag == HttpManager.DEFAULT_TAG_VALUE )? true:false;
    }
}
