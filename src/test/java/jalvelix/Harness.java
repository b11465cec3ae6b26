package jalvelix;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

import rogo.iot.module.platform.callback.RequestCallback;
import rogo.iot.module.platform.callback.SuccessStatus;
import rogo.iot.module.rogocore.sdk.callback.SuccessStatusCallback;
import rogo.iot.module.rogocloudapi.auth.callback.AuthRequestCallback;
import rogo.iot.module.rogocloudapi.auth.callback.GetTokenCallback;
import rogo.iot.module.rogocore.sdk.SmartSdk;
import rogo.iot.module.rogocore.sdk.handler.SmartSdkInterface;
import standin.CloudStandIn;
import standin.DeviceStandIn;
import standin.StandInPlatform;

/**
 * Starts the cloud stand-in and the SDK on the platform stand-in, the way the example does.
 * Each test class runs in its own JVM (surefire reuseForks=false), since the SDK keeps its state in statics.
 */
final class Harness {
    static final String APP_KEY = "test-app-key";
    static final String APP_SECRET = "test-app-secret";

    final CloudStandIn cloud;
    final StandInPlatform platform = new StandInPlatform();
    final SmartSdkInterface sdk = SmartSdk.getInstance();

    Harness() throws Exception {
        // Registers the app key and secret so initV2 with APP_KEY is accepted.
        cloud = new CloudStandIn("RG").addApp(APP_KEY, APP_SECRET);
        cloud.start();
        // Points the SDK at this harness's cloud through the cloud.url property.
        System.setProperty("cloud.url", cloud.url());
    }

    /** initV2 with that app key, then connectService: the authenticated flag, or null when it never answers. */
    Boolean start(String appKey, String appSecret, long seconds) throws Exception {
        sdk.initV2(platform, appKey, appSecret);
        return connect(seconds);
    }

    /** connectService: the authenticated flag, or null when it never answers. */
    Boolean connect(long seconds) throws Exception {
        AtomicReference<Boolean> answer = new AtomicReference<>();
        CountDownLatch latch = new CountDownLatch(1);
        // Waits out the full time when no answer comes. answer then stays null, the "never
        // answers" result.
        sdk.connectService(authenticated -> {
            answer.set(authenticated);
            latch.countDown();
        });
        latch.await(seconds, TimeUnit.SECONDS);
        return answer.get();
    }

    Boolean start() throws Exception {
        return start(APP_KEY, APP_SECRET, 20);
    }

    void stop() {
        // devices is set only by signInWithDevice.
        if (devices != null) devices.stop();
        cloud.stop();
    }

    DeviceStandIn devices;

    /** Signs the user up, then the record hooks may add to the account before signIn. */
    void signUp(String user) throws Exception {
        Auth up = new Auth();
        sdk.signUp(user, "pw-1", "email", null, up);
        assertNull(up.await());
    }

    /** Signs in, waits for MQTT, and makes the home current when one is given. */
    void signIn(String user, String homeId) throws Exception {
        Auth in = new Auth();
        sdk.signIn(user, "pw-1", "email", null, in);
        assertNull(in.await());
        // Polls for MQTT up to 100 times 100 ms, about 10 seconds, before asserting.
        for (int i = 0; i < 100 && !sdk.isMqttAvailable(); i++) Thread.sleep(100);
        assertTrue(sdk.isMqttAvailable());
        // The home is made current only once MQTT is up.
        if (homeId != null) sdk.setAppLocation(homeId);
    }

    /** Signs up and in with a home that holds the device of this record (ids left to the cloud). */
    DeviceStandIn.Device signInWithDevice(String user, String deviceJson) throws Exception {
        start();
        signUp(user);
        String home = cloud.putRecord(user, "location", "{\"label\":\"Home\"}").getString("uuid");
        // The device record is placed in the new home. uuid, eid and other ids are left to the
        // cloud.
        JSONObject device = cloud.putRecord(user, "device", new JSONObject(deviceJson).put("locationId", home).toString());
        // The device joins the cloud's MQTT broker before signIn, so it is there when the SDK
        // connects.
        devices = new DeviceStandIn(cloud.mqttUrl());
        DeviceStandIn.Device d = devices.add(device);
        signIn(user, home);
        return d;
    }

    /** One answer of a ValueCallback, RequestCallback, SuccessStatus or GetTokenCallback (the token): the value, or fails the test. */
    static final class Answer<T> implements ValueCallback<T>, RequestCallback<T>, SuccessStatus, GetTokenCallback {
        private final CountDownLatch latch = new CountDownLatch(1);
        /**
         * volatile because SDK threads write these and the test thread reads them after the latch.
         */
        private volatile Object value;
        private volatile String failure;

        @Override
        public void onValue(T v) {
            value = v;
            latch.countDown();
        }

        @Override
        public void onSuccess(T v) {
            onValue(v);
        }

        @Override
        public void onStatus(boolean success) {
            // Stores a Boolean, so T must be Boolean when used as SuccessStatus.
            value = success;
            latch.countDown();
        }

        @Override
        public void onFailure(int code, String message) {
            failure = code + " " + message;
            latch.countDown();
        }

        @Override
        public void onAccessToken(String authKind, String accessToken) {
            // Stores the token, so T must be String when used as GetTokenCallback.
            value = accessToken;
            latch.countDown();
        }

        @Override
        public void onGetTokenFailure(int code, String message) {
            onFailure(code, message);
        }

        /** The value; fails on a failure or when nothing comes. */
        @SuppressWarnings("unchecked")
        T value() throws InterruptedException {
            // The latch opens once, so only the first answer ends the wait.
            if (!latch.await(20, TimeUnit.SECONDS)) fail("no answer");
            if (failure != null) fail("failure " + failure);
            return (T) value;
        }

        /** The failure's code; fails on a value or when nothing comes. */
        int failureCode() throws InterruptedException {
            if (!latch.await(20, TimeUnit.SECONDS)) fail("no answer");
            if (failure == null) fail("no failure, value " + value);
            // The code is the first space-separated token, e.g. "404 Not found" gives 404 and "-1
            // x" gives -1.
            return Integer.parseInt(failure.split(" ")[0]);
        }
    }

    /** An AuthRequestCallback (or SuccessStatusCallback) that can be waited on: null on success, else "code message". */
    static final class Auth implements AuthRequestCallback, SuccessStatusCallback {
        private final CountDownLatch latch = new CountDownLatch(1);
        private volatile String failure;

        @Override
        public void onSuccess() {
            latch.countDown();
        }

        @Override
        public void onFailure(int code, String message) {
            failure = code + " " + message;
            latch.countDown();
        }

        /** Fails the test when nothing comes. */
        String await() throws InterruptedException {
            if (!latch.await(20, TimeUnit.SECONDS)) fail("no answer");
            // null means onSuccess came first.
            return failure;
        }

        /** The failure's code; fails on a success or when nothing comes. */
        int failureCode() throws InterruptedException {
            String f = await();
            if (f == null) fail("no failure");
            return Integer.parseInt(f.split(" ")[0]);
        }
    }
}
