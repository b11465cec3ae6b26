package rogo.iot.module.rogocore.basesdk.define;

/**
 * Product ids the SDK knows by name. BleDeviceFilter uses valueOf as a whitelist; UNKNOWN stands
 * for any product id not listed here.
 */
public enum IoTProductId {
    /**
     * valueOf is case-sensitive and throws IllegalArgumentException for any name not listed here.
     */
    UNKNOWN,
    RGBMSD25010001,
    RGCMIP000D0001,
    DQMTZB01000101,
    DQMTZB01000102,
    DQASUB01000101,
    FPTCM3RD0D0101,
    RGWLSW0302010001,
    RGWLIR63010001,
    RGWLAC60010001,
    RGRDSWBM010001WH,
    RGRDSWBM020001WH,
    RGRDSWBM030001WH,
    RGRDSWBM040001WH,
    RDSWBM0301030001,
    RDMLBM2102010001,
    DQLTBMTL01040101,
    DQLTBMDL01070101,
    DQLTBMBU01050101
}
