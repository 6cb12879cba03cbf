/*
 * Registers handlers that move a driver's booking through its trip statuses, confirm towing, list
 * cancellation reasons and cancel a booking for the driver, all by editing the bookings in the
 * stub's data, and serves a reverse geocoder that names the nearest booking pickup or drop-off.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The trip of an accepted booking and its cancelling: status steps (on the way 6, arrived 7, begun 8,
 * completed 9 with the invoice), towing confirmed, cancellation reasons, the driver's cancel (status "5"),
 * and the Google reverse geocoder naming the nearest place the data file knows.
 */
class TripMethods {
    /** errNum the app tests: the booking was cancelled (75), the booking is not this driver's (56). */
    static final int ERR_CANCELLED = 75, ERR_NOT_YOURS = 56;
    /** errNum of a status that is not the next step of the booking. */
    static final int ERR_STEP = 41;
    /** Booking statuses: cancelled by the driver, cancelled by the customer. */
    static final String CANCELLED_BY_DRIVER = "5", CANCELLED_BY_CUSTOMER = "10";

    static void register(final StubServer stub) {
        stub.driverMethod("updateApptStatus", new StubServer.DriverMethod() {
            @Override
            public JsonObject call(JsonObject request, JsonObject driver) throws Exception {
                JsonObject booking = driversBooking(stub, driver, StubServer.str(request, "ent_booking_id"));
                if (booking == null) {
                    return StubServer.error(ERR_NOT_YOURS, "This booking is no longer yours.");
                }
                String status = StubServer.str(booking, "status");
                if (CANCELLED_BY_DRIVER.equals(status) || CANCELLED_BY_CUSTOMER.equals(status)) {
                    return StubServer.error(ERR_CANCELLED, "This booking was cancelled.");
                }
                String next = StubServer.str(request, "ent_response");
                if (!next.equals(nextStatus(status))) {
                    return StubServer.error(ERR_STEP, "This booking is not at the step before this one.");
                }
                String time = StubServer.str(request, "ent_date_time");
                booking.addProperty("status", next);
                JsonObject answer = StubServer.ok(57, "Status updated");
                if ("7".equals(next)) {
                    booking.addProperty("arrivedRoute", StubServer.str(request, "app_route"));
                } else if ("8".equals(next)) {
                    booking.addProperty("beganAt", time);
                    booking.addProperty("actualPickupLat", StubServer.str(request, "ent_actual_pickup_lat"));
                    booking.addProperty("actualPickupLng", StubServer.str(request, "ent_actual_pickup_lng"));
                    booking.addProperty("pickupRoute", StubServer.str(request, "app_route"));
                } else if ("9".equals(next)) {
                    booking.addProperty("droppedAt", time);
                    booking.addProperty("actualDropAddress", StubServer.str(request, "ent_dropAddress"));
                    booking.addProperty("actualDropLat", StubServer.str(request, "ent_drop_lat"));
                    booking.addProperty("actualDropLong", StubServer.str(request, "ent_dropLong"));
                    booking.addProperty("tripRoute", StubServer.str(request, "app_route"));
                    // The trip is over and its amount is to be collected: the invoice screen's status.
                    booking.addProperty("status", "11");
                    double matrix = booking.has("distanceMatrix") ? booking.get("distanceMatrix").getAsDouble() : 1000;
                    booking.addProperty("tripDistance", money(parse(StubServer.str(request, "ent_dist")) / matrix));
                    booking.addProperty("tripTime", minutes(StubServer.str(booking, "beganAt"), time));
                    booking.addProperty("DropAddress", StubServer.str(request, "ent_dropAddress"));
                    booking.remove("invoice");
                    JsonObject invoice = InvoiceMethods.invoiceOf(booking, stub.data()).get(0).getAsJsonObject();
                    answer.addProperty("appointment_dt", StubServer.str(booking, "beganAt"));
                    answer.addProperty("drop_dt", time);
                    answer.add("invoice", invoice);
                }
                HomeMethods.addTracking(stub, answer);
                return answer;
            }
        });

        stub.driverMethod("towingBooking", new StubServer.DriverMethod() {
            @Override
            public JsonObject call(JsonObject request, JsonObject driver) {
                JsonObject booking = driversBooking(stub, driver, StubServer.str(request, "ent_booking_id"));
                if (booking == null) {
                    return StubServer.error(ERR_NOT_YOURS, "This booking is no longer yours.");
                }
                booking.addProperty("TowingStatus", "1");
                return StubServer.ok(58, "Towing confirmed");
            }
        });

        stub.method("getCancellationReson", new StubServer.Method() {
            @Override
            public JsonObject call(JsonObject request) {
                JsonObject reasons = stub.data().getAsJsonObject("cancellationReasons");
                JsonElement list = reasons.get(StubServer.str(request, "ent_lan"));
                JsonObject answer = StubServer.ok(59, "Cancellation reasons");
                answer.add("getdata", list != null ? list : reasons.get("0"));
                return answer;
            }
        });

        stub.driverMethod("abortJourney", new StubServer.DriverMethod() {
            @Override
            public JsonObject call(JsonObject request, JsonObject driver) {
                JsonObject booking = driversBooking(stub, driver, StubServer.str(request, "ent_booking_id"));
                if (booking == null) {
                    return StubServer.error(ERR_NOT_YOURS, "This booking is no longer yours.");
                }
                String status = StubServer.str(booking, "status");
                if (!"2".equals(status) && !"6".equals(status) && !"7".equals(status)) {
                    return StubServer.error(ERR_STEP, "This booking can no longer be cancelled.");
                }
                if (StubServer.str(request, "ent_cancel_type").isEmpty()) {
                    return StubServer.error(43, "Choose a reason.");
                }
                booking.addProperty("status", CANCELLED_BY_DRIVER);
                booking.addProperty("cancelReason", StubServer.str(request, "ent_cancel_type"));
                booking.addProperty("cancelledAt", StubServer.str(request, "ent_date_time"));
                return StubServer.ok(42, "The booking was cancelled.");
            }
        });

        stub.route("/maps/api/geocode", exchange -> reverseGeocode(stub, exchange));
    }

    /** The status that follows status on a trip; "" when none does. */
    static String nextStatus(String status) {
        switch (status) {
            case "2":
                return "6";
            case "6":
                return "7";
            case "7":
                return "8";
            case "8":
                return "9";
            default:
                return "";
        }
    }

    /** The booking bid when it is assigned to this driver; null otherwise. */
    static JsonObject driversBooking(StubServer stub, JsonObject driver, String bid) {
        for (JsonElement element : stub.data().getAsJsonArray("bookings")) {
            JsonObject booking = element.getAsJsonObject();
            if (bid.equals(StubServer.str(booking, "bid"))) {
                return StubServer.str(driver, "driverid").equals(StubServer.str(booking, "driverid")) ? booking : null;
            }
        }
        return null;
    }

    static double parse(String number) {
        try {
            return Double.parseDouble(number);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String money(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    /** Whole minutes between two "yyyy-MM-dd HH:mm:ss" GMT times; 0 when either is missing. */
    static long minutes(String from, String to) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            return Math.max(0, (format.parse(to).getTime() - format.parse(from).getTime()) / 60000);
        } catch (ParseException e) {
            return 0;
        }
    }

    /** GET /maps/api/geocode/json?latlng=lat,lng: the nearest pickup or drop-off of the data file's bookings. */
    static void reverseGeocode(StubServer stub, HttpExchange exchange) throws java.io.IOException {
        // Unlike the Google Geocoding API, which needs a key and gives address components, place
        // ids and often several results, this stub reads only latlng and ignores every other
        // parameter. It answers with at most one result, holding just formatted_address and
        // geometry.location. That result is the nearest place in the data file, however far away
        // it is.
        String latlng = "";
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("latlng=")) {
                latlng = URLDecoder.decode(pair.substring(7), StandardCharsets.UTF_8.name());
            }
        }
        JsonObject answer = new JsonObject();
        JsonArray results = new JsonArray();
        String[] parts = latlng.split(",");
        double lat, lng;
        try {
            lat = Double.parseDouble(parts[0]);
            lng = Double.parseDouble(parts[1]);
        } catch (RuntimeException e) {
            answer.addProperty("status", "INVALID_REQUEST");
            answer.add("results", results);
            StubServer.send(exchange, 200, "application/json", stub.gson.toJson(answer));
            return;
        }
        String nearest = null;
        double nearestLat = 0, nearestLng = 0, best = Double.MAX_VALUE;
        synchronized (stub.data()) {
            for (JsonElement element : stub.data().getAsJsonArray("bookings")) {
                JsonObject booking = element.getAsJsonObject();
                String[][] places = {{"adr2", "lt", "lg"}, {"DropAddress", "DropLat", "DropLong"}};
                for (String[] place : places) {
                    String name = StubServer.str(booking, place[0]);
                    if (name.isEmpty() || StubServer.str(booking, place[1]).isEmpty()) {
                        continue;
                    }
                    double pLat = parse(StubServer.str(booking, place[1])), pLng = parse(StubServer.str(booking, place[2]));
                    double d = (pLat - lat) * (pLat - lat) + (pLng - lng) * (pLng - lng) * Math.pow(Math.cos(Math.toRadians(lat)), 2);
                    if (d < best) {
                        best = d;
                        nearest = name;
                        nearestLat = pLat;
                        nearestLng = pLng;
                    }
                }
            }
        }
        if (nearest != null) {
            JsonObject location = new JsonObject();
            location.addProperty("lat", nearestLat);
            location.addProperty("lng", nearestLng);
            JsonObject geometry = new JsonObject();
            geometry.add("location", location);
            JsonObject result = new JsonObject();
            result.addProperty("formatted_address", nearest);
            result.add("geometry", geometry);
            results.add(result);
        }
        answer.addProperty("status", nearest != null ? "OK" : "ZERO_RESULTS");
        answer.add("results", results);
        stub.log("geocode " + latlng + " -> " + nearest);
        StubServer.send(exchange, 200, "application/json", stub.gson.toJson(answer));
    }
}
