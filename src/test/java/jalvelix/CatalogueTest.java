/*
 * Runs one sequence on a Harness. A resync before sign-in fails and the pref store round-trips a
 * value. After sign-in, a model added in the cloud appears only after a resync, and closing the
 * connection service takes MQTT down.
 */
package jalvelix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import rogo.iot.module.rogocore.sdk.entity.IoTProductModel;

/** J28: the product catalogue resyncs on demand; the app's key/value store; closing the connection service. */
class CatalogueTest {
    @Test
    void resyncsTheCatalogue() throws Exception {
        Harness h = new Harness();
        try {
            h.start();
            Harness.Auth signedOut = new Harness.Auth();
            h.sdk.resyncListModel(signedOut);
            // No user is signed in yet, so the resync reports failure code 1.
            assertEquals(1, signedOut.failureCode());
            h.sdk.setAppPrefData("theme", "dark");
            assertEquals("dark", h.sdk.getAppPrefData("theme"));

            String user = "hal@example.test";
            h.signUp(user);
            h.signIn(user, null);
            assertTrue(h.sdk.isControlAvailable());
            h.cloud.addProductModel("{\"modelId\":\"m-1\",\"name\":\"Plug\"}");
            // The model exists only in the cloud until resyncListModel fetches it.
            assertNull(h.sdk.getProductModel("m-1"));
            Harness.Auth resync = new Harness.Auth();
            h.sdk.resyncListModel(resync);
            // await yields null here, which is the success case.
            assertNull(resync.await());
            IoTProductModel plug = h.sdk.getProductModel("m-1");
            assertEquals("Plug", plug.getName());
            assertEquals(List.of("m-1"), h.sdk.getAllProduct().stream().map(IoTProductModel::getModelId).toList());
            assertTrue(h.sdk.getJsonUtil().toJson(plug).contains("\"m-1\""));
            assertNull(h.sdk.getProductModel("m-2"));

            h.sdk.closeConnectionService();
            // Polls up to 50 times at 100 ms, about five seconds, because the MQTT shutdown
            // finishes asynchronously.
            for (int i = 0; i < 50 && h.platform.getMqtt().isReady(); i++) Thread.sleep(100);
            assertFalse(h.platform.getMqtt().isReady());
            assertFalse(h.sdk.isMqttAvailable());
        } finally {
            h.stop();
        }
    }
}
