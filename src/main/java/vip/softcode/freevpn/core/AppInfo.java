package vip.softcode.freevpn.core;

import android.graphics.drawable.Drawable;

public class AppInfo {
    private final String mAppLabel;
    private final Drawable mAppIcon;

    public AppInfo(String appLabel, Drawable appIcon) {
        mAppLabel = appLabel;
        mAppIcon = appIcon;
    }

    public String getAppLabel() {
        return mAppLabel;
    }

    public Drawable getAppIcon() {
        return mAppIcon;
    }
}
