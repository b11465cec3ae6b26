/*
 * Handles radio-frequency sub-devices through the service: it checks which network devices answer,
 * runs a pairing session and adds a paired device as an element of a stored root device.
 * pairCallback and pairingSeq are shared between startPairingRf, its ack handler and
 * stopPairingRf. Together they mark the active session and the sequence used to stop it.
 */
package jalvelix;

import rogo.iot.module.platform.ILogR;
import rogo.iot.module.platform.callback.RequestCallback;
import rogo.iot.module.rogocore.sdk.callback.GetDeviceAvailableCallback;
import rogo.iot.module.rogocore.sdk.callback.PairRfDeviceCallback;
import rogo.iot.module.rogocore.sdk.callback.SuccessStatusCallback;
import rogo.iot.module.rogocore.sdk.define.IoTAckStatus;
import rogo.iot.module.rogocore.sdk.entity.IoTDevice;
import rogo.iot.module.rogocore.sdk.entity.IoTElementInfo;
import rogo.iot.module.rogocore.sdk.entity.IoTPairedRfDevice;
import rogo.iot.module.rogocore.sdk.handler.ConfigRfHandler;

public class RfConfigHandlerImpl implements ConfigRfHandler {
    private final String tag = "ConfigRfHandlerImpl";
    RogoSmartService service;

    public RfConfigHandlerImpl(RogoSmartService service) {
        this.service = service;
    }

    @Override
    public void checkNetworkAvailable(GetDeviceAvailableCallback callback) {
        // Every answer within 5000 ms is passed on with its string value; status reports,
        // including the timeout, are ignored.
        service.queryIrPower(new TypedAckCallback<StringBytesValue>(5000L, 0) {
            @Override
            public void onAck(StringBytesValue value) {
                ILogR.D(tag, "checkNetworkAvailable", value.getStringValue());
                callback.onDeviceAvailable(value.getStringValue());
            }

            @Override
            public void onStatus(int seq, IoTAckStatus status, int code) {

            }
        });
    }

    @Override
    public void cancelCheckNetworkAvailable() {

    }

    /**
     * The callback of the active pairing session, or null when no session is active; the ack
     * handler compares against it to tell sessions apart.
     */
    PairRfDeviceCallback pairCallback;
    int pairingSeq;

    @Override
    public void startPairingRf(String zone, int manuf, int model, PairRfDeviceCallback callback) {
        pairCallback = callback;
        // The ack timeout is manuf seconds, for example manuf 30 gives 30000 ms. The first paired
        // device ends the session; later acks, and those of an older session, are dropped.
        if (service.sendIrCommand(zone, 4, manuf, model, new TypedAckCallback<PairedRfDeviceHolder>(manuf * 1000L, 0) {
            @Override
            public void onAck(PairedRfDeviceHolder value) {
                if (pairCallback != callback) return;
                pairCallback = null;
                callback.onPairedDevice(value.getDevice());
            }

            @Override
            public void onStatus(int seq, IoTAckStatus status, int code) {
                ILogR.D(tag, "onStatus", status);
                // Keeps the sequence from the latest status report; stopPairingRf sends it to end
                // the session, and it stays 0 until a report arrives.
                pairingSeq = seq;
                if (status == IoTAckStatus.Timeout && pairCallback == callback) pairCallback = null;
            }
        })) {

        }
    }

    @Override
    public void unpairRfDevice(String zone, int model, SuccessStatusCallback callback) {

    }

    @Override
    public void stopPairingRf(String refId) {
        // Clearing the callback first means an ack arriving after the stop is dropped.
        pairCallback = null;
        service.sendDeviceCommand(pairingSeq, refId);
    }

    @Override
    public void addRfDevice(String uuid, String label, String productId, IoTPairedRfDevice rfDevice, RequestCallback<IoTDevice> callback) {
        ILogR.D(tag, "addRfDevice", uuid, new GsonJsonUtil().toJson(rfDevice));
        // Without a stored root device for this uuid, the method returns without calling the
        // callback.
        DeviceEntity root = AppDao.getDao().getItem(DeviceEntity.class, "uuid", uuid);
        if (root != null) {
            IoTElementInfo element = new IoTElementInfo();
            element.setLabel(label);
            element.setAttrs(rfDevice.getAttrs());
            element.setDevType(rfDevice.getDeviceType());
            element.setDevice(true);
            // The RF address of the paired device identifies the new element under the root; the
            // cloud result is forwarded to the caller unchanged.
            service.addElementDevice(root, rfDevice.getAddress(), element, new RequestCallback<DeviceEntity>() {
                public void handleResult(DeviceEntity subDevice) {
                    callback.onSuccess(subDevice);
                }

                @Override
                public void onFailure(int error, String message) {
                    callback.onFailure(error, message);
                }

                @Override
                public void onSuccess(DeviceEntity subDevice) {
                    handleResult(subDevice);
                }
            });
        }
    }


}
