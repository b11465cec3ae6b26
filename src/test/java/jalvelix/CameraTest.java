/*
 * Signs one user into a home, then calls startConfig three times while changing the ezviz vendor
 * record in the Harness cloud; only the last call yields a device, which is then checked and used
 * for getStreamingInfo. A final check builds an FPT camera entity directly with
 * FptCameraDeviceFactory.
 */
package jalvelix;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import org.junit.jupiter.api.Test;

import rogo.iot.module.rogocore.sdk.entity.IoT3rdCameraInfo;
import rogo.iot.module.rogocore.sdk.entity.IoTDevice;
import rogo.iot.module.rogocore.sdk.entity.IoTLinking;
import rogo.iot.module.rogocore.sdk.handler.Config3rdCameraHandler;

/** J24: an ezviz camera is added with the user's vendor account and its streaming info read; other vendors and expired accounts fail. */
class CameraTest {
    @Test
    void addsAnEzvizCameraAndReadsItsStreamingInfo() throws Exception {
        Harness h = new Harness();
        try {
            // The model is added before start because CatalogueTest shows that models added later
            // need resyncListModel. Its element 0 lists attrs 23 and 22, which the factory check
            // at the end expects.
            h.cloud.addProductModel("{\"modelId\":\"FPTCM3RD0D0101\",\"name\":\"FPT camera\",\"baseInfo\":[2,241,0],\"categoryInfo\":[13,0],"
                    + "\"extraInfo\":{\"elmInfos\":{\"0\":{\"attrs\":[23,22]}}}}");
            h.start();
            h.signUp("cam@example.test");
            String home = h.cloud.putRecord("cam@example.test", "location", "{\"label\":\"Home\"}").getString("uuid");
            h.signIn("cam@example.test", home);
            Config3rdCameraHandler cameras = h.sdk.config3rdCameraHandler();

            Harness.Answer<IoTDevice> other = new Harness.Answer<>();
            // With an unknown stakeholder, the callback reports failure code -1 instead of a
            // device.
            cameras.startConfig("acme", "SN1", "VAL1", "1234", "Door", null, other);
            assertEquals(-1, other.failureCode());

            // expireTime is now minus 1000 ms, one second in the past, so this record still makes
            // startConfig fail with -1.
            h.cloud.setVendorInfo("cam@example.test", "ezviz",
                    "{\"expireTime\":" + (System.currentTimeMillis() - 1000) + ",\"accessToken\":\"at-1\",\"accountId\":\"acc-1\",\"appKey\":\"ak-1\"}");
            Harness.Answer<IoTDevice> expired = new Harness.Answer<>();
            cameras.startConfig("ezviz", "SN1", "VAL1", "1234", "Door", null, expired);
            assertEquals(-1, expired.failureCode());

            // This time expireTime is now plus 3,600,000 ms, one hour ahead.
            h.cloud.setVendorInfo("cam@example.test", "ezviz",
                    "{\"expireTime\":" + (System.currentTimeMillis() + 3_600_000) + ",\"accessToken\":\"at-1\",\"accountId\":\"acc-1\",\"appKey\":\"ak-1\"}");
            Harness.Answer<IoTDevice> added = new Harness.Answer<>();
            cameras.startConfig("ezviz", "SN1", "VAL1", "1234", "Door", null, added);
            IoTDevice camera = added.value();
            assertNotNull(camera.getUuid());
            // The mac is "EZVIZ-" plus the serial SN1, and the device lands in the signed-in home.
            assertEquals("EZVIZ-SN1 Door " + home, camera.getMac() + " " + camera.getLabel() + " " + camera.getLocationId());
            assertEquals(camera.getUuid(), ((IoTDevice) h.sdk.deviceHandler().get(camera.getUuid())).getUuid());

            Harness.Answer<IoT3rdCameraInfo> streaming = new Harness.Answer<>();
            cameras.getStreamingInfo("ezviz", camera.getUuid(), streaming);
            IoT3rdCameraInfo info = streaming.value();
            // verifyCode echoes the verificationCode "1234" passed to startConfig; the other three
            // values come from the vendor record.
            assertEquals("at-1 acc-1 ak-1 1234", info.getAccessToken() + " " + info.getAccountId() + " " + info.getAppKey() + " " + info.getVerifyCode());

            // an FPT camera without element ids takes its product's default element
            DeviceEntity fpt = FptCameraDeviceFactory.createFptCameraDevice(new DeviceEntity("A1B2C3D4E5F6"), new IoTLinking());
            assertArrayEquals(new int[]{DeviceElementUtils.defaultElementId}, fpt.getElementIds());
            // These attrs match element 0 of the FPT model added at the top.
            assertArrayEquals(new int[]{23, 22}, fpt.getElementInfos().get(DeviceElementUtils.defaultElementId).getAttrs());
        } finally {
            // Stopping in finally tears the harness down even when an assertion fails.
            h.stop();
        }
    }
}
