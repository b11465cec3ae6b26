/*
 * Fetches all devices from device/get with only the key, no shared parameters, and parses the JSON
 * array into an ArrayList of DeviceEntity through a Gson TypeToken.
 */
package jalvelix;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public abstract class GetDevicesRequest extends GenericResponseGetRequest<ArrayList<DeviceEntity>> {

    @Override
    protected String buildUrl(String rogoApiKey, String mqttEndpoint, String partnerId, String appId) {
        return String.format(UrlConstants.baseUrl + "device/get?key=%s", rogoApiKey);
    }

    @Override
    protected void onResult(String response) {
        handleResponse(new GsonJsonUtil().fromJson(response, new TypeToken<ArrayList<DeviceEntity>>() {}.getType()));
    }

}
