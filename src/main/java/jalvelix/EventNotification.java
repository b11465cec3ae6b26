/*
 * Gson-mapped notification message: an IoTEventNotify event plus the id, sid, ids and fromid
 * strings. isFromOther compares fromid with the caller's connection id.
 */
package jalvelix;

import com.google.gson.annotations.SerializedName;

import rogo.iot.module.rogocore.sdk.define.IoTEventNotify;

public class EventNotification {
    @SerializedName("event")
    private IoTEventNotify event;

    @SerializedName("id")
    private String id;

    @SerializedName("sid")
    private String sid;

    /**
     * Mapped as a single string, not an array.
     */
    @SerializedName("ids")
    private String ids;

    @SerializedName("fromid")
    private String fromId;

    /**
     * True when fromId differs from the given id; for example, fromid A with current id B gives
     * true. A null current id also gives true, while a message with no fromid throws
     * NullPointerException.
     */
    public boolean isFromOther(String currentConnectionId) {
        return !fromId.equals(currentConnectionId);
    }

    public IoTEventNotify getEvent() {
        return event;
    }

    public void setEvent(IoTEventNotify event) {
        this.event = event;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getIds() {
        return ids;
    }

    public void setIds(String ids) {
        this.ids = ids;
    }

    public String getFromId() {
        return fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }
}
