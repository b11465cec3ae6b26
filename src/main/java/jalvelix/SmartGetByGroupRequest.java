package jalvelix;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public abstract class SmartGetByGroupRequest extends
        GenericResponseGetRequest<ArrayList<Smart>> {
    public SmartGetByGroupRequest(String uuid) {
        super(uuid);
    }

    /**
     * The group uuid from getUuid goes in the path. Unlike the update and delete requests, this
     * URL carries no shared parameters.
     */
    @Override
    protected String buildUrl(String rogoApiKey, String mqttEndpoint, String partnerId, String appId) {
        return String.format(UrlConstants.baseUrl + "smart/getbygroup/%s?key=%s", getUuid(), rogoApiKey);
    }

    @Override
    protected void onResult(String s) {
        handleResponse(new GsonJsonUtil().fromJson(s, new TypeToken<ArrayList<Smart>>() {}.getType()));
    }
}
