package jalvelix;

public abstract class GetDeviceRequest extends GenericResponseGetRequest<DeviceEntity> {

    public GetDeviceRequest(String params) {
        super(params);
    }

    public String getParam() { return getUuid(); }
    
    @Override
    protected String buildUrl(String rogoApiKey, String mqttEndpoint, String partnerId, String appId) {
        // The param is placed in the path and type is always 0; no shared parameters are
        // appended.
        String urlStr = String.format(UrlConstants.baseUrl + "device/get/%s?key=%s&type=%d",
                 getParam(), rogoApiKey, 0);
        return urlStr;
    }

    @Override
    protected void onResult(String response) {
        DeviceEntity result = new GsonJsonUtil().fromJson(response, DeviceEntity.class);
        handleResponse(result);
    }
}
