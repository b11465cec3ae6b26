/*
 * Posts a device body to device/addir with the key and shared parameters, logs that body as soon
 * as the request is built, and parses the JSON reply into one DeviceEntity for handleResponse.
 */
package jalvelix;

import rogo.iot.module.platform.ILogR;

public abstract class AddDeviceIrLearnRequest extends GenericResponsePostRequest<DeviceEntity> {
    public AddDeviceIrLearnRequest(String body) {
        super(body);
        ILogR.D("ApiAddDeviceIrLearn ",body);
    }

    @Override
    protected String buildUrl(String rogoApiKey, String mqttEndpoint, String partnerId, String appId) {
        return String.format(UrlConstants.baseUrl + "device/addir?key=%s", rogoApiKey)
                + UrlConstants.buildParams(appId, mqttEndpoint, partnerId);
    }

    @Override
    protected void onResult(String response) {
        handleResponse(new GsonJsonUtil().fromJson(response, DeviceEntity.class));
    }
}
