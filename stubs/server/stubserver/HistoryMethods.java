package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Booking history: one month of the driver's bookings grouped by day (pojo AptPojo / AptListPojo /
 * AptDtlsPojo). They come from the data file's {@code history} (past bookings, dated as of
 * {@code historyAsOf} and moved by as many days as the request's date is later) and from the bookings
 * of the state that this driver has finished (status 9, 11 or 12).
 */
class HistoryMethods {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** Receipt fields of a finished booking: the app's name, then the invoice's name, then the value without either. */
    private static final String[][] RECEIPT_FIELDS = {{"amount", "amount", "0"}, {"subtotal", "subtotal", "0"},
            {"base_fare", "baseFare", "0"}, {"DistanceFee", "tripDistanceFee", "0"}, {"TimeFee", "tripTimeFee", "0"},
            {"waitingTimeFee", "waitingTimeFee", "0"}, {"discountVal", "discountVal", "0"}, {"airport_fee", "airportFee", "0"},
            {"tip_amount", "tip", "0"}, {"misc_charge", "misc_charge", "0"}, {"mas_earning", "mas_earning", "0"},
            {"appCommision", "app_commission", "0"}, {"distance", "tripDistance", "0"}, {"duration", "tripTime", "0"},
            {"extraChargeTitle", "extraChargeTitle", ""}, {"walletDeducted", "walletDeducted", "0"}};

    static void register(final StubServer stub) {
        stub.driverMethod("getMasterAppointments", new StubServer.DriverMethod() {
            @Override
            public JsonObject call(JsonObject request, JsonObject driver) {
                String driverId = StubServer.str(driver, "driverid");
                String[] month = StubServer.str(request, "ent_appnt_dt").split("-");
                if (month.length != 2) {
                    return StubServer.error(30, "No month was asked for.");
                }
                String prefix = String.format("%04d-%02d-", Integer.parseInt(month[0]), Integer.parseInt(month[1]));
                Map<String, JsonArray> days = new TreeMap<>();
                for (JsonObject apt : trips(stub, driverId, StubServer.str(request, "ent_date_time"))) {
                    add(days, prefix, apt);
                }
                JsonArray appointments = new JsonArray();
                for (Map.Entry<String, JsonArray> day : days.entrySet()) {
                    JsonObject entry = new JsonObject();
                    entry.addProperty("date", day.getKey());
                    entry.add("appt", day.getValue());
                    appointments.add(entry);
                }
                JsonObject answer = StubServer.ok(31, "Appointments");
                answer.add("appointments", appointments);
                return answer;
            }
        });
    }

    /**
     * The driver's finished trips in the fields of the history: the data file's history, moved by as many
     * days as the request's time (GMT, "yyyy-MM-dd HH:mm:ss") is later than historyAsOf, then the bookings
     * of the state that he finished (status 9, 11 or 12).
     */
    static List<JsonObject> trips(StubServer stub, String driverId, String requestTime) {
        LocalDate today = LocalDateTime.parse(requestTime, TIME).toLocalDate();
        long shift = ChronoUnit.DAYS.between(LocalDate.parse(StubServer.str(stub.data(), "historyAsOf")), today);
        List<JsonObject> trips = new ArrayList<>();
        for (JsonElement element : stub.data().getAsJsonArray("history")) {
            JsonObject apt = element.getAsJsonObject().deepCopy();
            if (driverId.equals(StubServer.str(apt, "driverid"))) {
                apt.remove("driverid");
                apt.addProperty("apntTime", shifted(StubServer.str(apt, "apntTime"), shift));
                apt.addProperty("dropTime", shifted(StubServer.str(apt, "dropTime"), shift));
                trips.add(apt);
            }
        }
        for (JsonElement element : stub.data().getAsJsonArray("bookings")) {
            JsonObject booking = element.getAsJsonObject();
            String status = StubServer.str(booking, "status");
            if (driverId.equals(StubServer.str(booking, "driverid"))
                    && (status.equals("9") || status.equals("11") || status.equals("12"))) {
                trips.add(finished(booking));
            }
        }
        return trips;
    }

    private static String shifted(String time, long days) {
        return time.isEmpty() ? time : LocalDateTime.parse(time, TIME).plusDays(days).format(TIME);
    }

    /** Adds the booking under its day when that day is in the asked month. */
    private static void add(Map<String, JsonArray> days, String monthPrefix, JsonObject apt) {
        String time = StubServer.str(apt, "apntTime");
        if (time.startsWith(monthPrefix)) {
            days.computeIfAbsent(time.substring(0, 10), k -> new JsonArray()).add(apt);
        }
    }

    /** A finished booking of the state in the fields of the history (listed as completed, status 9). */
    private static JsonObject finished(JsonObject booking) {
        JsonObject invoice = booking.has("invoice") ? booking.getAsJsonArray("invoice").get(0).getAsJsonObject() : new JsonObject();
        JsonObject apt = new JsonObject();
        apt.addProperty("bid", StubServer.str(booking, "bid"));
        apt.addProperty("status", "9");
        apt.addProperty("fname", StubServer.str(booking, "CustomerName"));
        apt.addProperty("addrLine1", StubServer.str(booking, "adr2"));
        apt.addProperty("dropLine1", StubServer.str(booking, "DropAddress"));
        // The trip's times: when it began and when it was dropped (the booking's time before the trip).
        apt.addProperty("apntTime", booking.has("beganAt") ? StubServer.str(booking, "beganAt") : StubServer.str(booking, "dt"));
        apt.addProperty("dropTime", booking.has("droppedAt") ? StubServer.str(booking, "droppedAt") : StubServer.str(booking, "dt"));
        for (String field : new String[]{"serviceType", "TowingStatus", "PayMentType", "mannualBooking", "currencySymbol",
                "currencyType", "distanceParameter", "service", "carMakeModelYear"}) {
            apt.addProperty(field, StubServer.str(booking, field));
        }
        for (String[] field : RECEIPT_FIELDS) {
            String value = booking.has(field[0]) ? StubServer.str(booking, field[0])
                    : invoice.has(field[1]) ? StubServer.str(invoice, field[1]) : field[2];
            apt.addProperty(field[0], value);
        }
        if (!booking.has("amount") && !invoice.has("amount")) {
            apt.addProperty("amount", StubServer.str(booking, "ServicePrice"));
        }
        JsonArray services = booking.has("updatedservices") ? booking.getAsJsonArray("updatedservices").deepCopy() : new JsonArray();
        // The services of its invoice, as the invoice screen left them.
        String chosen = booking.has("invoiceServices") ? StubServer.str(booking, "invoiceServices") : StubServer.str(booking, "service");
        for (JsonElement offered : booking.has("serviceslist") && services.size() == 0 ? booking.getAsJsonArray("serviceslist") : new JsonArray()) {
            if (Arrays.asList(chosen.split(",")).contains(StubServer.str(offered.getAsJsonObject(), "id"))) {
                services.add(offered.deepCopy());
            }
        }
        if (services.size() == 0) {
            JsonObject service = new JsonObject();
            service.addProperty("id", StubServer.str(booking, "service"));
            service.addProperty("name", StubServer.str(booking, "serviceName"));
            service.addProperty("price", StubServer.str(booking, "ServicePrice"));
            services.add(service);
        }
        apt.add("updatedservices", services);
        return apt;
    }
}
