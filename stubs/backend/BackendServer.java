/*
 * Stand-in for the game's backend server that the SDK talks to, for running and testing the SDK
 * here. A small working server on 127.0.0.1 (JDK HttpServer + Gson) that keeps accounts, tokens,
 * roles, binds, orders, payments, a notice board and files to download in memory.
 *
 * Every call is POST /user/v1/<name> with a form-urlencoded body, answered with HTTP 200 and
 * {"code":..,"data":..}. Files put with putFile are served at GET /download/<name>.
 * Run alone with the README's command (port argument, default 8080).
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer {
    private static final String API_PATH = "/user/v1/";
    private static final String DOWNLOAD_PATH = "/download/";

    private final int requestedPort;
    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;
    private ExecutorService executor;

    // State; every access holds the lock of this server.
    private final Map<String, Account> accountsByUid = new HashMap<>();
    private final Map<String, Account> accountsByName = new HashMap<>();
    private final Map<String, String> googleOwners = new HashMap<>();
    private final Map<String, String> facebookOwners = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private final Map<String, List<Map<String, String>>> records = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private boolean inviteUserSwitch;
    private boolean molPaySwitch;
    private Map<String, Object> board;
    private int nextUid = 10001;
    private int nextRoleId = 1;
    private int nextOrderId = 1;

    private static class Account {
        String uid;
        String username;
        String userpass;
        String token;
        long time;
        String google;
        String facebook;
        Map<String, String> roles = new HashMap<>();
    }

    private static class Order {
        String orderid;
        String uid;
        String payType;
        String productId;
        boolean paid;
    }

    public BackendServer(int port) {
        this.requestedPort = port;
    }

    public BackendServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", requestedPort), 0);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.createContext("/", exchange -> handle(exchange));
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + API_PATH;
    }

    public synchronized void setInviteUserSwitch(boolean on) {
        inviteUserSwitch = on;
    }

    public synchronized void setMolPaySwitch(boolean on) {
        molPaySwitch = on;
    }

    public synchronized void setBoard(int type, String title, String titleColor, String content, String updateUrl) {
        board = new LinkedHashMap<>();
        board.put("board_type", type);
        board.put("board_title", title);
        board.put("board_title_color", titleColor);
        board.put("board_content", content);
        board.put("board_update_url", updateUrl);
    }

    public synchronized void putFile(String name, byte[] bytes) {
        files.put(name, bytes);
    }

    /**
     * The form fields of every request received at the endpoint, oldest first.
     */
    public synchronized List<Map<String, String>> records(String endpoint) {
        List<Map<String, String>> list = records.get(endpoint);
        return list == null ? new ArrayList<Map<String, String>>() : new ArrayList<>(list);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            if ("GET".equals(method) && path.startsWith(DOWNLOAD_PATH)) {
                byte[] bytes;
                synchronized (this) {
                    bytes = files.get(path.substring(DOWNLOAD_PATH.length()));
                }
                if (bytes == null) {
                    exchange.sendResponseHeaders(404, -1);
                } else {
                    exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
                    send(exchange, bytes);
                }
                return;
            }
            if (!"POST".equals(method) || !path.startsWith(API_PATH)) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] body = readAll(exchange.getRequestBody());
            Object[] answer;
            try {
                Map<String, String> form = parseForm(body);
                synchronized (this) {
                    answer = answer(path.substring(API_PATH.length()), form);
                }
            } catch (RuntimeException e) {
                answer = result(10500, null);
            }
            if (answer == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("code", answer[0]);
            json.put("data", answer[1]);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            send(exchange, gson.toJson(json).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    /**
     * Answers one API call as {code, data}, or null for an unknown endpoint.
     */
    private Object[] answer(String endpoint, Map<String, String> form) {
        List<Map<String, String>> list = records.get(endpoint);
        if (list == null) {
            list = new ArrayList<>();
            records.put(endpoint, list);
        }
        list.add(form);

        Account account;
        Order order;
        switch (endpoint) {
            case "reg": {
                String username = form.get("username");
                if (isEmpty(username) || isEmpty(form.get("userpass"))) {
                    return result(10401, null);
                }
                if (accountsByName.containsKey(username)) {
                    return result(104041, null);
                }
                account = newAccount(username);
                account.userpass = form.get("userpass");
                accountsByName.put(username, account);
                return result(200, userJson(account));
            }
            case "login": {
                String usertype = form.get("usertype");
                if ("1".equals(usertype)) {
                    account = accountsByName.get(form.get("username"));
                    if (account == null) {
                        return result(104043, null);
                    }
                    if (!account.userpass.equals(form.get("userpass"))) {
                        return result(104042, null);
                    }
                } else if ("2".equals(usertype) || "3".equals(usertype)) {
                    boolean google = "2".equals(usertype);
                    String identity = signInIdentity(google, form.get("loginresult"));
                    if (identity == null) {
                        return result(104044, null);
                    }
                    Map<String, String> owners = google ? googleOwners : facebookOwners;
                    account = accountsByUid.get(owners.get(identity));
                    if (account == null) {
                        account = newAccount(null);
                        account.username = (google ? "google-" : "facebook-") + account.uid;
                        if (google) {
                            account.google = identity;
                        } else {
                            account.facebook = identity;
                        }
                        owners.put(identity, account.uid);
                    }
                } else {
                    return result(10401, null);
                }
                newToken(account);
                return result(200, userJson(account));
            }
            case "changepass": {
                account = accountsByName.get(form.get("username"));
                if (account == null) {
                    return result(104043, null);
                }
                if (!account.userpass.equals(form.get("userpass"))) {
                    return result(104045, null);
                }
                if (isEmpty(form.get("newpass"))) {
                    return result(10401, null);
                }
                account.userpass = form.get("newpass");
                newToken(account);
                return result(200, userJson(account));
            }
            case "appstart":
            case "sdklog":
            case "channel":
                return result(200, null);
            default:
                break;
        }

        // Every other endpoint is for a signed-in user.
        if (!Arrays.asList("init", "heart", "rolename", "level", "queryBind", "bindGoogle", "bindFacebook",
                "board", "order", "payment", "oceanPayment", "molPayment", "express").contains(endpoint)) {
            return null;
        }
        account = checkUser(form);
        if (account == null) {
            return result(10400, null);
        }
        switch (endpoint) {
            case "init":
            case "heart":
                newToken(account);
                return result(200, userJson(account));
            case "rolename": {
                String serverid = jsonString(form.get("common"), "serverid");
                String rolename = form.get("rolename");
                if (serverid == null || isEmpty(rolename)) {
                    return result(10401, null);
                }
                String roleid = form.get("roleid");
                if (isEmpty(roleid)) {
                    roleid = account.roles.get(rolename);
                }
                if (isEmpty(roleid)) {
                    roleid = String.valueOf(nextRoleId++);
                }
                account.roles.put(rolename, roleid);
                Map<String, Object> serverInfo = new LinkedHashMap<>();
                serverInfo.put("id", serverid);
                serverInfo.put("servername", jsonString(form.get("common"), "servername"));
                serverInfo.put("roleid", roleid);
                return result(200, serverInfo);
            }
            case "level":
                if (!account.roles.containsKey(form.get("rolename"))) {
                    return result(10404, null);
                }
                return result(200, null);
            case "queryBind": {
                Map<String, Object> bind = new LinkedHashMap<>();
                bind.put("google", account.google != null);
                bind.put("facebook", account.facebook != null);
                return result(200, bind);
            }
            case "bindGoogle":
            case "bindFacebook": {
                boolean google = "bindGoogle".equals(endpoint);
                String identity = signInIdentity(google, form.get("loginresult"));
                if (identity == null) {
                    return result(104049, null);
                }
                Map<String, String> owners = google ? googleOwners : facebookOwners;
                String owner = owners.get(identity);
                if (owner != null && !owner.equals(account.uid)) {
                    return result(104047, null);
                }
                if ((google ? account.google : account.facebook) != null) {
                    return result(104048, null);
                }
                if (google) {
                    account.google = identity;
                } else {
                    account.facebook = identity;
                }
                owners.put(identity, account.uid);
                return result(200, null);
            }
            case "board": {
                Map<String, Object> boardModel = new LinkedHashMap<>();
                boardModel.put("has_board", board != null);
                boardModel.put("board_data", board);
                return result(200, boardModel);
            }
            case "order": {
                if (isEmpty(form.get("pay_type")) || isEmpty(form.get("order_product_id"))) {
                    return result(10401, null);
                }
                order = new Order();
                order.orderid = "IT" + System.currentTimeMillis() + (nextOrderId++);
                order.uid = account.uid;
                order.payType = form.get("pay_type");
                order.productId = form.get("order_product_id");
                orders.put(order.orderid, order);
                Map<String, Object> orderModel = new LinkedHashMap<>();
                orderModel.put("orderid", order.orderid);
                return result(200, orderModel);
            }
            case "payment": {
                order = payableOrder(form, account, "2");
                String purchaseData = form.get("purchase_data");
                if (order == null || !order.productId.equals(jsonString(purchaseData, "productId"))) {
                    return result(10404, null);
                }
                String partnerOrderid = form.get("partner_orderid");
                return result(200, pay(order, isEmpty(partnerOrderid) ? jsonString(purchaseData, "orderId") : partnerOrderid));
            }
            case "oceanPayment":
                order = payableOrder(form, account, "5");
                return order == null ? result(10404, null) : result(200, pay(order, null));
            case "molPayment": {
                order = payableOrder(form, account, "3", "4");
                if (order == null) {
                    return result(10404, null);
                }
                String partnerOrderid = form.get("partner_orderid");
                return result(200, pay(order, isEmpty(partnerOrderid)
                        ? jsonString(form.get("receipt_mol_data"), "paymentId") : partnerOrderid));
            }
            case "express":
                order = orders.get(form.get("orderid"));
                if (order == null || !order.uid.equals(account.uid) || !order.paid) {
                    return result(10404, null);
                }
                return result(200, null);
            default:
                return null;
        }
    }

    private Object[] result(int code, Object data) {
        return new Object[]{code, data};
    }

    private Account newAccount(String username) {
        Account account = new Account();
        account.uid = String.valueOf(nextUid++);
        account.username = username;
        newToken(account);
        accountsByUid.put(account.uid, account);
        return account;
    }

    private void newToken(Account account) {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        account.token = token.toString();
        account.time = System.currentTimeMillis();
    }

    /**
     * The account of the request's user fields (uid, token), or null when the token is not that
     * user's current one.
     */
    private Account checkUser(Map<String, String> form) {
        Account account = accountsByUid.get(form.get("uid"));
        if (account == null || !account.token.equals(form.get("token"))) {
            return null;
        }
        return account;
    }

    private Map<String, Object> userJson(Account account) {
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("uid", account.uid);
        user.put("username", account.username);
        user.put("token", account.token);
        user.put("time", account.time);
        user.put("invite_user_switch_android", inviteUserSwitch);
        user.put("mol_pay_switch", molPaySwitch);
        return user;
    }

    /**
     * The identity in a sign-in result: the id_token for Google, the user_id (with an access_token)
     * for Facebook; null when missing or unreadable.
     */
    private String signInIdentity(boolean google, String loginresult) {
        if (google) {
            return jsonString(loginresult, "id_token");
        }
        if (jsonString(loginresult, "access_token") == null) {
            return null;
        }
        return jsonString(loginresult, "user_id");
    }

    /**
     * The non-empty string field of a JSON object text, or null.
     */
    private String jsonString(String text, String field) {
        try {
            JsonObject json = gson.fromJson(text, JsonObject.class);
            String value = json.get(field).getAsString();
            return value.isEmpty() ? null : value;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private Order payableOrder(Map<String, String> form, Account account, String... payTypes) {
        Order order = orders.get(form.get("orderid"));
        if (order == null || !order.uid.equals(account.uid) || order.paid
                || !Arrays.asList(payTypes).contains(order.payType)) {
            return null;
        }
        return order;
    }

    private Map<String, Object> pay(Order order, String partnerOrderid) {
        order.paid = true;
        Map<String, Object> payResult = new LinkedHashMap<>();
        payResult.put("orderid", order.orderid);
        payResult.put("partner_orderid", partnerOrderid);
        return payResult;
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> parseForm(byte[] body) {
        Map<String, String> form = new LinkedHashMap<>();
        String text = new String(body, StandardCharsets.UTF_8);
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }

    private static void send(HttpExchange exchange, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        BackendServer backend = new BackendServer(port).start();
        System.out.println(backend.baseUrl());
    }
}
