/*
 * Fetches one group whose id the subclass supplies through getGroupId, placed in the group/get
 * path with only the key, and parses the reply into a Group.
 */
package jalvelix;

public abstract class GetGroupRequest extends GenericResponseGetRequest<Group> {

    protected abstract String getGroupId();

    @Override
    protected String buildUrl(String rogoApiKey, String mqttEndpoint, String partnerId, String appId) {
        return String.format(UrlConstants.baseUrl + "group/get/%s?key=%s", getGroupId(), rogoApiKey);
    }

    @Override
    protected void onResult(String response) {
        handleResponse(new GsonJsonUtil().fromJson(response, Group.class));
    }

}
