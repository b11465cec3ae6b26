package rogo.iot.module.rogocore.basesdk.radionwk.mesh;

import java.security.SecureRandom;
import java.util.UUID;

/**
 * BLE mesh network identity: a network uuid plus its network keys and app keys, each a 16-byte key
 * written as 32 hex characters. Stored as JSON under "bleMesh".
 */
public class MeshKeyInfo {
    /**
     * One generator shared by every key this class makes.
     */
    private static final SecureRandom random = new SecureRandom();

    private String uuid;
    private String[] networkKeys;
    private String[] appKeys;

    public MeshKeyInfo() {
    }

    public MeshKeyInfo(String uuid, String[] networkKeys, String[] appKeys) {
        this.uuid = uuid;
        this.networkKeys = networkKeys;
        this.appKeys = appKeys;
    }

    /**
     * A new mesh network: a random uuid, one network key and one app key.
     */
    public static MeshKeyInfo generateNewBleMesh() {
        return new MeshKeyInfo(UUID.randomUUID().toString(),
                new String[]{newKey()},
                new String[]{newKey()});
    }

    private static String newKey() {
        // 16 random bytes make 32 hex characters, the key size named on the class.
        byte[] key = new byte[16];
        random.nextBytes(key);
        StringBuilder sb = new StringBuilder(32);
        for (byte b : key) {
            // & 0xFF turns the signed byte into 0..255, so byte -1 prints as "ff", never as a
            // negative number.
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Returns the stored array itself, so changes by the caller are seen by this object.
     */
    public String[] getNetworkKeys() {
        return networkKeys;
    }

    public String[] getAppKeys() {
        return appKeys;
    }
}
