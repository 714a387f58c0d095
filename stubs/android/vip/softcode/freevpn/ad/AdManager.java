// Stand-in for the app's ad service (not rebuilt here): a slot is loaded after loadAd; showAd logs
// that it showed the slot's ad, uses it up and loads the next one.
package vip.softcode.freevpn.ad;

import android.content.Context;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class AdManager {
    public interface OnAdListener {
        void onAdClosed(int slot);
    }

    private static AdManager sInstance;
    private final Set<Integer> mLoaded = new HashSet<>();

    public static AdManager createInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AdManager();
        }
        return sInstance;
    }

    public static AdManager getInstance() {
        return sInstance;
    }

    public void init() {
    }

    public void loadAd(int slot) {
        mLoaded.add(slot);
    }

    public boolean isAdLoaded(int slot) {
        return mLoaded.contains(slot);
    }

    public void showAd(int slot, int type, OnAdListener listener) {
        if (!mLoaded.remove(slot)) {
            return;
        }
        Log.i("admanager", "showed ad of slot " + slot);
        System.out.println("[ad] showed ad of slot " + slot);
        if (listener != null) {
            listener.onAdClosed(slot);
        }
        loadAd(slot);
    }
}
