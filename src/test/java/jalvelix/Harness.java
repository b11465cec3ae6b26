package jalvelix;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import rogo.iot.module.rogocloudapi.auth.callback.AuthRequestCallback;
import rogo.iot.module.rogocore.sdk.SmartSdk;
import rogo.iot.module.rogocore.sdk.handler.SmartSdkInterface;
import standin.CloudStandIn;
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
        cloud = new CloudStandIn("RG").addApp(APP_KEY, APP_SECRET);
        cloud.start();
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
        cloud.stop();
    }

    /** An AuthRequestCallback that can be waited on: null on success, else "code message". */
    static final class Auth implements AuthRequestCallback {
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

        String await() throws InterruptedException {
            if (!latch.await(20, TimeUnit.SECONDS)) return "timeout";
            return failure;
        }
    }
}
