package jalvelix;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Posts the body to device/add; option is sent as a query parameter and the reply is parsed as a
 * list of devices.
 */
public abstract class AddDevicesRequest extends GenericResponsePostRequest<ArrayList<DeviceEntity>> {

    int option;
    
    public AddDevicesRequest(String body, int option) {
        super(body);
        this.option = option;
    }
    
    @Override
    protected String buildUrl(String rogoApiKey, String mqttEndpoint, String partnerId, String appId) {
        return String.format(UrlConstants.baseUrl + "device/add?key=%s&option=%d", rogoApiKey, option)
                + UrlConstants.buildParams(appId, mqttEndpoint, partnerId);
    }

    @Override
    protected void onResult(String response) {
        handleResponse(new GsonJsonUtil().fromJson(response, new TypeToken<ArrayList<DeviceEntity>>() {}.getType()));
    }

}
