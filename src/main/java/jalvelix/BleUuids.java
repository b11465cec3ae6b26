/*
 * Fixed BLE service, characteristic and descriptor UUIDs shared by the BLE transports. All of them
 * are built on the Bluetooth base UUID.
 */
package jalvelix;

import java.util.UUID;

public class BleUuids {
    public static final UUID ACTIVE_SERVICE_UUID = UUID.fromString("00007267-0000-1000-8000-00805f9b34fb");
    public static final UUID PASSIVE_SERVICE_UUID = UUID.fromString("00007268-0000-1000-8000-00805f9b34fb");
    public static final UUID SERVICE_UUID_3 = UUID.fromString("00007269-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE_CHAR_UUID =UUID.fromString("00007202-0000-1000-8000-00805f9b34fb");
    public static final UUID READ_CHAR_UUID = UUID.fromString("00007201-0000-1000-8000-00805f9b34fb");
    /**
     * Standard Client Characteristic Configuration descriptor; the central connection writes it on
     * to turn on notifications.
     */
    public static final UUID CCC_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
}
