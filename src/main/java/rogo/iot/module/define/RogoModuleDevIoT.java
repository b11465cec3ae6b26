/*
 * Abstract host-device module kept in one process-wide static slot. A host subclasses it and
 * registers the instance with setDevIoT. SDK code then reads it back through getDevIoT. Through it
 * the SDK initialises the host, switches between authenticated and non-authenticated mode, sends
 * device, location and group control, and passes in MQTT messages and connection changes.
 */
package rogo.iot.module.define;

import jalvelix.DevIoTCallback;
import rogo.iot.module.platform.callback.SuccessStatus;

/**
 * Optional host-device module, present when the SDK runs inside a gateway. getDevIoT() answers
 * null on a phone or PC; a host registers its module with setDevIoT.
 */
public abstract class RogoModuleDevIoT {
    /**
     * volatile, so a module registered on one thread is seen by readers on other threads. A later
     * setDevIoT replaces the earlier module, and setDevIoT(null) clears it.
     */
    private static volatile RogoModuleDevIoT devIoT;

    public static RogoModuleDevIoT getDevIoT() {
        return devIoT;
    }

    public static void setDevIoT(RogoModuleDevIoT module) {
        devIoT = module;
    }

    public abstract void init(DevIoTCallback callback);

    public abstract String getLocalDevMac();

    public abstract Object getDeviceSpecInfo();

    public abstract boolean hasEidDevice(int eid);

    /**
     * Hands over the whole authenticated context in one call: the device, location and group ids,
     * the eid, the endpoints, and the mesh uuid with its network and application keys. The outcome
     * is reported through status.
     */
    public abstract void startAuthenticatedMode(String devUuid, String locationId, String groupId, int eid,
                                                String baseUrl, String partnerId, String endpointHost,
                                                String meshUuid, String[] netKeys, String[] appKeys,
                                                SuccessStatus status);

    public abstract void startNonAuthenticatedMode();

    public abstract void signOut();

    public abstract void controlDevice(int rootEid, int eid, int[] elements, int[] values);

    public abstract void controlLocation(int[] values, int state);

    public abstract void controlGroup(int eid, int[] values, int keyCode);

    /**
     * Receives one incoming message as its header bytes, the gateway id, the payload, and ackId
     * and pos as given by the sender.
     */
    public abstract void onMsgReceive(byte type, byte target, byte msgType, byte subType, String gwId,
                                      byte[] payload, int ackId, int pos);

    public abstract void onMqttStatusChange(boolean connected);
}
