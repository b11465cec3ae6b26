package rogo.iot.module.rogocore.sdk.entity.smart;

/**
 * View of a notification smart's trigger, with the minimum time between notifications.
 */
public class IoTSmartNotification extends IoTSmartTrigger {
    /**
     * minTime is 0 until setMinTime is called.
     */
    private int minTime;

    public int getMinTime() {
        return minTime;
    }

    public void setMinTime(int minTime) {
        this.minTime = minTime;
    }
}
