// Example application: starts the cloud and platform stand-ins (stubs/), points the SDK at the
// cloud stand-in with the cloud.url setting, starts the SDK with an app key the cloud knows, prints
// what connectService answers, then signs up and signs in and prints what comes back.
package example;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import rogo.iot.module.rogocloudapi.auth.callback.AuthRequestCallback;
import rogo.iot.module.rogocore.sdk.SmartSdk;
import rogo.iot.module.rogocore.sdk.handler.SmartSdkInterface;
import standin.CloudStandIn;
import standin.StandInPlatform;

public class ExampleApp {
    public static void main(String[] args) throws Exception {
        // The key and secret must match those given to initV2, or the cloud does not know the app.
        CloudStandIn cloud = new CloudStandIn("RG").addApp("example-app-key", "example-app-secret");
        cloud.start();
        System.setProperty("cloud.url", cloud.url());

        SmartSdkInterface sdk = SmartSdk.getInstance();
        sdk.initV2(new StandInPlatform(), "example-app-key", "example-app-secret");
        CompletableFuture<Boolean> connected = new CompletableFuture<>();
        sdk.connectService(connected::complete);
        // If no answer comes, get throws TimeoutException after 20 seconds, which ends main.
        System.out.println("connectService: authenticated=" + connected.get(20, TimeUnit.SECONDS));

        Result signUp = new Result();
        sdk.signUp("user@example.test", "secret-1", "email", null, signUp);
        System.out.println("signUp: " + signUp.get());
        Result signIn = new Result();
        sdk.signIn("user@example.test", "secret-1", "email", null, signIn);
        System.out.println("signIn: " + signIn.get() + ", authenticated=" + sdk.isAuthenticated());

        cloud.stop();
        System.exit(0);
    }

    /** Waits for one AuthRequestCallback answer: "success", or "failure <code> <message>". */
    private static class Result extends CompletableFuture<String> implements AuthRequestCallback {
        @Override
        public void onSuccess() {
            // Only the first answer counts; complete ignores later calls.
            complete("success");
        }

        @Override
        public void onFailure(int statusCode, String message) {
            complete("failure " + statusCode + " " + message);
        }

        @Override
        public String get() throws InterruptedException {
            try {
                // A timeout, like every other exception here, comes back as "no answer" instead of
                // being thrown.
                return get(20, TimeUnit.SECONDS);
            } catch (Exception e) {
                return "no answer";
            }
        }
    }
}
