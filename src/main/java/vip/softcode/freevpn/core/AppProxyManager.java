package vip.softcode.freevpn.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Holds the device's launchable apps, ordered by label.
 */
public class AppProxyManager {
    public static AppProxyManager Instance;

    public List<AppInfo> mlistAppInfo = new ArrayList<>();

    public AppProxyManager(Context context) {
        Instance = this;
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        for (ResolveInfo info : pm.queryIntentActivities(intent, 0)) {
            mlistAppInfo.add(new AppInfo(String.valueOf(info.loadLabel(pm)), info.loadIcon(pm)));
        }
        Collections.sort(mlistAppInfo, new Comparator<AppInfo>() {
            @Override
            public int compare(AppInfo a, AppInfo b) {
                return a.getAppLabel().compareToIgnoreCase(b.getAppLabel());
            }
        });
    }
}
