package com.briletro.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The partner rewards API (stand-in): /v2/partner/rewards, /history and /redeem. Each takes the
 * form field r, the payload {h, t, d} as JSON or as Base64 of it, and answers in the same form;
 * a failure answers {"e":{"c":..,"m":..}}.
 */
public final class PartnerRoutes {

    /** The catalogue: reward id to its JSON as the app parses it. */
    public static final Map<String, JsonObject> rewards = new ConcurrentHashMap<>();
    /** Redemption ref codes (issued by init_redemption) to the user they were issued to. */
    public static final Map<String, String> refs = new ConcurrentHashMap<>();
    /** Redeemed vouchers, in order, each with its owner under "owner". */
    public static final List<JsonObject> vouchers = new ArrayList<>();

    private static final SimpleDateFormat DATES = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private PartnerRoutes() {
    }

    static void register() {
        addReward("1", "Mobile credit", 0, 100, "mobile");
        addReward("2", "Coffee voucher", 1, 250, null);
        Backend.route("/v2/partner/", PartnerRoutes::handle);
        Backend.route("/img/", PartnerRoutes::picture);
    }

    /** Adds a reward of type 0 (electronic) or 1 (physical); field is what redeeming asks for. */
    public static void addReward(String id, String name, int type, int value, String field) {
        JsonObject reward = new JsonObject();
        reward.addProperty("id", id);
        reward.addProperty("name", name);
        reward.addProperty("description", name + " for your points");
        reward.addProperty("logo", "https://api.rewards.example/img/logo" + id + ".png");
        reward.addProperty("picture", "https://api.rewards.example/img/reward" + id + ".png");
        reward.addProperty("value", String.valueOf(value));
        reward.addProperty("type", String.valueOf(type));
        reward.addProperty("expired", date(System.currentTimeMillis() + 90L * 24 * 3600 * 1000));
        JsonArray tos = new JsonArray();
        tos.add("One voucher per redemption");
        tos.add("Not exchangeable for cash");
        reward.add("tos", tos);
        JsonArray fields = new JsonArray();
        if (field != null) {
            fields.add(field);
        }
        reward.add("fields", fields);
        rewards.put(id, reward);
    }

    /** img/logo{id}.png (square) or img/reward{id}.png (wide): a PNG of the reward's own colour. */
    private static Backend.Response picture(Backend.Request request) throws Exception {
        String name = request.segments("/img/").stream().findFirst().orElse("").replaceFirst("\\.png$", "");
        String id = name.replaceFirst("^(logo|reward)", "");
        if (name.equals(id) || !rewards.containsKey(id)) {
            return Backend.Response.json(404, "{}");
        }
        int rgb = Color.HSBtoRGB(id.hashCode() * 0.618034f % 1f, 0.6f, 0.8f);
        return name.startsWith("logo") ? Backend.Response.png(96, 96, rgb) : Backend.Response.png(320, 180, rgb);
    }

    private static synchronized String date(long millis) {
        return DATES.format(new Date(millis));
    }

    private static Backend.Response handle(Backend.Request request) {
        String r = request.fields.getOrDefault("r", "");
        boolean encoded = !r.startsWith("{");
        JsonObject answer;
        try {
            JsonObject payload = JsonParser.parseString(encoded
                    ? new String(Base64.getDecoder().decode(r), StandardCharsets.UTF_8) : r).getAsJsonObject();
            JsonObject data = payload.has("d") ? payload.getAsJsonObject("d") : new JsonObject();
            String path = request.path;
            if (path.startsWith("/v2/partner/rewards")) {
                answer = page(new ArrayList<>(rewards.values()), data);
            } else if (path.startsWith("/v2/partner/history")) {
                answer = history(data);
            } else if (path.startsWith("/v2/partner/redeem")) {
                answer = redeem(data);
            } else {
                answer = error(404, "Unknown call " + path);
            }
        } catch (RuntimeException e) {
            answer = error(400, "Bad request: " + e.getMessage());
        }
        String text = answer.toString();
        return Backend.Response.text(encoded ? Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8)) : text);
    }

    static JsonObject error(int code, String message) {
        JsonObject e = new JsonObject();
        e.addProperty("c", String.valueOf(code));
        e.addProperty("m", message);
        JsonObject answer = new JsonObject();
        answer.add("e", e);
        return answer;
    }

    /** Page "page" (from 1) of ten items, with the paging fields as strings. */
    private static JsonObject page(List<JsonObject> items, JsonObject data) {
        int size = 10;
        int page = data.has("page") ? data.get("page").getAsInt() : 1;
        int pageCount = Math.max(1, (items.size() + size - 1) / size);
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i >= 0 && i < Math.min(items.size(), page * size); i++) {
            list.add(items.get(i));
        }
        JsonObject d = new JsonObject();
        d.addProperty("page", String.valueOf(page));
        d.addProperty("pageCount", String.valueOf(pageCount));
        d.addProperty("size", String.valueOf(size));
        d.addProperty("count", String.valueOf(items.size()));
        d.addProperty("more", page < pageCount ? "Y" : "N");
        d.add("list", list);
        JsonObject answer = new JsonObject();
        answer.add("d", d);
        return answer;
    }

    /** The vouchers of the users named in "filter", or all of them without a filter. */
    private static JsonObject history(JsonObject data) {
        List<String> owners = new ArrayList<>();
        if (data.has("filter")) {
            data.getAsJsonArray("filter").forEach(f -> owners.add(f.getAsString()));
        }
        List<JsonObject> items = new ArrayList<>();
        synchronized (vouchers) {
            for (JsonObject voucher : vouchers) {
                if (!data.has("filter") || owners.contains(voucher.get("owner").getAsString())) {
                    items.add(voucher);
                }
            }
        }
        return page(items, data);
    }

    private static JsonObject redeem(JsonObject data) {
        JsonObject reward = data.has("id") ? rewards.get(data.get("id").getAsString()) : null;
        if (reward == null) {
            return error(404, "Unknown reward");
        }
        for (var field : reward.getAsJsonArray("fields")) {
            if (!data.has(field.getAsString()) || data.get(field.getAsString()).getAsString().isEmpty()) {
                return error(422, "Missing " + field.getAsString());
            }
        }
        String ref = data.has("ref") ? data.get("ref").getAsString() : "";
        JsonObject voucher = reward.deepCopy();
        String code = UUID.randomUUID().toString().replace("-", "").substring(0, 12).toUpperCase();
        voucher.addProperty("code", code);
        voucher.addProperty("sn", "SN" + code.substring(0, 8));
        voucher.addProperty("transaction_id", UUID.randomUUID().toString());
        voucher.addProperty("ref", ref);
        voucher.addProperty("timestamp", date(System.currentTimeMillis()));
        voucher.addProperty("logo_small", reward.get("logo").getAsString());
        voucher.addProperty("picture_small", reward.get("picture").getAsString());
        voucher.addProperty("owner", refs.getOrDefault(ref, ""));
        // What the reward asked for (e.g. the mobile number) goes with the voucher.
        reward.getAsJsonArray("fields").forEach(f -> voucher.add(f.getAsString(), data.get(f.getAsString())));
        synchronized (vouchers) {
            voucher.addProperty("sequence", String.valueOf(vouchers.size() + 1));
            vouchers.add(voucher);
        }
        JsonObject answer = new JsonObject();
        answer.add("d", voucher);
        return answer;
    }
}
