package rogo.iot.module.rogocore.sdk.entity.smart;

/**
 * View of a self-reversing on/off smart's trigger, with the waiting time before reversing.
 */
public class IoTReverseOnOff extends IoTSmartTrigger {
    /**
     * waitingTime is 0 until setWaitingTime is called.
     */
    private int waitingTime;

    public void setWaitingTime(int waitingTime) {
        this.waitingTime = waitingTime;
    }
}
