package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * The Home tab: going on and off the job, answering a booking request, a walk-in booking and the
 * driver's current job. Bookings live in data.bookings: "bid", "status" ("1" waiting, "3" rejected,
 * "6" on the way, "7" arrived, "8" begun, "9" completed, "11"/"12" invoice) and "driverid" (the
 * accepting driver, "" before). The publish radius and interval that the app keeps are data.tracking.
 */
class HomeMethods {
    /** The statuses of a driver's current job, which getApptStatus hands back. */
    private static final String[] CURRENT = {"6", "7", "8", "11", "12"};

    static void register(final StubServer stub) {
        stub.driverMethod("updateMasterStatus", new StubServer.DriverMethod() {
            @Override
            public JsonObject call(JsonObject request, JsonObject driver) {
                String status = StubServer.str(request, "ent_status");
                if (!"3".equals(status) && !"4".equals(status)) {
                    return StubServer.error(70, "Unknown status.");
                }
                driver.addProperty("status", status);
                return StubServer.ok(69, "3".equals(status) ? "You are on the job." : "You are off the job.");
            }
        });
        stub.driverMethod("respondToAppointment", new StubServer.DriverMethod() {
            @Override
            public JsonObject call(JsonObject request, JsonObject driver) {
                String driverId = StubServer.str(driver, "driverid");
                JsonObject booking = bookingByBid(stub, StubServer.str(request, "ent_booking_id"));
                if (booking == null || !"1".equals(StubServer.str(booking, "status"))
                        || !driverId.equals(StubServer.str(booking, "forDriver"))) {
                    return StubServer.error(41, "This booking is no longer available.");
                }
                String response = StubServer.str(request, "ent_response");
                JsonObject answer;
                if ("6".equals(response)) {
                    booking.addProperty("status", "6");
                    booking.addProperty("driverid", driverId);
                    answer = StubServer.ok(40, "Booking accepted.");
                } else if ("3".equals(response)) {
                    booking.addProperty("status", "3");
                    answer = StubServer.ok(40, "Booking rejected.");
                } else {
                    return StubServer.error(42, "Unknown response.");
                }
                addTracking(stub, answer);
                return answer;
            }
        });
        stub.driverMethod("manualBookingDriver", new StubServer.DriverMethod() {
            @Override
            public JsonObject call(JsonObject request, JsonObject driver) {
                String driverId = StubServer.str(driver, "driverid");
                long bid = 0;
                for (String list : new String[]{"bookings", "history"}) {
                    for (JsonElement element : stub.data().getAsJsonArray(list)) {
                        String known = StubServer.str(element.getAsJsonObject(), "bid");
                        if (known.matches("\\d{1,18}")) {
                            bid = Math.max(bid, Long.parseLong(known));
                        }
                    }
                }
                JsonObject booking = new JsonObject();
                booking.addProperty("bid", String.valueOf(bid + 1));
                booking.addProperty("status", "6");
                booking.addProperty("driverid", driverId);
                booking.addProperty("forDriver", driverId);
                booking.addProperty("mannualBooking", "1");
                booking.addProperty("riders", StubServer.str(request, "riders"));
                booking.addProperty("lt", StubServer.str(request, "ent_lat"));
                booking.addProperty("lg", StubServer.str(request, "ent_lng"));
                booking.addProperty("dt", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
                for (Map.Entry<String, JsonElement> field : stub.data().getAsJsonObject("walkIn").entrySet()) {
                    booking.add(field.getKey(), field.getValue().deepCopy());
                }
                stub.data().getAsJsonArray("bookings").add(booking);
                JsonObject answer = StubServer.ok(44, "Walk-in booking created.");
                JsonObject data = new JsonObject();
                data.add("bid", booking.get("bid"));
                answer.add("data", data);
                return answer;
            }
        });
        stub.driverMethod("getApptStatus", new StubServer.DriverMethod() {
            @Override
            public JsonObject call(JsonObject request, JsonObject driver) {
                String driverId = StubServer.str(driver, "driverid");
                JsonObject data = new JsonObject();
                JsonObject current = currentBooking(stub, driverId);
                if (current != null) {
                    for (Map.Entry<String, JsonElement> field : current.entrySet()) {
                        if (!"customerEvents".equals(field.getKey())) {
                            data.add(field.getKey(), field.getValue());
                        }
                    }
                    String status = StubServer.str(current, "status");
                    if ("11".equals(status) || "12".equals(status)) {
                        data.add("invoice", InvoiceMethods.invoiceOf(current, stub.data()));
                    }
                }
                // The last trip: the latest that the driver finished, history included.
                JsonObject last = null;
                for (JsonObject trip : HistoryMethods.trips(stub, driverId, StubServer.str(request, "ent_date_time"))) {
                    if (last == null || StubServer.str(trip, "apntTime").compareTo(StubServer.str(last, "apntTime")) > 0) {
                        last = trip;
                    }
                }
                JsonObject answer = StubServer.ok(current == null ? 31 : 30, current == null ? "No current job." : "Current job.");
                answer.add("data", data);
                answer.addProperty("masStatus", StubServer.str(driver, "status"));
                answer.addProperty("lastTripTime", last == null ? "" : StubServer.str(last, "apntTime"));
                answer.addProperty("carType", last == null ? "" : StubServer.str(last, "carMakeModelYear"));
                addTracking(stub, answer);
                return answer;
            }
        });
    }

    /** The publish radius (m), interval (s) and arrive radius (m) of data.tracking, as the app reads them. */
    static void addTracking(StubServer stub, JsonObject answer) {
        for (Map.Entry<String, JsonElement> field : stub.data().getAsJsonObject("tracking").entrySet()) {
            answer.add(field.getKey(), field.getValue());
        }
    }

    /** The booking with this bid; null when there is none. */
    static JsonObject bookingByBid(StubServer stub, String bid) {
        for (JsonElement element : stub.data().getAsJsonArray("bookings")) {
            if (bid.equals(StubServer.str(element.getAsJsonObject(), "bid"))) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** The driver with this id; null when there is none. */
    static JsonObject driverById(StubServer stub, String driverId) {
        for (JsonElement element : stub.data().getAsJsonArray("drivers")) {
            if (driverId.equals(StubServer.str(element.getAsJsonObject(), "driverid"))) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** The driver's job on the way, arrived, begun or awaiting its invoice (the latest one); null when none. */
    static JsonObject currentBooking(StubServer stub, String driverId) {
        JsonObject current = null;
        for (JsonElement element : stub.data().getAsJsonArray("bookings")) {
            JsonObject booking = element.getAsJsonObject();
            if (driverId.equals(StubServer.str(booking, "driverid"))) {
                for (String status : CURRENT) {
                    if (status.equals(StubServer.str(booking, "status"))) {
                        current = booking;
                    }
                }
            }
        }
        return current;
    }
}
