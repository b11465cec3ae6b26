package jalvelix;

import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

/** J1, error path: the cloud refuses the app key, so the SDK does not start its service. */
class StartRefusedTest {
    @Test
    void unknownAppKeyDoesNotStart() throws Exception {
        Harness h = new Harness();
        try {
            // With an app key the cloud does not know, start answers null. No device handler is
            // made and no API URL is stored.
            assertNull(h.start("unknown-key", "unknown-secret", 3));
            assertNull(h.sdk.deviceHandler());
            assertNull(AppPref.getApiUrl());
        } finally {
            h.stop();
        }
    }
}
