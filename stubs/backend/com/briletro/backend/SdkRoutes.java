package com.briletro.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK's server (stand-in): /v1/init-setting, /v1/init-device, /v1/sdk-metadata,
 * /v1/save-country, /v1/custom/log-event and /v1/crash-report. Bodies are the SDK's PostData as
 * JSON ({app_id, data: [...]}); answers are {status, message, data} with the same HTTP status.
 * Calls after init-device carry the device's token in the campaign-token header.
 */
public final class SdkRoutes {

    /** An app using the SDK: its push sender id, switches and scan settings. */
    public static final class App {
        public final String id;
        public final String senderId;
        public final String secret = UUID.randomUUID().toString();
        public boolean geofenceEnabled;
        public boolean ebnEnabled = true;
        public int beaconRegion = 20;
        public int geofenceRegion = 100;
        public int scanPeriod = 1100;
        public int backgroundBetweenScanPeriod = 60000;
        public int locationDisplacement = 50;
        public int locationInterval = 300000;

        App(String id, String senderId) {
            this.id = id;
            this.senderId = senderId;
        }
    }

    /** A registered device, keyed by the token init-device gave it. */
    public static final class Device {
        public final String token = UUID.randomUUID().toString();
        public final String appId;
        public final String deviceId;
        public String pushToken;
        public String country;
        public JsonElement metadata;
        /** Each custom-event batch as it came. */
        public final List<JsonArray> batches = new CopyOnWriteArrayList<>();

        Device(String appId, String deviceId) {
            this.appId = appId;
            this.deviceId = deviceId;
        }
    }

    public static final Map<String, App> apps = new ConcurrentHashMap<>();
    public static final Map<String, Device> devices = new ConcurrentHashMap<>();
    public static final List<JsonObject> crashes = new CopyOnWriteArrayList<>();

    private SdkRoutes() {
    }

    static void register() {
        addApp("demo-app", "1234567890");
        Backend.route("/v1/init-setting", r -> handle(r, SdkRoutes::initSetting));
        Backend.route("/v1/init-device", r -> handle(r, SdkRoutes::initDevice));
        Backend.route("/v1/sdk-metadata", r -> handle(r, SdkRoutes::metadata));
        Backend.route("/v1/save-country", r -> handle(r, SdkRoutes::saveCountry));
        Backend.route("/v1/custom/log-event", r -> handle(r, SdkRoutes::logEvent));
        Backend.route("/v1/crash-report", r -> handle(r, SdkRoutes::crashReport));
    }

    public static App addApp(String id, String senderId) {
        App app = new App(id, senderId);
        apps.put(id, app);
        return app;
    }

    /** A device registered to the app, as init-device registers it. */
    public static Device addDevice(String appId, String deviceId) {
        Device device = new Device(appId, deviceId);
        devices.put(device.token, device);
        return device;
    }

    private interface Handler {
        Backend.Response handle(Backend.Request request, JsonObject body);
    }

    private static Backend.Response handle(Backend.Request request, Handler handler) {
        if (!"POST".equals(request.method)) {
            return answer(405, "POST only", null);
        }
        JsonObject body;
        try {
            body = JsonParser.parseString(request.text()).getAsJsonObject();
        } catch (RuntimeException e) {
            return answer(400, "Body is not a JSON object", null);
        }
        return handler.handle(request, body);
    }

    private static Backend.Response initSetting(Backend.Request request, JsonObject body) {
        App app = apps.get(string(body, "app_id"));
        if (app == null) {
            return answer(404, "Unknown app", null);
        }
        JsonObject android = new JsonObject();
        android.addProperty("sender_id", app.senderId);
        JsonObject push = new JsonObject();
        push.add("android", android);
        JsonObject region = new JsonObject();
        region.addProperty("beacon", app.beaconRegion);
        region.addProperty("geofence", app.geofenceRegion);
        JsonObject config = new JsonObject();
        config.addProperty("geofence_enabled", app.geofenceEnabled);
        config.addProperty("ebn_enabled", app.ebnEnabled);
        config.add("region_monitoring", region);
        JsonObject data = new JsonObject();
        data.add("push_notif", push);
        data.add("sdk_config", config);
        return answer(200, "OK", data);
    }

    /** Registers the device (the same device id of an app keeps its token) with its push token. */
    private static Backend.Response initDevice(Backend.Request request, JsonObject body) {
        App app = apps.get(string(body, "app_id"));
        if (app == null) {
            return answer(404, "Unknown app", null);
        }
        JsonObject metadata = first(body, "metadata");
        String pushToken = metadata == null ? null : string(metadata.getAsJsonObject("device_token"), "value");
        if (pushToken == null || pushToken.isEmpty()) {
            return answer(400, "device_token is required", null);
        }
        String deviceId = string(metadata.getAsJsonObject("device_id"), "value");
        Device device = null;
        for (Device known : devices.values()) {
            if (known.appId.equals(app.id) && deviceId != null && deviceId.equals(known.deviceId)) {
                device = known;
            }
        }
        if (device == null) {
            device = addDevice(app.id, deviceId);
        }
        device.pushToken = pushToken;
        JsonObject data = new JsonObject();
        data.addProperty("token", device.token);
        data.addProperty("app_secret_ebn", app.secret);
        data.addProperty("beacon_scan_period", app.scanPeriod);
        data.addProperty("beacon_bg_between_scan_period", app.backgroundBetweenScanPeriod);
        data.addProperty("location_displacement", app.locationDisplacement);
        data.addProperty("location_interval", app.locationInterval);
        data.addProperty("ebn_device", "ebn-" + device.token.substring(0, 8));
        return answer(200, "Device registered", data);
    }

    private static Backend.Response metadata(Backend.Request request, JsonObject body) {
        Device device = device(request);
        if (device == null) {
            return answer(401, "Unknown campaign-token", null);
        }
        if (!body.has("data") || !body.get("data").isJsonArray() || body.getAsJsonArray("data").isEmpty()) {
            return answer(400, "No metadata", null);
        }
        device.metadata = body.getAsJsonArray("data").get(0);
        return answer(200, "Metadata saved", null);
    }

    /** Saves data[0].metadata.country; the code must be two or three letters. */
    private static Backend.Response saveCountry(Backend.Request request, JsonObject body) {
        Device device = device(request);
        if (device == null) {
            return answer(401, "Unknown campaign-token", null);
        }
        JsonObject metadata = first(body, "metadata");
        JsonObject country = metadata == null ? null : metadata.getAsJsonObject("country");
        String code = string(country, "code");
        if (code == null || !code.matches("[A-Za-z]{2,3}")) {
            return answer(400, "Invalid country code", null);
        }
        device.country = code.toUpperCase();
        return answer(200, "Country saved", null);
    }

    private static Backend.Response logEvent(Backend.Request request, JsonObject body) {
        Device device = device(request);
        if (device == null) {
            return answer(401, "Unknown campaign-token", null);
        }
        if (!body.has("data") || !body.get("data").isJsonArray()) {
            return answer(400, "No events", null);
        }
        JsonArray events = body.getAsJsonArray("data");
        device.batches.add(events);
        return answer(200, events.size() + " events logged", null);
    }

    /** Keeps each error with the token it came with ("" before registration). */
    private static Backend.Response crashReport(Backend.Request request, JsonObject body) {
        JsonObject metadata = first(body, "metadata");
        if (metadata == null || !metadata.has("error")) {
            return answer(400, "No error", null);
        }
        for (JsonElement error : metadata.getAsJsonArray("error")) {
            JsonObject crash = error.getAsJsonObject().deepCopy();
            crash.addProperty("token", request.headers.getOrDefault("campaign-token", ""));
            crashes.add(crash);
        }
        return answer(200, "Crash reported", null);
    }

    private static Device device(Backend.Request request) {
        String token = request.headers.get("campaign-token");
        return token == null ? null : devices.get(token);
    }

    /** The member of data[0], or null. */
    private static JsonObject first(JsonObject body, String member) {
        if (!body.has("data") || !body.get("data").isJsonArray()) {
            return null;
        }
        JsonArray data = body.getAsJsonArray("data");
        if (data.isEmpty() || !data.get(0).isJsonObject()) {
            return null;
        }
        JsonElement value = data.get(0).getAsJsonObject().get(member);
        return value != null && value.isJsonObject() ? value.getAsJsonObject() : null;
    }

    private static String string(JsonObject object, String member) {
        if (object == null || !object.has(member) || !object.get(member).isJsonPrimitive()) {
            return null;
        }
        return object.get(member).getAsString();
    }

    private static Backend.Response answer(int status, String message, JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        answer.addProperty("message", message);
        if (data != null) {
            answer.add("data", data);
        }
        return Backend.Response.json(status, answer.toString());
    }
}
