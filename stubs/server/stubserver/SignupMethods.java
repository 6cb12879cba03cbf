package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;

/**
 * Before sign-in: sign-up of a new driver (who can then sign in), and the forgotten password:
 * a one-time code sent to the driver's email or phone (logged as "otp <email-or-phone> <code>"),
 * its check, and the new password.
 */
class SignupMethods {
    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(final StubServer stub) {
        stub.method("masterSignup1", new StubServer.Method() {
            @Override
            public JsonObject call(JsonObject request) {
                String email = StubServer.str(request, "ent_email");
                String phone = StubServer.str(request, "ent_mobile");
                if (AccountMethods.findDriver(stub, email) != null || AccountMethods.findDriver(stub, phone) != null) {
                    return StubServer.error(2, "A driver with this email or phone is already registered.");
                }
                JsonArray drivers = stub.data().getAsJsonArray("drivers");
                int id = 0;
                for (JsonElement driver : drivers) {
                    id = Math.max(id, Integer.parseInt(StubServer.str(driver.getAsJsonObject(), "driverid")));
                }
                id++;
                JsonObject driver = stub.data().getAsJsonObject("signup").deepCopy();
                driver.addProperty("driverid", String.valueOf(id));
                driver.addProperty("mid", String.valueOf(id));
                driver.addProperty("email", email);
                driver.addProperty("phone", phone);
                driver.addProperty("password", StubServer.str(request, "ent_password"));
                driver.addProperty("fname", StubServer.str(request, "ent_first_name"));
                driver.addProperty("lname", StubServer.str(request, "ent_last_name"));
                driver.addProperty("profilePic", StubServer.str(request, "ent_profile_pic"));
                driver.addProperty("token", "");
                driver.addProperty("status", "4");
                driver.addProperty("chn", "driver_" + id);
                driver.addProperty("listner", "listener_" + id);
                driver.addProperty("BOOKING_CHANNEL", "booking_" + id);
                driver.addProperty("DashboardUrl", StubServer.str(driver, "DashboardUrl") + id);
                driver.addProperty("referralCode", StubServer.str(request, "ent_first_name").toUpperCase() + id);
                driver.addProperty("deviceId", StubServer.str(request, "ent_dev_id"));
                driver.add("workpalce", new JsonArray());
                drivers.add(driver);
                return StubServer.ok(5, "Thank you for signing up. You can now sign in.");
            }
        });

        stub.method("ForgotPasswordWithOtp", new StubServer.Method() {
            @Override
            public JsonObject call(JsonObject request) {
                String emailOrPhone = StubServer.str(request, "ent_mobile");
                JsonObject driver = AccountMethods.findDriver(stub, emailOrPhone);
                if (driver == null) {
                    return StubServer.error(61, "No driver is registered with this email or phone.");
                }
                String code;
                do {
                    code = String.valueOf(10000 + RANDOM.nextInt(90000));
                } while (code.equals(StubServer.str(driver, "otp")));
                driver.addProperty("otp", code);
                driver.addProperty("otpVerified", false);
                stub.log("otp " + emailOrPhone + " " + code);
                return StubServer.ok(62, "A code was sent to your email or phone.");
            }
        });

        stub.method("verifyPhone", new StubServer.Method() {
            @Override
            public JsonObject call(JsonObject request) {
                JsonObject driver = AccountMethods.findDriver(stub, StubServer.str(request, "ent_phone"));
                if (driver == null || StubServer.str(driver, "otp").isEmpty()
                        || !StubServer.str(driver, "otp").equals(StubServer.str(request, "ent_code"))) {
                    return StubServer.error(63, "The code is wrong.");
                }
                driver.remove("otp");
                driver.addProperty("otpVerified", true);
                return StubServer.ok(64, "The code is right.");
            }
        });

        stub.method("updatePasswordForUser", new StubServer.Method() {
            @Override
            public JsonObject call(JsonObject request) {
                JsonObject driver = AccountMethods.findDriver(stub, StubServer.str(request, "ent_mobile"));
                if (driver == null || !driver.has("otpVerified") || !driver.get("otpVerified").getAsBoolean()) {
                    return StubServer.error(65, "Please verify the code first.");
                }
                driver.addProperty("password", StubServer.str(request, "ent_pass"));
                driver.remove("otpVerified");
                return StubServer.ok(66, "Your password was changed.");
            }
        });
    }
}
