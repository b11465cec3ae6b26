/*
 * Removes one user extra-info entry by posting {"key":key}. The reply is parsed into a
 * CloudBindingEntity for handleResponse.
 */
package jalvelix;

public abstract class UserExtraInfoRemoveRequest extends GenericResponsePostRequest<CloudBindingEntity> {

    public UserExtraInfoRemoveRequest(String key) {
        // This key names the entry in the body and is separate from the rogoApiKey in the URL.
        super(String.format("{\"key\":\"%s\"}", key));
    }

    @Override
    protected String buildUrl(String rogoApiKey, String mqttEndpoint, String partnerId, String appId) {
        return String.format(UrlConstants.baseUrl + "user/extrainfo/remove?key=%s", rogoApiKey)
                + UrlConstants.buildParams(appId, mqttEndpoint, partnerId);
    }

    @Override
    protected void onResult(String result) {
        handleResponse(new GsonJsonUtil().fromJson(result, CloudBindingEntity.class));
    }
}
