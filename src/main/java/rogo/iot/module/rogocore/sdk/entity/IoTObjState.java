/*
 * Holds the latest state blocks of one device, keyed by element number, and turns them into typed
 * values: on/off, dim, colour, climate, sensor and event readings, plus USB accessory, firmware,
 * OS and network interface details. Most no-argument readers pick the block at nwkAddr, fall back
 * to element 1 and then element 2, and return a fixed default when none exists. Readers that take
 * an element argument start from that element instead. The structured readers pull int arrays
 * stored in a block under numeric keys and unpack them, treating each int as a 16-bit value, into
 * platform entity objects. nwkAddr stays 0 until setNwkAddr is called, and all instances share one
 * static ByteReaderUtil for the USB parsers.
 */
package rogo.iot.module.rogocore.sdk.entity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

import rogo.iot.module.platform.ILogR;
import rogo.iot.module.platform.dao.DaoIgnore;
import rogo.iot.module.platform.entity.IoTAccessoryUsbDevice;
import rogo.iot.module.platform.entity.IoTOsInfo;
import rogo.iot.module.platform.entity.IoTOsNwkInterface;
import rogo.iot.module.platform.entity.IoTRadioNwkProxyUsb;
import rogo.iot.module.platform.entity.IoTUsbInfo;
import rogo.iot.module.platform.utils.ByteUtil;
import rogo.iot.module.rogocore.basesdk.entity.IoTElmStateBlock;
import rogo.iot.module.rogocore.basesdk.utils.ByteReaderUtil;

public class IoTObjState {
    private static final String TAG = "IoTObjState";
    private String id;
    /**
     * Element number the no-argument readers look up first; it is 0 until setNwkAddr runs, so
     * before that those readers reach the element 1/2 fallback unless an element 0 is stored.
     */
    @DaoIgnore
    private int nwkAddr;

    /**
     * One state block per element number; the no-argument readers and the keyed-array decoders all
     * read from this map.
     */
    private HashMap<Integer, IoTElmStateBlock> elementStates;

    public IoTObjState(String id) {
        this.id = id;
        elementStates = new HashMap<>();
    }

    public void setNwkAddr(int nwkAddr) {
        this.nwkAddr = nwkAddr;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Keys by the block's own getElm(), so a second block for the same element replaces the first.
     */
    public void addIoTElementState(IoTElmStateBlock iotElm) {
        elementStates.put(iotElm.getElm(), iotElm);
    }

    /**
     * Reads the on flag of the default element: nwkAddr, else element 1, else element 2; false
     * when none of them has a block. The same three-step lookup, with a default on a miss, is
     * repeated by most no-argument readers below.
     */
    public boolean isOn() {
        IoTElmStateBlock iotElm = elementStates.get(nwkAddr);
        if (iotElm == null) {
            // fail-over
            iotElm = elementStates.get(1);
            if (iotElm == null) {
                iotElm = elementStates.get(2);
            }
        }

        if (iotElm != null) {
            return iotElm.isOn();
        }

        return false;
    }

    /**
     * Same lookup but starting from the requested element; if it is absent the answer comes from
     * element 1 or 2, so asking about element 3 on a device without it reports element 1's state.
     */
    public boolean isOn(int element) {
        IoTElmStateBlock iotElm = elementStates.get(element);
        if (iotElm == null) {
            iotElm = elementStates.get(1);
            if (iotElm == null) {
                iotElm = elementStates.get(2);
            }
        }

        if (iotElm != null) {
            return iotElm.isOn();
        }

        return false;
    }

    /**
     * Uses the same element, 1, 2 fallback as isOn(int); false when no block is found.
     */
    public boolean isLocked(int element) {
        IoTElmStateBlock iotElm = elementStates.get(element);
        if (iotElm == null) {
            iotElm = elementStates.get(1);
            if (iotElm == null) {
                iotElm = elementStates.get(2);
            }
        }

        if (iotElm != null) {
            return iotElm.isLocked();
        }

        return false;
    }

    /**
     * Dim level of the default element, 50 when no block is found; getDimSlide scales this value.
     */
    public int getDim() {
        IoTElmStateBlock iotElm = elementStates.get(nwkAddr);
        if (iotElm == null) {
            iotElm = elementStates.get(1);
            if (iotElm == null) {
                iotElm = elementStates.get(2);
            }
        }
        if (iotElm != null) {
            return iotElm.getDim();
        }

        return 50;
    }


    /**
     * Colour temperature of the default element, 4500 when missing; getKelvinSlide maps it onto a
     * slider range.
     */
    public int getKelvin() {

        IoTElmStateBlock iotElm = elementStates.get(nwkAddr);
        if (iotElm == null) {
            iotElm = elementStates.get(1);
            if (iotElm == null) {
                iotElm = elementStates.get(2);
            }
        }
        if (iotElm != null) {
            return iotElm.getKelvin();
        }
        return 4500;
    }

    /**
     * Returns the block's HSV array as given, or a new three-element array of zeros when no block
     * exists.
     */
    public float[] getHsv() {

        IoTElmStateBlock iotElm = elementStates.get(nwkAddr);
        if (iotElm == null) {
            iotElm = elementStates.get(1);
            if (iotElm == null) {
                iotElm = elementStates.get(2);
            }
        }
        if (iotElm != null) {
            return iotElm.getHsv();
        }
        return new float[]{0f, 0f, 0f};
    }

    /**
     * Mode of the default element; 1 when no block is found.
     */
    public int getMode() {
        IoTElmStateBlock iotElm = elementStates.get(nwkAddr);
        if (iotElm == null) {
            iotElm = elementStates.get(1);
            if (iotElm == null) {
                iotElm = elementStates.get(2);
            }
        }
        if (iotElm != null) {
            return iotElm.getMode();
        }
        return 1;
    }

    /**
     * Scales dim to a slider value by dividing by 1000, e.g. 500 gives 0.5 and the missing-block
     * default 50 gives 0.05; values above 1000 give more than 1.
     */
    public float getDimSlide() {
        return getDim() * 1.0f / 1000.0f;
    }

    /**
     * Maps kelvin linearly so 2700 gives 0 and 6500 gives 1 (3800/3800); the 4500 default gives
     * 1800/3800, about 0.47. Nothing clamps the result, so readings outside 2700..6500 fall
     * outside 0..1.
     */
    public float getKelvinSlide() {
        return (getKelvin() - 2700) * 1.0f / 3800.0f;
    }

    //----- Thermostat
    public int getTempSet() {
        // Set-point of the default element with the usual fallback, 30 when no block exists.
        IoTElmStateBlock iotElm = elementStates.get(nwkAddr);
        if (iotElm == null) {
            iotElm = elementStates.get(1);
            if (iotElm == null) {
                iotElm = elementStates.get(2);
            }
        }
        if (iotElm != null) {
            return iotElm.getTempSet();
        }
        return 30;
    }

    /**
     * Measured temperature with the same fallback, 30f when no block exists.
     */
    public float getTemp() {
        IoTElmStateBlock iotElm = elementStates.get(nwkAddr);
        if (iotElm == null) {
            iotElm = elementStates.get(1);
            if (iotElm == null) {
                iotElm = elementStates.get(2);
            }
        }
        if (iotElm != null) {
            return iotElm.getTemp();
        }
        return 30f;
    }

    /**
     * Humidity with the usual fallback; logs and returns 50 when no block is found.
     */
    public int getHumid() {
        IoTElmStateBlock iotElm = elementStates.get(nwkAddr);
        if (iotElm == null) {
            iotElm = elementStates.get(1);
            if (iotElm == null) {
                iotElm = elementStates.get(2);
            }
        }
        if (iotElm != null) {
            return iotElm.getHumid();
        }
        ILogR.D(TAG, "getHumix null");
        return 50;
    }
    //--------------------------

    // -------- Blind +++++++
    public boolean isDoorOpen(int element) {
        // Only the requested element is consulted, with no element 1/2 fallback; its B3 array is
        // logged before the flag is read.
        IoTElmStateBlock iotElm = elementStates.get(element);
        if (iotElm != null) {
            ILogR.D(TAG, "isDoorOpen", Arrays.toString(iotElm.getB3()));
            return iotElm.isDoorOpent();
        }
        ILogR.D(TAG, "isDoorOpen null");
        return false;
    }
    //------------

    public int getOpenCloseMode() {
        // Open/close mode with the usual fallback; 2 when no block exists.
        IoTElmStateBlock iotElm = elementStates.get(nwkAddr);
        if (iotElm == null) {
            iotElm = elementStates.get(1);
            if (iotElm == null) {
                iotElm = elementStates.get(2);
            }
        }
        if (iotElm != null) {
            return iotElm.getOpenCloseMode();
        }
        return 2;
    }

    /**
     * Lux with the usual fallback; logs the B2 array on a hit and returns 0 when no block is
     * found.
     */
    public int getLux() {
        IoTElmStateBlock iotElm = elementStates.get(nwkAddr);
        if (iotElm == null) {
            iotElm = elementStates.get(1);
            if (iotElm == null) {
                iotElm = elementStates.get(2);
            }
        }
        if (iotElm != null) {
            ILogR.D(TAG, "getLux", Arrays.toString(iotElm.getB2()));
            return iotElm.getLux();
        }

        ILogR.D(TAG, "getLux null");
        return 0;
    }

     /**
      * Battery value from getBaterry with the usual fallback, 0 when missing.
      */
     public int getBattery() {
        IoTElmStateBlock iotElm = elementStates.get(nwkAddr);
        if (iotElm == null) {
            iotElm = elementStates.get(1);
            if (iotElm == null) {
                iotElm = elementStates.get(2);
            }
        }
        if (iotElm != null) {
            return iotElm.getBaterry();
        }
        return 0;
    }
    ///////////////////////////////////////////////////////////////////////////
    //   +++++++++ AIR CON
    ///////////////////////////////////////////////////////////////////////////
    public int getFanSpeed() {
        // Fan speed with the usual fallback, 0 when missing.
        IoTElmStateBlock iotElm = elementStates.get(nwkAddr);
        if (iotElm == null) {
            iotElm = elementStates.get(1);
            if (iotElm == null) {
                iotElm = elementStates.get(2);
            }
        }
        if (iotElm != null) {
            return iotElm.getFanSpeed();
        }
        return 0;
    }

    /**
     * Fan swing with the usual fallback; here the default is 0xFF rather than 0.
     */
    public int getFanSwing() {
        IoTElmStateBlock iotElm = elementStates.get(nwkAddr);
        if (iotElm == null) {
            iotElm = elementStates.get(1);
            if (iotElm == null) {
                iotElm = elementStates.get(2);
            }
        }
        if (iotElm != null) {
            return iotElm.getFanSwing();
        }
        return 0xFF;
    }

    // --- swtich wall mount
    public boolean hasWallMountState() {
        // True only when the default or fallback block has a B3 array with at least two entries
        // and its second entry equals 0x38; the length check keeps index 1 in bounds.
        IoTElmStateBlock iotElm = elementStates.get(nwkAddr);
        if (iotElm == null) {
            iotElm = elementStates.get(1);
            if (iotElm == null) {
                iotElm = elementStates.get(2);
            }
        }
        if (iotElm == null) return false;
        if (iotElm.getB3() != null && iotElm.getB3().length > 1) {
            return  iotElm.getB3()[1] == 0x38;
        }
        return false;
    }
    public boolean isWallMounted(int element) {
        // Requested element only, no fallback; logs B3 and returns false when the element has no
        // block.
        IoTElmStateBlock iotElm = elementStates.get(element);
        if (iotElm != null) {
            ILogR.D(TAG, "isWallMounted", Arrays.toString(iotElm.getB3()));
            return iotElm.isWallMounted();
        }
        ILogR.D(TAG, "isWallMount null");
        return false;
    }
    //-----------

    //////// MUSIC
    public int[] getEqSetting() {
        // Uses the block at nwkAddr only, with no fallback, and returns null when it is missing.
        // With a B7 array of at least 13 entries it copies entries 2..12 into an 11-value array,
        // skipping entries 0 and 1; a shorter or null B7 gives the fixed default array below.
        IoTElmStateBlock iotElm = elementStates.get(nwkAddr);
        if (iotElm != null) {
            int[] data = iotElm.getB7();
            if (data != null && data.length >= 13) {
                int[] eqSets = new int[11];
                for (int i = 0; i < eqSets.length; i++) {
                    eqSets[i] = data[i+2];
                }
                return eqSets;
            } else {
                return new int[] {0x00, 0x00, 0x00, 0x00, 0x00,
                        0x01, 0x01, 0x05DC,
                        0x05DC, 0x05DC, 0x05DC, 0x05DC};
            }
        }
        return null;
    }

    // LED SWITCH ++++++++++
    public int getKnobEvt(int element) {
        // Knob event code: entry 2 of the element's B7 array, -1 when the element, the array or
        // that entry is missing.
        IoTElmStateBlock iotElm = elementStates.get(element);
        if (iotElm != null) {
            int[] data = iotElm.getB7();
            if (data != null && data.length > 2) {
                return data[2];
            }
        }
        return -1;
    }

    /**
     * Knob event value: entry 4 of B7, which needs more than four entries; -1 otherwise.
     */
    public int getKnobEvtValue(int element) {
        IoTElmStateBlock iotElm = elementStates.get(element);
        if (iotElm != null) {
            int[] data = iotElm.getB7();
            if (data != null && data.length > 4) {
                return data[4];
            }
        }
        return -1;
    }

    /**
     * Button press event: entry 2 of the element's B1 array, -1 when absent.
     */
    public int getBtnPressEvt(int element) {
        IoTElmStateBlock iotElm = elementStates.get(element);
        if (iotElm != null) {
            int[] data = iotElm.getB1();
            if (data != null && data.length > 2) {
                return data[2];
            }
        }
        return -1;
    }
    //----------------

    public int[] getPresenceMultiZoneSetting() {
        // Default-element lookup with fallback, then the raw array stored under key 61968 in the
        // block's state map; null when there is no block or no such key.
        IoTElmStateBlock iotElm = elementStates.get(nwkAddr);
        if (iotElm == null) {
            iotElm = elementStates.get(1);
            if (iotElm == null) {
                iotElm = elementStates.get(2);
            }
        }

        if (iotElm != null) {
            return iotElm.getStatesNotNull().get(61968);
        }
        return null;
    }

    /**
     * Same lookup, returning the array under key 71, or null.
     */
    public int[] getPresenceMultiZoneEvt() {
        IoTElmStateBlock iotElm = elementStates.get(nwkAddr);
        if (iotElm == null) {
            iotElm = elementStates.get(1);
            if (iotElm == null) {
                iotElm = elementStates.get(2);
            }
        }

        if (iotElm != null) {
            return iotElm.getStatesNotNull().get(71);
        }
        return null;
    }

    /**
     * B8 array of the default or fallback block, or null when none exists.
     */
    public int[] getAcExtra() {
        IoTElmStateBlock iotElm = elementStates.get(nwkAddr);
        if (iotElm == null) {
            iotElm = elementStates.get(1);
            if (iotElm == null) {
                iotElm = elementStates.get(2);
            }
        }
        if (iotElm != null) {
            return iotElm.getB8();
        }
        return null;
    }

    /**
     * Collects up to five accessory USB devices from keys 46080 through 46084 of the nwkAddr
     * block. Missing keys are skipped and the scan goes on, so a gap does not end the list. An
     * empty list, not null, comes back when the nwkAddr element is absent.
     */
    public Collection<IoTAccessoryUsbDevice> getAccessoryUsb() {
        ArrayList<IoTAccessoryUsbDevice> iotues = new ArrayList<>();
        // Guards the direct get(nwkAddr) in getIoTAccessoryUsb, which has no null test of its own.
        if (elementIsNotExist(nwkAddr)) return iotues;

        // accessory USB states are stored under consecutive keys
        int key = 46080;
        for (int i = 0; i < 5; i++) {
           IoTAccessoryUsbDevice iotdu = getIoTAccessoryUsb(key);
            if (iotdu != null) iotues.add(iotdu);
            key += 1;
        }
        return iotues;
    }

    /**
     * Decodes one device record. The int array under the key is flattened to bytes, two leading
     * format bytes are skipped, then USB id, product id, vendor id, product name, uid, MAC, type,
     * a network count and that many network types are read in this fixed order, so each field's
     * position depends on the reads before it. Returns null when the key holds no data.
     */
    private IoTAccessoryUsbDevice getIoTAccessoryUsb(int key) {
        IoTAccessoryUsbDevice jsonAcu = null;
        int[] accessoryUsbDev = elementStates.get(nwkAddr).getStatesNotNull().get(key);
        if (accessoryUsbDev != null) {
            byte[] accessoryUsbBytes = ByteUtil.shortToBytes(accessoryUsbDev);
            // init points the shared static reader at this buffer, so the parse starts at its
            // beginning rather than where the previous parse stopped.
            byteReader.init(accessoryUsbBytes);

            // start skip format type bytes
            byteReader.skip(2);

            int usbId = byteReader.readInt();
            int usbPid = byteReader.readShort();
            int usbVid = byteReader.readShort();
            String productName = byteReader.readString(true);
            String uid = byteReader.readString(true);
            String mac = byteReader.readHex();
            int type = byteReader.readShort();
            jsonAcu = new IoTAccessoryUsbDevice();
            jsonAcu.setMac(mac);
            // The accessory's product id is the uid string; the numeric USB product id goes into
            // IoTUsbInfo below.
            jsonAcu.setProductId(uid);
            jsonAcu.setType(type);

            // nwk type
            int nwkSize = byteReader.readShort();
            // Bounds the count by half the byte length so a corrupt value cannot size an oversized
            // array; a zero or out-of-range count leaves the radio list unset while the USB info
            // below is still filled.
            if (nwkSize > 0 && nwkSize <= accessoryUsbBytes.length / 2) {
                IoTRadioNwkProxyUsb[] radioNwkProxyUsbs = new IoTRadioNwkProxyUsb[nwkSize];
                for (int i = 0; i <nwkSize; i++) {
                    radioNwkProxyUsbs[i] = new IoTRadioNwkProxyUsb();
                    int nwkType = byteReader.readShort();
                    radioNwkProxyUsbs[i].setRadioNwkType(nwkType);
                }
                jsonAcu.setRadioNwkProxyUsbs(radioNwkProxyUsbs);
            }

            // usb info
            IoTUsbInfo jsonUsb = new IoTUsbInfo();
            jsonUsb.setUsbId(usbId);
            jsonUsb.setProductId(usbPid);
            jsonUsb.setVendorId(usbVid);
            jsonUsb.setProductName(productName);
            jsonAcu.setUsbInfo(jsonUsb);
        }

        return jsonAcu;
    }

    /**
     * One reader shared by every instance and both parsers; each parse calls init before reading.
     */
    static ByteReaderUtil byteReader = new ByteReaderUtil();

    /**
     * Parses the same record layout as getIoTAccessoryUsb directly from a given array, with no key
     * lookup, so it returns an object rather than null.
     */
    private static IoTAccessoryUsbDevice getAccessoryUsbDevice(int[] accessoryUsbDev) {
        byte[] accessoryUsbBytes = ByteUtil.shortToBytes(accessoryUsbDev);

        IoTAccessoryUsbDevice jsonAcu;

        byteReader.init(accessoryUsbBytes);

        // start skip format type bytes
        byteReader.skip(2);

        int usbId = byteReader.readInt();
        int usbPid = byteReader.readShort();
        int usbVid = byteReader.readShort();
        String productName = byteReader.readString(true);
        String uid = byteReader.readString(true);
        String mac = byteReader.readHex();
        int type = byteReader.readShort();
        jsonAcu = new IoTAccessoryUsbDevice();
        jsonAcu.setMac(mac);
        jsonAcu.setProductId(uid);
        jsonAcu.setType(type);

        // nwk type
        int nwkSize = byteReader.readShort();
        if (nwkSize > 0 && nwkSize <= accessoryUsbBytes.length / 2) {
            IoTRadioNwkProxyUsb[] radioNwkProxyUsbs = new IoTRadioNwkProxyUsb[nwkSize];
            for (int i = 0; i <nwkSize; i++) {
                radioNwkProxyUsbs[i] = new IoTRadioNwkProxyUsb();
                int nwkType = byteReader.readShort();
                radioNwkProxyUsbs[i].setRadioNwkType(nwkType);
            }
            jsonAcu.setRadioNwkProxyUsbs(radioNwkProxyUsbs);
        }

        // usb info
        IoTUsbInfo jsonUsb = new IoTUsbInfo();
        jsonUsb.setUsbId(usbId);
        jsonUsb.setProductId(usbPid);
        jsonUsb.setVendorId(usbVid);
        jsonUsb.setProductName(productName);
        jsonAcu.setUsbInfo(jsonUsb);

        return jsonAcu;
    }

    /**
     * Builds a four-part dotted version from entries 1 and 2 of the array under key 45057, taking
     * two bytes from each. Masking with 0xFF prints each byte as 0..255 instead of a negative
     * signed value, e.g. a byte of -1 prints as 255. Entry 0 is ignored, and "..." is returned
     * when the element, the key or those entries are missing.
     */
    public String getFwVersionString() {
        if (elementIsNotExist(nwkAddr)) return "...";

        IoTElmStateBlock iotElm = elementStates.get(nwkAddr);
        if (iotElm != null) {
            int[] data = iotElm.getStatesNotNull().get(45057);
            if (data != null && data.length > 2) {
                return (ByteUtil.getUShortB0(data[1]) & 0xFF) + "."
                        + (ByteUtil.getUShortB1(data[1]) & 0xFF) + "."
                        + (ByteUtil.getUShortB0(data[2]) & 0xFF) + "."
                        + (ByteUtil.getUShortB1(data[2]) & 0xFF);
            }
        }
        return "...";
    }

    /**
     * Wraps entries 1 and 2 of the array under key 45056 in IoTOsInfo; null when the element or
     * the data is missing.
     */
    public IoTOsInfo getOsVersion() {
        if (elementIsNotExist(nwkAddr)) return null;

        IoTElmStateBlock iotElm = elementStates.get(nwkAddr);
        if (iotElm != null) {
            int[] data = iotElm.getStatesNotNull().get(45056);
            if (data != null && data.length > 2) {
                return new IoTOsInfo(data[1], data[2]);
            }
        }
        return null;
    }

    // ------ Network ------------
    public Collection<IoTOsNwkInterface> getOsNetworkInterfaces() {
        // Reads interface records from keys 45072 up to 45076 of the nwkAddr block and stops at
        // the first missing key, so only a leading run of consecutive keys is used. Returns null,
        // not an empty list, when the nwkAddr element has no block; records too short to decode
        // are dropped by loadOsNetworkInterface.
        IoTElmStateBlock iotElm = elementStates.get(nwkAddr);
        if (iotElm != null) {
            ArrayList<IoTOsNwkInterface> infs = new ArrayList<>();
            int key = 45072;
            for (int i = 0; i < 5; i++) {
                int[] data = iotElm.getStatesNotNull().get(key);
                if (data == null) return infs;
                loadOsNetworkInterface(infs, data);

                key += 1;
            }
            return infs;
        }

        return null;
    }

    /**
     * Layout after the skipped entry 0: interface number, type, status, auth, strength, SSID
     * length in bytes, the SSID packed two bytes per int, an IP version, then for version 1 two
     * ints holding four IPv4 bytes. Any failed bound check returns without adding the interface.
     */
    private void loadOsNetworkInterface(ArrayList<IoTOsNwkInterface> infs, int[] infData) {
        int idxData = 1; // skip first entry
        // Needs at least 8 entries: index 0, the six header values and one more slot after them.
        if (infData.length < idxData + 7) return;

        IoTOsNwkInterface itoni = new IoTOsNwkInterface();
        itoni.setInfNo(infData[idxData]);  idxData+=1;
        itoni.setInfType(infData[idxData]);  idxData+=1;
        itoni.setStatus(infData[idxData]); idxData+=1;
        itoni.setAuth(infData[idxData]); idxData+=1;
        itoni.setStrength(infData[idxData]);  idxData+=1;
        int ssidSize = infData[idxData];
        idxData+=1;
        // An SSID of n bytes occupies (n+1)/2 ints, and the >= test also reserves the slot for the
        // IP version after it. Example: n = 5 needs 3 ints at indices 7..9, so the array must hold
        // at least 11 entries for the IP version at index 10.
        if (ssidSize < 0 || idxData + (ssidSize + 1) / 2 >= infData.length) return;
        if (ssidSize > 0) {
            int ssidSizeMul2 = ssidSize / 2;
            int ssidSizeMod2 = ssidSize % 2;
            byte[] ssidInfos = new byte[ssidSize];
            for (int i = 0; i < ssidSizeMul2; i++) {
                int arrayIdx = i * 2;
                ILogR.D(TAG, "ssidInfos:idxData", idxData, arrayIdx);
                ssidInfos[arrayIdx] = ByteUtil.getUShortB0(infData[idxData]);
                ssidInfos[arrayIdx + 1] = ByteUtil.getUShortB1(infData[idxData]);
              idxData+=1;
            }

            // An odd length takes only the first byte of the last int, e.g. n = 5 uses both bytes
            // of two ints and one byte of a third.
            if (ssidSizeMod2 > 0) {
                ssidInfos[ssidSizeMul2*2] =
                        ByteUtil.getUShortB0(infData[idxData]);
                idxData+=1;
            }
            ILogR.D(TAG, "ssidInfos", new String(ssidInfos));
            itoni.setData(ssidInfos);
        }

        int ipVersion = infData[idxData]; idxData+=1;
        switch (ipVersion) {
            case 1:
                // Both IPv4 ints must exist; other IP versions fall to default and add the
                // interface without an address.
                if (idxData + 2 > infData.length) return;
                int a = infData[idxData]; idxData+=1;
                int b = infData[idxData]; idxData+=1;
                byte[] ip = new byte[4];
                ip[0] = ByteUtil.getUShortB0(a);
                ip[1] = ByteUtil.getUShortB1(a);

                ip[2] = ByteUtil.getUShortB0(b);
                ip[3] = ByteUtil.getUShortB1(b);

                itoni.setIpV4(ip);
                break;
            default:
                break;
        }

        infs.add(itoni);
    }

    /**
     * Returns the live map, so changes made through it are seen by every reader.
     */
    public HashMap<Integer, IoTElmStateBlock> getElementStates() {
        return elementStates;
    }

    public IoTElmStateBlock getElementState(int element) {
        return elementStates.get(element);
    }

    /**
     * Replaces the map outright; readers then see only the given blocks.
     */
    public void setElementStates(HashMap<Integer, IoTElmStateBlock> elementStates) {
        this.elementStates = elementStates;
    }

    /**
     * True when no block is registered for the element; unlike most readers, it applies no element
     * 1/2 fallback.
     */
    private boolean elementIsNotExist(int element) {
        return !elementStates.containsKey(element);
    }
}
