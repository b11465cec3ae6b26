package jalvelix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import org.junit.jupiter.api.Test;

/** J1: start the SDK with an app key the cloud knows, connect to its service. */
class StartTest {
    @Test
    void startsAndConnectsUnauthenticated() throws Exception {
        Harness h = new Harness();
        try {
            // asked before the service is started: not available yet
            assertFalse(h.sdk.isMqttAvailable());
            assertFalse(h.sdk.isControlAvailable());
            // Start answers FALSE rather than null: the service started, but no user is signed in.
            assertEquals(Boolean.FALSE, h.start());
            assertNotNull(h.sdk.deviceHandler());
            assertNotNull(h.sdk.configGatewayHandler());
            assertEquals(Harness.APP_KEY, AppPref.getAppKey());
            // The base URL is the cloud's address with "/api/v1/" appended, trailing slash
            // included.
            assertEquals(h.cloud.url() + "/api/v1/", UrlConstants.baseUrl);
        } finally {
            h.stop();
        }
    }
}
