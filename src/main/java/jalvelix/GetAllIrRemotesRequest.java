package jalvelix;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Lists every IR remote with only the app key in the URL, parsed as a list.
 */
public abstract class GetAllIrRemotesRequest extends GenericResponseGetRequest<ArrayList<IrRemote>> {

    @Override
    protected String buildUrl(String appKey, String verifyId, String accessKey, String account) {
        String urlStr = String.format(UrlConstants.baseUrl + "irremote/getall?key=%s", appKey);
        return urlStr;
    }

    @Override
    protected void onResult(String response) {
        ArrayList<IrRemote> result = new GsonJsonUtil().fromJson(response, new TypeToken<ArrayList<IrRemote>>() {
        }.getType());
        handleResponse(result);
    }

}
