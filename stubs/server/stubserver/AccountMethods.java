package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.UUID;

/**
 * Sign-in: checks the driver's email or phone and password and hands out a new session token.
 */
class AccountMethods {
    /** Login fields the app keeps (pojo LoginResponseDetails). */
    private static final String[] LOGIN_FIELDS = {"driverid", "mid", "email", "phone", "fname", "lname", "profilePic",
            "token", "chn", "susbChn", "listner", "presenseChn", "BOOKING_CHANNEL", "DashboardUrl", "workpalce"};

    static void register(final StubServer stub) {
        stub.method("masterLogin", new StubServer.Method() {
            @Override
            public JsonObject call(JsonObject request) {
                JsonObject driver = findDriver(stub, StubServer.str(request, "ent_email"));
                if (driver == null || !StubServer.str(driver, "password").equals(StubServer.str(request, "ent_password"))) {
                    return StubServer.error(8, "The email, phone or password is wrong.");
                }
                driver.addProperty("token", UUID.randomUUID().toString());
                driver.addProperty("deviceId", StubServer.str(request, "ent_dev_id"));
                JsonObject data = new JsonObject();
                for (String field : LOGIN_FIELDS) {
                    data.add(field, driver.get(field));
                }
                JsonObject keys = stub.data().getAsJsonObject("pubnub");
                data.add("pub", keys.get("pub"));
                data.add("sub", keys.get("sub"));
                JsonObject answer = StubServer.ok(9, "Signed in");
                answer.add("data", data);
                return answer;
            }
        });
    }

    /** The driver with this email or phone; null when there is none. */
    static JsonObject findDriver(StubServer stub, String emailOrPhone) {
        for (JsonElement element : stub.data().getAsJsonArray("drivers")) {
            JsonObject driver = element.getAsJsonObject();
            if (emailOrPhone.equalsIgnoreCase(StubServer.str(driver, "email")) || emailOrPhone.equals(StubServer.str(driver, "phone"))) {
                return driver;
            }
        }
        return null;
    }
}
