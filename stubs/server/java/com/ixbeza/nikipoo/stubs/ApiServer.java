package com.ixbeza.nikipoo.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Stands in for the app's API server (the paths of api/APIInterface): in memory, seeded from
 * seed.json, on 127.0.0.1. Content URLs point back here, at placeholder files under files/, and
 * a bank payment's redirect URL (bank/&lt;paymentId&gt;) stands for the bank's page.
 */
public final class ApiServer {

    private interface Op {
        JsonObject run(Account a, JsonObject body);
    }

    private static final class Account {
        String id, token, phone, pendingPhone, code;
        boolean rewarded;
        JsonObject profile;
        final Set<Integer> purchased = new LinkedHashSet<>();
        final List<Integer> played = new ArrayList<>();
    }

    private static final class Payment {
        Account account;
        JsonObject plan;
        boolean paid;
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private final String base;
    private final JsonObject seed;
    private final Map<Integer, JsonObject> contents = new LinkedHashMap<>();
    private final Map<String, Op> open = new HashMap<>();
    private final Map<String, Op> authorized = new HashMap<>();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Account> tokens = new HashMap<>();
    private final Map<Long, Payment> payments = new HashMap<>();
    private final Random random = new Random(7);
    private int nextUserId = 1001;
    private long nextPaymentId = 5001;

    private ApiServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        try (InputStream in = ApiServer.class.getResourceAsStream("/seed.json")) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("{base}", base);
            seed = JsonParser.parseString(text).getAsJsonObject();
        }
        JsonArray champions = seed.getAsJsonArray("champions");
        for (int i = 1; i <= 35; i++) {
            JsonObject game = new JsonObject();
            game.addProperty("contentId", 100 + i);
            game.addProperty("dataTypeId", 2);
            game.addProperty("contentTypesDetailsId", 3);
            game.addProperty("championId", num(champions.get(i % champions.size()).getAsJsonObject(), "projectId", 0));
            game.addProperty("title", "بازی " + i);
            game.addProperty("nikipoolReward", i % 3 == 0 ? 5 : 0);
            game.addProperty("plusReward", 2);
            game.addProperty("viewCount", 37 * i);
            game.addProperty("isFeatured", i % 5 == 0);
            game.addProperty("isLandscape", i % 2 == 0);
            JsonArray tags = new JsonArray();
            tags.add(11280 + i % 3);
            game.add("tags", tags);
            addContent(game);
        }
        for (JsonElement e : seed.getAsJsonArray("contents")) addContent(e.getAsJsonObject());
        routes();
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on a free port and points the app's "nikipoo.api.url" setting at it. */
    public static ApiServer start() {
        try {
            ApiServer s = new ApiServer();
            System.setProperty("nikipoo.api.url", s.url());
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String url() {
        return base;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void addContent(JsonObject c) {
        int id = num(c, "contentId", 0), detail = num(c, "contentTypesDetailsId", 0);
        c.addProperty("dataType", str(seed.getAsJsonObject("types"), "" + num(c, "dataTypeId", 0)));
        c.addProperty("contentTypesDetails", str(seed.getAsJsonObject("details"), "" + detail));
        for (JsonElement ch : seed.getAsJsonArray("champions")) {
            if (num(ch.getAsJsonObject(), "projectId", 0) == num(c, "championId", 0)) c.add("championName", ch.getAsJsonObject().get("name"));
        }
        if (!c.has("championName")) c.addProperty("championName", "");
        String kind;
        switch (detail) {
            case 3: kind = "game" + id + ".html"; break;
            case 5: case 6: kind = "app" + id + ".html"; break;
            case 10: kind = "music" + id + ".wav"; break;
            case 15: kind = "doc" + id + ".pdf"; break;
            case 1: case 2: case 9: case 11: case 19: kind = "video" + id + ".mp4"; break;
            default: kind = "image" + id + ".png";
        }
        if (!c.has("url")) c.addProperty("url", base + "files/" + kind);
        c.addProperty("imageUrl", base + "files/thumb" + id + ".png");
        if (!c.has("tags")) c.add("tags", new JsonArray());
        contents.put(id, c);
    }

    private void routes() {
        open.put("POST user/registerAnonymous", (a, b) -> ok(basicUser(newAccount())));
        open.put("POST user/refreshToken", (a, b) -> {
            Account known = accounts.get(str(b, "userId"));
            String phone = str(b, "phoneNo");
            if (known == null || !blank(known.phone).equals(blank(phone))) return fail(404, "کاربر یافت نشد");
            issue(known);
            return ok(basicUser(known));
        });
        open.put("POST user/validateNumber", (a, b) -> {
            String phone = str(b, "mobileNumber");
            if (phone == null || phone.trim().isEmpty()) return fail(2, "شماره موبایل معتبر نیست");
            Account owner = null;
            for (Account each : accounts.values()) if (phone.equals(each.phone)) owner = each;
            if (owner == null) owner = a != null && a.phone == null ? a : newAccount();
            owner.pendingPhone = phone;
            owner.code = newCode(owner.code);
            issue(owner);
            return ok(phoneAnswer(owner));
        });
        authorized.put("POST user/validateCode", (a, b) -> {
            if (a.pendingPhone == null || !a.code.equals(str(b, "code"))) return fail(3, "کد تایید اشتباه است");
            a.phone = a.pendingPhone;
            a.pendingPhone = null;
            a.code = null;
            int reward = a.rewarded ? 0 : num(seed, "phoneReward", 0);
            a.rewarded = true;
            addTo(a, "totalNikipool", reward);
            JsonObject r = basicUser(a);
            r.addProperty("nikipoolReward", reward);
            return ok(r);
        });
        authorized.put("GET user/resendCode", (a, b) -> {
            if (a.pendingPhone == null) return fail(4, "درخواست ورودی یافت نشد");
            a.code = newCode(a.code);
            return ok(phoneAnswer(a));
        });
        authorized.put("GET user/info", (a, b) -> ok(user(a)));
        authorized.put("POST user/updateProfile", (a, b) -> {
            for (String key : new String[]{"firstName", "lastName", "gender", "cityId", "firebaseToken"}) {
                if (b.has(key)) a.profile.add(key, b.get(key));
            }
            if (b.has("birthday") && b.get("birthday").getAsLong() != -1) a.profile.add("birthday", b.get("birthday"));
            for (JsonElement avatar : seed.getAsJsonArray("avatars")) {
                if (b.has("avatarId") && num(avatar.getAsJsonObject(), "id", 0) == num(b, "avatarId", 0)) {
                    a.profile.add("imageUrl", avatar.getAsJsonObject().get("url"));
                }
            }
            return ok(user(a));
        });
        authorized.put("GET user/avatars", (a, b) -> ok(seed.get("avatars")));
        authorized.put("POST user/rankings", (a, b) -> {
            JsonArray rows = new JsonArray();
            JsonElement list = seed.getAsJsonObject("rankings").get("" + num(b, "type", 0));
            if (list != null) for (JsonElement row : list.getAsJsonArray()) rows.add(row.deepCopy());
            JsonObject me = new JsonObject();
            String name = str(a.profile, "firstName");
            me.addProperty("username", name == null || name.isEmpty() ? "شما" : name);
            me.addProperty("phoneNo", a.phone);
            me.add("totalPlus", a.profile.get("totalPlus"));
            rows.add(me);
            for (int i = 0; i < rows.size(); i++) rows.get(i).getAsJsonObject().addProperty("ranking", i + 1);
            return ok(rows);
        });
        authorized.put("POST user/plusDetails", (a, b) -> ok(seed.get("plusDetails")));
        authorized.put("GET content/champions", (a, b) -> ok(seed.get("champions")));
        authorized.put("POST content/list", this::list);
        authorized.put("POST content/fullInfo", (a, b) -> {
            JsonObject c = contents.get(num(b, "contentId", 0));
            if (c == null) return fail(5, "محتوا یافت نشد");
            JsonObject detail = new JsonObject();
            detail.add("content", view(a, c));
            return ok(detail);
        });
        authorized.put("POST content/played", (a, b) -> {
            a.played.add(num(b, "contentId", 0));
            return ok(new JsonPrimitive("ثبت شد"));
        });
        authorized.put("GET content/purchased", (a, b) -> {
            JsonArray bought = new JsonArray();
            for (int id : a.purchased) bought.add(view(a, contents.get(id)));
            return ok(bought);
        });
        authorized.put("POST nikipool/consume", (a, b) -> {
            int id = num(b, "contentId", 0), count = num(b, "nikipoolCount", 0);
            if (!contents.containsKey(id)) return fail(5, "محتوا یافت نشد");
            if (a.purchased.contains(id)) return fail(-16, "این محتوا قبلا خریداری شده است");
            if (num(a.profile, "totalNikipool", 0) < count) return fail(6, "نیکی پول کافی نیست");
            addTo(a, "totalNikipool", -count);
            a.purchased.add(id);
            return ok(null);
        });
        authorized.put("POST nikipool/increase", (a, b) -> {
            addTo(a, "totalNikipool", num(b, "nikipoolCount", 0));
            return ok(null);
        });
        authorized.put("GET payment/packages", (a, b) -> ok(plans(0, 1)));
        authorized.put("POST payment/packagesWithInput", (a, b) -> ok(plans(num(b, "marketId", 0), num(b, "saleType", 0))));
        authorized.put("POST payment/discount", (a, b) -> {
            for (JsonElement d : seed.getAsJsonArray("discounts")) {
                if (d.getAsJsonObject().get("discountCode").getAsString().equals(str(b, "discountCode"))) return ok(d);
            }
            return fail(7, "کد تخفیف معتبر نیست");
        });
        authorized.put("POST payment/bank", (a, b) -> payment(a, b, true));
        authorized.put("POST payment/market", (a, b) -> payment(a, b, false));
        authorized.put("POST payment/verifyMarket", (a, b) -> {
            Payment p = payments.get((long) num(b, "paymentId", 0));
            if (p == null || p.account != a) return fail(9, "پرداخت یافت نشد");
            if (b.has("isSucceed") && b.get("isSucceed").getAsBoolean()) credit(p);
            return ok(null);
        });
    }

    private JsonObject list(Account a, JsonObject b) {
        int type = num(b, "contentTypeId", 0), detail = num(b, "contentTypeDetailId", 0);
        int champion = num(b, "championId", 0), featured = num(b, "featured", -1);
        int orderBy = num(b, "orderBy", 0), page = Math.max(1, num(b, "page", 1)), size = num(b, "pageSize", 30);
        String title = str(b, "title");
        Set<Integer> include = ints(b.get("tags")), exclude = ints(b.get("tagsExclude"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject c : contents.values()) {
            Set<Integer> tags = ints(c.get("tags"));
            if (type > 0 && num(c, "dataTypeId", 0) != type) continue;
            if (detail > 0 && num(c, "contentTypesDetailsId", 0) != detail) continue;
            if (champion > 0 && num(c, "championId", 0) != champion) continue;
            if (featured >= 0 && num(c, "isFeatured", 0) != featured) continue;
            if (title != null && !c.get("title").getAsString().contains(title)) continue;
            if (!tags.containsAll(include) || !Collections.disjoint(tags, exclude)) continue;
            found.add(c);
        }
        if (orderBy == 4) {
            Collections.shuffle(found, new Random(found.size()));
        } else {
            String key = orderBy == 1 ? "viewCount" : orderBy == 2 ? "isFeatured" : orderBy == 3 ? "championId" : "contentId";
            Comparator<JsonObject> order = Comparator.<JsonObject>comparingInt(c -> num(c, key, 0))
                    .thenComparingInt(c -> num(c, "contentId", 0));
            found.sort(num(b, "orderByDirection", 0) == 1 ? order.reversed() : order);
        }
        JsonArray answer = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) answer.add(view(a, found.get(i)));
        return ok(answer);
    }

    private JsonObject payment(Account a, JsonObject b, boolean bank) {
        JsonObject plan = null;
        for (JsonElement p : seed.getAsJsonArray("plans")) {
            if (num(p.getAsJsonObject(), "id", 0) == num(b, "subcriptionPackagesId", 0)) plan = p.getAsJsonObject();
        }
        if (plan == null) return fail(8, "بسته یافت نشد");
        Payment p = new Payment();
        p.account = a;
        p.plan = plan;
        long id = nextPaymentId++;
        payments.put(id, p);
        JsonObject r = new JsonObject();
        r.addProperty("paymentId", id);
        if (bank) r.addProperty("redirectUrl", base + "bank/" + id);
        return ok(r);
    }

    private boolean credit(Payment p) {
        if (p.paid) return false;
        p.paid = true;
        if (num(p.plan, "saleType", 0) == 2) {
            addTo(p.account, "totalNikipool", num(p.plan, "nikipoolCount", 0));
        } else {
            int days = num(p.account.profile, "subscriptionRemainingDays", -1);
            p.account.profile.addProperty("subscriptionRemainingDays", Math.max(days, 0) + num(p.plan, "validationDays", 0));
        }
        return true;
    }

    private JsonArray plans(int marketId, int saleType) {
        JsonArray r = new JsonArray();
        for (JsonElement p : seed.getAsJsonArray("plans")) {
            JsonObject plan = p.getAsJsonObject();
            if (num(plan, "saleType", 0) == saleType && num(plan, "marketId", marketId) == marketId) r.add(plan);
        }
        return r;
    }

    private JsonObject view(Account a, JsonObject c) {
        JsonObject v = c.deepCopy();
        StringBuilder tags = new StringBuilder();
        for (int tag : ints(c.get("tags"))) tags.append(tags.length() == 0 ? "" : ",").append(tag);
        v.addProperty("tags", tags.toString());
        v.addProperty("isPurchased", a.purchased.contains(num(c, "contentId", 0)));
        return v;
    }

    private Account newAccount() {
        Account a = new Account();
        a.id = "" + nextUserId++;
        a.profile = seed.getAsJsonObject("newUser").deepCopy();
        accounts.put(a.id, a);
        issue(a);
        return a;
    }

    private void issue(Account a) {
        a.token = UUID.randomUUID().toString();
        tokens.put(a.token, a);
    }

    private String newCode(String old) {
        String code;
        do code = "" + (1000 + random.nextInt(9000)); while (code.equals(old));
        return code;
    }

    private JsonObject basicUser(Account a) {
        JsonObject r = new JsonObject();
        r.addProperty("userId", a.id);
        r.addProperty("token", a.token);
        return r;
    }

    private JsonObject phoneAnswer(Account a) {
        JsonObject r = basicUser(a);
        r.addProperty("confirmationCode", a.code);
        return r;
    }

    private JsonObject user(Account a) {
        JsonObject u = a.profile.deepCopy();
        u.addProperty("id", a.id);
        u.addProperty("phoneNumber", blank(a.phone));
        u.add("appInfo", seed.get("appInfo"));
        return u;
    }

    private static void addTo(Account a, String key, int delta) {
        a.profile.addProperty(key, num(a.profile, key, 0) + delta);
    }

    private static JsonObject ok(JsonElement response) {
        JsonObject r = fail(0, "");
        r.add("response", response);
        return r;
    }

    private static JsonObject fail(int code, String message) {
        JsonObject r = new JsonObject();
        r.addProperty("errorCode", code);
        r.addProperty("errorMsg", message);
        return r;
    }

    private static int num(JsonObject o, String key, int otherwise) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) return otherwise;
        return e.getAsJsonPrimitive().isBoolean() ? (e.getAsBoolean() ? 1 : 0) : (int) e.getAsDouble();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String blank(String s) {
        return s == null ? "" : s;
    }

    private static Set<Integer> ints(JsonElement e) {
        Set<Integer> r = new LinkedHashSet<>();
        if (e != null && e.isJsonArray()) for (JsonElement i : e.getAsJsonArray()) r.add((int) i.getAsDouble());
        return r;
    }

    private void handle(HttpExchange x) throws IOException {
        try {
            String method = x.getRequestMethod(), path = x.getRequestURI().getPath().substring(1);
            if (method.equals("GET") && path.startsWith("files/")) {
                file(x, path.substring(6));
            } else if (method.equals("GET") && path.startsWith("bank/")) {
                Payment p;
                String text;
                synchronized (this) {
                    p = payments.get(Long.parseLong(path.substring(5)));
                    text = p == null ? "پرداخت یافت نشد" : credit(p) ? "پرداخت با موفقیت انجام شد" : "این پرداخت قبلا انجام شده است";
                }
                send(x, p == null ? 404 : 200, "text/html; charset=utf-8", page(text));
            } else {
                String route = method + " " + path;
                Op op = open.containsKey(route) ? open.get(route) : authorized.get(route);
                if (op == null) {
                    send(x, 404, "text/plain", new byte[0]);
                    return;
                }
                String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                JsonObject json = body.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
                String auth = x.getRequestHeaders().getFirst("Authorization");
                JsonObject answer;
                synchronized (this) {
                    Account a = auth == null ? null : tokens.get(auth.replaceFirst("^Bearer ", ""));
                    answer = a == null && !open.containsKey(route) ? fail(401, "نشست شما منقضی شده است") : op.run(a, json);
                }
                send(x, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(x, 400, "text/plain", new byte[0]);
        }
    }

    private static void file(HttpExchange x, String name) throws IOException {
        String ext = name.substring(name.lastIndexOf('.') + 1);
        if (name.equals("missing.html")) {
            send(x, 404, "text/html; charset=utf-8", page("404"));
        } else if (ext.equals("html")) {
            send(x, 200, "text/html; charset=utf-8", page(name));
        } else if (ext.equals("png")) {
            BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.9f);
            for (int i = 0; i < 64 * 64; i++) image.setRGB(i % 64, i / 64, rgb);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            send(x, 200, "image/png", out.toByteArray());
        } else if (ext.equals("wav")) {
            ByteBuffer w = ByteBuffer.allocate(44 + 800).order(ByteOrder.LITTLE_ENDIAN);
            w.put("RIFF".getBytes()).putInt(36 + 800).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                    .putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                    .put("data".getBytes()).putInt(800);
            while (w.hasRemaining()) w.put((byte) 0x80);
            send(x, 200, "audio/wav", w.array());
        } else if (ext.equals("mp4")) {
            ByteBuffer m = ByteBuffer.allocate(20 + 116);
            m.putInt(20).put("ftypisom".getBytes()).putInt(0x200).put("isom".getBytes());
            m.putInt(116).put("moov".getBytes()).putInt(108).put("mvhd".getBytes()).putInt(0).putInt(0).putInt(0)
                    .putInt(1000).putInt(1000).putInt(0x10000).putShort((short) 0x100).put(new byte[10]);
            for (int v : new int[]{0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000}) m.putInt(v);
            m.put(new byte[24]).putInt(1);
            send(x, 200, "video/mp4", m.array());
        } else if (ext.equals("pdf")) {
            String draw = "0.9 0.3 0.3 rg 20 20 160 160 re f";
            String[] objects = {"<</Type/Catalog/Pages 2 0 R>>", "<</Type/Pages/Kids[3 0 R]/Count 1>>",
                    "<</Type/Page/Parent 2 0 R/MediaBox[0 0 200 200]/Contents 4 0 R>>",
                    "<</Length " + draw.length() + ">>stream\n" + draw + "\nendstream"};
            StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
            StringBuilder xref = new StringBuilder("xref\n0 5\n0000000000 65535 f \n");
            for (int i = 0; i < objects.length; i++) {
                xref.append(String.format("%010d 00000 n \n", pdf.length()));
                pdf.append(i + 1).append(" 0 obj").append(objects[i]).append("endobj\n");
            }
            int start = pdf.length();
            pdf.append(xref).append("trailer<</Size 5/Root 1 0 R>>\nstartxref\n").append(start).append("\n%%EOF\n");
            send(x, 200, "application/pdf", pdf.toString().getBytes(StandardCharsets.US_ASCII));
        } else {
            send(x, 404, "text/plain", new byte[0]);
        }
    }

    private static byte[] page(String text) {
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body><h1>" + text + "</h1></body></html>")
                .getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange x, int status, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(body);
        }
    }
}
