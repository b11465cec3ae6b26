/*
 * A plain holder of a key, a label and a timestamp; recordKey is marked @DaoPrimary, but the class
 * carries no @DaoEntity or @SerializedName annotations.
 */
package jalvelix;

import rogo.iot.module.platform.dao.DaoPrimary;

public class TimedRecord {
    @DaoPrimary
    private String recordKey;
    private String label;
    private long timestamp;

    public String getRecordKey() {
        return recordKey;
    }

    public void setRecordKey(String recordKey) {
        this.recordKey = recordKey;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
