/*
 * Registers handlers that set the signed-in driver's vehicle and services, log the driver out,
 * build the driver's profile with vehicle and type details, and fill in the referral text, reading
 * and changing the drivers in the stub's data.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The signed-in driver's vehicle and services, log out, profile and referral text.
 */
class VehicleMethods {

    static void register(final StubServer stub) {
        stub.method("DefaultWorkplaceForDriver", new StubServer.Method() {
            @Override
            public JsonObject call(JsonObject request) {
                JsonObject driver = signedInByMid(stub, StubServer.str(request, "ent_mid"));
                if (driver == null) {
                    return StubServer.sessionError();
                }
                String services = StubServer.str(request, "ent_services");
                List<String> chosen = services.isEmpty() ? Arrays.<String>asList() : Arrays.asList(services.split(","));
                JsonObject vehicle = vehicle(driver, StubServer.str(request, "ent_vehicle_id"));
                Set<String> offered = new HashSet<>();
                if (vehicle != null) {
                    for (JsonElement service : vehicle.getAsJsonArray("Services")) {
                        offered.add(StubServer.str(service.getAsJsonObject(), "id"));
                    }
                }
                if (vehicle == null || !offered.containsAll(chosen)) {
                    return StubServer.error(24, "This vehicle is not yours or does not offer these services.");
                }
                driver.addProperty("vehicleId", StubServer.str(vehicle, "VehileId"));
                driver.addProperty("services", services);
                JsonObject answer = StubServer.ok(23, "Vehicle set");
                answer.addProperty("cityid", StubServer.str(driver, "cityId"));
                answer.addProperty("tp", StubServer.str(vehicle, "typeId"));
                return answer;
            }
        });
        stub.driverMethod("logout", new StubServer.DriverMethod() {
            @Override
            public JsonObject call(JsonObject request, JsonObject driver) {
                driver.addProperty("token", "");
                driver.addProperty("status", "4");
                return StubServer.ok(29, "You have been logged out.");
            }
        });
        stub.driverMethod("getMasterProfile", new StubServer.DriverMethod() {
            @Override
            public JsonObject call(JsonObject request, JsonObject driver) {
                JsonObject data = new JsonObject();
                data.addProperty("fName", StubServer.str(driver, "fname"));
                data.addProperty("lName", StubServer.str(driver, "lname"));
                data.addProperty("email", StubServer.str(driver, "email"));
                data.addProperty("mobile", StubServer.str(driver, "phone"));
                data.addProperty("driverId", StubServer.str(driver, "driverid"));
                data.addProperty("pPic", StubServer.str(driver, "profilePic"));
                JsonObject vehicle = vehicle(driver, StubServer.str(driver, "vehicleId"));
                JsonObject type = vehicle == null ? null : vehicleType(stub, StubServer.str(vehicle, "typeId"));
                data.addProperty("vehMake", vehicle == null ? "" : StubServer.str(vehicle, "brand") + " " + StubServer.str(vehicle, "vehModle"));
                data.addProperty("licPlateNum", vehicle == null ? "" : StubServer.str(vehicle, "licPlateNum"));
                data.addProperty("vehicleType", type == null ? "" : StubServer.str(type, "name"));
                data.addProperty("seatCapacity", type == null ? "" : StubServer.str(type, "seatCapacity"));
                JsonObject answer = StubServer.ok(21, "Profile");
                answer.add("data", data);
                return answer;
            }
        });
        stub.method("getReferralCodeDriver", new StubServer.Method() {
            @Override
            public JsonObject call(JsonObject request) {
                JsonObject driver = stub.driverBySession(request);
                // This answer names its fields errFlg and errNo.
                JsonObject answer = new JsonObject();
                if (driver == null) {
                    JsonObject error = StubServer.sessionError();
                    answer.addProperty("errFlg", "1");
                    answer.addProperty("errNo", StubServer.ERR_SESSION);
                    answer.add("errMsg", error.get("errMsg"));
                    return answer;
                }
                JsonObject referral = stub.data().getAsJsonObject("referral");
                answer.addProperty("errFlg", "0");
                answer.addProperty("errNo", 0);
                answer.addProperty("errMsg", "Referral code");
                answer.addProperty("referralBody", String.format(StubServer.str(referral, "body"), StubServer.str(driver, "referralCode")));
                answer.addProperty("UserType", StubServer.str(referral, "userType"));
                return answer;
            }
        });
    }

    /** The signed-in driver with this mid; null when there is none. */
    private static JsonObject signedInByMid(StubServer stub, String mid) {
        for (JsonElement element : stub.data().getAsJsonArray("drivers")) {
            JsonObject driver = element.getAsJsonObject();
            if (!mid.isEmpty() && mid.equals(StubServer.str(driver, "mid")) && !StubServer.str(driver, "token").isEmpty()) {
                return driver;
            }
        }
        return null;
    }

    private static JsonObject vehicle(JsonObject driver, String vehicleId) {
        for (JsonElement element : driver.getAsJsonArray("workpalce")) {
            if (vehicleId.equals(StubServer.str(element.getAsJsonObject(), "VehileId"))) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject vehicleType(StubServer stub, String id) {
        for (JsonElement element : stub.data().getAsJsonArray("vehicleTypes")) {
            if (id.equals(StubServer.str(element.getAsJsonObject(), "id"))) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }
}
