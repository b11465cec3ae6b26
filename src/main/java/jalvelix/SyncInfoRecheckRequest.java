/*
 * Posts a recheck body to syncinfo/recheck and parses the reply into an ArrayList of SyncInfo.
 * handleResponse is overridden to pass the list straight to onSyncInfoReceived.
 */
package jalvelix;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public abstract class SyncInfoRecheckRequest extends GenericResponsePostRequest<ArrayList<SyncInfo>> {
    /**
     * body is posted as the body exactly as given.
     */
    public SyncInfoRecheckRequest(String body) {
        super(body);
    }

    @Override
    protected String buildUrl(String rogoApiKey, String mqttEndpoint, String partnerId, String appId) {
        // Only the key is in the query; no shared params are appended.
        return String.format(UrlConstants.baseUrl + "syncinfo/recheck?key=%s", rogoApiKey);
    }

    @Override
    protected void onResult(String result) {

        handleResponse(new GsonJsonUtil().fromJson(result, new TypeToken<ArrayList<SyncInfo>>(){}.getType()));
    }

    @Override
    protected void handleResponse(ArrayList<SyncInfo> list) { onSyncInfoReceived(list); }

    protected abstract void onSyncInfoReceived(ArrayList<SyncInfo> list);
}
