/*
 * Feedback screen that posts a chosen category, a description and an email, with the device id and
 * network MCC, as JSON to a feedback server. BaseActivity's hooks set it up: initViews finds the
 * views, initData reads the device values once, and initListeners attaches the submit listener. A
 * click disables the button and sends the request through OkHttp asynchronously. The callbacks run
 * off the UI thread and switch back with runOnUiThread. Failure re-enables the button, and success
 * also closes the screen.
 */
package vip.softcode.freevpn.ui;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import vip.softcode.freevpn.AppGlobal;
import vip.softcode.freevpn.R;
import vip.softcode.freevpn.ui.base.BaseActivity;
import vip.softcode.freevpn.utils.DeviceCuidUtil;

public class FeedBackActivity extends BaseActivity {
    private RadioGroup mRadioGroup;
    private EditText mEditDesc;
    private EditText mEditEmail;
    private Button mBtnSubmit;

    /**
     * Read once in initData and sent unchanged with every submit.
     */
    private String mAid;
    private String mMcc;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        if (getSupportActionBar() != null) {
            // Show the Up button in the action bar.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        setTitle("Welcome feedback");
        mRadioGroup = (RadioGroup) findViewById(R.id.radioGroup1);
        mBtnSubmit = (Button) findViewById(R.id.btn_feedback_submit);
        mEditDesc = (EditText) findViewById(R.id.edit_feedback_desc);
        mEditEmail = (EditText) findViewById(R.id.edit_feedback_email);
    }

    @Override
    protected void initData() {
        mAid = DeviceCuidUtil.getDeviceID(this);
        mMcc = DeviceCuidUtil.getNetMcc(this);

    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void initListeners() {
        // submitListener is a field initializer, so it is already set before this hook runs.
        mBtnSubmit.setOnClickListener(submitListener);
    }

    private View.OnClickListener submitListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String selected = "";

            // With nothing checked the id is -1, which falls to default; e.g. model X, device d,
            // product p, no choice and desc "slow" give content "X:d:p@@slow".
            switch (mRadioGroup.getCheckedRadioButtonId()) {
                case R.id.radio_button0:
                    selected = getResources().getString(R.string.feed0);
                    break;
                case R.id.radio_button1:
                    selected = getResources().getString(R.string.feed1);
                    break;
                case R.id.radio_button2:
                    selected = getResources().getString(R.string.feed2);
                    break;
                case R.id.radio_button3:
                    selected = getResources().getString(R.string.feed3);
                    break;
                default:
                    selected="";
                    break;
            }

            if (v.getId() == R.id.btn_feedback_submit) {
                Log.d("catvpn", "btn_feedback_submit onclick.");
                // 提交按钮
                mBtnSubmit.setEnabled(false);
                mBtnSubmit.setBackgroundResource(R.mipmap.btn_feedback_clicked);
                String desc = mEditDesc.getText().toString();
                String email = mEditEmail.getText().toString();
                String content = Build.MODEL + ":" + Build.DEVICE + ":" + Build.PRODUCT + "@" + selected + "@" + desc;

                Map<String, String> map = new HashMap<String, String>();
                map.put("aid", mAid);
                map.put("mcc", mMcc);
                map.put("email", email);
                map.put("content", content);

                Gson gson = new Gson();
                String json = gson.toJson(map);


// application/octet-stream
                final MediaType MEDIA_TYPE_OCTET_STREAM = MediaType.parse("application/octet-stream");

                // The body is the JSON text, labelled as application/octet-stream rather than
                // JSON.
                RequestBody body = RequestBody.create(MEDIA_TYPE_OCTET_STREAM, json);
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder()
                        .url(AppGlobal.SERVER_FEEDBACK_ADDRESS)
                        .post(body)
                        .build();

                ShowToast("feedback submit, please waiting .. ");
                // enqueue returns at once; the callbacks run on an OkHttp worker thread, hence the
                // runOnUiThread wrappers around every view change.
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ShowToast("feedback submit fail, please try again later.");
                                mBtnSubmit.setBackgroundResource(R.mipmap.btn_feedback);
                                mBtnSubmit.setEnabled(true);
                            }
                        });
                        Log.d("catvpn", "http feedback report  fail: " + e.getMessage());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Any HTTP status lands here, not only 2xx; one that is not 2xx goes on
                        // to onFailure. string() reads the whole body and closes it.
                        String respstring = response.body().string();
                        Log.d("catvpn", "http feedback resp:" + respstring);
                        if (!response.isSuccessful()) {
                            // Reuses the failure path, so the user sees the same toast and the
                            // button resets; the message carries the status, e.g. "HTTP 500".
                            onFailure(call, new IOException("HTTP " + response.code()));
                            return;
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ShowToast("feedback submit success, thanks.");
                                mBtnSubmit.setBackgroundResource(R.mipmap.btn_feedback);
                                mBtnSubmit.setEnabled(true);
                                // The toast was shown just before finish and uses the application
                                // context, so it stays visible after the activity closes.
                                finish();
                            }
                        });
                        Log.d("catvpn", "http feedback report success.");
                    }
                });
            }
        }
    };

    private void ShowToast(String message) {
        // The application context keeps the toast from depending on this activity's lifetime.
        Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
        //如果想要自定义字体大小 和颜色需要，使用以下方式
        TextView tv = (TextView) toast.getView().findViewById(android.R.id.message);
        tv.setTextSize(12); //设置字体大小
        toast.show();

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected int getMenuId() {
        return 0;
    }

}
