/*
 * Stand-in for the app's REST API server, which can't be had here. It listens on 127.0.0.1 at the
 * port given, keeps users, tokens, pins and spots in memory and answers what RestAPI sends. Mail is
 * outside the app: a password reset pin is printed to this server's output instead.
 * Start it: java -cp target/test-classes:<android-all jar> apiserver.ApiServer PORT
 */
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class ApiServer {
    private static final double EARTH_RADIUS_MILES = 3958.8;
    private static final double EARTH_RADIUS_KM = 6371.0;
    private static final double REPORT_REPLY_MILES = 60;

    private static class User {
        String email;
        String password;
        String handle;
    }

    private static class Status extends Exception {
        final int code;

        Status(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final List<User> users = new ArrayList<>();
    private final Map<String, User> tokens = new HashMap<>();
    /** Password reset pins by email, as the mail would carry them. */
    public final Map<String, String> pins = new HashMap<>();
    private final List<JSONObject> spots = new ArrayList<>();
    private final Random random = new Random();
    private final HttpServer server;

    public ApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        ApiServer apiServer = new ApiServer(Integer.parseInt(args[0]));
        System.out.println("API server on http://127.0.0.1:" + apiServer.getPort() + "/");
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String reply;
        try {
            String query = exchange.getRequestURI().getRawQuery();
            Map<String, String> params = new HashMap<>();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
            String text;
            try (InputStream in = exchange.getRequestBody()) {
                text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            JSONObject body = text.trim().isEmpty() ? new JSONObject() : new JSONObject(text);
            reply = answer(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), params, body).toString();
        } catch (Status e) {
            status = e.code;
            reply = error(e.getMessage());
        } catch (JSONException | RuntimeException e) {
            status = 400;
            reply = error(e.getMessage());
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object answer(String method, String path, Map<String, String> params, JSONObject body)
            throws Status, JSONException {
        String[] parts = path.replaceAll("^/+|/+$", "").split("/");
        String route = method + " " + parts[0] + (parts.length > 1 && !parts[0].equals("report") ? "/" + parts[1] : "");
        switch (route) {
            case "POST auth/token":
                for (User user : users)
                    if (user.email.equals(body.optString("email")) && user.password.equals(body.optString("password")))
                        return token(user);
                throw new Status(403, "wrong email or password");
            case "POST user": {
                User user = new User();
                user.email = body.optString("email");
                user.password = body.optString("password");
                user.handle = body.optString("handle");
                if (user.email.isEmpty() || user.password.isEmpty())
                    throw new Status(400, "email and password are needed");
                checkFree(null, user.email, user.handle);
                users.add(user);
                return token(user);
            }
            case "GET user": {
                User user = user(params);
                return new JSONObject().put("handle", user.handle).put("email", user.email);
            }
            case "PATCH user": {
                User user = user(params);
                checkFree(user, body.optString("email"), body.optString("handle"));
                if (body.has("email"))
                    user.email = body.getString("email");
                if (body.has("handle"))
                    user.handle = body.getString("handle");
                if (body.has("password"))
                    user.password = body.getString("password");
                return new JSONObject();
            }
            case "POST auth/password-reset-email":
                for (User user : users)
                    if (user.email.equals(body.optString("email"))) {
                        String pin = String.format("%04d", random.nextInt(10000));
                        pins.put(user.email, pin);
                        System.out.println("Password reset pin for " + user.email + ": " + pin);
                        return new JSONObject();
                    }
                throw new Status(400, "unknown email");
            case "POST auth/pin": {
                String email = body.optString("email");
                String pin = pins.get(email);
                if (pin == null || !pin.equals(body.optString("pin")))
                    throw new Status(403, "wrong pin");
                pins.remove(email);
                for (User user : users)
                    if (user.email.equals(email))
                        return token(user);
                throw new Status(403, "unknown email");
            }
            case "POST auth/password":
                user(params).password = body.getString("password");
                return new JSONObject();
            case "GET report":
                user(params);
                return near(Double.parseDouble(parts[1]), Double.parseDouble(parts[2]),
                        Double.parseDouble(params.get("distance")), params.get("units"));
            case "POST report":
                user(params);
                spots.add(body);
                return near(Double.parseDouble(parts[1]), Double.parseDouble(parts[2]), REPORT_REPLY_MILES, "miles");
            default:
                throw new Status(404, "no such call: " + route);
        }
    }

    private JSONObject token(User user) throws JSONException {
        String token = UUID.randomUUID().toString();
        tokens.put(token, user);
        return new JSONObject().put("token", token);
    }

    private User user(Map<String, String> params) throws Status {
        User user = tokens.get(params.get("auth"));
        if (user == null)
            throw new Status(403, "unknown token");
        return user;
    }

    /** Throws 409 when another user than self has the email or the (non-empty) handle. */
    private void checkFree(User self, String email, String handle) throws Status {
        for (User user : users)
            if (user != self && (user.email.equals(email) || !handle.isEmpty() && handle.equals(user.handle)))
                throw new Status(409, "email or handle taken");
    }

    /** The stored spots within the great-circle distance of the point, in miles or km. */
    private JSONArray near(double latitude, double longitude, double distance, String units) throws JSONException {
        double radius = "km".equals(units) ? EARTH_RADIUS_KM : EARTH_RADIUS_MILES;
        double lat1 = Math.toRadians(latitude);
        JSONArray result = new JSONArray();
        for (JSONObject spot : spots) {
            double lat2 = Math.toRadians(spot.getDouble("latitude"));
            double dLat = lat2 - lat1;
            double dLon = Math.toRadians(spot.getDouble("longitude") - longitude);
            double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
            if (2 * radius * Math.asin(Math.sqrt(a)) <= distance)
                result.put(spot);
        }
        return result;
    }

    private static String error(String message) {
        return "{\"error\":" + JSONObject.quote(String.valueOf(message)) + "}";
    }
}
