// Stands in for a BLE mesh node as the phone reaches it through the platform's mesh proxy
// connection (StandInMeshProxyHandler): out of the box it advertises unprovisioned (name = its
// model id, service data 27 18 + its device UUID + OOB), identifies when given that UUID, and says
// so when it is already provisioned. Provisioning gives it a unicast address, a random devKey and
// its elements; it answers its composition (element count, firmware), accepts the configuration
// messages sent to its addresses, checks CfmSecure with SecureKeyUtil.verifySecureCode against its
// own secure code, records subscriptions, and forgets all on reset.
package standin;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import jalvelix.CfgCommand;
import jalvelix.SecureKeyUtil;
import rogo.iot.module.platform.ble.callback.IoTMeshProxyConnectionCallback;
import rogo.iot.module.platform.utils.ByteUtil;

public class MeshNodeStandIn {
    private static final int RSSI = -60;

    public final String mac;
    public final String modelId;
    public final UUID uuid = UUID.randomUUID();
    final int elementCount;
    final int firmware;
    private final int secureCode;
    /** 0 while unprovisioned. */
    public volatile int unicastAddr;
    volatile byte[] devKey;
    /** Commands it accepted, in order, and the group addresses it subscribed to. */
    public final List<String> configured = new CopyOnWriteArrayList<>();
    public final List<Integer> subscriptions = new CopyOnWriteArrayList<>();

    /** A node of this model with that many elements, firmware version and secure code. */
    public MeshNodeStandIn(String mac, String modelId, int elementCount, int firmware, int secureCode) {
        this.mac = mac;
        this.modelId = modelId;
        this.elementCount = elementCount;
        this.firmware = firmware;
        this.secureCode = secureCode;
    }

    /** Its advert as the BLE scanner reports it: complete local name, then mesh service data. */
    StandInBleScanHandler.Advert advert() {
        byte[] name = modelId.getBytes(StandardCharsets.UTF_8);
        ByteBuffer record = ByteBuffer.allocate(2 + name.length + 22);
        record.put((byte) (1 + name.length)).put((byte) 0x09).put(name);
        record.put((byte) 21).put((byte) 0x16).put((byte) 0x27).put((byte) 0x18).put(uuidBytes())
                .put((byte) 0).put((byte) 0);
        return new StandInBleScanHandler.Advert(mac, modelId, RSSI, record.array());
    }

    int identify(byte[] deviceUuid) {
        if (!Arrays.equals(deviceUuid, uuidBytes())) {
            return IoTMeshProxyConnectionCallback.STATUS_FAILURE;
        }
        return unicastAddr != 0 ? IoTMeshProxyConnectionCallback.STATUS_ALREADY_PROVISIONED
                : IoTMeshProxyConnectionCallback.STATUS_SUCCESS;
    }

    /** Takes the address; answers its element addresses. */
    int[] provision(int unicast) {
        unicastAddr = unicast;
        // The node draws its device key at random on its own; in Bluetooth mesh the device key
        // comes from the provisioning ECDH exchange, so both sides hold it.
        devKey = new byte[16];
        new SecureRandom().nextBytes(devKey);
        int[] elements = new int[elementCount];
        for (int i = 0; i < elementCount; i++) {
            elements[i] = unicast + i;
        }
        return elements;
    }

    int config(int dst, String command, byte[] params) {
        if (unicastAddr == 0 || dst < unicastAddr || dst >= unicastAddr + elementCount) {
            return IoTMeshProxyConnectionCallback.STATUS_FAILURE;
        }
        if (command.equals(CfgCommand.CfgCfmSercure.name()) && !SecureKeyUtil.verifySecureCode(secureCode, params, devKey)) {
            return IoTMeshProxyConnectionCallback.STATUS_FAILURE;
        }
        if (command.equals(CfgCommand.CfgSubcribe.name())) {
            subscriptions.add(ByteUtil.getUShort(params[0], params[1]));
        }
        configured.add(command);
        return IoTMeshProxyConnectionCallback.STATUS_SUCCESS;
    }

    void reset() {
        unicastAddr = 0;
        devKey = null;
        configured.clear();
        subscriptions.clear();
    }

    private byte[] uuidBytes() {
        return ByteBuffer.allocate(16).putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits()).array();
    }
}
