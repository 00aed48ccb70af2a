package com.briletro.backend;

import com.google.gson.JsonObject;

import java.util.List;

/**
 * The app's user API (stand-in): users/updatemobileno/{user}/{token}/{timestamp} with the plain
 * phoneNumber field stores the user's number. It answers {"response", "message"} encrypted to
 * the request's key: "Failure" for a number that is not one or that another user holds.
 */
public final class UserRoutes {
    private static final String UPDATE_MOBILE = "/users/updatemobileno/";

    private UserRoutes() {
    }

    static void register() {
        Backend.route(UPDATE_MOBILE, UserRoutes::updateMobile);
    }

    private static Backend.Response updateMobile(Backend.Request request) throws Exception {
        List<String> segments = request.segments(UPDATE_MOBILE);
        String number = request.fields.getOrDefault("phoneNumber", "").trim();
        String failure = null;
        if (segments.size() != 3 || segments.get(0).isEmpty() || "NULL".equals(segments.get(0))) {
            failure = "Please sign in again.";
        } else if (!number.matches("\\+?[0-9]{8,15}")) {
            failure = "That is not a valid phone number.";
        } else {
            synchronized (Backend.users) {
                for (Backend.User other : Backend.users.values()) {
                    if (number.equals(other.mobile) && !other.id.equals(segments.get(0))) {
                        failure = "This phone number is already registered to another account.";
                    }
                }
                if (failure == null) {
                    Backend.user(segments.get(0)).mobile = number;
                }
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("response", failure == null ? "Success" : "Failure");
        answer.addProperty("message", failure == null ? "Your phone number is verified." : failure);
        return Backend.Response.encrypted(request, answer.toString());
    }
}
