package vip.softcode.freevpn.core;

import android.graphics.drawable.Drawable;

public class AppInfo {
    private final String mAppLabel;
    private final String mPkgName;
    private final Drawable mAppIcon;

    public AppInfo(String appLabel, String pkgName, Drawable appIcon) {
        mAppLabel = appLabel;
        mPkgName = pkgName;
        mAppIcon = appIcon;
    }

    public String getAppLabel() {
        return mAppLabel;
    }

    public String getPkgName() {
        return mPkgName;
    }

    public Drawable getAppIcon() {
        return mAppIcon;
    }
}
