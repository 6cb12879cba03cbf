package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * The invoice of a completed booking (status "11"; "12" once it is sent): services changed
 * (addServices), misc charge and photos (updateServicesDetails, then "12"), cash taken from the customer
 * (UpdateCustomerWallet), the driver's rating of the customer (updateDriverReview, which closes the
 * booking: status "9"). The fares come from the booking's distance, time and services and the
 * data file's "invoiceRates". Also the S3-style upload of the photos: PUT /&lt;bucket&gt;/&lt;key&gt; stores the
 * bytes (data "uploads"), GET serves them back, for each bucket in "s3Buckets".
 */
public class InvoiceMethods {
    static final int ERR_NO_BOOKING = 70;
    static final int OK_WALLET = 69;

    static void register(final StubServer stub) {
        stub.driverMethod("addServices", new StubServer.DriverMethod() {
            @Override
            public JsonObject call(JsonObject request, JsonObject driver) {
                JsonObject booking = invoiceBooking(stub, driver, request);
                if (booking == null) {
                    return StubServer.error(ERR_NO_BOOKING, "No such booking to invoice.");
                }
                List<String> ids = new ArrayList<>();
                for (String id : StubServer.str(request, "ent_services").split(",")) {
                    if (!id.trim().isEmpty()) {
                        ids.add(id.trim());
                    }
                }
                booking.addProperty("invoiceServices", String.join(",", ids));
                return withInvoice(StubServer.ok(71, "Services updated"), booking, stub.data());
            }
        });
        stub.driverMethod("updateServicesDetails", new StubServer.DriverMethod() {
            @Override
            public JsonObject call(JsonObject request, JsonObject driver) {
                JsonObject booking = invoiceBooking(stub, driver, request);
                if (booking == null) {
                    return StubServer.error(ERR_NO_BOOKING, "No such booking to invoice.");
                }
                String misc = StubServer.str(request, "misc_charge");
                booking.addProperty("miscCharge", misc.isEmpty() ? "0" : amount(new BigDecimal(misc)));
                JsonArray images = new JsonArray();
                for (String url : StubServer.str(request, "ent_images").split(",")) {
                    if (!url.isEmpty()) {
                        images.add(url);
                    }
                }
                booking.add("images", images);
                // Sent: what is left is taking the cash (status "12" resumes there).
                booking.addProperty("status", "12");
                return withInvoice(StubServer.ok(72, "Invoice updated"), booking, stub.data());
            }
        });
        stub.driverMethod("UpdateCustomerWallet", new StubServer.DriverMethod() {
            @Override
            public JsonObject call(JsonObject request, JsonObject driver) {
                JsonObject booking = TripMethods.driversBooking(stub, driver, StubServer.str(request, "ent_appnt_id"));
                String sid = StubServer.str(request, "ent_sid");
                if (booking == null || !sid.equals(StubServer.str(booking, "sid"))) {
                    return StubServer.error(ERR_NO_BOOKING, "No such booking for this customer.");
                }
                // The cash taken pays this trip and the customer's earlier dues.
                for (JsonElement element : stub.data().getAsJsonArray("bookings")) {
                    JsonObject other = element.getAsJsonObject();
                    if (sid.equals(StubServer.str(other, "sid"))) {
                        other.addProperty("outstandings", "0");
                    }
                }
                booking.addProperty("amountCollected", StubServer.str(request, "ent_amount"));
                return StubServer.ok(OK_WALLET, "Amount received");
            }
        });
        stub.driverMethod("updateDriverReview", new StubServer.DriverMethod() {
            @Override
            public JsonObject call(JsonObject request, JsonObject driver) {
                JsonObject booking = invoiceBooking(stub, driver, request);
                if (booking == null) {
                    return StubServer.error(ERR_NO_BOOKING, "No such booking to invoice.");
                }
                booking.addProperty("customerRating", StubServer.str(request, "ent_rating_num"));
                booking.addProperty("reviewReason", StubServer.str(request, "ent_reason"));
                booking.addProperty("status", "9");
                return StubServer.ok(73, "Review saved");
            }
        });
        HttpHandler s3 = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String key = exchange.getRequestURI().getPath().substring(1);
                JsonObject uploads;
                synchronized (stub.data()) {
                    if (!stub.data().has("uploads")) {
                        stub.data().add("uploads", new JsonObject());
                    }
                    uploads = stub.data().getAsJsonObject("uploads");
                }
                // Every method other than PUT falls through to the read below, DELETE included, so
                // a DELETE here serves the object and keeps it stored, whereas S3 removes the
                // object on DELETE.
                if ("PUT".equals(exchange.getRequestMethod())) {
                    byte[] bytes = StubServer.readAll(exchange.getRequestBody());
                    synchronized (stub.data()) {
                        uploads.addProperty(key, Base64.getEncoder().encodeToString(bytes));
                    }
                    stub.log("s3 PUT " + key + " " + bytes.length);
                    StubServer.send(exchange, 200, "text/plain", "");
                    return;
                }
                String stored;
                synchronized (stub.data()) {
                    stored = uploads.has(key) ? uploads.get(key).getAsString() : null;
                }
                if (stored == null) {
                    // A missing key answers 404 with the plain-text body NoSuchKey, whereas S3
                    // answers 404 with an XML error document whose Code element is NoSuchKey.
                    StubServer.send(exchange, 404, "text/plain", "NoSuchKey");
                } else {
                    // The bytes always go back as application/octet-stream because the PUT's
                    // Content-Type is not stored, whereas S3 answers a GET with the Content-Type
                    // that the object was uploaded with.
                    StubServer.send(exchange, 200, "application/octet-stream", Base64.getDecoder().decode(stored));
                }
            }
        };
        for (JsonElement bucket : stub.data().getAsJsonArray("s3Buckets")) {
            stub.route("/" + bucket.getAsString() + "/", s3);
        }
    }

    /** The driver's booking named by ent_booking_id, while it waits for its invoice (11 or 12); else null. */
    private static JsonObject invoiceBooking(StubServer stub, JsonObject driver, JsonObject request) {
        JsonObject booking = TripMethods.driversBooking(stub, driver, StubServer.str(request, "ent_booking_id"));
        String status = booking == null ? "" : StubServer.str(booking, "status");
        return "11".equals(status) || "12".equals(status) ? booking : null;
    }

    private static JsonObject withInvoice(JsonObject answer, JsonObject booking, JsonObject data) {
        booking.remove("invoice");
        answer.add("invoice", invoiceOf(booking, data));
        return answer;
    }

    /**
     * The booking's invoice (pojo Invoice_towme.Invoice, as a one-entry list), computed from its
     * distance, time and services when it has none yet and kept on the booking as "invoice".
     */
    public static JsonArray invoiceOf(JsonObject booking, JsonObject data) {
        if (booking.has("invoice")) {
            return booking.getAsJsonArray("invoice");
        }
        JsonObject rates = data.has("invoiceRates") ? data.getAsJsonObject("invoiceRates") : new JsonObject();
        BigDecimal baseFare = number(rates, "baseFare");
        BigDecimal distanceFee = number(booking, "tripDistance").multiply(number(rates, "perDistance"));
        BigDecimal timeFee = number(booking, "tripTime").multiply(number(rates, "perMinute"));
        BigDecimal services = BigDecimal.ZERO;
        String chosen = booking.has("invoiceServices") ? StubServer.str(booking, "invoiceServices") : StubServer.str(booking, "service");
        for (String id : chosen.split(",")) {
            for (JsonElement service : booking.getAsJsonArray("serviceslist")) {
                if (id.equals(StubServer.str(service.getAsJsonObject(), "id"))) {
                    services = services.add(number(service.getAsJsonObject(), "price"));
                }
            }
        }
        BigDecimal misc = number(booking, "miscCharge");
        BigDecimal discount = number(booking, "discount");
        BigDecimal outstandings = number(booking, "outstandings");
        BigDecimal total = baseFare.add(distanceFee).add(timeFee).add(services).add(misc);
        BigDecimal subtotal = total.subtract(discount);
        BigDecimal commission = total.multiply(number(rates, "commissionPercent")).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP);
        // A card booking is paid already; a cash one collects the trip and the customer's earlier dues.
        BigDecimal collect = "1".equals(StubServer.str(booking, "PayMentType")) ? BigDecimal.ZERO : subtotal.add(outstandings);

        JsonObject invoice = new JsonObject();
        invoice.addProperty("PayMentType", StubServer.str(booking, "PayMentType"));
        invoice.addProperty("pickup", StubServer.str(booking, "adr2"));
        invoice.addProperty("dorp", StubServer.str(booking, "DropAddress"));
        invoice.addProperty("tripDistance", amount(number(booking, "tripDistance")));
        invoice.addProperty("tripTime", amount(number(booking, "tripTime")));
        invoice.addProperty("baseFare", amount(baseFare));
        invoice.addProperty("tripDistanceFee", amount(distanceFee));
        invoice.addProperty("tripTimeFee", amount(timeFee));
        invoice.addProperty("waitingTimeFee", "0");
        invoice.addProperty("tip", "0");
        invoice.addProperty("airportFee", "0");
        invoice.addProperty("chargeType", "");
        invoice.addProperty("extraChargeTitle", "");
        invoice.addProperty("discountVal", amount(discount));
        invoice.addProperty("walletDeducted", "0");
        invoice.addProperty("app_outstandings", amount(outstandings));
        invoice.addProperty("sumLastDue", amount(outstandings));
        invoice.addProperty("amount", amount(total));
        invoice.addProperty("app_total_amount", amount(total));
        invoice.addProperty("subtotal", amount(subtotal));
        invoice.addProperty("tripamount", amount(subtotal));
        invoice.addProperty("mininumAmtToCollect", amount(collect));
        invoice.addProperty("max_amountTocallect", amount(collect));
        invoice.addProperty("app_commission", amount(commission));
        invoice.addProperty("mas_earning", amount(total.subtract(commission)));
        JsonArray list = new JsonArray();
        list.add(invoice);
        booking.add("invoice", list);
        return list;
    }

    private static BigDecimal number(JsonObject object, String key) {
        String value = StubServer.str(object, key);
        return value.isEmpty() ? BigDecimal.ZERO : new BigDecimal(value);
    }

    /** "0" for nothing, else the plain number without trailing zeros ("12.5", "175"). */
    private static String amount(BigDecimal value) {
        return value.signum() == 0 ? "0" : value.stripTrailingZeros().toPlainString();
    }
}
