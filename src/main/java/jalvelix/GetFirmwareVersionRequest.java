package jalvelix;

import rogo.iot.module.platform.ILogR;

public abstract class GetFirmwareVersionRequest extends GenericResponsePostRequest<String> {

    private final String tag = "ApiGetFirmwareVersion";
    public GetFirmwareVersionRequest(String body) {
        super(body);
    }

    @Override
    protected String buildUrl(String rogoApiKey, String mqttEndpoint, String partnerId, String appId) {

        ILogR.D(tag,"urldBuilder");

        // The URL is fixed and ignores every key argument, so no app key or appId is sent.
        return "https://device.iot-vendor.example/api/cloudconfig/getVerLatestName?from=device";
    }
}
