/*
 * Gson-mapped bag of per-device provisioning data: BLE mesh keys, paired Zigbee entries keyed by
 * string, IP camera info, IR header and remote, supported event codes, linked device ids and
 * several identifier strings. It has no logic. Each field is null until set or deserialized, and
 * getters return the stored arrays and maps themselves, so callers that mutate them change the
 * payload.
 */
package jalvelix;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

import rogo.iot.module.rogocore.basesdk.radionwk.mesh.MeshKeyInfo;
import rogo.iot.module.rogocore.basesdk.radionwk.zigbee.ZbPaired;
import rogo.iot.module.rogocore.sdk.entity.IoTIpCameraInfo;
import rogo.iot.module.rogocore.sdk.entity.IoTIrRemote;

public class DeviceConfigPayload extends ConfigPayload {

    @SerializedName(value = "bleMesh")
    private MeshKeyInfo bleMesh;
    /**
     * Keyed by string; Gson fills a HashMap because the declared type is concrete.
     */
    @SerializedName(value = "zbPaireds")
    private HashMap<String, ZbPaired> zbPaireds;
    /**
     * The JSON key is ipCamInf, not the field name; renaming the field is harmless, but changing
     * this annotation stops stored JSON from mapping here.
     */
    @SerializedName(value = "ipCamInf")
    private IoTIpCameraInfo ipCamInfo;
    /**
     * Plain int codes with no range check; a key absent from the JSON leaves this null, not empty.
     */
    @SerializedName(value = "eventSupport")
    private int[] eventSupport;
    @SerializedName(value = "irHeader")
    private String irHeader;
    @SerializedName(value = "irRemote")
    private IoTIrRemote irRemote;
    @SerializedName(value = "mdkey")
    private String mdkey;
    @SerializedName(value = "linkingSpotifyId")
    private String linkingSpotifyId;
    /**
     * Ids are kept exactly as set or deserialized, duplicates and order included.
     */
    @SerializedName(value = "linkedDeviceIds")
    private String[] linkedDeviceIds;
    @SerializedName(value = "verifyCode")
    private String verifyCode;
    @SerializedName(value = "seriesNo")
    private String seriesNo;

    public IoTIrRemote getIrRemote() {
        return irRemote;
    }

    public void setIrRemote(IoTIrRemote irRemote) {
        this.irRemote = irRemote;
    }

    public int[] getEventSupport() {
        return eventSupport;
    }

    public void setEventSupport(int[] eventSupport) {
        this.eventSupport = eventSupport;
    }

    public MeshKeyInfo getBleMesh() {
        return bleMesh;
    }

    public void setBleMesh(MeshKeyInfo bleMesh) {
        this.bleMesh = bleMesh;
    }

    public String getSeriesNo() {
        return seriesNo;
    }

    public void setSeriesNo(String seriesNo) {
        this.seriesNo = seriesNo;
    }

    public HashMap<String, ZbPaired> getZbPaireds() {
        return zbPaireds;
    }

    public void setZbPaireds(HashMap<String, ZbPaired> zbPaireds) {
        this.zbPaireds = zbPaireds;
    }

    public String getMdkey() {
        return mdkey;
    }

    public void setMdkey(String mdkey) {
        this.mdkey = mdkey;
    }

    public IoTIpCameraInfo getIpCamInfo() {
        return ipCamInfo;
    }

    public void setIpCamInfo(IoTIpCameraInfo ipCamInfo) {
        this.ipCamInfo = ipCamInfo;
    }

    public String getIrHeader() {
        return irHeader;
    }

    public void setIrHeader(String irHeader) {
        this.irHeader = irHeader;
    }

    public String[] getLinkedDeviceIds() {
        return linkedDeviceIds;
    }

    public void setLinkedDeviceIds(String[] linkedDeviceIds) {
        this.linkedDeviceIds = linkedDeviceIds;
    }

    public String getLinkingSpotifyId() {
        return linkingSpotifyId;
    }

    public void setLinkingSpotifyId(String linkingSpotifyId) {
        this.linkingSpotifyId = linkingSpotifyId;
    }

    public String getVerifyCode() {
        return verifyCode;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }
}
