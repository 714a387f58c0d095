package vip.softcode.freevpn;

/**
 * Shared names of the stored preferences, the backend's request paths and its addresses.
 * The addresses point at this machine by default and may be changed at run time.
 */
public class AppGlobal {
    public static final int SERVER_PORT = 8686;

    public static String SERVER_BASE = "http://localhost:" + SERVER_PORT;
    public static String SERVER_BASE_IP = "http://127.0.0.1:" + SERVER_PORT;
    public static String SERVER_FEEDBACK_ADDRESS = SERVER_BASE + "/feedback";

    public static final String channel = "official";

    public static final String SERVER_INFO_KEY = "server_info";
    public static final String SERVER_URL_KEY = "server_url";
    public static final String SERVER_LAST_TIME = "server_last_time";
    public static final String USER_INFO_KEY = "user_info";
    public static final String USER_INFO_LOCK = "user_lock";
    public static final String USER_INFO_UID = "user_uid";
    public static final String USER_INFO_TOKEN = "user_token";

    public static final String SERVER_INFO_URI = "/server/info";
    public static final String USER_CREATE_URI = "/user/create";
    public static final String USER_GET_URI = "/user/get";
    public static final String USER_LOGIN_URI = "/user/login";
    public static final String CREDIT_RAND_URI = "/credit/rand";
    public static final String CREDIT_CHECK_URI = "/credit/check";
    public static final String SERVER_CONNECT_URI = "/server/connect";
}
