/*
 * Holds one endpoint's id, status and cluster id lists. The id is set only through the
 * constructor, the cluster arrays are stored as given, and status is the only value that can be
 * read back.
 */
package rogo.iot.module.rogocore.basesdk.radionwk.zigbee;

/**
 * One endpoint of a Zigbee device with its input and output cluster ids.
 */
public class IoTZigbeeEndpoint {
    private int endpointId;
    private int status;
    private int[] inClusters;
    private int[] outClusters;

    public IoTZigbeeEndpoint() {
    }

    public IoTZigbeeEndpoint(int endpointId) {
        this.endpointId = endpointId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setInClusters(int[] inClusters) {
        this.inClusters = inClusters;
    }

    public void setOutClusters(int[] outClusters) {
        this.outClusters = outClusters;
    }
}
