/*
 * Fetches the user's extra info with a GET keyed only by rogoApiKey. The Gson-parsed
 * CloudBindingEntity goes directly to onUserExtraInfo.
 */
package jalvelix;

public abstract class UserExtraInfoRequest extends GetRequest {

    @Override
    protected String buildUrl(String rogoApiKey, String mqttEndpoint, String partnerId, String appId) {
        return String.format(UrlConstants.baseUrl + "user/extrainfo?key=%s", rogoApiKey);
    }

    @Override
    protected void onResult(String result) {

        onUserExtraInfo(new GsonJsonUtil().fromJson(result, CloudBindingEntity.class));

    }

    protected abstract void onUserExtraInfo(CloudBindingEntity entity);
}
