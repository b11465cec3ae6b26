package rogo.iot.module.rogocore.sdk.entity.smart;

/**
 * The command a smart sends to one element: the command values, a delay and a reversing time.
 */
public class IoTTargetCmd {
    private int[] cmd;
    /**
     * delay and reversing default to 0, and this class fixes no unit or range. cmd is kept as
     * passed.
     */
    private int delay;
    private int reversing;

    public int[] getCmd() {
        return cmd;
    }

    public void setCmd(int[] cmd) {
        this.cmd = cmd;
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public int getReversing() {
        return reversing;
    }

    public void setReversing(int reversing) {
        this.reversing = reversing;
    }
}
