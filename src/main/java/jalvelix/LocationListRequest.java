/*
 * Lists all locations with a GET to location/get. It logs the URL and the raw reply, then parses
 * the reply into an ArrayList of Location for handleResponse.
 */
package jalvelix;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import rogo.iot.module.platform.ILogR;

public abstract class LocationListRequest extends GenericResponseGetRequest<ArrayList<Location>> {

    public final String logTag = "ApiGetLocations";

    @Override
    protected String buildUrl(String rogoApiKey, String mqttEndpoint, String partnerId, String appId) {
        String url = String.format(UrlConstants.baseUrl + "location/get?key=%s", rogoApiKey);
        ILogR.D(logTag, "urlBuilder", url);
        return url;
    }

    @Override
    protected void onResult(String result) {
        ILogR.D(logTag, "onResult", result);

        // The TypeToken keeps the element type, so Gson builds Location objects inside the list
        // rather than generic maps.
        handleResponse(new GsonJsonUtil().fromJson(result, (new TypeToken<ArrayList<Location>>(){}).getType()));
    }
}
