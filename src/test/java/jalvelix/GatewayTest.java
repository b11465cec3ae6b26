/*
 * Tests the gateway-adding flow. addGatewayDevice has the cloud generate a verify code, counts
 * down from 100, and ends with onSuccess when a gateway joins with that code, or with onCancelled
 * after cancel. Flow queues each callback as a string so the test can wait for the reports in
 * order. The second scenario starts a second addGatewayDevice from inside the first one's
 * onSuccess and checks that both gateways end up in the local device list.
 */
package jalvelix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import rogo.iot.module.rogocore.sdk.callback.RequestAddGatewayCallback;
import rogo.iot.module.rogocore.sdk.entity.IoTDevice;

/** J17: gateways join the home with the verify codes the SDK had the cloud generate; cancel ends a wait. */
class GatewayTest {
    @Test
    void addsTheGatewayThatRedeemsTheCodeAndCancels() throws Exception {
        Harness h = new Harness();
        try {
            h.start();
            h.signUp("gus@example.test");
            String home = h.cloud.putRecord("gus@example.test", "location", "{\"label\":\"Home\"}").getString("uuid");
            h.signIn("gus@example.test", home);

            Flow waiting = new Flow();
            h.sdk.configGatewayHandler().addGatewayDevice("verify-1", waiting);
            // take skips earlier reports, so the next line waits for the countdown to reach 99
            // before cancelling.
            waiting.take("code");
            assertEquals("count 99", waiting.take("count 99"));
            // cancel ends the pending wait and reports onCancelled to the same callback.
            h.sdk.configGatewayHandler().cancel();
            assertEquals("cancelled", waiting.take("cancelled"));

            // the next gateway is added from the first one's answer
            Flow next = new Flow();
            Flow join = new Flow();
            // Starting the second add from the first one's onSuccess checks that the handler
            // accepts a new request from within its own callback.
            join.next = () -> h.sdk.configGatewayHandler().addGatewayDevice("verify-2", next);
            h.sdk.configGatewayHandler().addGatewayDevice("verify-1", join);
            String code = join.take("code");
            // The generated verify code is six characters long.
            assertEquals(6, code.length());
            assertEquals("count 100", join.take("count 100"));
            assertEquals("count 99", join.take("count 99"));
            // joinWithCode stores a gateway record under the code and returns it; the SDK must
            // report that record's uuid.
            JSONObject stored = h.cloud.joinWithCode(code, "{\"label\":\"Hub\",\"productInfos\":[0,10,0],\"productId\":\"p-hub\"}");
            assertNotNull(stored);
            // The success report carries device type 10, matching the middle entry of
            // productInfos, the code as description and the current home as location.
            assertEquals("gateway " + stored.getString("uuid") + " 10 " + code + " " + home, join.take("gateway"));
            String nextCode = next.take("code");
            JSONObject nextStored = h.cloud.joinWithCode(nextCode, "{\"label\":\"Hub 2\",\"productInfos\":[0,10,0],\"productId\":\"p-hub\"}");
            assertEquals("gateway " + nextStored.getString("uuid") + " 10 " + nextCode + " " + home, next.take("gateway"));
            // neither evicts the other from the local list (they have no MAC)
            assertEquals(Set.of(stored.getString("uuid"), nextStored.getString("uuid")), h.sdk.deviceHandler().getAll().stream()
                    .filter(d -> d.getDevType() == 10).map(IoTDevice::getUuid).collect(Collectors.toSet()));
        } finally {
            h.stop();
        }
    }

    /** What the flow reports, in order; take skips to the first report starting with the prefix. */
    private static final class Flow implements RequestAddGatewayCallback {
        private final BlockingQueue<String> reports = new LinkedBlockingQueue<>();
        /**
         * The report for a new code is only the word "code", so take returns this field for that
         * prefix.
         */
        private String code;
        /** Started from inside onSuccess, after the report. */
        volatile Runnable next;

        /**
         * Waits up to 20 seconds per report and fails the test when none comes. Non-matching
         * reports are dropped, so a prefix already passed cannot be found again.
         */
        String take(String prefix) throws InterruptedException {
            while (true) {
                String r = reports.poll(20, TimeUnit.SECONDS);
                assertNotNull(r, "no report " + prefix);
                if (r.startsWith(prefix)) return prefix.equals("code") ? code : r;
            }
        }

        public void onVerifyCodeGenerated(String verifyCode) {
            // The code is stored before the report is queued, so take reads it only after the
            // report has arrived.
            code = verifyCode;
            reports.add("code");
        }

        public void onTimeCountDown(int seconds) {
            reports.add("count " + seconds);
        }

        public void onSuccess(IoTDevice device) {
            reports.add("gateway " + device.getUuid() + " " + device.getDevType() + " " + device.getDesc() + " " + device.getLocationId());
            if (next != null) next.run();
        }

        public void onFailure(int errorCode, String message) {
            reports.add("failure " + errorCode);
        }

        public void onCancelled() {
            reports.add("cancelled");
        }
    }
}
