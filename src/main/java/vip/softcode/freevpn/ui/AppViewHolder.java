package vip.softcode.freevpn.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import vip.softcode.freevpn.R;
import vip.softcode.freevpn.core.AppInfo;

class AppViewHolder extends RecyclerView.ViewHolder {
    private final ImageView mIcon;
    private final TextView mLabel;

    AppViewHolder(View itemView) {
        super(itemView);
        mIcon = (ImageView) itemView.findViewById(R.id.itemicon);
        mLabel = (TextView) itemView.findViewById(R.id.itemname);
    }

    void bind(AppInfo appInfo) {
        mIcon.setImageDrawable(appInfo.getAppIcon());
        mLabel.setText(appInfo.getAppLabel());
    }
}
