package com.briletro.backend;

import com.google.gson.JsonObject;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The app servers' account calls (stand-in): users/updatelockstatus/<user>/<token>/<time>/<state>,
 * sys/gettwitter/<token>/<time>, users/processuserinterest/<token>/<time>,
 * users/getuserinterest/<user>/<token>/<time>, the feedback, help and terms pages, and the profile
 * picture at graph.facebook.com/<user>/picture.
 */
public final class AccountRoutes {

    /** The app's system settings that sys/gettwitter hands out. */
    public static final Map<String, String> system = new ConcurrentHashMap<>();
    /** The encrypted "json" fields of the interest saves received, in order (nobody here can read them). */
    public static final List<String> interestSaves = new ArrayList<>();
    /** The messages sent through the feedback form, in order. */
    public static final List<String> feedback = new ArrayList<>();

    private AccountRoutes() {
    }

    static void register() {
        system.put("TWITTER_KEY", "citro-twitter-key");
        system.put("TWITTER_SECRET", "citro-twitter-secret");
        Backend.route("/users/updatelockstatus/", AccountRoutes::updateLockStatus);
        Backend.route("/sys/gettwitter/", AccountRoutes::twitter);
        Backend.route("/users/processuserinterest/", AccountRoutes::saveInterests);
        Backend.route("/users/getuserinterest/", AccountRoutes::interests);
        Backend.route("/feedback.php", AccountRoutes::feedback);
        Backend.route("/help.html", r -> page("Help", "<p>Unlock your phone with a slide to the right to earn points,"
                + " or slide to the left to open the ad. Redeem your points in the Rewards tab.</p>"));
        Backend.route("/terms.html", r -> page("Terms and Conditions", "<p>Points have no cash value and are"
                + " credited once per unlock. Vouchers are subject to their partners' terms.</p>"));
        // graph.facebook.com/<user>/picture has no fixed prefix; other paths stay unknown.
        Backend.route("/", AccountRoutes::picture);
    }

    /** Stores the lock screen state ("true" or "false") of the user as "lockstatus". */
    private static Backend.Response updateLockStatus(Backend.Request request) throws Exception {
        List<String> s = request.segments("/users/updatelockstatus/");
        if (s.size() < 4) {
            return Backend.Response.json(400, "{}");
        }
        Backend.user(s.get(0)).data.put("lockstatus", Boolean.parseBoolean(s.get(3)));
        return Backend.Response.encrypted(request, "{\"status\":\"Success\"}");
    }

    private static Backend.Response twitter(Backend.Request request) throws Exception {
        JsonObject keys = new JsonObject();
        system.forEach(keys::addProperty);
        JsonObject answer = new JsonObject();
        answer.add("system", keys);
        return Backend.Response.encrypted(request, answer.toString());
    }

    private static Backend.Response saveInterests(Backend.Request request) throws Exception {
        String json = request.fields.get("json");
        if (json == null || json.isEmpty()) {
            return Backend.Response.encrypted(request, "{\"status\":\"Failure\"}");
        }
        synchronized (interestSaves) {
            interestSaves.add(json);
        }
        return Backend.Response.encrypted(request, "{\"status\":\"Success\"}");
    }

    /** The user's interests (a List of names under "interests") as a plain bracketed list. */
    private static Backend.Response interests(Backend.Request request) {
        List<String> s = request.segments("/users/getuserinterest/");
        Object names = s.isEmpty() ? null : Backend.user(s.get(0)).data.get("interests");
        return Backend.Response.text(names instanceof List ? names.toString() : "[]");
    }

    /** GET: the form; POST: keeps the message and thanks the sender. */
    private static Backend.Response feedback(Backend.Request request) {
        String message = request.fields.get("message");
        if ("POST".equals(request.method) && message != null && !message.trim().isEmpty()) {
            synchronized (feedback) {
                feedback.add(message.trim());
            }
            return page("Thank you", "<p>Your report has been sent.</p>");
        }
        return page("Report a Problem", "<form method=\"post\" action=\"feedback.php\">"
                + "<textarea name=\"message\" rows=\"6\" cols=\"30\"></textarea><br>"
                + "<input type=\"submit\" value=\"Send\"></form>");
    }

    private static Backend.Response page(String title, String body) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
        return new Backend.Response(200, "text/html; charset=utf-8", html.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    /** A square PNG of the requested width (50 by default) in a colour drawn from the user id. */
    private static Backend.Response picture(Backend.Request request) throws Exception {
        List<String> s = request.segments("/");
        if (request.host == null || !request.host.startsWith("graph.facebook.com") || s.size() != 2 || !"picture".equals(s.get(1))) {
            return Backend.Response.json(404, "{}");
        }
        int size = 50;
        try {
            size = Math.max(1, Math.min(400, Integer.parseInt(request.fields.getOrDefault("width", "50"))));
        } catch (NumberFormatException e) {
            // the default size
        }
        return Backend.Response.png(size, size, Color.HSBtoRGB((s.get(0).hashCode() & 0xff) / 255f, 0.5f, 0.8f));
    }
}
