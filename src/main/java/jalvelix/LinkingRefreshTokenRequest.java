/*
 * Refreshes a linking's token with a GET whose path carries linkingId, then parses the reply into
 * IoTLinkingInfo for handleResponse.
 */
package jalvelix;

import rogo.iot.module.platform.ILogR;
import rogo.iot.module.rogocore.sdk.entity.IoTLinkingInfo;

public abstract class LinkingRefreshTokenRequest extends GenericResponseGetRequest<IoTLinkingInfo> {
    /**
     * Read by buildUrl, e.g. id L1 and key k give linking/refreshtoken/L1?key=k plus the shared
     * params.
     */
    private String linkingId;

    public LinkingRefreshTokenRequest(String linkingId) {
        this.linkingId = linkingId;
    }

    @Override
    protected String buildUrl(String rogoApiKey, String mqttEndpoint, String partnerId, String appId) {
        return String.format(UrlConstants.baseUrl + "linking/refreshtoken/%s?key=%s", linkingId, rogoApiKey)
                + UrlConstants.buildParams(appId, mqttEndpoint, partnerId);
    }

    @Override
    protected void onResult(String result) {
        ILogR.D("ApiLinkingRefreshToken ", "ApiLinkingRefreshToken: ", result);
        handleResponse(new GsonJsonUtil().fromJson(result, IoTLinkingInfo.class));
    }
}
