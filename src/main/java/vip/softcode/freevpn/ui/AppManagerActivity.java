package vip.softcode.freevpn.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.futuremind.recyclerviewfastscroll.FastScroller;

import vip.softcode.freevpn.R;
import vip.softcode.freevpn.core.AppProxyManager;
import vip.softcode.freevpn.ui.base.BaseActivity;

/**
 * Lists the device's apps with a fast scroller.
 */
public class AppManagerActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_apps;
    }

    @Override
    protected int getMenuId() {
        return 0;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        new AppProxyManager(this);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.list_apps);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new AppManagerAdapter());
        ((FastScroller) findViewById(R.id.fastscroller)).setRecyclerView(recyclerView);
    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void loadData() {
    }
}
