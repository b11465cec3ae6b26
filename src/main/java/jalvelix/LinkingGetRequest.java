/*
 * Lists linkings with a GET to linking/get, logs the raw reply, and parses it into an ArrayList of
 * Linking.
 */
package jalvelix;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import rogo.iot.module.platform.ILogR;

public abstract class LinkingGetRequest extends GenericResponseGetRequest<ArrayList<Linking>> {
    @Override
    protected String buildUrl(String rogoApiKey, String mqttEndpoint, String partnerId, String appId) {
        return String.format(UrlConstants.baseUrl + "linking/get?key=%s", rogoApiKey)
                + UrlConstants.buildParams(appId, mqttEndpoint, partnerId);
    }

    @Override
    protected void onResult(String result) {
        ILogR.D("ApiGetLinkings ", "OnResult: ", result);
        // The anonymous TypeToken subclass captures ArrayList<Linking>, so Gson builds Linking
        // elements rather than generic maps.
        handleResponse(new GsonJsonUtil().fromJson(result, (new TypeToken<ArrayList<Linking>>(){}).getType()));
    }
}
