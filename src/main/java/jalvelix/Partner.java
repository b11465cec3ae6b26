/*
 * Holds the process-wide partner profile, a name plus the set of accepted partner codes, built
 * once from the app_partner_id preference (default RG) on the first getInstance call. Each of the
 * three code constants is ByteUtil.getUShort of a fixed byte pair, and BleDeviceFilter compares
 * them directly.
 */
package jalvelix;

import java.util.Arrays;
import java.util.HashSet;

import rogo.iot.module.platform.ILogR;
import rogo.iot.module.platform.utils.ByteUtil;

public class Partner {
    private static Partner instance = null;

    public static final int defaultPartnerCode = ByteUtil.getUShort((byte)0, (byte)1);
    public static final int rgPartnerCode = ByteUtil.getUShort((byte)'r', (byte)'g');
    public static final int rhPartnerCode = ByteUtil.getUShort((byte)'r', (byte)'h');

    private String name;
    private final HashSet<Integer> supportedCodes;

    /**
     * Once instance is set it is returned as is, so later changes to the preference are not seen
     * here.
     */
    public static Partner getInstance() {
        if (instance == null) {
            String partner = AppPref.getPrefUtil().getString("app_partner_id", "RG");
            Partner.initInstance(partner);
        }

        return instance;
    }
    private static void initInstance(String partner) {
        ILogR.D("RogoPartner ", partner);

        // Any id but FPT, the default RG included, takes RG's codes.
        if (!partner.equals("FPT"))
            instance = new Partner(
                "RG",
                new HashSet<>(Arrays.asList(defaultPartnerCode, rgPartnerCode, rhPartnerCode)));

        // Runs after the branch above; only this id gets a set without rhPartnerCode.
        if (partner.equals("FPT"))
            instance = new Partner(
                "FPT",
                new HashSet<>(Arrays.asList(defaultPartnerCode, rgPartnerCode )));
    }

    public Partner(String name, HashSet<Integer> codes)
    {
        this.name = name;
        this.supportedCodes = codes;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public HashSet<Integer> getSupportedCodes() {
        return supportedCodes;
    }
}
