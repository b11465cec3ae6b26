/*
 * Keeps one account link to an outside service as a DAO entity. service and providerId have only
 * getters, so no method of this class assigns them.
 */
package rogo.iot.module.rogocore.sdk.entity;

import jalvelix.LinkingInfoConverter;

import rogo.iot.module.platform.dao.DaoFieldConverter;

/**
 * A link between the user's account and a third-party service (provider).
 */
public class IoTLinking extends IoTBaseEntity {
    private String uuid;
    private String service;
    private String providerId;
    /**
     * The DaoFieldConverter annotation names LinkingInfoConverter to handle this nested object,
     * which carries the access token, when the DAO stores or loads it.
     */
    @DaoFieldConverter(LinkingInfoConverter.class)
    private IoTLinkingInfo linkingInfo;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getService() {
        return service;
    }

    public String getProviderId() {
        return providerId;
    }

    public IoTLinkingInfo getLinkingInfo() {
        return linkingInfo;
    }

    public void setLinkingInfo(IoTLinkingInfo linkingInfo) {
        this.linkingInfo = linkingInfo;
    }
}
