/*
 * Extends IoTDevice with link, addressing, protocol, endpoint, partner and extra-info fields that
 * are stored in the RogoDevice table and also mapped by Gson. Each field uses one name for both
 * its column and its JSON key. The extraInfo payload is kept in a single column as JSON through
 * DeviceExtraInfoConverter. The constructors pass identifiers to the IoTDevice constructors and
 * then set a group id or extra info where one is given.
 */
package jalvelix;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

import rogo.iot.module.platform.dao.DaoEntity;
import rogo.iot.module.platform.dao.DaoField;
import rogo.iot.module.platform.dao.DaoFieldConverter;
import rogo.iot.module.platform.utils.ByteUtil;
import rogo.iot.module.rogocore.sdk.entity.IoTDevice;

@DaoEntity(tableName = "RogoDevice")
public class DeviceEntity extends IoTDevice {

    /**
     * The column and JSON key are both link, not linkMode.
     */
    @DaoField("link")
    @SerializedName("link")
    private int linkMode;

    @DaoField("linkId")
    @SerializedName("linkId")
    private String linkId;

    @DaoField("srcAddr")
    @SerializedName("srcAddr")
    private int srcAddr;

    @DaoField("protocolCtl")
    @SerializedName("protocolCtl")
    private int protocolCtl;

    @DaoField("endpoint")
    @SerializedName("endpoint")
    private String endpoint;

    @DaoField("partnerId")
    @SerializedName("partnerId")
    private String partnerId;

    /**
     * Saved as JSON text in its column by the converter, while Gson nests it as an object in the
     * device JSON.
     */
    @DaoField("extraInfo")
    @DaoFieldConverter(DeviceExtraInfoConverter.class)
    @SerializedName("extraInfo")
    private DeviceConfigPayload extraInfo;

    public DeviceEntity() {
        super();
    }

    public DeviceEntity(@NotNull String mac) {
        super(mac);
    }

    public DeviceEntity(String uuid, String configString) {
        super(uuid, configString);
    }

    public DeviceEntity(String uuid, String configString, String uuid64) {
        super(uuid, configString, uuid64);
    }

    public DeviceEntity(String uuid, String configString, String uuid64, String groupId) {
        super(uuid, configString, uuid64);
        setGroupId(groupId);
    }

    public DeviceEntity(String uuid, String configString, String uuid64, DeviceConfigPayload deviceExtraInfo) {
        super(uuid, configString, uuid64);
        setExtraInfo(deviceExtraInfo);
    }

    /**
     * Stores uuid64 through setUuid, so it becomes the device's uuid.
     */
    public DeviceEntity(String uuid64, DeviceConfigPayload deviceExtraInfo) {
        super();
        setUuid(uuid64);
        setExtraInfo(deviceExtraInfo);
    }

    /**
     * Falls back to the device's own uuid when no root uuid is set; for example, a null root and
     * uuid X gives X.
     */
    public String getRootOrUuid() {
        return getRootUuid() != null ? getRootUuid() : getUuid();
    }

    public int getLinkMode() {
        return linkMode;
    }

    public void setLinkMode(int linkMode) {
        this.linkMode = linkMode;
    }

    public String getLinkId() {
        return linkId;
    }

    public void setLinkId(String linkId) {
        this.linkId = linkId;
    }

    /**
     * Converts the hex string from getNwkAddr to bytes and returns what ByteUtil.getUShort reads
     * from them; this method does not check the address length.
     */
    public int getShortAddr() {
        byte[] bytes = ByteUtil.hexToBytes(getNwkAddr());
        return ByteUtil.getUShort(bytes);
    }

    public int getSrcAddr() {
        return srcAddr;
    }

    public void setSrcAddr(int srcAddr) {
        this.srcAddr = srcAddr;
    }

    public int getProtocolCtl() {
        return protocolCtl;
    }

    public void setProtocolCtl(int protocolCtl) {
        this.protocolCtl = protocolCtl;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    public DeviceConfigPayload getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(DeviceConfigPayload extraInfo) {
        this.extraInfo = extraInfo;
    }
}
