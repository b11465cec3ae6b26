/*
 * Posts a smart body to smart/add and parses the reply into a Smart for handleResponse.
 */
package jalvelix;

public abstract class SmartAddRequest extends GenericResponsePostRequest<Smart> {

    public SmartAddRequest(String body) {
        super(body);
    }

    @Override
    protected String buildUrl(String rogoApiKey, String mqttEndpoint, String partnerId, String appId) {
        // The key comes first, then the shared appId, mqttEndpoint and partnerId parameters.
        return String.format(UrlConstants.baseUrl + "smart/add?key=%s", rogoApiKey)
                + UrlConstants.buildParams(appId, mqttEndpoint, partnerId);
    }

    @Override
    protected void onResult(String result) {
        handleResponse(new GsonJsonUtil().fromJson(result, Smart.class));
    }
}
