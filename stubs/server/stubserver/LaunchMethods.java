package stubserver;

import com.google.gson.JsonObject;

/**
 * The launch screen's request: languages, the sign-up page and the current app versions.
 */
class LaunchMethods {
    static void register(final StubServer stub) {
        stub.method("getLangueages", new StubServer.Method() {
            @Override
            public JsonObject call(JsonObject request) {
                JsonObject launch = stub.data().getAsJsonObject("launch");
                JsonObject answer = StubServer.ok(21, "Languages");
                answer.add("languages", launch.get("languages"));
                answer.add("driverSignup", launch.get("driverSignup"));
                answer.add("versions", launch.get("versions"));
                return answer;
            }
        });
    }
}
