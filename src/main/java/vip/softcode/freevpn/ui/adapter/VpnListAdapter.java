package vip.softcode.freevpn.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import vip.softcode.freevpn.R;
import vip.softcode.freevpn.model.VpnBean;
import vip.softcode.freevpn.ui.VpnListActivity;

/**
 * Each row shows country, server name and ping; a tap returns that server to the caller.
 */
public class VpnListAdapter extends RecyclerView.Adapter<VpnListAdapter.ViewHolder> {
    private final int mLayoutResId;
    private List<VpnBean.VpnDetail> mData;

    public VpnListAdapter(int layoutResId, List<VpnBean.VpnDetail> data) {
        mLayoutResId = layoutResId;
        mData = data == null ? new ArrayList<VpnBean.VpnDetail>() : data;
    }

    public void setNewData(List<VpnBean.VpnDetail> data) {
        mData = data == null ? new ArrayList<VpnBean.VpnDetail>() : data;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(mLayoutResId, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final VpnBean.VpnDetail detail = mData.get(position);
        holder.country.setText(detail.getCountry());
        holder.name.setText(detail.getAddress_name());
        holder.ping.setText(detail.getPing() + "ms");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VpnListActivity.setResult(v.getContext(), detail);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView country;
        final TextView name;
        final TextView ping;

        ViewHolder(View itemView) {
            super(itemView);
            country = (TextView) itemView.findViewById(R.id.text_country);
            name = (TextView) itemView.findViewById(R.id.text_name);
            ping = (TextView) itemView.findViewById(R.id.text_ping);
        }
    }
}
