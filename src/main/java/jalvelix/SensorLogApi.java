/*
 * GET request for a sensor log: the uuid fills the path segment and the API key fills the key
 * query.
 */
package jalvelix;

public abstract class SensorLogApi extends GetRequest {
    public SensorLogApi(String uuid) {
        super(uuid);
    }

    @Override
    protected String buildUrl(String rogoApiKey, String mqttEndpoint, String partnerId, String appId) {
        return String.format(UrlConstants.baseUrl + UrlConstants.SENSOR_LOG_GET, getUuid(), rogoApiKey);
    }
}
