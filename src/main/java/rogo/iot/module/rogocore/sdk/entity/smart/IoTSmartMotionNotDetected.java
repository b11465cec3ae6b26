package rogo.iot.module.rogocore.sdk.entity.smart;

/**
 * View of a "no motion detected" smart's trigger, with the minimum time without motion.
 */
public class IoTSmartMotionNotDetected extends IoTSmartTrigger {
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
