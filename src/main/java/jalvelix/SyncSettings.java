/*
 * Gson-mapped sync record that extends ConfigPayload. It holds a type and a status code, a label,
 * a linking value, a sync id, and four string arrays under the keys locs, grps, cross and
 * scenarios. Fields missing from the JSON keep their defaults: zero for the ints and null for the
 * strings and arrays, so callers must null-check the arrays before iterating.
 */
package jalvelix;

import com.google.gson.annotations.SerializedName;

public class SyncSettings extends ConfigPayload {
    @SerializedName("type")
    private int type;
    @SerializedName("label")
    private String label;
    @SerializedName("linking")
    private int linking;
    /**
     * The getters return the stored arrays themselves, not copies, so changes made through them
     * alter this record.
     */
    @SerializedName("locs")
    private String[] locs;
    @SerializedName("grps")
    private String[] grps;
    @SerializedName("cross")
    private String[] cross;
    @SerializedName("scenarios")
    private String[] scenarios;
    /**
     * A missing status key reads as 0, the same as the int default, so the two cases cannot be
     * told apart.
     */
    @SerializedName("status")
    private int status;
    @SerializedName("syncId")
    private String syncId;

    /**
     * Only calls the ConfigPayload constructor; every field declared here starts at its default.
     */
    public SyncSettings() {
        super();
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getLinking() {
        return linking;
    }

    public void setLinking(int linking) {
        this.linking = linking;
    }

    public String[] getLocs() {
        return locs;
    }

    public void setLocs(String[] locs) {
        this.locs = locs;
    }

    public String[] getGrps() {
        return grps;
    }

    public void setGrps(String[] grps) {
        this.grps = grps;
    }

    public String[] getCross() {
        return cross;
    }

    public void setCross(String[] cross) {
        this.cross = cross;
    }

    public String[] getScenarios() {
        return scenarios;
    }

    public void setScenarios(String[] scenarios) {
        this.scenarios = scenarios;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getSyncId() {
        return syncId;
    }

    public void setSyncId(String syncId) {
        this.syncId = syncId;
    }
}
