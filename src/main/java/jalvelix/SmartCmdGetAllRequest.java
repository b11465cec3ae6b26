package jalvelix;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Has no uuid constructor. The response is parsed as a JSON list of SmartCmd.
 */
public abstract class SmartCmdGetAllRequest extends
        GenericResponseGetRequest<ArrayList<SmartCmd>> {

    @Override
    protected String buildUrl(String rogoApiKey, String mqttEndpoint, String partnerId, String appId) {
        return String.format(UrlConstants.baseUrl + "smartcmd/get?key=%s", rogoApiKey);
    }

    @Override
    protected void onResult(String s) {
        handleResponse(new GsonJsonUtil().fromJson(s, new TypeToken<ArrayList<SmartCmd>>(){}.getType()));
    }
}
