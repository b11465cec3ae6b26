/*
 * Fetches the default IR data for one category, brand and model, all set once in the constructor,
 * and parses the JSON object into a HashMap from Integer to IrData. Gson converts the object's
 * keys to Integer, and no shared parameters are appended to the URL.
 */
package jalvelix;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

import rogo.iot.module.platform.ILogR;

public abstract class GetDefaultIrRemoteLibRequest extends GenericResponseGetRequest<HashMap<Integer, IrData>> {

    private int category;
    private int brand;
    private int model;
    
    public GetDefaultIrRemoteLibRequest(int category, int brand, int model) {
        super();
        this.category = category;
        this.brand = brand;
        this.model = model;
    }
    
    @Override
    protected String buildUrl(String rogoApiKey, String mqttEndpoint, String partnerId, String appId) {
        ILogR.D("ApiGetIrRemoteLibData; ", String.format("https://partner.iot-vendor.example/3rd/tuya/data/%d/%d/%d?key=%s", category, brand, model, rogoApiKey));
        // Category, brand and model fill three path segments in that order; for example 1, 2, 3
        // gives irremote/getdefault/1/2/3?key= followed by the key.
        return String.format(UrlConstants.baseUrl + "irremote/getdefault/%d/%d/%d?key=%s", category, brand, model, rogoApiKey);
    }
    
    @Override
    protected void onResult(String response) {
        handleResponse(new GsonJsonUtil().fromJson(response, new TypeToken<HashMap<Integer, IrData>>() {
        }.getType()));
    }

}
