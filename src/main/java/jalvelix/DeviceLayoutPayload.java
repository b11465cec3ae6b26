/*
 * Gson-mapped layout of a device: lux and kelvin ranges, button, knob and motion state codes, a
 * switch layout grid, attribute lists and per-element info keyed by element id. Most members only
 * store values. getAttrs derives and caches an attribute list from the element map when none was
 * given, and getSettingOf looks up one element's setting array.
 */
package jalvelix;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.HashSet;

import rogo.iot.module.platform.utils.ArrayUtil;
import rogo.iot.module.rogocore.basesdk.radionwk.mesh.MeshKeyInfo;
import rogo.iot.module.rogocore.sdk.entity.IoTElementInfo;

public class DeviceLayoutPayload extends ConfigPayload {
    @SerializedName(value = "luxRange")
    private int[] luxRange;
    @SerializedName(value = "kelvinRange")
    private int[] kelvinRange;
    @SerializedName(value = "motionState")
    private int[] motionState;
    @SerializedName(value = "btnState")
    private int[] btnState;
    @SerializedName(value = "knobState")
    private int[] knobState;
    @SerializedName(value = "secureVer")
    private int secureVer;
    @SerializedName(value = "orientation")
    private int orientation;
    @SerializedName(value = "eventAttrs")
    private int[] eventAttrs;
    @SerializedName(value = "attrs")
    private int[] attrs;
    /**
     * Jagged grid: each row may have its own length, and rows are kept as given.
     */
    @SerializedName(value = "switchLayout")
    private int[][] switchLayout;
    /**
     * Integer element ids as keys; Gson converts the JSON object's string keys to integers for
     * this map.
     */
    @SerializedName(value = "elmInfos")
    private HashMap<Integer, IoTElementInfo> elmInfos;
    @SerializedName(value = "bleMesh")
    private MeshKeyInfo bleMesh;

    public int[] getLuxRange() {
        return luxRange;
    }

    public void setLuxRange(int[] luxRange) {
        this.luxRange = luxRange;
    }

    public int[] getKelvinRange() {
        return kelvinRange;
    }

    public void setKelvinRange(int[] kelvinRange) {
        this.kelvinRange = kelvinRange;
    }

    public int[] getMotionState() {
        return motionState;
    }

    public void setMotionState(int[] motionState) {
        this.motionState = motionState;
    }

    public int[] getBtnState() {
        return btnState;
    }

    public void setBtnState(int[] btnState) {
        this.btnState = btnState;
    }

    public int[] getKnobState() {
        return knobState;
    }

    public void setKnobState(int[] knobState) {
        this.knobState = knobState;
    }

    public int[][] getSwitchLayout() {
        return switchLayout;
    }

    public void setSwitchLayout(int[][] switchLayout) {
        this.switchLayout = switchLayout;
    }

    public int getSecureVer() {
        return secureVer;
    }

    public void setSecureVer(int secureVer) {
        this.secureVer = secureVer;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public int[] getAttrs() {
        // collect the union of all element attributes when none are set
        if (attrs == null) {
            // Example: elements with attrs {1,2} and {2,3} yield 1, 2 and 3 once each, with the
            // order set by the HashSet rather than by the elements.
            HashSet<Integer> attrIds = new HashSet<>();
            for (IoTElementInfo elementInfo : elmInfos.values()) {
                int[] attrs = elementInfo.getAttrs();
                for (int attrId : attrs) {
                    attrIds.add(attrId);
                }
            }
            // This assigns the field, not the loop's local attrs, so the union is cached and later
            // calls skip the loop until setAttrs replaces it.
            attrs = ArrayUtil.toArray(attrIds);
        }
        return attrs;
    }

    public void setAttrs(int[] attrs) {
        this.attrs = attrs;
    }

    public int[] getEventAttrs() {
        return eventAttrs;
    }

    public void setEventAttrs(int[] eventAttrs) {
        this.eventAttrs = eventAttrs;
    }

    /**
     * Reads bleMesh; this class has no setter for it, so it holds only what deserialization put
     * there.
     */
    public MeshKeyInfo getBleMeshConfig() {
        return bleMesh;
    }

    public HashMap<Integer, IoTElementInfo> getElmInfos() {
        return elmInfos;
    }

    public void setElmInfos(HashMap<Integer, IoTElementInfo> elmInfos) {
        this.elmInfos = elmInfos;
    }

    /**
     * Returns null both when no element map is set and when the id is absent; for example,
     * getSettingOf(3) with element 3 present returns that element's setting array itself.
     */
    public int[] getSettingOf(int elementId){
        if (elmInfos!=null&& elmInfos.containsKey(elementId)){
            return elmInfos.get(elementId).getSetting();
        }
        return null;
    }
}
