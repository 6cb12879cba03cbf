package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The PubNub subset that the app's pubnub-gson 4.20.0 client uses, over plain HTTP on the stub's
 * origin: subscribe (v2, long-poll with timetokens), publish, presence heartbeat and leave, time.
 * Keys are checked against data.pubnub. Besides passing messages between clients it plays the
 * dispatcher: a driver on the job (status "3") who publishes a position ("a":4 with "mid") is sent
 * the bookings waiting for him (status "1", forDriver = his id) on his channel as a booking request
 * ("a":1 and the booking's fields that the app reads), again once an offer's ExpirySecond has passed;
 * and a booking's customerEvents ({"whenStatus", "message"}) are each sent once on the channel of
 * its driver when the booking's status is whenStatus (the event is then marked "sent": true). A sent
 * cancel ("a":10) leaves the booking cancelled by the customer (status "10"), a sent pull ("a":14)
 * takes it from its driver ("driverid" "").
 */
class PubnubServer {
    /** How long a subscribe waits for a message before it answers with none. */
    private static final long LONG_POLL_MILLIS = 10000;
    /** The "a" of a driver's position and of a booking request. */
    private static final int A_LOCATION = 4, A_BOOKING_REQUEST = 1;
    /** The "a" of the customer's cancel and of a booking pulled back from its driver. */
    private static final String A_CANCELLED = "10", A_PULLED = "14";
    /** The booking fields of a booking request (the app's PubnubResponse). */
    private static final String[] REQUEST_FIELDS = {"bid", "chn", "adr2", "lt", "lg", "DropLat", "DropLong", "dt",
            "PayMentType", "ServicePrice", "outstandings", "carMakeModelYear", "totalPrice", "serviceName", "ExpirySecond"};

    private final StubServer stub;
    /** Every message sent, oldest first, each {"t": timetoken, "c": channel, "i": publisher, "d": payload}. */
    private final List<JsonObject> messages = new ArrayList<>();
    /** Until when (ms) an offered booking waits for the driver's answer, by bid. */
    private final Map<String, Long> offeredUntil = new HashMap<>();
    private long timetoken = System.currentTimeMillis() * 10000;

    private PubnubServer(StubServer stub) {
        this.stub = stub;
    }

    static void register(StubServer stub) {
        final PubnubServer pubnub = new PubnubServer(stub);
        stub.route("/v2/subscribe/", pubnub::subscribe);
        stub.route("/publish/", pubnub::publish);
        stub.route("/v2/presence/", pubnub::presence);
        stub.route("/time/", exchange -> StubServer.send(exchange, 200, "application/json", "[" + pubnub.now() + "]"));
    }

    private synchronized long now() {
        return timetoken;
    }

    /** Sends a message on a channel; the dispatcher's messages have publisher "server". */
    private synchronized long send(String channel, String publisher, JsonElement payload) {
        JsonObject message = new JsonObject();
        message.addProperty("t", ++timetoken);
        message.addProperty("c", channel);
        message.addProperty("i", publisher);
        message.add("d", payload);
        messages.add(message);
        notifyAll();
        stub.log("pubnub " + channel + " " + payload);
        return timetoken;
    }

    /** GET /v2/subscribe/{subKey}/{channels}/0?tt=&uuid= */
    private void subscribe(HttpExchange exchange) throws IOException {
        List<String> path = segments(exchange);
        Map<String, String> query = query(exchange);
        if (path.size() < 4 || !keyMatches("sub", path.get(2))) {
            StubServer.send(exchange, 400, "application/json", "{\"status\":400,\"error\":true,\"message\":\"Invalid Subscribe Key\"}");
            return;
        }
        Set<String> channels = new LinkedHashSet<>(Arrays.asList(path.get(3).split(",")));
        long since = Long.parseLong(query.getOrDefault("tt", "0"));
        JsonArray found = new JsonArray();
        long until;
        if (since == 0) {
            until = now();
        } else {
            long deadline = System.currentTimeMillis() + LONG_POLL_MILLIS;
            while (true) {
                sendCustomerEvents();
                synchronized (this) {
                    for (JsonObject message : messages) {
                        if (message.get("t").getAsLong() > since && channels.contains(message.get("c").getAsString())) {
                            found.add(envelope(message, path.get(2)));
                        }
                    }
                    long left = deadline - System.currentTimeMillis();
                    if (found.size() > 0 || left <= 0) {
                        until = Math.max(since, timetoken);
                        break;
                    }
                    try {
                        wait(Math.min(left, 100));
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        return;
                    }
                }
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("t", timetoken(until));
        answer.add("m", found);
        try {
            StubServer.send(exchange, 200, "application/json", stub.gson.toJson(answer));
        } catch (IOException e) {
            // the client left the long-poll (unsubscribed or stopped); its next subscribe asks again
        }
    }

    /** A message as the v2 subscribe answer holds it. */
    private static JsonObject envelope(JsonObject message, String subKey) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("a", "1");
        envelope.addProperty("f", "0");
        envelope.add("i", message.get("i"));
        envelope.add("p", timetoken(message.get("t").getAsLong()));
        envelope.addProperty("k", subKey);
        envelope.add("c", message.get("c"));
        envelope.add("d", message.get("d"));
        envelope.add("b", message.get("c"));
        return envelope;
    }

    private static JsonObject timetoken(long value) {
        JsonObject t = new JsonObject();
        t.add("t", new JsonPrimitive(String.valueOf(value)));
        t.addProperty("r", 1);
        return t;
    }

    /** GET /publish/{pubKey}/{subKey}/0/{channel}/0/{message}, or POST .../0 with the message as the body. */
    private void publish(HttpExchange exchange) throws IOException {
        List<String> path = segments(exchange);
        if (path.size() < 6 || !keyMatches("pub", path.get(1)) || !keyMatches("sub", path.get(2))) {
            StubServer.send(exchange, 400, "application/json", "[0,\"Invalid Key\",\"0\"]");
            return;
        }
        String text = path.size() > 6 ? path.get(6) : new String(StubServer.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        JsonElement payload;
        try {
            payload = JsonParser.parseString(text);
        } catch (RuntimeException e) {
            StubServer.send(exchange, 400, "application/json", "[0,\"Invalid JSON\",\"0\"]");
            return;
        }
        long sent = send(path.get(4), query(exchange).getOrDefault("uuid", ""), payload);
        StubServer.send(exchange, 200, "application/json", "[1,\"Sent\",\"" + sent + "\"]");
        if (payload.isJsonObject() && payload.getAsJsonObject().has("a") && payload.getAsJsonObject().has("mid")
                && payload.getAsJsonObject().get("a").getAsString().equals(String.valueOf(A_LOCATION))) {
            offerWaitingBookings(payload.getAsJsonObject().get("mid").getAsString());
        }
    }

    /** Sends the driver, if he is on the job, each booking that waits for him and is not being offered. */
    private void offerWaitingBookings(String driverId) {
        synchronized (stub.data()) {
            JsonObject driver = HomeMethods.driverById(stub, driverId);
            if (driver == null || !"3".equals(StubServer.str(driver, "status"))) {
                return;
            }
            for (JsonElement element : stub.data().getAsJsonArray("bookings")) {
                JsonObject booking = element.getAsJsonObject();
                String bid = StubServer.str(booking, "bid");
                if (!"1".equals(StubServer.str(booking, "status")) || !driverId.equals(StubServer.str(booking, "forDriver"))
                        || offeredUntil.getOrDefault(bid, 0L) > System.currentTimeMillis()) {
                    continue;
                }
                JsonObject request = new JsonObject();
                request.addProperty("a", A_BOOKING_REQUEST);
                for (String field : REQUEST_FIELDS) {
                    if (booking.has(field)) {
                        request.add(field, booking.get(field));
                    }
                }
                long expiry = booking.has("ExpirySecond") ? booking.get("ExpirySecond").getAsLong() : 0;
                offeredUntil.put(bid, System.currentTimeMillis() + expiry * 1000);
                send(StubServer.str(driver, "chn"), "server", request);
            }
        }
    }

    /** Sends each customer event whose booking has reached its status, once, to the booking's driver. */
    private void sendCustomerEvents() {
        synchronized (stub.data()) {
            for (JsonElement element : stub.data().getAsJsonArray("bookings")) {
                JsonObject booking = element.getAsJsonObject();
                if (!booking.has("customerEvents")) {
                    continue;
                }
                String driverId = StubServer.str(booking, "driverid").isEmpty() ? StubServer.str(booking, "forDriver") : StubServer.str(booking, "driverid");
                JsonObject driver = HomeMethods.driverById(stub, driverId);
                for (JsonElement item : booking.getAsJsonArray("customerEvents")) {
                    JsonObject event = item.getAsJsonObject();
                    if (driver != null && !(event.has("sent") && event.get("sent").getAsBoolean())
                            && StubServer.str(event, "whenStatus").equals(StubServer.str(booking, "status"))) {
                        event.addProperty("sent", true);
                        send(StubServer.str(driver, "chn"), "server", event.get("message"));
                        String a = event.get("message").isJsonObject() ? StubServer.str(event.getAsJsonObject("message"), "a") : "";
                        if (A_CANCELLED.equals(a)) {
                            booking.addProperty("status", TripMethods.CANCELLED_BY_CUSTOMER);
                        } else if (A_PULLED.equals(a)) {
                            booking.addProperty("driverid", "");
                        }
                    }
                }
            }
        }
    }

    /** GET /v2/presence/sub-key/{subKey}/channel/{channels}/heartbeat or /leave, with uuid. */
    private void presence(HttpExchange exchange) throws IOException {
        List<String> path = segments(exchange);
        if (path.size() < 7 || !keyMatches("sub", path.get(3))) {
            StubServer.send(exchange, 400, "application/json", "{\"status\":400,\"error\":true,\"message\":\"Invalid Subscribe Key\",\"service\":\"Presence\"}");
            return;
        }
        List<String> channels = Arrays.asList(path.get(5).split(","));
        String uuid = query(exchange).getOrDefault("uuid", "");
        String action = path.get(6);
        if (!"leave".equals(action) && !"heartbeat".equals(action)) {
            StubServer.send(exchange, 404, "application/json", "{\"status\":404,\"error\":true,\"message\":\"Unknown request\",\"service\":\"Presence\"}");
            return;
        }
        stub.log("pubnub " + action + " " + uuid + " " + channels);
        StubServer.send(exchange, 200, "application/json", "leave".equals(action)
                ? "{\"status\":200,\"message\":\"OK\",\"action\":\"leave\",\"service\":\"Presence\"}"
                : "{\"status\":200,\"message\":\"OK\",\"service\":\"Presence\"}");
    }

    private boolean keyMatches(String name, String key) {
        synchronized (stub.data()) {
            return key.equals(StubServer.str(stub.data().getAsJsonObject("pubnub"), name));
        }
    }

    /** The path's segments after the leading slash, each percent-decoded ('+' is kept). */
    private static List<String> segments(HttpExchange exchange) {
        List<String> segments = new ArrayList<>();
        for (String raw : exchange.getRequestURI().getRawPath().substring(1).split("/", -1)) {
            segments.add(decode(raw));
        }
        return segments;
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new LinkedHashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int at = pair.indexOf('=');
                query.put(decode(at < 0 ? pair : pair.substring(0, at)), at < 0 ? "" : decode(pair.substring(at + 1)));
            }
        }
        return query;
    }

    private static String decode(String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < bytes.length; i++) {
            if (bytes[i] == '%' && i + 2 < bytes.length) {
                out.write(Integer.parseInt(new String(bytes, i + 1, 2, StandardCharsets.US_ASCII), 16));
                i += 2;
            } else {
                out.write(bytes[i]);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
