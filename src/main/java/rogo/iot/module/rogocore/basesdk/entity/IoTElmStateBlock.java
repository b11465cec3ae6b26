package rogo.iot.module.rogocore.basesdk.entity;

import java.util.HashMap;

import rogo.iot.module.platform.dao.DaoPrimary;

/**
 * State of one element of a device. states maps an attribute id to its state array
 * [attr, v1, v2, ...], as the device reports it. getB0()..getB8() are the arrays of attributes
 * 0..8, and the logic getters read these slots:
 * B0 [0, battery]; B1 [1, on/off, button event]; B2 [2, dim or lux, kelvin];
 * B3 [3, open/lock status (0x38 = wall mounted), open-close mode]; B4 [4, hue, saturation, value];
 * B5 [5, mode, fan speed, fan swing]; B6 [6, temperature set, temperature x10, humidity];
 * B7 media/knob events; B8 air-con extra.
 * The row key is (eid, elm): eid is ElementState's column.
 */
public class IoTElmStateBlock {
    private String sid;
    @DaoPrimary
    private int elm;
    private int type;
    /**
     * May be null. All getters treat a null map as missing state.
     */
    private HashMap<Integer, int[]> states;

    public IoTElmStateBlock() {
    }

    public IoTElmStateBlock(String sid, int elm, int type) {
        this.sid = sid;
        this.elm = elm;
        this.type = type;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public int getElm() {
        return elm;
    }

    public void setElm(int elm) {
        this.elm = elm;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public HashMap<Integer, int[]> getStates() {
        return states;
    }

    public void setStates(HashMap<Integer, int[]> states) {
        this.states = states;
    }

    /**
     * Creates and keeps the map, so callers can add states to it. getStates may still return null.
     */
    public HashMap<Integer, int[]> getStatesNotNull() {
        if (states == null) {
            states = new HashMap<>();
        }
        return states;
    }

    /**
     * Drops the accessory USB states (keys 46080..46084 and 46095) before a new list is stored.
     */
    public void clearInfoAccessoryUsbDevice() {
        if (states == null) return;
        // Both ends are included. Keys 46085 to 46094 are kept.
        for (int key = 46080; key <= 46084; key++) {
            states.remove(key);
        }
        states.remove(46095);
    }

    private int[] slot(int attr) {
        return states != null ? states.get(attr) : null;
    }

    /**
     * Value at index i of attribute attr, or def when the state or the index is missing.
     */
    private int value(int attr, int i, int def) {
        int[] s = slot(attr);
        // The length check covers short arrays: with states {2: [2, 80]}, getDim gives 80 and
        // getKelvin the default 4500.
        return s != null && s.length > i ? s[i] : def;
    }

    public int[] getB0() {
        return slot(0);
    }

    public int[] getB1() {
        return slot(1);
    }

    public int[] getB2() {
        return slot(2);
    }

    public int[] getB3() {
        return slot(3);
    }

    public int[] getB4() {
        return slot(4);
    }

    public int[] getB5() {
        return slot(5);
    }

    public int[] getB6() {
        return slot(6);
    }

    public int[] getB7() {
        return slot(7);
    }

    public int[] getB8() {
        return slot(8);
    }

    public boolean isOn() {
        // Any nonzero on/off value counts as on.
        return value(1, 1, 0) != 0;
    }

    public boolean isLocked() {
        // isLocked and isDoorOpent read the same value with the same test. A wall-mounted 0x38 is
        // neither.
        return value(3, 1, 0) == 1;
    }

    public boolean isDoorOpent() {
        return value(3, 1, 0) == 1;
    }

    public boolean isWallMounted() {
        return value(3, 1, 0) == 0x38;
    }

    public int getDim() {
        return value(2, 1, 50);
    }

    public int getKelvin() {
        return value(2, 2, 4500);
    }

    /**
     * Hue, saturation and value are returned as stored, without scaling, and default to 0.
     */
    public float[] getHsv() {
        return new float[]{value(4, 1, 0), value(4, 2, 0), value(4, 3, 0)};
    }

    public int getMode() {
        return value(5, 1, 1);
    }

    public int getFanSpeed() {
        return value(5, 2, 0);
    }

    public int getFanSwing() {
        // 0xFF (255) is returned when no swing value is reported.
        return value(5, 3, 0xFF);
    }

    public int getTempSet() {
        return value(6, 1, 30);
    }

    public float getTemp() {
        // Stored times 10: 235 gives 23.5. A missing value gives 30.0.
        return value(6, 2, 300) / 10f;
    }

    public int getHumid() {
        return value(6, 3, 50);
    }

    public int getOpenCloseMode() {
        return value(3, 2, 2);
    }

    public int getLux() {
        // Same slot as getDim, but a missing value gives 0 here instead of 50.
        return value(2, 1, 0);
    }

    public int getBaterry() {
        return value(0, 1, 0);
    }
}
