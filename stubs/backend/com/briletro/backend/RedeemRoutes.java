package com.briletro.backend;

import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;


/**
 * The app servers' redemption calls (stand-in): users/sendcaptcha, users/captcha/<token>.png (the
 * captcha picture), users/checkcaptcha, users/init_redemption/<user>/.. and
 * users/updateuserredemption/<user>/... Answers are encrypted to the request's public_key.
 */
public final class RedeemRoutes {

    /** The captcha word last issued to each user. */
    public static final Map<String, String> captchas = new ConcurrentHashMap<>();
    /** Captcha picture tokens to the word each picture shows. */
    private static final Map<String, String> pictures = new ConcurrentHashMap<>();

    private static final String LETTERS = "ACEHKLPTUX";
    /** 3x5 glyphs of LETTERS, rows top to bottom, '1' = ink. */
    private static final String[] GLYPHS = {
        "010101111101101", "111100100100111", "111100110100111", "101101111101101", "101110100110101",
        "100100100100111", "110101110100100", "111010010010010", "101101101101111", "101101010101101"};
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final int SCALE = 8;

    private RedeemRoutes() {
    }

    static void register() {
        Backend.route("/users/sendcaptcha/", RedeemRoutes::sendCaptcha);
        Backend.route("/users/captcha/", RedeemRoutes::picture);
        Backend.route("/users/checkcaptcha/", RedeemRoutes::checkCaptcha);
        Backend.route("/users/init_redemption/", RedeemRoutes::initRedemption);
        Backend.route("/users/updateuserredemption/", RedeemRoutes::updateRedemption);
    }

    /** A new five-letter word for the user in udc_fb_id, and the address of its picture. */
    private static Backend.Response sendCaptcha(Backend.Request request) throws Exception {
        StringBuilder word = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            word.append(LETTERS.charAt(RANDOM.nextInt(LETTERS.length())));
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        captchas.put(request.fields.getOrDefault("udc_fb_id", ""), word.toString());
        pictures.put(token, word.toString());
        JsonObject image = new JsonObject();
        image.addProperty("image", "https://" + (request.host == null ? "api.rewards.example" : request.host)
                + "/users/captcha/" + token + ".png");
        JsonObject answer = new JsonObject();
        answer.add("response", image);
        return Backend.Response.encrypted(request, answer.toString());
    }

    /** The PNG of a captcha token: the word's letters drawn black on white. */
    private static Backend.Response picture(Backend.Request request) throws Exception {
        List<String> segments = request.segments("/users/captcha/");
        String word = segments.isEmpty() ? null : pictures.get(segments.get(0).replace(".png", ""));
        if (word == null) {
            return Backend.Response.json(404, "{}");
        }
        BufferedImage image = new BufferedImage((word.length() * 4 + 1) * SCALE, 7 * SCALE, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                int col = x / SCALE - 1;
                int row = y / SCALE - 1;
                boolean ink = col >= 0 && col % 4 < 3 && row >= 0 && row < 5
                        && GLYPHS[LETTERS.indexOf(word.charAt(col / 4))].charAt(row * 3 + col % 4) == '1';
                image.setRGB(x, y, ink ? 0x000000 : 0xFFFFFF);
            }
        }
        return Backend.Response.png(image);
    }

    /** "Success" only for the word issued to that user, which is then used up; else "Failed". */
    private static Backend.Response checkCaptcha(Backend.Request request) throws Exception {
        String user = request.fields.getOrDefault("udc_fb_id", "");
        String word = request.fields.get("udc_captchaword");
        boolean passed = word != null && captchas.remove(user, word);
        JsonObject answer = new JsonObject();
        answer.addProperty("response", passed ? "Success" : "Failed");
        return Backend.Response.encrypted(request, answer.toString());
    }

    /** A new ref code for the user named in the path, or {"failed":{"reason":..}} for an unknown user. */
    private static Backend.Response initRedemption(Backend.Request request) throws Exception {
        List<String> segments = request.segments("/users/init_redemption/");
        String user = segments.isEmpty() ? "" : segments.get(0);
        JsonObject answer = new JsonObject();
        if (!Backend.users.containsKey(user)) {
            answer.add("failed", reason("Unknown user, please sign in again"));
        } else {
            String ref = "REF" + UUID.randomUUID().toString().replace("-", "").substring(0, 10).toUpperCase();
            PartnerRoutes.refs.put(ref, user);
            answer.addProperty("response", ref);
        }
        return Backend.Response.encrypted(request, answer.toString());
    }

    /**
     * Takes the points of the reward udh_reward_id from the user in the path, once per ref_code
     * issued to that user, and answers the user's four totals.
     */
    private static Backend.Response updateRedemption(Backend.Request request) throws Exception {
        List<String> segments = request.segments("/users/updateuserredemption/");
        String name = segments.isEmpty() ? "" : segments.get(0);
        JsonObject reward = PartnerRoutes.rewards.get(request.fields.getOrDefault("udh_reward_id", ""));
        JsonObject answer = new JsonObject();
        if (reward == null || !PartnerRoutes.refs.remove(request.fields.getOrDefault("ref_code", ""), name)) {
            answer.add("failed", reason("Unknown redemption"));
            return Backend.Response.encrypted(request, answer.toString());
        }
        Backend.User user = Backend.user(name);
        synchronized (user) {
            user.currentPoints -= reward.get("value").getAsLong();
            answer.add("user", AdsRoutes.userJson(user));
        }
        return Backend.Response.encrypted(request, answer.toString());
    }

    private static JsonObject reason(String text) {
        JsonObject failed = new JsonObject();
        failed.addProperty("reason", text);
        return failed;
    }
}
