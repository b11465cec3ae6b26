/*
 * Checks firmware version comparison and an OTA run for one device. checkNewFirmVersion answers
 * true when the cloud's latest version for the product is newer than the firmVer the device
 * reports, and false when they match. It fails with 404 when the cloud has no latest version, and
 * with 0 after a wait when the device stays silent. requestOta sends the device a frame, and
 * progress comes through the registered OTA callback, collected in order until onSuccess releases
 * the latch.
 */
package jalvelix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import rogo.iot.module.rogocore.sdk.callback.SmartSdkOTADeviceStateCallback;
import standin.DeviceStandIn;

/** J16: firmware check against the cloud's latest version, OTA request and its progress. */
class FirmwareTest {
    /**
     * The record starts at firmware 1.0.2 with one element; the 1.0.3 set in the first test is one
     * patch newer.
     */
    private static final String DEVICE = "{\"productId\":\"p-1\",\"firmVer\":\"1.0.2\",\"elementIds\":[1],\"nwkAddr\":\"0001\",\"protocolCtl\":20}";

    @Test
    void checksFirmwareAndRunsOta() throws Exception {
        Harness h = new Harness();
        try {
            DeviceStandIn.Device device = h.signInWithDevice("olga@example.test", DEVICE);
            h.cloud.setLatestFirmware("p-1", "1.0.3");
            // The list may be written from a thread other than the test's, hence a copy-on-write
            // list; the latch counts down only in onSuccess.
            List<String> progress = new CopyOnWriteArrayList<>();
            CountDownLatch done = new CountDownLatch(1);
            h.sdk.registerOTADeviceStateCallback(new SmartSdkOTADeviceStateCallback() {
                public String getId() {
                    return "test";
                }

                public void onSuccess(String deviceUuid) {
                    progress.add(deviceUuid + " done");
                    done.countDown();
                }

                public void onOTAProgress(String deviceUuid, int percent) {
                    progress.add(deviceUuid + " " + percent);
                }

                public void onFailure(String deviceUuid, int errorCode, String message) {
                    progress.add(deviceUuid + " failed");
                }
            });

            Harness.Answer<Boolean> check = new Harness.Answer<>();
            h.sdk.deviceHandler().checkNewFirmVersion(device.uuid, check);
            assertEquals(Boolean.TRUE, check.value());
            // Changing firmVer on the device object changes the next answer, so the version
            // compared is the one the device reports.
            device.firmVer = "1.0.3";
            Harness.Answer<Boolean> same = new Harness.Answer<>();
            h.sdk.deviceHandler().checkNewFirmVersion(device.uuid, same);
            assertEquals(Boolean.FALSE, same.value());

            Harness.Answer<Boolean> ota = new Harness.Answer<>();
            h.sdk.deviceHandler().requestOta(device.uuid, ota);
            assertEquals(Boolean.TRUE, ota.value());
            assertNotNull(device.lastFrame(0x0A, 0x0F, 0xFC));
            assertTrue(done.await(10, TimeUnit.SECONDS));
            // Progress must be exactly 30, 60, 100 and then done, in that order, with no failure
            // report.
            assertEquals(List.of(device.uuid + " 30", device.uuid + " 60", device.uuid + " 100", device.uuid + " done"), progress);
        } finally {
            h.stop();
        }
    }

    @Test
    void failsWhenTheDeviceOrTheCloudHasNoAnswer() throws Exception {
        Harness h = new Harness();
        try {
            DeviceStandIn.Device device = h.signInWithDevice("pia@example.test", DEVICE);
            Harness.Answer<Boolean> noFirmware = new Harness.Answer<>();
            h.sdk.deviceHandler().checkNewFirmVersion(device.uuid, noFirmware);
            // This harness never calls setLatestFirmware, so the cloud has no version for p-1 and
            // the check fails with 404.
            assertEquals(404, noFirmware.failureCode());

            // A silent device sends no reply; the check then fails with code 0, and the elapsed
            // time shows it waited at least 4.5 seconds.
            device.silent = true;
            Harness.Answer<Boolean> silent = new Harness.Answer<>();
            long start = System.currentTimeMillis();
            h.sdk.deviceHandler().checkNewFirmVersion(device.uuid, silent);
            assertEquals(0, silent.failureCode());
            assertTrue(System.currentTimeMillis() - start >= 4500);
        } finally {
            h.stop();
        }
    }
}
