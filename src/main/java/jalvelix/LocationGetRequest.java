/*
 * Fetches one location by uuid with a GET. It logs both the built URL and the raw reply before
 * parsing the reply into a Location.
 */
package jalvelix;

import rogo.iot.module.platform.ILogR;

public abstract class LocationGetRequest extends GenericResponseGetRequest<Location> {

    private final String logTag = "ApiGetLocation";

    public LocationGetRequest(String uuid) {
        super(uuid);
    }

    @Override
    protected String buildUrl(String rogoApiKey, String mqttEndpoint, String partnerId, String appId) {
        // Only the key follows the uuid here, e.g. uuid U and key k give location/get/U?key=k,
        // with no shared params.
        String url = String.format(UrlConstants.baseUrl + "location/get/%s?key=%s", getUuid(), rogoApiKey);
        ILogR.D(logTag, "urlBuilder", url);
        return url;
    }

    @Override
    protected void onResult(String result) {
        ILogR.D(logTag, "onResult", result);

        handleResponse(new GsonJsonUtil().fromJson(result, Location.class));
    }
}
