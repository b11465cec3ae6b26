/*
 * Posts a group-member update body to groupmember/update with the key and shared parameters, and
 * parses the JSON reply into one GroupMember passed to handleResponse.
 */
package jalvelix;

public abstract class UpdateGroupMemberRequest extends GenericResponsePostRequest<GroupMember> {

    public UpdateGroupMemberRequest(String body) {
        super(body);
    }

    @Override
    protected String buildUrl(String rogoApiKey, String mqttEndpoint, String partnerId, String appId) {
        return String.format(UrlConstants.baseUrl + "groupmember/update?key=%s", rogoApiKey)
                + UrlConstants.buildParams(appId, mqttEndpoint, partnerId);
    }

    @Override
    protected void onResult(String response) {
        handleResponse(new GsonJsonUtil().fromJson(response, GroupMember.class));
    }

}
