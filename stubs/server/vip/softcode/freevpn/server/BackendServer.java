// Stand-in for the app's backend (not to be had here): users, credit, sign-in binding, the server
// list, connect reports and feedback, on loopback at AppGlobal's port, in the app's wire format
// (Des3Util.encodeXor of JSON). Users live in memory while the process runs.
package vip.softcode.freevpn.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import vip.softcode.freevpn.AppGlobal;
import vip.softcode.freevpn.model.HttpReqLogin;
import vip.softcode.freevpn.model.HttpReqServer;
import vip.softcode.freevpn.model.HttpReqSession;
import vip.softcode.freevpn.model.HttpRespBase;
import vip.softcode.freevpn.model.HttpRespCreditRand;
import vip.softcode.freevpn.model.HttpRespServer;
import vip.softcode.freevpn.model.HttpRespUser;
import vip.softcode.freevpn.model.HttpRespUserBalance;
import vip.softcode.freevpn.model.ServerData;
import vip.softcode.freevpn.utils.Des3Util;

public class BackendServer {
    // the lucky wheel's slots are 0..7; slot 0 stands for "no answer" in the app
    private static final int WHEEL_SLOTS = 8;

    static class User {
        HttpRespUserBalance info = new HttpRespUserBalance();
        String googleId;
    }

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final HttpRespServer servers;
    private final Map<Integer, User> users = new ConcurrentHashMap<>();
    private final Map<String, User> googleUsers = new ConcurrentHashMap<>();
    private final AtomicInteger nextUid = new AtomicInteger(10000);

    BackendServer(String serversFile) throws Exception {
        servers = gson.fromJson(new String(Files.readAllBytes(Paths.get(serversFile)), StandardCharsets.UTF_8),
                HttpRespServer.class);
    }

    public static void main(String[] args) throws Exception {
        BackendServer backend = new BackendServer(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), AppGlobal.SERVER_PORT), 0);
        server.createContext("/", backend::handle);
        server.start();
        System.out.println("backend stand-in listening on " + AppGlobal.SERVER_BASE_IP);
    }

    private void handle(HttpExchange exchange) {
        String path = exchange.getRequestURI().getPath();
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            boolean plain = path.equals(AppGlobal.SERVER_CONNECT_URI) || path.equals("/feedback");
            String reply;
            String request = plain ? new String(body, StandardCharsets.UTF_8) : Des3Util.decodeXor(body);
            if (exchange.getRequestMethod().equals("GET")) {
                reply = "ok";
            } else if (plain) {
                reply = "{\"error\":0}";
            } else {
                reply = gson.toJson(answer(path, request == null ? "{}" : request));
            }
            System.out.println(exchange.getRequestMethod() + " " + path + " " + (request == null ? "" : request) + " -> " + reply);
            byte[] out = plain || reply.equals("ok") ? reply.getBytes(StandardCharsets.UTF_8) : Des3Util.encodeXor(reply);
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        } catch (Exception e) {
            System.out.println(path + " failed: " + e);
            exchange.close();
        }
    }

    private Object answer(String path, String json) {
        switch (path) {
            case AppGlobal.SERVER_INFO_URI:
                return serverInfo(gson.fromJson(json, HttpReqServer.class).sid);
            case AppGlobal.USER_CREATE_URI:
                return createUser();
            default:
                break;
        }
        HttpReqSession session = gson.fromJson(json, HttpReqSession.class);
        User user = users.get(session.uid);
        if (user == null || !user.info.token.equals(session.token)) {
            return error(1, "invalid uid or token");
        }
        switch (path) {
            case AppGlobal.USER_GET_URI:
                return user.info;
            case AppGlobal.USER_LOGIN_URI:
                return bind(user, gson.fromJson(gson.fromJson(json, HttpReqLogin.class).sso_token, JsonObject.class));
            case AppGlobal.CREDIT_RAND_URI:
                return rand(user);
            case AppGlobal.CREDIT_CHECK_URI:
                int credit = gson.fromJson(json, JsonObject.class).get("credit").getAsInt();
                if (credit > user.info.balance) {
                    return error(2, "not enough balance");
                }
                HttpRespUserBalance balance = new HttpRespUserBalance();
                balance.balance = user.info.balance;
                return balance;
            default:
                return error(404, "unknown request " + path);
        }
    }

    private HttpRespServer serverInfo(int sid) {
        HttpRespServer reply = new HttpRespServer();
        reply.enc = servers.enc;
        reply.default_server = servers.default_server;
        List<ServerData> list = new ArrayList<>();
        for (ServerData server : servers.server_infos) {
            if (sid == 0 || server.server_id == sid) {
                list.add(server);
            }
        }
        reply.server_infos = list.toArray(new ServerData[0]);
        return reply;
    }

    private HttpRespUser createUser() {
        User user = new User();
        user.info.uid = nextUid.incrementAndGet();
        user.info.token = new java.math.BigInteger(128, random).toString(16);
        user.info.guid = UUID.randomUUID().toString();
        user.info.email = "";
        users.put(user.info.uid, user);
        HttpRespUser reply = new HttpRespUser();
        reply.uid = user.info.uid;
        reply.token = user.info.token;
        return reply;
    }

    // A Google id already bound answers with its own user, so a second device gets the same account.
    private HttpRespUserBalance bind(User user, JsonObject account) {
        String googleId = account.get("id").getAsString();
        User bound = googleUsers.get(googleId);
        if (bound != null) {
            return bound.info;
        }
        user.googleId = googleId;
        user.info.email = account.get("email").getAsString();
        googleUsers.put(googleId, user);
        return user.info;
    }

    private HttpRespCreditRand rand(User user) {
        HttpRespCreditRand reply = new HttpRespCreditRand();
        reply.index = 1 + random.nextInt(WHEEL_SLOTS - 1);
        synchronized (user) {
            user.info.balance += reply.index;
            user.info.today_count++;
            reply.balance = user.info.balance;
            reply.today_count = user.info.today_count;
        }
        return reply;
    }

    private static HttpRespBase error(int code, String message) {
        HttpRespBase reply = new HttpRespBase();
        reply.error = code;
        reply.message = message;
        return reply;
    }
}
