/*
 * Keeps app-wide session state in one lazily created instance: the server node map, the user's id
 * and token, and the region flags. Node data stays as a Base64 string of encrypted bytes; it is
 * saved to preferences with a timestamp, and ParseServerInfo decodes it with Des3Util.decodeXor,
 * parses it with Gson and fills a map keyed by server_id. The user id, token and lock flag are
 * encoded with Des3Util, Base64-wrapped and stored under the user-info preferences, and
 * LoadUserInfo reverses that. Init must run before the load methods, because ParseServerInfo gives
 * up while the map is still null.
 */
package vip.softcode.freevpn.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.gson.Gson;

import java.util.HashMap;

import vip.softcode.freevpn.AppGlobal;
import vip.softcode.freevpn.model.HttpRespServer;
import vip.softcode.freevpn.model.ServerData;
import vip.softcode.freevpn.utils.Des3Util;

public class AppData {
    /**
     * Set once by createInstance and shared by every caller afterwards.
     */
    private static AppData sAppDataInstance = null;

    private Context mContext;
    public HashMap<Integer, ServerData> mServerInfo;     // 节点数据
    public String mEncryptServerData;                    // 加密的节点数据
    public int mUserID;                                  // 用户ID
    public String mUserGuid;                             // 用户唯一标识序列号
    public String mUserToken;                            // 用户认证Token
    public String mUserEmail;                            // 用户登录邮箱地址
    public int mUserDayCount;                            // 用户剩余年卡天数
    public int mUserBalance;                             // 用户剩余时长
    public int mStopIndex;                               // 最后一次停止连接的id
    public int mDefaultServer;                           // 默认使用的节点id
    public int mLockedChina;                             // 区域是否被锁，1为锁定
    public int mEnableChina;                             // 是否开启中国出口，1为开启
    public boolean mIsLoadServer;                        // 是否已载入服务器节点信息
    public boolean mIsLoadUser;                          // 是否已尝试载入用户信息

    /**
     * Only the first call's context is kept; later calls return the existing instance and ignore
     * their argument.
     */
    public static AppData createInstance(Context _ctx) {
        if (sAppDataInstance == null) {
            sAppDataInstance = new AppData(_ctx);
        }

        return sAppDataInstance;
    }

    /**
     * Returns null until createInstance has run.
     */
    public static AppData getInstance() {
        return sAppDataInstance;
    }

    protected AppData(Context _ctx) {
        mContext = _ctx;
    }

    /**
     * Resets every field to its default; existing data in memory is discarded.
     */
    public void Init() {
        mServerInfo = new HashMap<>();
        mEncryptServerData = "";
        mUserID = 0;
        mUserGuid = "";
        mUserToken = "";
        mUserEmail = "";
        mUserDayCount = 0;
        mUserBalance = 0;
        mStopIndex = 0;
        mDefaultServer = 0;
        // Starts as locked, so the region stays locked unless LoadUserInfo finds a stored lock
        // value.
        mLockedChina = 1;
        mEnableChina = 0;
        mIsLoadServer = false;
        mIsLoadUser = false;
    }

    // 保存节点数据信息
    public boolean SaveServerInfo() {
        SharedPreferences crypto = mContext.getSharedPreferences(AppGlobal.SERVER_INFO_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = crypto.edit();
        editor.putString(AppGlobal.SERVER_URL_KEY, mEncryptServerData);
        // Records the save time in milliseconds alongside the data.
        editor.putLong(AppGlobal.SERVER_LAST_TIME, System.currentTimeMillis());
        editor.commit();

        // Returns true whatever commit reports.
        return true;
    }

    // 解析节点数据
    public boolean ParseServerInfo() {
        // An empty string is what LoadServerInfo reads when nothing has been saved.
        if (mEncryptServerData.isEmpty()) {
            return false;
        }

        // 解密节点数据
        String serInfo = Des3Util.decodeXor(Base64.decode(mEncryptServerData, Base64.DEFAULT));

        if (serInfo == null) {
            return false;
        }

        Gson gson = new Gson();
        HttpRespServer httpRespServer;

        try {
            httpRespServer = gson.fromJson(serInfo, HttpRespServer.class);
        } catch (Exception e) {
            return false;
        }

        // The map exists only after Init, so parsing before Init fails here.
        if (mServerInfo == null) {
            return false;
        }
        // These two values are applied even when the node list below is missing and the method
        // returns false.
        mDefaultServer = httpRespServer.default_server;
        mEnableChina = httpRespServer.enc;

        if (httpRespServer.server_infos != null) {
            // Clearing first drops nodes from an earlier parse; if two entries share a server_id,
            // the later one overwrites the earlier.
            mServerInfo.clear();
            for (int i = 0; i < httpRespServer.server_infos.length; i++) {
                mServerInfo.put(httpRespServer.server_infos[i].server_id, httpRespServer.server_infos[i]);
            }
        } else {
            return false;
        }

        return true;
    }

    // 载入节点信息
    public boolean LoadServerInfo() {
        SharedPreferences config = mContext.getSharedPreferences(AppGlobal.SERVER_INFO_KEY, Context.MODE_PRIVATE);
        // Defaults to "" when nothing was saved, which makes ParseServerInfo return false.
        mEncryptServerData = config.getString(AppGlobal.SERVER_URL_KEY, "");

        return ParseServerInfo();
    }

    // 载入用户信息
    public boolean LoadUserInfo() {
        SharedPreferences crypto = mContext.getSharedPreferences(AppGlobal.USER_INFO_KEY, Context.MODE_PRIVATE);
        String enLock = crypto.getString(AppGlobal.USER_INFO_LOCK, "");
        String enUid = crypto.getString(AppGlobal.USER_INFO_UID, "");
        String enToken = crypto.getString(AppGlobal.USER_INFO_TOKEN, "");

        // 判断锁定状态
        if (!enLock.isEmpty()) {
            String lock = Des3Util.decode(Base64.decode(enLock, Base64.DEFAULT));
            if (!lock.isEmpty()) {
                this.mLockedChina = Integer.parseInt(lock);
            }
        }

        // A stored login needs both the id and the token; with either one missing, the fields stay
        // unchanged.
        if (enUid.isEmpty() || enToken.isEmpty()) {
            return false;
        }

        String uid = Des3Util.decode(Base64.decode(enUid, Base64.DEFAULT));
        if (uid.isEmpty()) {
            return false;
        }

        String token = Des3Util.decode(Base64.decode(enToken, Base64.DEFAULT));
        if (token.isEmpty()) {
            return false;
        }

        // Both fields are assigned only after both decodes succeed, so a failed load leaves
        // earlier values intact.
        mUserID = Integer.parseInt(uid);
        mUserToken = token;

        return true;
    }

    // 保存用户信息
    public void SaveUserInfo(int _uid, String _token) {
        SharedPreferences crypto = mContext.getSharedPreferences(AppGlobal.USER_INFO_KEY, Context.MODE_PRIVATE);

        // Only persists the values; mUserID and mUserToken in memory are not updated.
        byte[] encryptUid = Des3Util.encode(String.valueOf(_uid));

        byte[] encryptToken = Des3Util.encode(_token);

        SharedPreferences.Editor editor = crypto.edit();
        editor.putString(AppGlobal.USER_INFO_UID,
                Base64.encodeToString(encryptUid, Base64.DEFAULT));
        editor.putString(AppGlobal.USER_INFO_TOKEN,
                Base64.encodeToString(encryptToken, Base64.DEFAULT));
        editor.commit();
    }

    // 保存区域锁定信息
    public void SaveLockInfo(int _isLock) {
        SharedPreferences crypto = mContext.getSharedPreferences(AppGlobal.USER_INFO_KEY, Context.MODE_PRIVATE);

        // Stored in the same preferences as the login under its own key; mLockedChina in memory is
        // not changed.
        byte[] encryptLock = Des3Util.encode(String.valueOf(_isLock));

        SharedPreferences.Editor editor = crypto.edit();
        editor.putString(AppGlobal.USER_INFO_LOCK,
                Base64.encodeToString(encryptLock, Base64.DEFAULT));
        editor.commit();
    }
}
