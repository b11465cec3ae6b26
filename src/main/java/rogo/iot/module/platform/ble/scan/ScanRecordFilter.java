package rogo.iot.module.platform.ble.scan;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Parses the advertising data of a BLE scan record (length, type, data structures), as Android's
 * ScanRecord does, and answers service data by service UUID.
 */
public class ScanRecordFilter {
    /**
     * These are Bluetooth AD types for service data keyed by a 16-, 32- or 128-bit UUID. Every
     * other type is skipped.
     */
    private static final int DATA_TYPE_SERVICE_DATA_16_BIT = 0x16;
    private static final int DATA_TYPE_SERVICE_DATA_32_BIT = 0x20;
    private static final int DATA_TYPE_SERVICE_DATA_128_BIT = 0x21;
    /**
     * Together with BASE_UUID_MSB this is the Bluetooth base UUID
     * 00000000-0000-1000-8000-00805F9B34FB.
     */
    private static final long BASE_UUID_LSB = 0x800000805F9B34FBL;
    private static final long BASE_UUID_MSB = 0x0000000000001000L;

    private final Map<UUID, byte[]> serviceData;

    private ScanRecordFilter(Map<UUID, byte[]> serviceData) {
        this.serviceData = serviceData;
    }

    /**
     * Null when the record is null or a structure runs past its end.
     */
    public static ScanRecordFilter parseFromBytes(byte[] scanRecord) {
        if (scanRecord == null) {
            return null;
        }
        Map<UUID, byte[]> serviceData = new HashMap<>();
        int pos = 0;
        while (pos < scanRecord.length) {
            // The length byte counts the type byte plus the data, not itself.
            int length = scanRecord[pos++] & 0xFF;
            // A zero length marks padding. Parsing stops and keeps what it has found.
            if (length == 0) {
                break;
            }
            // A truncated structure discards the whole record, including any service data found
            // earlier.
            if (pos + length > scanRecord.length) {
                return null;
            }
            int type = scanRecord[pos] & 0xFF;
            int dataStart = pos + 1;
            // Example: bytes 05 16 34 12 0A 0B give length 5, type 0x16, UUID 0x1234 and data 0A
            // 0B.
            int dataLength = length - 1;
            int uuidLength = 0;
            switch (type) {
                case DATA_TYPE_SERVICE_DATA_16_BIT:
                    uuidLength = 2;
                    break;
                case DATA_TYPE_SERVICE_DATA_32_BIT:
                    uuidLength = 4;
                    break;
                case DATA_TYPE_SERVICE_DATA_128_BIT:
                    uuidLength = 16;
                    break;
            }
            if (uuidLength > 0) {
                // The structure is too short to hold its own UUID, so the record is rejected.
                if (dataLength < uuidLength) {
                    return null;
                }
                UUID uuid = parseUuid(scanRecord, dataStart, uuidLength);
                byte[] data = new byte[dataLength - uuidLength];
                System.arraycopy(scanRecord, dataStart + uuidLength, data, 0, data.length);
                // If a UUID appears twice, the later structure overwrites the earlier one.
                serviceData.put(uuid, data);
            }
            // pos sits on the type byte, and length covers type and data, so this lands on the
            // next length byte.
            pos += length;
        }
        return new ScanRecordFilter(serviceData);
    }

    /**
     * The bytes that follow the UUID in the service data structure of serviceUuid, or null.
     */
    public byte[] getServiceData(UUID serviceUuid) {
        // A null UUID answers null before it reaches the map.
        if (serviceUuid == null) {
            return null;
        }
        // Returns the stored array itself, so changes by the caller alter what later calls see.
        return serviceData.get(serviceUuid);
    }

    // UUIDs are little-endian in advertising data; 16- and 32-bit ones extend the Bluetooth base UUID.
    private static UUID parseUuid(byte[] bytes, int offset, int length) {
        if (length == 16) {
            long lsb = 0;
            long msb = 0;
            // Bytes 0..7 are reversed into the low half and bytes 8..15 into the high half.
            for (int i = 7; i >= 0; i--) {
                lsb = (lsb << 8) | (bytes[offset + i] & 0xFFL);
            }
            for (int i = 15; i >= 8; i--) {
                msb = (msb << 8) | (bytes[offset + i] & 0xFFL);
            }
            return new UUID(msb, lsb);
        }
        long shortUuid = 0;
        for (int i = length - 1; i >= 0; i--) {
            shortUuid = (shortUuid << 8) | (bytes[offset + i] & 0xFFL);
        }
        // The short UUID fills bits 32..63 of the high half. Example: 0x1234 gives msb
        // 0x0000123400001000, that is 00001234-0000-1000-8000-00805F9B34FB.
        return new UUID(BASE_UUID_MSB | (shortUuid << 32), BASE_UUID_LSB);
    }
}
