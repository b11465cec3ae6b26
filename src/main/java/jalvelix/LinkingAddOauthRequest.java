package jalvelix;

import rogo.iot.module.platform.ILogR;

/**
 * Sends a post built from body. The response is parsed into a single Linking.
 */
public abstract class LinkingAddOauthRequest extends GenericResponsePostRequest<Linking> {

    private String iconRes;

    public LinkingAddOauthRequest(String iconRes, String body) {
        super(body);
        this.iconRes = iconRes;
    }

    @Override
    protected String buildUrl(String rogoApiKey, String mqttEndpoint, String partnerId, String appId) {
        // The key comes first in the query, then the shared appId, mqttEndpoint and partnerId parameters.
        return String.format(UrlConstants.baseUrl + "linking/add/oauth/authcode?key=%s", rogoApiKey)
                + UrlConstants.buildParams(appId, mqttEndpoint, partnerId);
    }

    @Override
    protected void onResult(String result) {
        // The raw response is logged before parsing, so it is still visible if Gson fails.
        ILogR.D("ApiAddLinking", result);
        handleResponse(new GsonJsonUtil().fromJson(result, Linking.class));
    }
}
