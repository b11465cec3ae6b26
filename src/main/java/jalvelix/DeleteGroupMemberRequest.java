/*
 * Deletes a group member through groupmember/delete, where the uuid goes to the DeleteHttpRequest
 * constructor and the URL carries the key and shared parameters.
 */
package jalvelix;

import rogo.iot.module.platform.ILogR;

public abstract class DeleteGroupMemberRequest extends DeleteHttpRequest {

    public DeleteGroupMemberRequest(String uuid) {
        super(uuid);
    }
    
    @Override
    protected String buildUrl(String rogoApiKey, String mqttEndpoint, String partnerId, String appId) {
        // The URL is formatted once for the log and again for the return, so a change to the path
        // must be made in both places.
        ILogR.D("ApiDeleteGroupMember",String.format(UrlConstants.baseUrl + "groupmember/delete?key=%s", rogoApiKey)
                + UrlConstants.buildParams(appId, mqttEndpoint, partnerId));
        return String.format(UrlConstants.baseUrl + "groupmember/delete?key=%s", rogoApiKey)
                        + UrlConstants.buildParams(appId, mqttEndpoint, partnerId);
    }
}
