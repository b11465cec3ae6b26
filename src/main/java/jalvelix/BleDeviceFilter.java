/*
 * Reads raw BLE advertising records, runs of [length][type][payload] fields in which the length
 * byte counts the type byte, to pull out service UUIDs, a device model string and a coarse device
 * type. resolveUnprovisionedModel combines them: a known product id or alias is tried first, then
 * a model decoded from manufacturer data, and either is kept only when detectBleType reports
 * UnprovisionNode. Each method is static and walks the record on its own.
 */
package jalvelix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

import rogo.iot.module.platform.ILogR;
import rogo.iot.module.platform.entity.IoTBleDevice;
import rogo.iot.module.platform.utils.ByteUtil;
import rogo.iot.module.rogocore.basesdk.define.IoTProductId;

public class BleDeviceFilter {

    private static final String TAG = "BrandProductBleFilter";

    /**
     * Returns the 16- and 128-bit service UUIDs in record order; a length byte that is zero,
     * negative or past the array ends the walk with what was found so far.
     */
    public static ArrayList<UUID> parseUuids(byte[] manufacturerData) {
        byte[] data = Arrays.copyOf(manufacturerData, manufacturerData.length);
        ArrayList<UUID> output = new ArrayList<>();
        for (int offset = 0; offset < data.length - 2; ) {
            int len = data[offset++];
            if (len <= 0 || len > data.length - offset) break;

            // The type byte is consumed here, so each branch starts at the payload with len - 1
            // payload bytes left.
            switch ((int) data[offset++]) {
                case 0x02: // Partial list of 16-bit UUIDs
                case 0x03: // Complete list of 16-bit UUIDs
                    // len still counts the type byte: len 5 yields two UUIDs and stops at 1.
                    while (len > 2) {
                        // Bytes 0x0F 0x18 give 0x180F and then
                        // 0000180f-0000-1000-8000-00805f9b34fb.
                        int uuid16 = (data[offset++] & 0xFF) | ((data[offset++] & 0xFF) << 8);
                        len -= 2;

                        output.add(UUID.fromString(String.format(
                            "%08x-0000-1000-8000-00805f9b34fb", uuid16)));
                    }
                    break;
                case 0x06: // Partial list of 128-bit UUIDs
                case 0x07: // Complete list of 128-bit UUIDs
                    while (len > 16) {
                        try {
                            // Wrap the received byte array.
                            ByteBuffer buffer = ByteBuffer.wrap(data, offset++, 16).order(ByteOrder.LITTLE_ENDIAN);
                            long lsb = buffer.getLong();
                            long msb = buffer.getLong();
                            output.add(new UUID(msb, lsb));
                        } catch (IndexOutOfBoundsException e) {
                            // Defensive programming.
                            ILogR.E("BlueToothDeviceFilter.parseUUID", e.toString());
                            // continue still runs the finally block, so a failed entry is skipped
                            // like a good one, taking 16 bytes off both the cursor and len.
                            continue;
                        } finally {
                            // Move the offset to read the next uuid.
                            offset += 15;
                            len -= 16;
                        }
                    }
                    break;
                case 0xFF: // never matches a signed byte; the offset is left unchanged
                    break;
                default:
                    // Unknown type: skip the len - 1 payload bytes.
                    offset += len - 1;
                    break;
            }
        }
        return output;
    }

    /**
     * Yields a model only for records classified UnprovisionNode. parseModelName reads
     * scanRecord.length, so scanRecord must be non-null whenever featureString does not resolve.
     */
    public static String resolveUnprovisionedModel(String featureString, byte[] scanRecord) {
        String model = lookupProductId(featureString);
        if (model == null) {
            model = parseModelName(scanRecord);
        }
        if (model == null || detectBleType(scanRecord) != IoTBleDevice.IoTBleType.UnprovisionNode)
            return null;

        return model;
    }

    /**
     * Returns productId unchanged when AppDao knows it, else
     * IoTProductId.valueOf(productId).name(); if either call throws, a fixed, case-sensitive alias
     * table is tried, and null means no match.
     */
    public static String lookupProductId(String productId) {
        if (productId == null)
            return null;

        try {
            if (AppDao.hasProductModel(productId))
                return productId;

            return IoTProductId.valueOf(productId).name();
        }
        catch (Exception ex){

            if (productId.equals("RGWLSW0302010001")) {
                return "RGWLSW0302010001";
            }

            if (productId.equals("DQ SCU01SM 35 V02")) {
                return "DQLTBMTL01040101";
            }

            switch (productId){
                case "Apollo 03070601":
                case "Apollo 03070602":
                case "APOLLO 03070603":
                case "DQ LRD04 05727 V02":
                    return "DQLTBMDL01070101";

                case "Apollo 00070602":
                case "Apollo 020C0601":
                case "APOLLO 00070603":
                case "HueBulb":
                    return "DQLTBMBU01050101";

                case "RGRDSWBM040001WH":
                case "RGRD SWBM040001WH-03042020":
                    return "RGRDSWBM040001WH";

                case "RGRDSWBM030001WH":
                    return "RGRDSWBM030001WH";

                case "RGRDSWBM020001WH":
                    return "RGRDSWBM020001WH";

                case "RGRDSWBM010001WH":
                    return "RGRDSWBM010001WH";

                case "RGWLIR63010001":
                    return "RGWLIR63010001";

                case "RGWLAC60010001":
                    return "RGWLAC60010001";
            }
        }

        return null;
    }

    /**
     * Marker bytes for parseModelName: flagByte is 0xFF as a signed byte, and the prefixes are
     * ASCII letters that follow two flag bytes.
     */
    private static byte flagByte = -1;
    private static byte prefixR = 'r';
    private static byte prefixG = 'g';
    private static byte prefixH = 'h';

    /**
     * Returns the first model decoded from a manufacturer-specific field, or null. fieldLen is
     * peeked, not consumed, so a field spans data[offset] to data[offset + fieldLen].
     */
    public static String parseModelName(byte[] data) {
        for (int offset = 0; offset < data.length - 1; ) {
            int fieldLen = data[offset];
            byte fieldType = data[offset + 1];
            if (fieldLen < 0 || fieldLen > data.length - 1 - offset)
                break;

            switch (fieldType) {
                // manufacturer specific data
                case (byte)0xff:
                    if (fieldLen <= 3)
                        break;

                    byte byte3 = data[offset + 2];
                    byte byte4 = data[offset + 3];

                    // Partner layout: the model byte is at offset + fieldLen - 5 and the partner
                    // code is in the two bytes before it. With offset 0 and fieldLen 12, the code
                    // is data[5..6], the model byte is data[7], and data[7..11] follow the prefix
                    // as ten hex digits; the 0x25 case shortens this to data[7..10].
                    if (byte3 == (byte)0x11 && byte4 == (byte)0x02) {
                        try {
                            String model = null;

                            int modelIdx = fieldLen - 5;
                            int partnerCodeIdx = offset + modelIdx - 2;
                            int partnerCodeNum = ByteUtil.getUShort(data[partnerCodeIdx], data[partnerCodeIdx + 1]);

                            if (partnerCodeNum == Partner.defaultPartnerCode || partnerCodeNum == Partner.rhPartnerCode) {
                                switch (data[offset + modelIdx]) {
                                    case 0x02: model = "RDLTBM"; break;
                                    case 0x03: model = "RDSWBM"; break;
                                    case 0x04: model = "RDPLBM"; break;
                                    case 0x0c: model = "RDRPBM"; break;
                                    case 0x13: model = "RDMTBM"; break;
                                    case 0x15: model = "RDSSBM"; break;
                                    case 0x1e: model = "RGBMTH"; break;
                                    case 0x1f: model = "RDDSBM"; break;
                                    case 0x20: model = "RDSMBM"; break;
                                    case 0x21: model = "RDMLBM"; break;
                                }
                            }

                            if (partnerCodeNum == Partner.rgPartnerCode) {
                                switch (data[offset + modelIdx]) {
                                    case 0x1e: model = "RGBMTH"; break;
                                    case 0x25: model = "RGBMSD"; fieldLen -= 1; break;
                                }
                            }

                            StringBuilder sb;
                            if (model != null) {
                                sb = new StringBuilder(model);
                                for (int i = modelIdx; i < fieldLen; i++) {
                                    sb.append(String.format("%02X", data[offset + i]));
                                }
                            } else {
                                // fallback: hex of the last eight bytes of the field
                                int snLen = 7;
                                sb = new StringBuilder("");
                                // The inclusive bound makes eight bytes, ending at the field's
                                // last byte data[offset + fieldLen].
                                for (int i = 0; i <= snLen; i++) {
                                    sb.append(String.format("%02X", data[offset + fieldLen - snLen + i]));
                                }
                            }

                            return sb.toString();
                        } catch (Exception ex) {
                            // byte3 is 0x11 here, so the flag test below fails and the walk moves
                            // to the next field.
                            ILogR.E("BrandProductBleFilter", "model:", ex);
                        }
                    }

                    if (byte3 == flagByte && byte4 == flagByte) {
                        // Prefix at data[offset + 4..5]; the eight bytes after it, through
                        // data[offset + 13], form a 16-digit hex model with no text prefix.
                        if (fieldLen == 13) {
                            int idx = offset + 4;
                            byte u = data[idx++];
                            byte v = data[idx++];
                            if (u == prefixR && v == prefixG) {
                                String model = "";
                                for (int i = 0; i < 8; i++)
                                    model += String.format("%02X", data[idx++]);

                                return model;
                            }
                        }

                        if (fieldLen == 19) {
                            byte u = data[offset + 4];
                            byte v = data[offset + 5];
                            if (u == prefixR && v == prefixH) {
                                // this format is not decoded; scanning goes on
                                String model = "";
                            }
                        }
                    }
                    break;
            }

            // Moves past the length byte and the fieldLen bytes it counts.
            offset += (fieldLen + 1);
        }

        return null;
    }

    /**
     * Decided by the first service-data field (type 0x16): a payload starting 0x27 0x18 gives
     * UnprovisionNode and one starting 0x28 0x18 gives ProvisionnedNode; anything else, a null
     * record or no such field gives Ble. Both header bytes are consumed up front.
     */
    public static IoTBleDevice.IoTBleType detectBleType(byte[] data) {
        if (data == null)
            return IoTBleDevice.IoTBleType.Ble;

        for (int offset = 0; offset < data.length - 1; ) {
            int fieldLen = data[offset++];
            byte fieldType = data[offset++];
            // With offset past the type byte, this checks that fieldLen - 1 payload bytes fit in
            // data.length - offset.
            if (fieldLen < 0 || fieldLen > data.length - offset + 1)
                break;

            switch (fieldType) {
                // service data
                case 0x16:
                    if (fieldLen < 3)
                        return IoTBleDevice.IoTBleType.Ble;

                    if (data[offset] == 0x27 && data[offset + 1] == 0x18) {
                        return IoTBleDevice.IoTBleType.UnprovisionNode;
                    }

                    if (data[offset] == 0x28 && data[offset + 1] == 0x18) {
                        return IoTBleDevice.IoTBleType.ProvisionnedNode;
                    }

                    return IoTBleDevice.IoTBleType.Ble;
            }

            // Only payload remains to skip, as the type byte was already consumed.
            offset += (fieldLen - 1);
        }

        return IoTBleDevice.IoTBleType.Ble;
    }
}
