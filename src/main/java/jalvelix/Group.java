/*
 * A group entity stored in table RogoGroup that adds a link type, a link id, an element id and an
 * extra-info payload to IoTGroup, each under the same JSON key and column name.
 */
package jalvelix;

import com.google.gson.annotations.SerializedName;

import rogo.iot.module.platform.dao.DaoEntity;
import rogo.iot.module.platform.dao.DaoField;
import rogo.iot.module.platform.dao.DaoFieldConverter;
import rogo.iot.module.rogocore.sdk.entity.IoTGroup;

@DaoEntity(tableName = "RogoGroup")
public class Group extends IoTGroup {

    /**
     * Stored and serialized under the key link, not linkType; an absent value reads as 0.
     */
    @SerializedName("link")
    @DaoField("link")
    private int linkType;

    @SerializedName("linkId")
    @DaoField("linkId")
    private String linkId;

    @SerializedName("elementId")
    @DaoField("elementId")
    private int elementId;

    /**
     * Persisted through GroupInfoConverter rather than as a plain column value.
     */
    @SerializedName("extraInfo")
    @DaoField("extraInfo")
    @DaoFieldConverter(GroupInfoConverter.class)
    private DefaultConfigPayload extraInfo;

    public Group() {
        super();
    }

    public Group(String id, String topic, String description) {
        super(id, topic, description);
    }

    public int getLinkType() {
        return linkType;
    }

    public void setLinkType(int linkType) {
        this.linkType = linkType;
    }

    public String getLinkId() {
        return linkId;
    }

    public void setLinkId(String linkId) {
        this.linkId = linkId;
    }

    public int getElementId() {
        return elementId;
    }

    public void setElementId(int elementId) {
        this.elementId = elementId;
    }

    public DefaultConfigPayload getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(DefaultConfigPayload extraInfo) {
        this.extraInfo = extraInfo;
    }
}
