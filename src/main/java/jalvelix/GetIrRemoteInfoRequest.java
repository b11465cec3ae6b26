/*
 * Fetches IR remote info for a category, brand and optional model, all fixed in the constructor,
 * and parses the reply into a HashMap from Integer to IrRemote. Only the key is sent in the query,
 * with no shared parameters.
 */
package jalvelix;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public abstract class GetIrRemoteInfoRequest extends GenericResponseGetRequest<HashMap<Integer, IrRemote>> {
    private int category;
    private int brand;
    private int model;
    
    public GetIrRemoteInfoRequest(int category, int brand, int model) {
        super();
        this.category = category;
        this.brand = brand;
        this.model = model;
    }
    
    // the model segment is only appended when a model is given
    @Override
    protected String buildUrl(String rogoApiKey, String mqttEndpoint, String partnerId, String appId) {
        // A model of 0 or below drops the segment: category 1, brand 2, model 0 gives
        // irremote/getinfo/1/2?key=..., while model 5 gives irremote/getinfo/1/2/5?key=...
        if (model > 0) {
            return String.format(UrlConstants.baseUrl + "irremote/getinfo/%d/%d%s?key=%s", category, brand, "/" + model, rogoApiKey);
        }
        return String.format(UrlConstants.baseUrl + "irremote/getinfo/%d/%d%s?key=%s", category, brand, "", rogoApiKey);
    }
    
    @Override
    protected void onResult(String response) {
        handleResponse(new GsonJsonUtil().fromJson(response, new TypeToken<HashMap<Integer, IrRemote>>() {
        }.getType()));
    }
}
