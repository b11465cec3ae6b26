/*
 * Deprecated payload describing an element: name, type, group and subtype codes, flags, count,
 * setting and attribute arrays, a list of range arrays and a map of element infos keyed by id. Its
 * fields lack @SerializedName, so Gson maps them under their own names, and renaming a field
 * changes its JSON key.
 */
package jalvelix;

import java.util.ArrayList;
import java.util.HashMap;

import rogo.iot.module.rogocore.sdk.entity.IoTElementInfo;

@Deprecated
public class ElementConfigPayload extends ConfigPayload {

    private String name;
    private int typeCode;
    private int groupCode;
    private int subtype;
    private int flags;
    private int count;
    private int[] setting;
    private int[] attrs;
    /**
     * Each entry is an int array of any length; nothing here checks its size.
     */
    private ArrayList<int[]> ranges;
    /**
     * The getter returns this map itself, so changes made by callers alter the payload.
     */
    private HashMap<Integer, IoTElementInfo> elements;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<int[]> getRanges() {
        return ranges;
    }

    public void setRanges(ArrayList<int[]> ranges) {
        this.ranges = ranges;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int[] getAttrs() {
        return attrs;
    }

    public void setAttrs(int[] attrs) {
        this.attrs = attrs;
    }

    public int[] getSetting() {
        return setting;
    }

    public void setSetting(int[] setting) {
        this.setting = setting;
    }

    public int getTypeCode() {
        return typeCode;
    }

    public void setTypeCode(int typeCode) {
        this.typeCode = typeCode;
    }

    public int getGroupCode() {
        return groupCode;
    }

    public void setGroupCode(int groupCode) {
        this.groupCode = groupCode;
    }

    public int getSubtype() {
        return subtype;
    }

    public void setSubtype(int subtype) {
        this.subtype = subtype;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public HashMap<Integer, IoTElementInfo> getElements() {
        return elements;
    }

    public void setElements(HashMap<Integer, IoTElementInfo> elements) {
        this.elements = elements;
    }
}
