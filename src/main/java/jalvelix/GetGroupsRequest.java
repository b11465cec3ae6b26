/*
 * Fetches all groups from group/get with only the key and no shared parameters, and parses the
 * JSON array into an ArrayList of Group through a Gson TypeToken.
 */
package jalvelix;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public abstract class GetGroupsRequest extends GenericResponseGetRequest<ArrayList<Group>> {

    @Override
    protected String buildUrl(String rogoApiKey, String mqttEndpoint, String partnerId, String appId) {
        return String.format(UrlConstants.baseUrl + "group/get?key=%s", rogoApiKey);
    }

    @Override
    protected void onResult(String response) {
        handleResponse(new GsonJsonUtil().fromJson(response, new TypeToken<ArrayList<Group>>() {
        }.getType()));
    }

}
