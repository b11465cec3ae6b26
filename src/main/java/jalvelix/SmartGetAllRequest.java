package jalvelix;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Has no uuid constructor, so it relies on the parent's no-argument constructor.
 */
public abstract class SmartGetAllRequest extends
        GenericResponseGetRequest<ArrayList<Smart>> {

    @Override
    protected String buildUrl(String rogoApiKey, String mqttEndpoint, String partnerId, String appId) {
        return String.format(UrlConstants.baseUrl + "smart/get?key=%s", rogoApiKey);
    }

    @Override
    protected void onResult(String s) {
        handleResponse(new GsonJsonUtil().fromJson(s, new TypeToken<ArrayList<Smart>>(){}.getType()));
    }
}
