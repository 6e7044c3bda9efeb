/*
 * Stand-in for the 321 account server that the SDK (com.weldavel.game321sdk) posts to: a small
 * HTTP server on this machine's loopback (127.0.0.1:18321, the server_url of the SDK's assets
 * config), keeping its state in memory: 321 accounts with passwords and emails, Facebook and
 * Google accounts, the device guests and whether each is bound to an account, the key-value store
 * behind "rs" (per account), and the floating-menu config behind "gameIcon" (every switch on
 * unless a test turns one off). Each method takes a form-encoded POST and answers JSON with
 * "code" and "msg" (0 = success). A Facebook token is checked with the Facebook stand-in (its
 * current AccessToken, and tokens seen before); a Google token stands for its Google user.
 */
package com.game321.server;

import com.facebook.AccessToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public final class AccountServer {

    public static final int PORT = 18321;

    public static final int ERR_MISSING = 1000;
    public static final int ERR_NAME_TAKEN = 1001;
    public static final int ERR_NO_ACCOUNT = 1002;
    public static final int ERR_PASSWORD = 1003;
    public static final int ERR_NAME_RULES = 1004;
    public static final int ERR_PASSWORD_RULES = 1005;
    public static final int ERR_TOKEN = 1006;
    public static final int ERR_GUEST_BOUND = 1007;
    public static final int ERR_METHOD = 1008;

    /** The running server, kept JVM-wide: each Robolectric sandbox loads this class anew. */
    private static final String RUNNING = "com.game321.server.running";
    private static final Pattern NAME = Pattern.compile("^[a-z][a-z0-9_]{3,16}$");

    private static HttpServer sServer;

    private static final class Account {
        String id;
        String name;
        String password;
        String email = "";
        int type;
    }

    private static final Map<String, Account> sByName = new HashMap<String, Account>();
    private static final Map<String, Account> sByFacebook = new HashMap<String, Account>();
    /** Facebook tokens seen valid -> their Facebook user. */
    private static final Map<String, String> sFacebookTokens = new HashMap<String, String>();
    private static final Map<String, Account> sByGoogle = new HashMap<String, Account>();
    private static final Map<String, Account> sGuests = new HashMap<String, Account>();
    /** Guest id -> the account it is bound to. */
    private static final Map<String, Account> sBound = new HashMap<String, Account>();
    private static final Map<String, Account> sTokens = new HashMap<String, Account>();
    /** "rs": account id + "\n" + key -> value. */
    private static final Map<String, String> sStore = new HashMap<String, String>();
    private static final Map<String, Integer> sMenu = new LinkedHashMap<String, Integer>();
    private static final List<String> sMethods = new ArrayList<String>();
    private static int sNextId;

    static {
        reset();
    }

    private AccountServer() {
    }

    /** Starts serving on 127.0.0.1:18321; does nothing when this server already runs. */
    public static synchronized void start() throws IOException {
        Object running = System.getProperties().get(RUNNING);
        if (sServer != null && running == sServer) {
            return;
        }
        if (running instanceof HttpServer) {
            ((HttpServer) running).stop(0);
        }
        sServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        sServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        sServer.start();
        System.getProperties().put(RUNNING, sServer);
    }

    public static synchronized void stop() {
        if (sServer != null) {
            sServer.stop(0);
            System.getProperties().remove(RUNNING, sServer);
            sServer = null;
        }
    }

    /** Forgets every account, guest and stored value, and turns every menu switch on. */
    public static synchronized void reset() {
        sByName.clear();
        sByFacebook.clear();
        sFacebookTokens.clear();
        sByGoogle.clear();
        sGuests.clear();
        sBound.clear();
        sTokens.clear();
        sStore.clear();
        sMethods.clear();
        sNextId = 10001;
        for (String name : new String[] {"recharge", "main_btn", "fb_btn", "bahamut_btn", "forum_btn"}) {
            sMenu.put(name, 1);
        }
    }

    /** Turns a switch of the "gameIcon" menu config on or off: recharge, main_btn, fb_btn, bahamut_btn, forum_btn. */
    public static synchronized void setMenuSwitch(String name, boolean on) {
        if (!sMenu.containsKey(name)) {
            throw new IllegalArgumentException(name);
        }
        sMenu.put(name, on ? 1 : 0);
    }

    /** The methods posted since the last reset, in order of arrival. */
    public static synchronized List<String> methods() {
        return new ArrayList<String>(sMethods);
    }

    private static void serve(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> params = parse(read(exchange.getRequestBody()));
        JSONObject reply;
        try {
            synchronized (AccountServer.class) {
                sMethods.add(method);
                reply = answer(method, params);
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static JSONObject answer(String method, Map<String, String> p) throws JSONException {
        if ("gameIcon".equals(method)) {
            JSONObject btns = new JSONObject();
            for (Map.Entry<String, Integer> entry : sMenu.entrySet()) {
                if (!"recharge".equals(entry.getKey())) {
                    btns.put(entry.getKey(), entry.getValue());
                }
            }
            return ok().put("data", sMenu.get("recharge")).put("btns", btns);
        }
        if ("rs".equals(method)) {
            return rs(p);
        }
        if ("game321Sign".equals(method)) {
            return sign(p);
        }
        if ("game321Login".equals(method)) {
            String name = p.get("username");
            if (empty(name) || empty(p.get("password"))) {
                return error(ERR_MISSING, "Account name and password are required");
            }
            Account account = sByName.get(name);
            if (account == null) {
                return error(ERR_NO_ACCOUNT, "The account does not exist");
            }
            if (!account.password.equals(p.get("password"))) {
                return error(ERR_PASSWORD, "Wrong password");
            }
            return bindAndLogin(account, p.get("guestId"));
        }
        if ("facebookLogin".equals(method)) {
            // A token Facebook gave (the current one) stays valid after the app signs out.
            AccessToken current = AccessToken.getCurrentAccessToken();
            if (current != null) {
                sFacebookTokens.put(current.getToken(), current.getUserId());
            }
            String userId = sFacebookTokens.get(p.get("token"));
            if (userId == null) {
                return error(ERR_TOKEN, "The Facebook token is not valid");
            }
            return bindAndLogin(social(sByFacebook, userId, "facebook_", 2), p.get("guestId"));
        }
        if ("googleLogin".equals(method)) {
            if (empty(p.get("token"))) {
                return error(ERR_TOKEN, "The Google token is not valid");
            }
            return bindAndLogin(social(sByGoogle, p.get("token"), "google_", 3), p.get("guestId"));
        }
        if ("checkGuestIdBinding".equals(method)) {
            if (empty(p.get("guestId"))) {
                return error(ERR_MISSING, "guestId is required");
            }
            return ok().put("data", sBound.containsKey(p.get("guestId")));
        }
        if ("guestLogin".equals(method)) {
            String guestId = p.get("guestId");
            if (empty(guestId)) {
                return error(ERR_MISSING, "guestId is required");
            }
            if (sBound.containsKey(guestId)) {
                return error(ERR_GUEST_BOUND, "This guest is bound to an account: log in with that account");
            }
            Account guest = sGuests.get(guestId);
            if (guest == null) {
                guest = newAccount("guest_" + sNextId, 0);
                sGuests.put(guestId, guest);
            }
            return ok().put("data", user(guest).put("bind", "0"));
        }
        return error(ERR_METHOD, "Unknown method " + method);
    }

    private static JSONObject sign(Map<String, String> p) throws JSONException {
        String name = p.get("username");
        String password = p.get("password");
        if (empty(name) || empty(password)) {
            return error(ERR_MISSING, "Account name and password are required");
        }
        if (!NAME.matcher(name).matches()) {
            return error(ERR_NAME_RULES, "The account name breaks the rules");
        }
        if (password.length() < 6) {
            return error(ERR_PASSWORD_RULES, "The password is too short");
        }
        if (sByName.containsKey(name)) {
            return error(ERR_NAME_TAKEN, "The account name is taken");
        }
        Account account = newAccount(name, 1);
        account.password = password;
        account.email = p.containsKey("email") ? p.get("email") : "";
        sByName.put(name, account);
        JSONObject data = user(account);
        String guestId = p.get("guestId");
        if (guestId != null) {
            boolean bound = !empty(guestId) && !sBound.containsKey(guestId);
            if (bound) {
                sBound.put(guestId, account);
            }
            data.put("bind", bound ? "1" : "0");
        }
        // The reply's "data" is the account as a JSON string.
        return ok().put("data", data.toString());
    }

    /** Logs in to the account, first binding the guest to it when a guest id is sent. */
    private static JSONObject bindAndLogin(Account account, String guestId) throws JSONException {
        if (!empty(guestId)) {
            Account boundTo = sBound.get(guestId);
            if (boundTo != null && boundTo != account) {
                return error(ERR_GUEST_BOUND, "This guest is already bound to another account");
            }
            sBound.put(guestId, account);
        }
        return ok().put("data", user(account));
    }

    private static Account social(Map<String, Account> accounts, String userId, String prefix, int type) {
        Account account = accounts.get(userId);
        if (account == null) {
            account = newAccount(prefix + sNextId, type);
            accounts.put(userId, account);
        }
        return account;
    }

    private static Account newAccount(String name, int type) {
        Account account = new Account();
        account.id = String.valueOf(sNextId++);
        account.name = name;
        account.type = type;
        return account;
    }

    /** The account's reply data with a new session token. */
    private static JSONObject user(Account account) throws JSONException {
        String token = UUID.randomUUID().toString().replace("-", "");
        sTokens.put(token, account);
        return new JSONObject().put("id", account.id).put("name", account.name)
                .put("email", account.email).put("token", token);
    }

    /** The key-value store: k, m ("get" or "put"), v; "v" answers "null" for a key never put. */
    private static JSONObject rs(Map<String, String> p) throws JSONException {
        Account account = sTokens.get(p.get("token"));
        if (account == null) {
            return error(ERR_TOKEN, "Not logged in");
        }
        String k = p.get("k");
        if (empty(k)) {
            return error(ERR_MISSING, "k is required");
        }
        String key = account.id + "\n" + k;
        String m = p.get("m");
        if ("put".equals(m)) {
            sStore.put(key, p.containsKey("v") ? p.get("v") : "");
        } else if (!"get".equals(m)) {
            return error(ERR_METHOD, "Unknown m " + m);
        }
        String v = sStore.get(key);
        return ok().put("k", k).put("m", m).put("v", v == null ? "null" : v);
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("code", 0).put("msg", "success");
    }

    private static JSONObject error(int code, String msg) throws JSONException {
        return new JSONObject().put("code", code).put("msg", msg);
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static Map<String, String> parse(String body) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return params;
    }
}
