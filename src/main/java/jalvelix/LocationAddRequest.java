/*
 * Posts a location body to location/add with the key and the shared params. It logs the raw reply
 * and hands the Gson-parsed Location to handleResponse.
 */
package jalvelix;

import rogo.iot.module.platform.ILogR;

public abstract class LocationAddRequest extends GenericResponsePostRequest<Location> {

    private final String logTag = "ApiAddLocation";

    public LocationAddRequest(String body) {
        super(body);
    }

    @Override
    protected String buildUrl(String rogoApiKey, String mqttEndpoint, String partnerId, String appId) {
        return String.format(UrlConstants.baseUrl + "location/add?key=%s", rogoApiKey)
                + UrlConstants.buildParams(appId, mqttEndpoint, partnerId);
    }

    @Override
    protected void onResult(String result) {
        ILogR.D(logTag, "onResult", result);
        handleResponse(new GsonJsonUtil().fromJson(result, Location.class));
    }
}
