/*
 * RecyclerView adapter over the shared list AppProxyManager.Instance.mlistAppInfo, keeping no copy
 * of its own. It inflates one row layout per holder and binds the entry at each position. It also
 * gives the fast-scroll bar each entry's label as its section title. Count, rows and titles always
 * reflect the shared list at the moment they are read.
 */
package vip.softcode.freevpn.ui;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.futuremind.recyclerviewfastscroll.SectionTitleProvider;

import vip.softcode.freevpn.R;
import vip.softcode.freevpn.core.AppProxyManager;

class AppManagerAdapter extends RecyclerView.Adapter<AppViewHolder> implements SectionTitleProvider {


        @Override
        public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View contactView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_apps_item, parent, false);
            return new AppViewHolder(contactView);
        }

        @Override
        public void onBindViewHolder(AppViewHolder holder, int position) {
            holder.bind(AppProxyManager.Instance.mlistAppInfo.get(position));
        }

        @Override
        public int getItemCount() {
            return AppProxyManager.Instance.mlistAppInfo.size();
        }

        @Override
        public String getSectionTitle(int position) {
            // Position indexes the same shared list as onBindViewHolder, so titles line up with
            // rows.
            return AppProxyManager.Instance.mlistAppInfo.get(position).getAppLabel();
        }

}
