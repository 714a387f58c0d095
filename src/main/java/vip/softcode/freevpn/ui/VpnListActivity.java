/*
 * Shows the locally stored list of VPN servers and hands the chosen one back to the screen that
 * opened it. loadData reads a Base64 string from shared preferences and decodes it with
 * Des3Util.decodeXor. It then parses the text with Gson into HttpRespServer and maps each server
 * entry to a VpnBean.VpnDetail for the adapter. The static setResult packs a picked server into
 * result extras and finishes the activity.
 */
package vip.softcode.freevpn.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import vip.softcode.freevpn.AppGlobal;
import vip.softcode.freevpn.R;
import vip.softcode.freevpn.model.HttpRespServer;
import vip.softcode.freevpn.model.VpnBean;
import vip.softcode.freevpn.ui.adapter.VpnListAdapter;
import vip.softcode.freevpn.ui.base.BaseActivity;
import vip.softcode.freevpn.ui.base.MyDecoration;
import vip.softcode.freevpn.utils.Des3Util;
import vip.softcode.freevpn.widgets.ProgressLinearLayout;

public class VpnListActivity extends BaseActivity {
    private VpnListAdapter adapter;
    private ProgressLinearLayout container;
    private RecyclerView recyclerView;
    private MyDecoration decoration;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_vpnlist;
    }

    @Override
    protected int getMenuId() {
        return 0;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        container = (ProgressLinearLayout) findViewById(R.id.container);
        // The loading view stays up until loadData fills the adapter and calls showContent.
        container.showLoading();

        recyclerView = (RecyclerView) findViewById(R.id.list_vpn);
        recyclerView.setLayoutManager(new LinearLayoutManager(VpnListActivity.this));
        // The adapter starts with no data; loadData supplies the list.
        adapter = new VpnListAdapter(R.layout.item_vpnlist, null);
        recyclerView.setAdapter(adapter);
        // A zero change duration removes the cross-fade animation when an item changes.
        recyclerView.getItemAnimator().setChangeDuration(0L);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        setTitle(R.string.switch_region_title);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void loadData() {
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(AppGlobal.SERVER_INFO_KEY, Context.MODE_PRIVATE);
        String json_base64 = sharedPreferences.getString(AppGlobal.SERVER_URL_KEY, "");
        List<VpnBean.VpnDetail> vpns = new ArrayList<>();

        if( json_base64 != "") {
            // Base64 is undone first, and the resulting bytes go to Des3Util.decodeXor, which
            // yields the JSON text handed to Gson.
            String decoded_json = Des3Util.decodeXor(Base64.decode(json_base64, Base64.DEFAULT));
            Gson gson = new Gson();
            // A failure anywhere in parsing or mapping ends the loop but keeps any entries already
            // added, and the screen still shows whatever was collected.
            try {
                HttpRespServer httpRespServer = gson.fromJson(decoded_json, HttpRespServer.class);
                Random rand = new Random();
                for (int i = 0; i < httpRespServer.server_infos.length; i++) {
                    VpnBean.VpnDetail detail = new VpnBean.VpnDetail();

                    detail.setServer_id(httpRespServer.server_infos[i].server_id);
                    detail.setCountry(httpRespServer.server_infos[i].country_name);
                    detail.setAddress_name(httpRespServer.server_infos[i].server_name);
                    detail.setSsurl(httpRespServer.server_infos[i].server_url);
                    Log.d("catvpn", "set ssurl=" + httpRespServer.server_infos[i].server_url);
                    detail.setServer_capacity(httpRespServer.server_infos[i].server_capacity);
                    // The ping is not measured: it is a random value from 100 to 199, since
                    // nextInt(100) yields 0 to 99.
                    detail.setPing(rand.nextInt(100) + 100);

                    vpns.add(detail);
                }
            } catch (Exception e) {

            }
        }

        adapter.setNewData(vpns);
        // The decoration is added only once, sized from the item count at that moment; a later
        // reload keeps that first count.
        if (decoration == null) {
            decoration = new MyDecoration(this, adapter.getItemCount());
            recyclerView.addItemDecoration(decoration);
        }

        container.showContent();
    }

    @Override
    protected void initListeners() {
    }

    /**
     * Expects the list's own Activity as context. The picked server's fields go into the result
     * Intent under the keys country, address_name, ssurl, capacity and server_id, and the activity
     * then finishes with RESULT_OK. A non-Activity context throws ClassCastException, which is
     * caught, so no result is set.
     */
    public static void setResult(Context context, VpnBean.VpnDetail vpn) {
        Intent intent = new Intent(context, VpnListActivity.class);
        intent.putExtra("country", vpn.getCountry());
        intent.putExtra("address_name", vpn.getAddress_name());
        intent.putExtra("ssurl", vpn.getSsurl());
        intent.putExtra("capacity", vpn.getServer_capacity());
        intent.putExtra("server_id", vpn.getServer_id());

        Log.d("catvpn", "return ssurl=" + vpn.getSsurl());
        try {
            Activity activity = (Activity) context;
            activity.setResult(RESULT_OK, intent);
            activity.finish();
        } catch (Exception e) {

        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
