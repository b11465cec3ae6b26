/*
 * Lists the smart triggers of one device, with the uuid as the path segment and the API key as the
 * key query. A TypeToken tells Gson the element type, so the body parses into an ArrayList of
 * SmartTriggerRecord.
 */
package jalvelix;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public abstract class SmartTriggerGetByDeviceApi extends GenericResponseGetRequest<ArrayList<SmartTriggerRecord>> {
    public SmartTriggerGetByDeviceApi(String uuid) {
        super(uuid);
    }

    @Override
    protected String buildUrl(String rogoApiKey, String mqttEndpoint, String partnerId, String appId) {
        return String.format(UrlConstants.baseUrl + UrlConstants.SMART_TRIGGER_GET_BY_DEVICE, getUuid(), rogoApiKey);
    }

    @Override
    protected void onResult(String result) {
        handleResponse(new GsonJsonUtil().fromJson(result,
                new TypeToken<ArrayList<SmartTriggerRecord>>() {
                }.getType()));
    }
}
