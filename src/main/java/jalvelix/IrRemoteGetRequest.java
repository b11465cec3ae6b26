/*
 * Fetches IR remote data for a uuid with a GET and parses it as a map from integer keys to IrData.
 */
package jalvelix;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public abstract class IrRemoteGetRequest extends GenericResponseGetRequest<HashMap<Integer, IrData>> {

    public IrRemoteGetRequest(String uuid) {
        super(uuid);
    }

    @Override
    protected String buildUrl(String rogoApiKey, String mqttEndpoint, String partnerId, String appId) {
        return String.format(UrlConstants.baseUrl + "irremote/get/%s?key=%s", getUuid(), rogoApiKey);
    }

    @Override
    protected void onResult(String result) {
        // The TypeToken keeps the generic map type, so Gson turns the JSON object keys into
        // Integer and the values into IrData.
        handleResponse(new GsonJsonUtil().fromJson(result, (new TypeToken<HashMap<Integer, IrData>>(){}).getType()));
    }
}
