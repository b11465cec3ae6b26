/*
 * Fetches every IR remote from irremote/getall with only the key in the query, no shared
 * parameters, and parses the JSON array into an ArrayList of IrRemote through a Gson TypeToken.
 */
package jalvelix;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public abstract class GetAllIrRemotesRequest extends GenericResponseGetRequest<ArrayList<IrRemote>> {

    @Override
    protected String buildUrl(String rogoApiKey, String mqttEndpoint, String partnerId, String appId) {
        return String.format(UrlConstants.baseUrl + "irremote/getall?key=%s", rogoApiKey);
    }

    @Override
    protected void onResult(String response) {
        handleResponse(new GsonJsonUtil().fromJson(response, new TypeToken<ArrayList<IrRemote>>() {
        }.getType()));
    }

}
