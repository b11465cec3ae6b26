/*
 * Data holder for one device record that also derives a few values. getProductCode maps the stored
 * product id string onto the IoTProductId enum by constant name. getManufacturer and getDevType
 * read fixed slots of productInfos, giving 0 for a null or short array. isControlable checks
 * features, and getExtInfo hides a null extInfo behind an empty object. Some fields have only a
 * setter or only a getter here, such as firmCode, categoryCode, nodeId and nodeType.
 */
package rogo.iot.module.rogocore.sdk.entity;

import java.util.HashMap;

import rogo.iot.module.platform.dao.DaoFieldConverter;
import rogo.iot.module.rogocore.basesdk.dao.converters.MapIoTElementInfoConverter;
import rogo.iot.module.rogocore.basesdk.define.IoTProductId;

/**
 * A device of the user's home, as the cloud and the DAO keep it. DeviceEntity adds the link,
 * address, protocol, partner and config-payload columns.
 */
public class IoTDevice extends IoTBaseEntity {
    private String uuid;
    private String mac;
    private int eid;
    private String label;
    private String desc;
    private String locationId;
    private String groupId;
    private String rootUuid;
    private String productId;
    private String firmVer;
    private int firmCode;
    private String nwkAddr;
    private String userId;
    private String localId;
    private int cdev;
    private int nodeId;
    private int nodeType;
    private int typeCode;
    private int categoryCode;
    /**
     * [manufacturer, device type, device sub type]
     */
    private int[] productInfos;
    private int[] elementIds;
    private int[] features;
    /**
     * Annotated so the DAO maps this field through MapIoTElementInfoConverter.
     */
    @DaoFieldConverter(MapIoTElementInfoConverter.class)
    private HashMap<Integer, IoTElementInfo> elementInfos;
    /**
     * Can be null here; read it through getExtInfo, which substitutes an empty ExtInfo.
     */
    private ExtInfo extInfo;
    /**
     * Kept as the cloud's time strings; TimeUtil.getUnixTime turns such a string into epoch
     * milliseconds, or 0 if it cannot be parsed.
     */
    private String createdAt;
    private String updatedAt;

    /**
     * Leaves every field at its default; the other constructors set only the mac, or the uuid with
     * the label and optionally desc.
     */
    public IoTDevice() {
    }

    public IoTDevice(String mac) {
        this.mac = mac;
    }

    public IoTDevice(String uuid, String label) {
        this.uuid = uuid;
        this.label = label;
    }

    public IoTDevice(String uuid, String label, String desc) {
        this.uuid = uuid;
        this.label = label;
        this.desc = desc;
    }

    /**
     * Extra data the device carries as hex, sent with group and smart settings.
     */
    public static class ExtInfo {
        private String hexData;

        public String getHexData() {
            return hexData;
        }
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public int getEid() {
        return eid;
    }

    public void setEid(int eid) {
        this.eid = eid;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getRootUuid() {
        return rootUuid;
    }

    public void setRootUuid(String rootUuid) {
        this.rootUuid = rootUuid;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    /**
     * The product id as a known IoTProductId, or UNKNOWN.
     */
    public IoTProductId getProductCode() {
        // A null id must be caught before valueOf, which throws NullPointerException for null; the
        // catch below handles only IllegalArgumentException.
        if (productId == null) return IoTProductId.UNKNOWN;
        try {
            // valueOf matches an enum constant's exact name, case-sensitive. An id equal to a
            // constant's name returns that constant; any other string ends in UNKNOWN.
            return IoTProductId.valueOf(productId);
        } catch (IllegalArgumentException e) {
            return IoTProductId.UNKNOWN;
        }
    }

    public String getFirmVer() {
        return firmVer;
    }

    public void setFirmVer(String firmVer) {
        this.firmVer = firmVer;
    }

    public void setFirmCode(int firmCode) {
        this.firmCode = firmCode;
    }

    public String getNwkAddr() {
        return nwkAddr;
    }

    public void setNwkAddr(String nwkAddr) {
        this.nwkAddr = nwkAddr;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getLocalId() {
        return localId;
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }

    public int getCdev() {
        return cdev;
    }

    public void setCdev(int cdev) {
        this.cdev = cdev;
    }

    public int getNodeId() {
        return nodeId;
    }

    public int getNodeType() {
        return nodeType;
    }

    public int getTypeCode() {
        return typeCode;
    }

    public void setTypeCode(int typeCode) {
        this.typeCode = typeCode;
    }

    public void setCategoryCode(int categoryCode) {
        this.categoryCode = categoryCode;
    }

    public int[] getProductInfos() {
        // Returns the stored array itself, so writes into it change what getManufacturer and
        // getDevType report.
        return productInfos;
    }

    public void setProductInfos(int[] productInfos) {
        this.productInfos = productInfos;
    }

    /**
     * productInfos[0], or 0 when missing.
     */
    public int getManufacturer() {
        // Example: productInfos {3, 7, 2} gives 3. Null or {} gives 0, the same as a stored
        // manufacturer of 0, so callers cannot tell a missing value from zero.
        return productInfos != null && productInfos.length > 0 ? productInfos[0] : 0;
    }

    /**
     * productInfos[1], or 0 when missing.
     */
    public int getDevType() {
        // With {3, 7, 2} this gives 7; a one-element array such as {3} gives 0.
        return productInfos != null && productInfos.length > 1 ? productInfos[1] : 0;
    }

    public int[] getElementIds() {
        return elementIds;
    }

    public void setElementIds(int[] elementIds) {
        this.elementIds = elementIds;
    }

    public int[] getFeatures() {
        return features;
    }

    public void setFeatures(int[] features) {
        this.features = features;
    }

    /**
     * A device with at least one feature (attribute) can be controlled.
     */
    public boolean isControlable() {
        // An empty features array counts the same as null: not controllable.
        return features != null && features.length > 0;
    }

    public HashMap<Integer, IoTElementInfo> getElementInfos() {
        return elementInfos;
    }

    public void setElementInfos(HashMap<Integer, IoTElementInfo> elementInfos) {
        this.elementInfos = elementInfos;
    }

    /**
     * Never null: a device without ext info gives an empty one.
     */
    public ExtInfo getExtInfo() {
        // When the field is null this returns a new ExtInfo on each call without storing it; its
        // getHexData gives null.
        return extInfo != null ? extInfo : new ExtInfo();
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }
}
