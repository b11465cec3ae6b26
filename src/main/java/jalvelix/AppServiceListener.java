/*
 * Receives what AppServiceBase reports to the app: cloud events through notifyEvent, element
 * diffs, radio network status and USB radio attachment.
 */
package jalvelix;

import rogo.iot.module.rogocore.sdk.define.IoTEventNotify;

public interface AppServiceListener {
    void onModeChanged(boolean isLocal);

    void notifyEvent(String topic, IoTEventNotify event, boolean hasData);

    void onEidChanged(int newId);

    void onReady();

    void onDeviceMessage(String senderName);

    /**
     * AppServiceBase passes the element index, not the eid, as eid.
     */
    void onAttributesChanged(String accId, int eid, int[] diff);

    void onAttributesNotified(String accId, int eid, int[] diff);

    void onValueChanged(String accId, int eid, int value);

    void onNwkStatus(int limitClient, boolean isLocalNwk);

    void onUsbNwkAttached(int type, String usbId);

    void onValueNotified(String accId, int eid, int value);

    void onDeviceRemoved(String accId);

    void onReset();
}
