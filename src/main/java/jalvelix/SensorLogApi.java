package jalvelix;

public abstract class SensorLogApi extends GetRequest {
    public SensorLogApi(String tag) {
        super(tag);
    }

    @Override
    protected String buildUrl(String appKey, String partner, String version, String uuid) {
        // getUuid() supplies the sensor id for the path, which comes before the key in the
        // template.
        return String.format(UrlConstants.baseUrl + UrlConstants.SENSOR_LOG_GET, getUuid(), appKey);
    }
}
