/*
 * Checks that AckStatusCallback, built with a retry count of 2, returns true from isNeedToRetry
 * twice and reports Retry with the remaining count each time (1, then 0). The third call returns
 * false and reports nothing.
 */
package rogo.iot.module.rogocore.sdk.callback;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import rogo.iot.module.rogocore.sdk.define.IoTAckStatus;

/** The retry rule of a command's ack: each retry is reported, then none is left. */
class AckStatusCallbackTest {
    @Test
    void retriesCountDownThenStop() {
        List<String> seen = new ArrayList<>();
        AckStatusCallback callback = new AckStatusCallback(1000, 2) {
            @Override
            public void onStatus(int ackId, IoTAckStatus status, int value) {
                seen.add(ackId + " " + status + " " + value);
            }
        };
        assertTrue(callback.isNeedToRetry(7));
        assertTrue(callback.isNeedToRetry(7));
        assertFalse(callback.isNeedToRetry(7));
        assertEquals(List.of("7 Retry 1", "7 Retry 0"), seen);
    }
}
