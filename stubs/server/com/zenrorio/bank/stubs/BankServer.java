/*
 * Stand-in for the wallet's server, which can't be had here: plain Java on the JDK's
 * com.sun.net.httpserver and Gson, run in-process on a free port of 127.0.0.1 (the app finds it
 * through the `bank.server` setting). It answers the calls of module/http/ApiService.java that the
 * app makes in the HttpBase envelope, trade/check and trade/process in PayBase, and serves update
 * files with Range support. State lives in memory; every answer is computed from the requests and
 * from what a test added (wallets, published versions).
 */
package com.zenrorio.bank.stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class BankServer {

    /** A bill as payment/bills answers it (BillBean). */
    public record Bill(BigDecimal amount, String merchantName, String payedAt) {}

    /** A fuel card recharge as the gasCard calls answer it (RechargeBean). */
    public record Recharge(String id, String transtime, String step, String errmsg, String amount) {}

    private record UserBean(String mobile, String username, String token, String email, String createdAt) {}
    private record BankBean(String bank, String walletId, String token, String userNo) {}
    private record CardBean(String full_Name, String card_Num) {}
    private record DownInfo(int verCode, String downLink, int force) {}
    private record Envelope(boolean success, int statusCode, String errorMessage, Object content) {}
    private record PayBase(String code, String data, String msg, String kp_order_no, String out_order_no,
                           String sub_msg, String sub_code) {}
    private record Order(String outOrderNo, String subject, BigDecimal amount) {}

    private static final class User {
        final String mobile;
        final String createdAt = now();
        String username;
        String token;
        String payPwd;
        boolean resetChecked;                     // a RESET code was checked: trsPwdSet may overwrite
        final List<String> cards = new ArrayList<>();
        final List<Bill> bills = new ArrayList<>();

        User(String mobile) {
            this.mobile = mobile;
            this.username = "用户" + mobile.substring(Math.max(0, mobile.length() - 4));
        }
    }

    private record Wallet(String mobile, String bank, String walletId, String token, String userNo) {}

    private static final class GasCard {
        final String fullName;
        final List<Recharge> recharges = new ArrayList<>();
        BigDecimal balance = BigDecimal.ZERO;

        GasCard(String fullName) { this.fullName = fullName; }
    }

    /** A refused request: its status code and message go into the envelope. */
    @SuppressWarnings("serial")
    private static final class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) { super(message); this.status = status; }
    }

    public static final String APP_PKG = "com.zenrorio.bank";
    private static final int ERROR = 10001, REGISTERED = 10003, EXPIRED = 10005;
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");
    private static final List<String> ORDER_FIELDS = List.of("charset", "biz_content", "method", "format",
            "sign", "app_id", "sign_type", "version", "timestamp", "detail");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final SecureRandom RND = new SecureRandom();

    private final Map<String, User> users = new LinkedHashMap<>();      // by mobile
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();          // "mobile/TYPE" -> code
    private final Map<String, String> lastCode = new HashMap<>();       // mobile -> latest code
    private final Map<String, Wallet> wallets = new LinkedHashMap<>();  // by walletId
    private final Map<String, BigDecimal> walletBalances = new HashMap<>();
    private final Map<String, GasCard> cards = new HashMap<>();         // by card number
    private final Map<String, Order> orders = new HashMap<>();          // "app_id|out_order_no"
    private final Set<String> paidOrders = new HashSet<>();
    private final Map<String, DownInfo> versions = new HashMap<>();     // by package name
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final List<String> feedbacks = new ArrayList<>();
    private long ids;

    private HttpServer http;
    private ExecutorService pool;

    private BankServer() {}

    // ---------------------------------------------------------------- API for tests

    /** Binds 127.0.0.1 on a free port, starts, and publishes version 1009 of the app with a file. */
    public static BankServer start() {
        BankServer s = new BankServer();
        try {
            s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        s.http.setExecutor(s.pool = Executors.newCachedThreadPool());
        s.http.createContext("/", s::handle);
        s.http.start();
        s.publishVersion(APP_PKG, 1009, 0, "stand-in package com.zenrorio.bank 1009\n".repeat(3000).getBytes(UTF_8));
        return s;
    }

    public String url() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/"; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The latest code sent to this mobile (any type), as the SMS gateway delivered it. */
    public synchronized String smsCode(String mobile) { return lastCode.get(mobile); }

    /** A bank wallet of the user with this mobile; a null or empty token is a wallet that can't pay. */
    public synchronized void addWallet(String mobile, String bank, String walletId, String token, String userNo,
                                       String balance) {
        String payToken = token == null || token.isEmpty() ? null : token;
        wallets.put(walletId, new Wallet(mobile, bank, walletId, payToken, userNo));
        walletBalances.put(walletId, new BigDecimal(balance));
    }

    public synchronized BigDecimal walletBalance(String walletId) { return walletBalances.get(walletId); }

    /** Publishes a version; appUpdate/check answers it with a downLink to the served file. */
    public synchronized void publishVersion(String pkgName, int verCode, int force, byte[] apkBytes) {
        versions.put(pkgName, new DownInfo(verCode, addFile(pkgName + "-" + verCode + ".apk", apkBytes), force));
    }

    /** Serves bytes at download/NAME (NAME plain: letters, digits, '.', '-', '_'); returns its URL. */
    public String addFile(String name, byte[] bytes) {
        files.put(name, bytes.clone());
        return url() + "download/" + name;
    }

    /** Creates the user if absent (as signup would), logs it in with a new token (as login would) and
     *  returns the UserBean JSON that login answers. */
    public synchronized String addUser(String mobile) {
        return GSON.toJson(login(users.computeIfAbsent(mobile, User::new)));
    }

    /** Drops the user's login token: its next call gets statusCode 10005. */
    public synchronized void expireLogin(String mobile) {
        User u = users.get(mobile);
        if (u != null && u.token != null) tokens.remove(u.token);
        if (u != null) u.token = null;
    }

    // State, for assertions: null or empty when there is no such user or card.
    public synchronized String userName(String mobile) { return user(mobile).map(u -> u.username).orElse(null); }

    public synchronized String token(String mobile) { return user(mobile).map(u -> u.token).orElse(null); }

    public synchronized String payPassword(String mobile) { return user(mobile).map(u -> u.payPwd).orElse(null); }

    public synchronized boolean payPasswordSet(String mobile) { return payPassword(mobile) != null; }

    public synchronized void setPayPassword(String mobile, String pwd) { users.get(mobile).payPwd = pwd; }

    /** Card numbers bound by the user, in bind order. */
    public synchronized List<String> cards(String mobile) {
        return user(mobile).map(u -> List.copyOf(u.cards)).orElse(List.of());
    }

    public synchronized BigDecimal cardBalance(String cardNo) {
        return cards.containsKey(cardNo) ? cards.get(cardNo).balance : null;
    }

    /** The card's recharges, oldest first. */
    public synchronized List<Recharge> recharges(String cardNo) {
        return cards.containsKey(cardNo) ? List.copyOf(cards.get(cardNo).recharges) : List.of();
    }

    /** The user's bills, oldest first. */
    public synchronized List<Bill> bills(String mobile) {
        return user(mobile).map(u -> List.copyOf(u.bills)).orElse(List.of());
    }

    /** A bill from elsewhere (payedAt "yyyy-MM-dd HH:mm:ss"), e.g. to fill a month for paging. */
    public synchronized void addBill(String mobile, String amount, String merchantName, String payedAt) {
        users.get(mobile).bills.add(new Bill(new BigDecimal(amount), merchantName, payedAt));
    }

    /** Feedback messages in the order they came. */
    public synchronized List<String> feedbacks() { return List.copyOf(feedbacks); }

    private Optional<User> user(String mobile) { return Optional.ofNullable(users.get(mobile)); }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath().replaceAll("^/+", "");
            if (path.startsWith("download/")) {
                serveFile(ex, path.substring("download/".length()));
                return;
            }
            Map<String, String> p = params(ex);
            String token = ex.getRequestHeaders().getFirst("token");
            Object answer;
            synchronized (this) {
                boolean trade = path.equals("trade/check") || path.equals("trade/process");
                answer = trade ? trade(path, p) : call(path, p, token);
            }
            byte[] out = GSON.toJson(answer).getBytes(UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
        }
    }

    /** Query parameters, form fields and the top-level fields of a JSON body, in one map. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        decodeForm(ex.getRequestURI().getRawQuery(), p);
        String body = new String(ex.getRequestBody().readAllBytes(), UTF_8).trim();
        if (!body.startsWith("{")) {
            decodeForm(body, p);
            return p;
        }
        for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
            JsonElement v = e.getValue();
            if (!v.isJsonNull()) p.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
        }
        return p;
    }

    private static void decodeForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, UTF_8), URLDecoder.decode(v, UTF_8));
        }
    }

    /** GET of a served file: whole with 200, or "Range: bytes=N-[M]" with 206 and Content-Range. */
    private void serveFile(HttpExchange ex, String name) throws IOException {
        byte[] f = files.get(name);
        if (f == null) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        Headers h = ex.getResponseHeaders();
        h.set("Content-Type", "application/vnd.android.package-archive");
        h.set("Content-Disposition", "attachment; filename=\"" + name + "\"");
        h.set("Accept-Ranges", "bytes");
        int from = 0, to = f.length - 1, status = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null) {
            Matcher m = RANGE.matcher(range.trim());
            long start = m.matches() ? Long.parseLong(m.group(1)) : Long.MAX_VALUE;
            long end = m.matches() && !m.group(2).isEmpty() ? Math.min(Long.parseLong(m.group(2)), to) : to;
            if (start > end) {
                h.set("Content-Range", "bytes */" + f.length);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            from = (int) start;
            to = (int) end;
            status = 206;
            h.set("Content-Range", "bytes " + from + "-" + to + "/" + f.length);
        }
        ex.sendResponseHeaders(status, f.length == 0 ? -1 : to - from + 1);
        OutputStream out = ex.getResponseBody();
        for (int at = from; at <= to; at += 8192) out.write(f, at, Math.min(8192, to + 1 - at));
    }

    // ---------------------------------------------------------------- HttpBase calls

    private Object call(String path, Map<String, String> p, String token) {
        try {
            Object content = switch (path) {
                case "sms/send" -> sendSms(p);
                case "user/signup" -> signup(p);
                case "user/login" -> login(userWithCode(p, "LOGIN"));
                case "user/reset" -> {
                    userWithCode(p, "RESET").resetChecked = true;
                    yield null;
                }
                case "user/updateUserInfo" -> {
                    User u = me(token);
                    String name = need(p, "userName").trim();
                    check(!name.isEmpty() && name.length() <= 20, "昵称须为1到20个字符");
                    u.username = name;
                    yield null;
                }
                case "user/passwordQry" -> Map.of("pwdSet", me(token).payPwd != null);
                case "user/trsPwdSet" -> setPayPwd(me(token), p);
                case "user/trsPwdUpdate" -> {
                    User u = me(token);
                    check(u.payPwd != null, "您还未设置过交易密码");
                    check(u.payPwd.equals(p.get("oldPassword")), "原支付密码错误");
                    u.payPwd = sixDigits(p.get("newPassword"));
                    yield null;
                }
                case "wallet/list" -> {
                    String mobile = me(token).mobile;
                    yield wallets.values().stream().filter(w -> w.mobile().equals(mobile))
                            .map(w -> new BankBean(w.bank(), w.walletId(), w.token(), w.userNo())).toList();
                }
                case "gasCard/bind" -> bindCard(me(token), p);
                case "gasCard/list" -> me(token).cards.stream()
                        .map(no -> new CardBean(cards.get(no).fullName, no)).toList();
                case "gasCard/queryInfo" -> Map.of("balance", money(myCard(me(token), p).balance));
                case "gasCard/recharge" -> recharge(me(token), p);
                case "gasCard/rechargeList" -> {
                    GasCard c = myCard(me(token), p);
                    LocalDateTime begin = time(need(p, "beginTime")), end = time(need(p, "endTime"));
                    yield newestFirst(c.recharges.stream()
                            .filter(r -> !time(r.transtime()).isBefore(begin) && !time(r.transtime()).isAfter(end))
                            .toList(), Recharge::transtime);
                }
                case "gasCard/rechargeQry" -> {
                    User u = me(token);
                    String id = need(p, "rechargeId");
                    yield u.cards.stream().flatMap(no -> cards.get(no).recharges.stream())
                            .filter(r -> r.id().equals(id)).findFirst()
                            .orElseThrow(() -> new Fail(ERROR, "未找到该充值记录"));
                }
                case "payment/bills" -> bills(me(token), p);
                case "feedbacks" -> {
                    me(token);
                    feedbacks.add(need(p, "message"));
                    yield null;
                }
                case "appUpdate/check" -> {
                    DownInfo v = versions.get(need(p, "pkgName"));
                    check(v != null, "未找到该应用");
                    yield v;
                }
                default -> throw new Fail(404, "no such call: " + path);
            };
            return new Envelope(true, 0, "", content);
        } catch (Fail f) {
            // BillListActivity reads the list before it looks at the status, so bills always carry one.
            return new Envelope(false, f.status, f.getMessage(), path.equals("payment/bills") ? List.of() : null);
        }
    }

    private Object sendSms(Map<String, String> p) {
        String mobile = need(p, "mobile"), type = need(p, "type");
        check(mobile.matches("1\\d{10}"), "手机号格式不正确");
        check(Set.of("LOGIN", "REGISTER", "RESET").contains(type), "未知的验证码类型: " + type);
        String code = String.format("%06d", RND.nextInt(1_000_000));
        codes.put(mobile + "/" + type, code);
        lastCode.put(mobile, code);
        System.out.println("[SMS gateway] to " + mobile + ": " + code + " (" + type + ")");
        return null;
    }

    private Object signup(Map<String, String> p) {
        String mobile = need(p, "mobile");
        if (users.containsKey(mobile)) throw new Fail(REGISTERED, "该手机号已注册");
        useCode(mobile, "REGISTER", p.get("smsCode"));
        users.put(mobile, new User(mobile));
        return Map.of("mobile", mobile);
    }

    private UserBean login(User u) {
        if (u.token != null) tokens.remove(u.token);
        u.token = UUID.randomUUID().toString().replace("-", "");          // random, new on every login
        tokens.put(u.token, u);
        return new UserBean(u.mobile, u.username, u.token, "", u.createdAt);
    }

    private Object setPayPwd(User u, Map<String, String> p) {
        String pwd = need(p, "password");
        check(pwd.equals(p.get("confirmPassword")), "两次输入的密码不一致");
        check(u.payPwd == null || u.resetChecked, "已设置过交易密码,请修改或找回");
        u.payPwd = sixDigits(pwd);
        u.resetChecked = false;
        return null;
    }

    private Object bindCard(User u, Map<String, String> p) {
        String name = need(p, "userName"), cardNo = need(p, "cardNo");
        need(p, "idType");
        need(p, "idNo");
        check(!u.cards.contains(cardNo), "该加油卡已绑定");
        cards.computeIfAbsent(cardNo, no -> new GasCard(name));
        u.cards.add(cardNo);
        return null;
    }

    private Object recharge(User u, Map<String, String> p) {
        GasCard card = myCard(u, p);
        BigDecimal amount = amount(need(p, "amount"));
        check(u.payPwd != null, "您还未设置过交易密码");
        check(u.payPwd.equals(p.get("trsPassword")), "支付密码错误");
        Wallet w = wallets.get(need(p, "walletId"));
        check(w != null && w.mobile().equals(u.mobile), "未找到该钱包");
        check(walletBalances.get(w.walletId()).compareTo(amount) >= 0, "钱包余额不足");
        walletBalances.merge(w.walletId(), amount.negate(), BigDecimal::add);
        card.balance = card.balance.add(amount);
        String at = now();
        Recharge r = new Recharge(nextId("R"), at, "05", "充值成功", money(amount));
        card.recharges.add(r);
        u.bills.add(new Bill(amount.negate(), "加油卡充值", at));
        return r;
    }

    /** endMonth is year and month run together, month unpadded ("20263", "202612"); a dash is allowed. */
    private Object bills(User u, Map<String, String> p) {
        int pageNo = parsed(() -> Integer.parseInt(p.get("pageNo")), "参数错误");
        int pageSize = parsed(() -> Integer.parseInt(p.get("pageSize")), "参数错误");
        String ym = need(p, "endMonth").replace("-", "");
        check(ym.matches("\\d{5,6}"), "月份格式不正确");
        int year = Integer.parseInt(ym.substring(0, 4)), month = Integer.parseInt(ym.substring(4));
        check(month >= 1 && month <= 12 && pageNo >= 1 && pageSize >= 1, "参数错误");
        String prefix = String.format("%04d-%02d-", year, month);
        List<Bill> of = newestFirst(u.bills.stream().filter(b -> b.payedAt().startsWith(prefix)).toList(),
                Bill::payedAt);
        int from = (int) Math.min((long) (pageNo - 1) * pageSize, of.size());
        return List.copyOf(of.subList(from, Math.min(from + pageSize, of.size())));
    }

    // ---------------------------------------------------------------- trade (PayBase)

    /** PayBase answers; a refusal is code 40004 with its message in msg. */
    private PayBase trade(String path, Map<String, String> p) {
        try {
            return path.equals("trade/check") ? tradeCheck(p) : tradeProcess(p);
        } catch (Fail f) {
            return new PayBase("40004", "", f.getMessage(), "", "", "", "");
        }
    }

    /** The client's order fields, complete: code 10000 and data = Base64(JSON of them, detail re-made). */
    private PayBase tradeCheck(Map<String, String> p) {
        requireAll(p, ORDER_FIELDS);
        Order o = parsed(() -> {
            JsonObject d = JsonParser.parseString(p.get("detail")).getAsJsonObject();
            return new Order(str(d, "outOrderNo", "out_order_no"), str(d, "subject"),
                    amount(str(d, "amount", "total_amount")));
        }, "detail 须含 subject, amount, outOrderNo");
        check(!blank(o.outOrderNo()) && !blank(o.subject()), "detail 须含 subject, amount, outOrderNo");
        orders.put(p.get("app_id") + "|" + o.outOrderNo(), o);
        Map<String, String> data = new LinkedHashMap<>();
        for (String k : ORDER_FIELDS) data.put(k, p.get(k));
        data.put("detail", GSON.toJson(Map.of("out_order_no", o.outOrderNo(), "subject", o.subject(),
                "total_amount", money(o.amount()))));
        String b64 = Base64.getEncoder().encodeToString(GSON.toJson(data).getBytes(UTF_8));
        return new PayBase("10000", b64, "Success", "", o.outOrderNo(), "", "");
    }

    /** Pays a checked order from the wallet (user_no, bank_token, bank) with the owner's payment password. */
    private PayBase tradeProcess(Map<String, String> p) {
        requireAll(p, ORDER_FIELDS);
        requireAll(p, List.of("user_no", "bank_token", "bank", "pwd"));
        String no = parsed(() -> str(JsonParser.parseString(p.get("detail")).getAsJsonObject(), "out_order_no"),
                "detail 不正确");
        String key = p.get("app_id") + "|" + no;
        Order o = orders.get(key);
        if (o == null) return new PayBase("40004", "", "订单不存在", "", Objects.toString(no, ""), "", "60004");
        if (paidOrders.contains(key)) return new PayBase("40004", "", "订单已支付", "", no, "", "60005");
        Wallet w = wallets.values().stream().filter(x -> p.get("bank_token").equals(x.token())
                && p.get("user_no").equals(x.userNo()) && p.get("bank").equals(x.bank())).findFirst().orElse(null);
        if (w == null) return new PayBase("40004", "", "当前支付方式不可用", "", no, "", "60001");
        User u = users.get(w.mobile());
        if (u == null || u.payPwd == null || !u.payPwd.equals(p.get("pwd"))) {
            return new PayBase("40004", "", "Business Failed", "", no, "支付密码错误", "60003");
        }
        if (walletBalances.get(w.walletId()).compareTo(o.amount()) < 0) {
            return new PayBase("40004", "", "Business Failed", "", no, "余额不足", "60002");
        }
        walletBalances.merge(w.walletId(), o.amount().negate(), BigDecimal::add);
        u.bills.add(new Bill(o.amount().negate(), o.subject(), now()));
        paidOrders.add(key);
        return new PayBase("10000", "", "Success", nextId("KP"), no, "", "");
    }

    private static void requireAll(Map<String, String> p, List<String> keys) {
        List<String> missing = keys.stream().filter(k -> blank(p.get(k))).toList();
        check(missing.isEmpty(), "缺少参数: " + String.join(",", missing));
    }

    // ---------------------------------------------------------------- helpers

    private User me(String token) {
        User u = token == null ? null : tokens.get(token);
        if (u == null) throw new Fail(EXPIRED, "登录已过期,请重新登录");
        return u;
    }

    private GasCard myCard(User u, Map<String, String> p) {
        String cardNo = need(p, "cardNo");
        check(u.cards.contains(cardNo), "未绑定该加油卡");
        return cards.get(cardNo);
    }

    /** The user of the form's mobile, after its smsCode was checked against the last code of this type. */
    private User userWithCode(Map<String, String> p, String type) {
        User u = users.get(need(p, "mobile"));
        check(u != null, "该手机号未注册,请先注册");
        useCode(u.mobile, type, p.get("smsCode"));
        return u;
    }

    private void useCode(String mobile, String type, String code) {
        check(code != null && code.equals(codes.get(mobile + "/" + type)), "验证码错误");
        codes.remove(mobile + "/" + type);
    }

    private String nextId(String prefix) {
        return prefix + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + (++ids);
    }

    /** Sorted by time text, newest first; of equal times the later recorded comes first. */
    private static <T> List<T> newestFirst(List<T> list, Function<T, String> time) {
        List<T> out = new ArrayList<>(list);
        Collections.reverse(out);
        out.sort(Comparator.comparing(time).reversed());
        return out;
    }

    private static String need(Map<String, String> p, String key) {
        String v = p.get(key);
        check(v != null && !v.isEmpty(), "缺少参数 " + key);
        return v;
    }

    private static void check(boolean ok, String message) { if (!ok) throw new Fail(ERROR, message); }

    private static String sixDigits(String pwd) {
        check(pwd != null && pwd.matches("\\d{6}"), "支付密码须为6位数字");
        return pwd;
    }

    /** What parse gives, or a refusal with this message when it throws. */
    private static <T> T parsed(Supplier<T> parse, String message) {
        try {
            return parse.get();
        } catch (RuntimeException e) {
            throw new Fail(ERROR, message);
        }
    }

    private static BigDecimal amount(String s) {
        BigDecimal a = parsed(() -> new BigDecimal(s.trim()), "金额不正确");
        check(a.signum() > 0 && a.scale() <= 2, "金额不正确");
        return a;
    }

    /** "yyyy-MM-dd HH:mm:ss" or "yyyy/MM/dd HH:mm:ss". */
    private static LocalDateTime time(String s) {
        return parsed(() -> LocalDateTime.parse(s.trim().replace('/', '-'), TIME), "时间格式不正确: " + s);
    }

    private static String str(JsonObject o, String... keys) {
        for (String k : keys) if (o.has(k) && !o.get(k).isJsonNull()) return o.get(k).getAsString();
        return null;
    }

    private static boolean blank(String s) { return s == null || s.isBlank(); }

    private static String money(BigDecimal a) { return a.setScale(2, RoundingMode.HALF_UP).toPlainString(); }

    private static String now() { return LocalDateTime.now().format(TIME); }
}
