/*
 * Fetches sync info as a JSON array, and Gson with a TypeToken parses it into an ArrayList of
 * SyncInfo. The list goes through handleResponse to the abstract onSyncInfoReceived, which
 * subclasses implement.
 */
package jalvelix;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public abstract class SyncInfoGetApi extends GenericResponseGetRequest<ArrayList<SyncInfo>> {
    @Override
    protected String buildUrl(String rogoApiKey, String mqttEndpoint, String partnerId, String appId) {
        return String.format(UrlConstants.baseUrl + UrlConstants.SYNC_INFO_GET, rogoApiKey);
    }

    @Override
    protected void onResult(String result) {
        handleResponse(new GsonJsonUtil().fromJson(result,
                new TypeToken<ArrayList<SyncInfo>>() {
                }.getType()));
    }

    @Override
    protected void handleResponse(ArrayList<SyncInfo> list) { onSyncInfoReceived(list); }

    protected abstract void onSyncInfoReceived(ArrayList<SyncInfo> list);
}
