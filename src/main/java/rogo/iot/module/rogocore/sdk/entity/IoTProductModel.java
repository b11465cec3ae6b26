/*
 * Describes one product model: identifiers, display names and image URLs, codec names, positional
 * int arrays for base and category data, and a DeviceLayoutPayload with attributes, settings and
 * switch layout. The positional getters unpack the arrays by index and fall back to a default when
 * an array is too short, while the attribute, setting and layout getters forward to extraInfo.
 * modelId is the primary key, and extraInfo is stored through ProductModelInfoConverter and mapped
 * to the JSON key extraInfo by Gson.
 */
package rogo.iot.module.rogocore.sdk.entity;

import com.google.gson.annotations.SerializedName;

import jalvelix.DeviceLayoutPayload;
import jalvelix.ProductModelInfoConverter;

import rogo.iot.module.platform.dao.DaoFieldConverter;
import rogo.iot.module.platform.dao.DaoPrimary;

public class IoTProductModel {
    @DaoPrimary
    private String modelId;
    private String name;

    // Product connectivity, protocol, manufacturer
    private int[] baseInfo;

    // device type, sub type, power type
    private int[] categoryInfo;
    private int typeIdentify;

    private String releaseStatus;

    private String msgDecoder;
    private String msgEncoder;

    private String urlImg;
    private String urlIcon;
    private String urlIconDark;

    @SerializedName("extraInfo")
    @DaoFieldConverter(ProductModelInfoConverter.class)
    private DeviceLayoutPayload extraInfo;

    public String getModelId() {
        return modelId;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int[] getBaseInfo() {
        return baseInfo;
    }

    public void setBaseInfo(int[] baseInfo) {
        this.baseInfo = baseInfo;
    }

    public int[] getCategoryInfo() {
        return categoryInfo;
    }

    public void setCategoryInfo(int[] categoryInfo) {
        this.categoryInfo = categoryInfo;
    }


    public DeviceLayoutPayload getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(DeviceLayoutPayload extraInfo) {
        this.extraInfo = extraInfo;
    }

    /**
     * Index 0 of categoryInfo, 0 when the array is empty; the array itself must be set, since it
     * is read without a null check.
     */
    public int getDevType() {
        if (categoryInfo.length >= 1) {
            return categoryInfo[0];
        }
        return 0;
    }

    /**
     * Index 1 of categoryInfo, 0 when it has fewer than two entries.
     */
    public int getDevSubType() {
        if (categoryInfo.length >= 2) {
            return categoryInfo[1];
        }
        return 0;
    }

    /**
     * Index 2 of categoryInfo, 0 when it has fewer than three entries.
     */
    public int getPowerType() {
        if (categoryInfo.length >= 3) {
            return categoryInfo[2];
        }
        return 0;
    }

    /**
     * Index 0 of baseInfo, 0 when empty; baseInfo must be set, as with categoryInfo.
     */
    public int getConnectivity() {
        if (baseInfo.length >= 1) {
            return baseInfo[0];
        }
        return 0;
    }

    public int getProtocol() {
        if (baseInfo.length >= 2) {
            return baseInfo[1];
        }
        return 0;
    }

    /**
     * Index 2 of baseInfo; unlike the other positional getters, the fallback is 0xFFFF rather than
     * 0.
     */
    public int getManufacturer() {
        if (baseInfo.length >= 3) {
            return baseInfo[2];
        }
        return 0xFFFF;
    }

    /**
     * Forwarded to extraInfo, so it and the getters below need extraInfo to be set.
     */
    public int[] getAttrs() {
        return extraInfo.getAttrs();
    }

    public int[] getEventAttrs() {
        return extraInfo.getEventAttrs();
    }

    public int[] getSettings(int element) {
        return extraInfo.getSettingOf(element);
    }

    /**
     * Linear scan of the element's settings for an exact match; false when the list is empty.
     */
    public boolean containSetting(int element, int setting) {
        int[] settings = getSettings(element);
        for (int s : settings) {
            if (s == setting) {
                return true;
            }
        }
        return false;
    }

    public int[][] getSwitchLayout() {
        return extraInfo.getSwitchLayout();
    }

    public int getTypeIdentify() {
        return typeIdentify;
    }

    public void setTypeIdentify(int typeIdentify) {
        this.typeIdentify = typeIdentify;
    }

    public String getMsgDecoder() {
        return msgDecoder;
    }

    public void setMsgDecoder(String msgDecoder) {
        this.msgDecoder = msgDecoder;
    }

    public String getMsgEncoder() {
        return msgEncoder;
    }

    public void setMsgEncoder(String msgEncoder) {
        this.msgEncoder = msgEncoder;
    }


    public String getUrlImg() {
        return urlImg;
    }

    public void setUrlImg(String urlImg) {
        this.urlImg = urlImg;
    }

    public String getUrlIcon() {
        return urlIcon;
    }

    public void setUrlIcon(String urlIcon) {
        this.urlIcon = urlIcon;
    }

    public String getUrlIconDark() {
        return urlIconDark;
    }

    public void setUrlIconDark(String urlIconDark) {
        this.urlIconDark = urlIconDark;
    }

    public String getReleaseStatus() {
        return releaseStatus;
    }

    public void setReleaseStatus(String releaseStatus) {
        this.releaseStatus = releaseStatus;
    }
}
