/*
 * Posts an update body to location/update with the key and the shared params. It parses the reply
 * into a Location for handleResponse.
 */
package jalvelix;

public abstract class LocationUpdateRequest extends GenericResponsePostRequest<Location> {

    public LocationUpdateRequest(String body) {
        super(body);
    }

    @Override
    protected String buildUrl(String rogoApiKey, String mqttEndpoint, String partnerId, String appId) {
        return String.format(UrlConstants.baseUrl + "location/update?key=%s", rogoApiKey)
                + UrlConstants.buildParams(appId, mqttEndpoint, partnerId);
    }

    @Override
    protected void onResult(String result) {
        handleResponse(new GsonJsonUtil().fromJson(result, Location.class));
    }
}
