/*
 * Fetches all smart triggers and has Gson parse the body into an ArrayList of SmartTriggerRecord.
 * The TypeToken subclass keeps the element type, which a plain ArrayList.class would lose to
 * erasure.
 */
package jalvelix;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public abstract class SmartTriggerGetAllApi extends GenericResponseGetRequest<ArrayList<SmartTriggerRecord>> {
    @Override
    protected String buildUrl(String rogoApiKey, String mqttEndpoint, String partnerId, String appId) {
        return String.format(UrlConstants.baseUrl + UrlConstants.SMART_TRIGGER_GET_ALL, rogoApiKey);
    }

    @Override
    protected void onResult(String result) {
        handleResponse(new GsonJsonUtil().fromJson(result,
                new TypeToken<ArrayList<SmartTriggerRecord>>() {
                }.getType()));
    }
}
