/*
 * A location entity that adds a link type, a link id and a MeshConfigPayload stored through
 * LocationInfoConverter, plus a Unix-time view of the base updated-at value.
 */
package jalvelix;

import com.google.gson.annotations.SerializedName;

import rogo.iot.module.platform.dao.DaoEntity;
import rogo.iot.module.platform.dao.DaoField;
import rogo.iot.module.platform.dao.DaoFieldConverter;
import rogo.iot.module.rogocore.basesdk.utils.TimeUtil;
import rogo.iot.module.rogocore.sdk.entity.IoTLocation;

@DaoEntity(tableName = "RogoLocation")
public class Location extends IoTLocation {

    @SerializedName("link")
    @DaoField("link")
    private int linkType;

    @SerializedName("linkId")
    @DaoField("linkId")
    private String linkId;

    @SerializedName("extraInfo")
    @DaoField("extraInfo")
    @DaoFieldConverter(LocationInfoConverter.class)
    private MeshConfigPayload extraInfo;

    public MeshConfigPayload getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(MeshConfigPayload extraInfo) {
        this.extraInfo = extraInfo;
    }

    /**
     * Nulls only extraInfo and returns this object typed as IoTLocation, so calls can chain.
     */
    public IoTLocation clearExtraInfo() {
        extraInfo = null;
        return this;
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

    /**
     * Converts getUpdatedAt() with TimeUtil.getUnixTime on each call; nothing is cached.
     */
    public long getUpdatedUnixTime() {
        return TimeUtil.getUnixTime(getUpdatedAt());
    }
}
