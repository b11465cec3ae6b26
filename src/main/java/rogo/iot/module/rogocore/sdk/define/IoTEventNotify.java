package rogo.iot.module.rogocore.sdk.define;

/**
 * Entity events as the cloud names them in the "event" field of its notifications:
 * E + entity + C (created), U (updated) or D (deleted).
 */
public enum IoTEventNotify {
    // device
    EDC, EDU, EDD,
    // group
    EGC, EGU, EGD,
    // location; ELS: location selected
    ELC, ELU, ELD, ELS,
    // group member
    EMGU, EMGD,
    // schedule
    ESCC, ESCU, ESCD, ESC,
    // smart
    ESMC, ESMU, ESMD,
    // smart command
    ESMCC, ESMCU, ESMCD,
    // smart trigger
    ESTEC, ESTEU, ESTED,
    // IR remote
    EIRC, EIRU, EIRD,
    // linking
    ELIEC, ELIEU, ELIED,
    // user extra info
    EUXU,
    // entity 6
    EAU
}
