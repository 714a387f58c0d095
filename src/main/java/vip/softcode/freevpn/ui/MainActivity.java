package vip.softcode.freevpn.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import vip.softcode.freevpn.R;
import vip.softcode.freevpn.core.AppData;
import vip.softcode.freevpn.model.ServerData;
import vip.softcode.freevpn.ui.base.BaseActivity;

/**
 * Shows the current server and opens the server list, the lucky wheel, the feedback form and
 * the apps list.
 */
public class MainActivity extends BaseActivity {
    private static final int SELECT_SERVER_REQUEST_CODE = 1;
    private TextView mTextServer;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected int getMenuId() {
        return R.menu.menu_main;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        mTextServer = (TextView) findViewById(R.id.text_server);
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.btn_server_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(MainActivity.this, VpnListActivity.class),
                        SELECT_SERVER_REQUEST_CODE);
            }
        });
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void loadData() {
        AppData appData = AppData.getInstance();
        ServerData server = appData == null || appData.mServerInfo == null ? null
                : appData.mServerInfo.get(appData.mDefaultServer);
        mTextServer.setText(server == null ? "No server" : server.country_name + " - " + server.server_name);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SELECT_SERVER_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            mTextServer.setText(data.getStringExtra("country") + " - " + data.getStringExtra("address_name"));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_lucky:
                startActivity(new Intent(this, LuckyActivity.class));
                return true;
            case R.id.menu_feedback:
                startActivity(new Intent(this, FeedBackActivity.class));
                return true;
            case R.id.menu_apps:
                startActivity(new Intent(this, AppManagerActivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
