/*
 * Generates and checks numeric key material. generateSecureKey draws four bounded random numbers
 * linked so that a cascade of remainders can reproduce a given code, retrying until
 * isValidSecureKey confirms it, and returns them as bytes. buildRogoSecureKey hides a 16-bit code
 * in an 8-byte buffer whose layout is shuffled and masked with a pin byte. verifySecureCode
 * recovers the code from such a buffer and compares it.
 */
package jalvelix;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Random;

import rogo.iot.module.platform.ILogR;
import rogo.iot.module.platform.utils.ByteUtil;

public class SecureKeyUtil {
    private static final SecureRandom SECURE_RANDOM = new SecureRandom();

    /**
     * Each bound builds on the last. startKey minus the code gives a base, parKey minus that base
     * gives the next, and hasKey is checkKey minus it. A draw whose remainder chain misses the
     * code is discarded, and the method recurses with fresh values.
     */
    public static byte[] generateSecureKey(int secureCode) {
        int maxBase = 255;
        int[] generalSecureKey = {0, 0, 0, 0};
        int[] minBase = {0, 0};

        //gen startKey trong khoang rang buoc
        generalSecureKey[3] = randomInRange(secureCode + maxBase, 15000);
        minBase[0] = generalSecureKey[3] - secureCode;

        //gen parKey trong khoang rang buoc
        generalSecureKey[2] = randomInRange(minBase[0] * 2 + maxBase, 32000);
        minBase[1] = generalSecureKey[2] - minBase[0];

        //gen checkKey trong khoang rang buoc
        generalSecureKey[1] = randomInRange(minBase[1] * 2 + maxBase, 65532);

        //gen hasKey trong khoang rang buoc
        generalSecureKey[0] = generalSecureKey[1] - minBase[1];

        ILogR.D("generalSecureKey: ", Arrays.toString(generalSecureKey));

        //kiem tra secure key chinh xac
        if (isValidSecureKey(secureCode, generalSecureKey)) {
            return ByteUtil.shortToBytes(generalSecureKey);
        } else return generateSecureKey(secureCode);
    }

    /*
     * Kiem tra secure key
     */

    private static boolean isValidSecureKey(int secureCode, int[] securekey) {
        // Reduces the values by alternating larger-mod-smaller remainders: hasKey with checkKey,
        // that result with parKey, then with startKey.
        int hasKey = securekey[0];
        int checkKey = securekey[1];
        int parKey = securekey[2];
        int startKey = securekey[3];
        int validCode;

        //modulus 1
        if (hasKey > checkKey) validCode = hasKey % checkKey;
        else validCode = checkKey % hasKey;
        //modulus 2
        if (validCode > parKey) validCode = validCode % parKey;
        else validCode = parKey % validCode;
        //modulus 3;
        if (validCode > startKey) validCode = validCode % startKey;
        else validCode = startKey % validCode;

        ILogR.D("MeshRogoUtils:isValidSecureCode", validCode, secureCode);
        return validCode == secureCode;
    }

    /*
     * Sinh ra so ngau nhien trong khoang rang buoc
     */
    private static int randomInRange(int min, int max) {
        // Truncates a uniform double into [min, max); e.g. min 300, max 15000 and a draw of 0.5
        // give 7650.
        return (int) (SECURE_RANDOM.nextDouble() * (max - min) + min);
    }

    /**
     * Shuffles only the first count bytes, in place.
     */
    public static void shuffleBytes(byte[] b, int count) {
        Random rnd = new SecureRandom();
        // Fisher-Yates shuffle Algorithm
        for (int i = count - 1; i > 0; i--) {
            int index = rnd.nextInt(i + 1);
            byte a = b[i];
            b[i] = b[index];
            b[index] = a;
        }
    }

    public static byte[] buildRogoSecureKey(byte[] pin, int securecode) {
        byte[] key = ByteUtil.shortToBytes(securecode);
        byte[] buffer = new byte[8];
        byte[] index = {0, 1, 2, 3, 4, 5, 6, 7};
        shuffleBytes(index, 8);

        System.out.println("generateRogoSecureKey " + index);
        int sum = 0;
        for (byte aPin : pin) {
            sum += aPin;
        }
        // The low three bits of the pin byte sum choose which pin byte masks both code bytes.
        sum = sum & 7;
        key[0] ^= pin[sum];
        key[1] ^= pin[sum];
        int id1 = 0, id2 = 0, id3 = 0, id4 = 0;
        // Finds where values 0 to 3 landed after the shuffle. The position of 3 is zeroed for the
        // later checksum, and every other position gets a random byte.
        for (int i = 0; i < 8; i++) {
            switch (index[i]) {
                case 0x00:
                    id1 = i;
                    break;
                case 0x01:
                    id2 = i;
                    break;
                case 0x02:
                    id3 = i;
                    break;
                case 0x03:
                    id4 = i;
                    index[i] = 0x00;
                    break;
                default:
                    index[i] = (byte) (randomInRange(0, Integer.MAX_VALUE) % 256);
                    break;
            }
        }
        // The byte at id1 packs id3 in its high nibble and id2 in its low nibble. id4 is then
        // written so the XOR of all eight bytes equals id1, which verifySecureCode uses to find
        // the packed byte.
        index[id1] = (byte) ((id3 << 4) | id2);
        index[id3] = (byte) (key[0] ^ index[id1]);
        index[id2] = (byte) (key[1] ^ index[id1]);
        int xor = 0;
        for (int i = 0; i < 8; i++) {
            xor ^= index[i];
        }
        index[id4] = (byte) (xor ^ id1);

        for (int i = 0; i < 8; i++) {
            buffer[i] = index[i];
        }
        return buffer;
    }

    public static boolean verifySecureCode(int secureCode, byte[] secureKey, byte[] pin) {
        int sum = 0;
        for (int i = 0; i < 8; i++) {
            sum ^= secureKey[i];
        }
        int cnt = 0;
        for (int i = 0; i < 16; i++) {
            cnt += pin[i];
        }

        // The packed byte's nibbles point at the two masked code bytes, and XOR with the pin byte
        // unmasks them, high byte first.
        int code = pin[cnt & 7] ^ secureKey[sum];
        int stopKey = secureKey[sum] & 0xf0;
        stopKey >>= 4;
        int highByte = (code ^ secureKey[stopKey]) & 0xFF;
        stopKey = secureKey[sum] & 0xf;
        int lowByte = (code ^ secureKey[stopKey]) & 0xFF;
        return (highByte << 8 | lowByte) == secureCode;
    }
}
