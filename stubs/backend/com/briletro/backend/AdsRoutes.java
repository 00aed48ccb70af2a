package com.briletro.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListMap;

/**
 * The ad network (stand-in): a catalogue of ads with click and view points, a log of catalogue
 * changes (D, R, U, M, A) that each user's change summary reports since that user's last sync,
 * ad metadata, PNG art made in memory, and tracking that credits the user's points.
 * Every path carries a timestamp and its token (MD5 hex of the timestamp's digits); a wrong token
 * answers 403.
 */
public final class AdsRoutes {

    /** One ad of the catalogue; timestamps are in seconds. */
    public static final class Ad {
        public final String id;
        public String name;
        public String description;
        public String url;
        public int clickPoints;
        public int viewPoints;
        public String theme = "#3F51B5";
        public String type = "CPM";
        public int modified = now();
        public int assetModified = now();
        public int clicks;
        public int views;

        Ad(String id) {
            this.id = id;
        }
    }

    /** The catalogue by ad id. */
    public static final Map<String, Ad> catalogue = new ConcurrentSkipListMap<>();
    /** The change log, in order: {sequence number, ad id, action}. */
    private static final List<String[]> changes = new ArrayList<>();

    private AdsRoutes() {
    }

    static void register() {
        addAd("1", "Coffee week", 5, 1);
        addAd("2", "Phone deals", 10, 2);
        addAd("3", "Cinema night", 8, 1);
        Backend.route("/ads/getchangesummary/", AdsRoutes::changeSummary);
        Backend.route("/ads/singleadmetadata/", AdsRoutes::singleMetadata);
        Backend.route("/ads/metadatav14/", AdsRoutes::metadata);
        Backend.route("/ads/fetchads/", AdsRoutes::art);
        Backend.route("/ads/trackads/", request -> track(request, "/ads/trackads/", true));
        Backend.route("/ads/trackfreeads/", request -> track(request, "/ads/trackfreeads/", false));
        Backend.route("/users/getuserearnings/", AdsRoutes::earnings);
    }

    public static Ad addAd(String id, String name, int clickPoints, int viewPoints) {
        Ad ad = new Ad(id);
        ad.name = name;
        ad.description = name + ", see the offer";
        ad.url = "http://www.adhome.example/ad/" + id;
        ad.clickPoints = clickPoints;
        ad.viewPoints = viewPoints;
        catalogue.put(id, ad);
        return ad;
    }

    /**
     * Logs a change to an ad for the change summaries: D and R take it out of the catalogue (R
     * also asks for its art to go), M marks its metadata changed, A its art, U both.
     */
    public static synchronized void change(String id, String action) {
        Ad ad = catalogue.get(id);
        if (action.equals("D") || action.equals("R")) {
            catalogue.remove(id);
        }
        if (ad != null && (action.equals("M") || action.equals("U"))) {
            ad.modified = now();
        }
        if (ad != null && (action.equals("A") || action.equals("U"))) {
            ad.assetModified = now();
        }
        changes.add(new String[] {String.valueOf(changes.size() + 1), id, action});
    }

    private static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    /** True when the path's token is the MD5 hex of the timestamp that follows it. */
    static boolean tokenOk(String token, String timestamp) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(timestamp.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString().equals(token);
    }

    private static Backend.Response forbidden() {
        return Backend.Response.json(403, "{\"error\":\"bad token\"}");
    }

    /** getchangesummary/{user}/{token}/{ts}: the last change of each ad since the user's last sync. */
    private static Backend.Response changeSummary(Backend.Request request) throws Exception {
        List<String> s = request.segments("/ads/getchangesummary/");
        if (s.size() < 3 || !tokenOk(s.get(1), s.get(2))) {
            return forbidden();
        }
        Backend.User user = Backend.user(s.get(0));
        Map<String, String> last = new java.util.LinkedHashMap<>();
        synchronized (AdsRoutes.class) {
            int since = (Integer) user.data.getOrDefault("adsSyncSeq", changes.size());
            for (String[] change : changes.subList(since, changes.size())) {
                last.remove(change[1]);
                last.put(change[1], change[2]);
            }
            user.data.put("adsSyncSeq", changes.size());
        }
        JsonArray ads = new JsonArray();
        last.forEach((id, action) -> {
            JsonObject entry = new JsonObject();
            entry.addProperty("id", id);
            entry.addProperty("action", action);
            ads.add(entry);
        });
        JsonObject answer = new JsonObject();
        answer.add("ads", ads);
        return Backend.Response.encrypted(request, answer.toString());
    }

    private static JsonObject metadataOf(Ad ad) {
        JsonObject json = new JsonObject();
        json.addProperty("id", ad.id);
        json.addProperty("ads_name", ad.name);
        json.addProperty("ads_description", ad.description);
        json.addProperty("ads_url", ad.url);
        json.addProperty("ads_clicks_points", String.valueOf(ad.clickPoints));
        json.addProperty("ads_views_points", String.valueOf(ad.viewPoints));
        json.addProperty("ads_theme", ad.theme);
        json.addProperty("ads_type", ad.type);
        json.addProperty("ads_modified_timestamp", String.valueOf(ad.modified));
        json.addProperty("ads_asset_modified_timestamp", String.valueOf(ad.assetModified));
        return json;
    }

    private static Backend.Response adList(Backend.Request request, List<Ad> list) throws Exception {
        JsonArray ads = new JsonArray();
        for (Ad ad : list) {
            ads.add(metadataOf(ad));
        }
        JsonObject answer = new JsonObject();
        answer.add("ads", ads);
        return Backend.Response.encrypted(request, answer.toString());
    }

    /** singleadmetadata/{token}/{ts}/{id}: that ad's metadata, or an empty list. */
    private static Backend.Response singleMetadata(Backend.Request request) throws Exception {
        List<String> s = request.segments("/ads/singleadmetadata/");
        if (s.size() < 3 || !tokenOk(s.get(0), s.get(1))) {
            return forbidden();
        }
        Ad ad = catalogue.get(s.get(2));
        return adList(request, ad == null ? List.of() : List.of(ad));
    }

    /** metadatav14/{user}/{token}/{ts}/{imsi}/{imei}/{lat}/{lng}/{count}: up to count ads. */
    private static Backend.Response metadata(Backend.Request request) throws Exception {
        List<String> s = request.segments("/ads/metadatav14/");
        if (s.size() < 8 || !tokenOk(s.get(1), s.get(2))) {
            return forbidden();
        }
        int count = Integer.parseInt(s.get(s.size() - 1));
        List<Ad> list = new ArrayList<>(catalogue.values());
        return adList(request, list.subList(0, Math.min(count, list.size())));
    }

    /** fetchads/{id}/{density or "thumb"}/{token}/{ts}: the ad's art, a PNG in its theme colour. */
    private static Backend.Response art(Backend.Request request) throws Exception {
        List<String> s = request.segments("/ads/fetchads/");
        if (s.size() < 4 || !tokenOk(s.get(2), s.get(3))) {
            return forbidden();
        }
        Ad ad = catalogue.get(s.get(0));
        if (ad == null) {
            return Backend.Response.json(404, "{}");
        }
        double scale = Map.of("ldpi", 0.75, "mdpi", 1.0, "hdpi", 1.5, "xhdpi", 2.0, "xxhdpi", 3.0, "xxxhdpi", 4.0)
                .getOrDefault(s.get(1), 2.0);
        boolean thumb = s.get(1).equals("thumb");
        int width = thumb ? 64 : (int) (90 * scale);
        int height = thumb ? 64 : (int) (160 * scale);
        return Backend.Response.png(width, height, Color.decode(ad.theme).getRGB());
    }

    static JsonObject userJson(Backend.User user) {
        JsonObject json = new JsonObject();
        // Earnings are the points' cash value, 100 points to one unit.
        json.addProperty("users_currentearnings", String.format("%.2f", user.currentPoints / 100.0));
        json.addProperty("users_totalearnings", String.format("%.2f", user.totalPoints / 100.0));
        json.addProperty("users_currentpoints", String.valueOf(user.currentPoints));
        json.addProperty("users_totalpoints", String.valueOf(user.totalPoints));
        return json;
    }

    /**
     * trackads|trackfreeads/{cpm|cpc}/{id}/{user}/{token}/{ts}/{duration}/{imsi}/{imei}: counts the
     * view or click; the rewarded path credits the ad's view or click points and says whether the
     * user has now been credited for every ad of the catalogue ("user_limit_reached").
     */
    @SuppressWarnings("unchecked")
    private static Backend.Response track(Backend.Request request, String prefix, boolean rewarded) throws Exception {
        List<String> s = request.segments(prefix);
        if (s.size() < 5 || !tokenOk(s.get(3), s.get(4))) {
            return forbidden();
        }
        boolean click = s.get(0).equalsIgnoreCase("cpc");
        Ad ad = catalogue.get(s.get(1));
        Backend.User user = Backend.user(s.get(2));
        JsonObject answer = new JsonObject();
        if (ad == null) {
            answer.add(rewarded ? "result" : "user", JsonNull.INSTANCE);
            return Backend.Response.encrypted(request, answer.toString());
        }
        synchronized (ad) {
            if (click) {
                ad.clicks++;
            } else {
                ad.views++;
            }
        }
        if (!rewarded) {
            answer.add("user", userJson(user));
            return Backend.Response.encrypted(request, answer.toString());
        }
        user.credit(click ? ad.clickPoints : ad.viewPoints);
        Set<String> credited = (Set<String>) user.data.computeIfAbsent("adsCredited", k -> new HashSet<String>());
        boolean all;
        synchronized (credited) {
            credited.add(ad.id);
            all = credited.containsAll(catalogue.keySet());
        }
        JsonObject result = new JsonObject();
        result.add("user", userJson(user));
        result.addProperty("user_limit_reached", all ? "Y" : "N");
        answer.add("result", result);
        return Backend.Response.encrypted(request, answer.toString());
    }

    /** getuserearnings/{user}/{token}/{ts}: the user's points and earnings. */
    private static Backend.Response earnings(Backend.Request request) throws Exception {
        List<String> s = request.segments("/users/getuserearnings/");
        if (s.size() < 3 || !tokenOk(s.get(1), s.get(2))) {
            return forbidden();
        }
        JsonObject answer = new JsonObject();
        answer.add("user", userJson(Backend.user(s.get(0))));
        return Backend.Response.encrypted(request, answer.toString());
    }
}
