/*
 * Asks for a location's mesh address by posting {"uuidLoc":uuid}. It then reads the integer
 * meshAddr from the reply and passes it to onMeshAddr. handleResponse is overridden here and does
 * the JSON parsing itself.
 */
package jalvelix;

import org.json.JSONObject;

import rogo.iot.module.platform.ILogR;

public abstract class LocationMeshAddrRequest extends GenericResponsePostRequest<String> {
    private static final String bodyTemplate = "{\"uuidLoc\":\"%s\"}";

    public LocationMeshAddrRequest(String uuid) {
        super(String.format(bodyTemplate, uuid));
    }

    @Override
    protected String buildUrl(String rogoApiKey, String mqttEndpoint, String partnerId, String appId) {
        // option is always 0, e.g. key k gives location/getmeshaddr?key=k&option=0, then the
        // shared params.
        return String.format(UrlConstants.baseUrl + "location/getmeshaddr?key=%s&option=%d", rogoApiKey, 0)
                + UrlConstants.buildParams(appId, mqttEndpoint, partnerId);
    }

    @Override
    protected void onResult(String result) {
        ILogR.D("ApiGetLocationMeshAddr", result);
        handleResponse(result);
    }

    @Override
    protected void handleResponse(String result) {
        try {
            JSONObject object = new JSONObject(result);

            // A missing or non-integer meshAddr throws, as does an exception from onMeshAddr.
            // Either way the catch reports -1 with a fixed message, not the exception text.
            onMeshAddr(object.getInt("meshAddr"));
        } catch (Exception ex) {
            onError(-1, "Wrong Json format");
        }
    }

    protected abstract void onMeshAddr(int meshAddr);
}
