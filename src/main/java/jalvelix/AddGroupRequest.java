/*
 * Posts a new group body to group/add with the key and shared parameters, then turns the JSON
 * reply into a single Group passed to handleResponse.
 */
package jalvelix;

public abstract class AddGroupRequest extends GenericResponsePostRequest<Group> {

    public AddGroupRequest(String body) {
        super(body);
    }

    @Override
    protected String buildUrl(String rogoApiKey, String mqttEndpoint, String partnerId, String appId) {
        return String.format(UrlConstants.baseUrl + "group/add?key=%s", rogoApiKey)
                + UrlConstants.buildParams(appId, mqttEndpoint, partnerId);
    }

    @Override
    protected void onResult(String response) {
        handleResponse(new GsonJsonUtil().fromJson(response, Group.class));
    }

}
