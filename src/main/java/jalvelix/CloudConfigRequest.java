/*
 * Posts code and verifyId as a JSON body to the cloud config endpoint on construction, passing
 * null key and secret to createBuilder.
 */
package jalvelix;

import okhttp3.Request;
import okhttp3.RequestBody;

import rogo.iot.module.rogocloudapi.http.IoTHttpRequestQueue;

public abstract class CloudConfigRequest extends IoTHttpRequestQueue {
    private final String cloudConfigUrl = UrlConstants.alternateUrl + "cloudconfig/get";

    public CloudConfigRequest(String code, String verifyId) {
        // Values are inserted as is, e.g. code ab and verifyId 7 give {"code":"ab",
        // "verifyId":"7"}.
        Request.Builder request = createBuilder(cloudConfigUrl, null, null)
                .post(RequestBody.create(String.format("{\"code\":\"%s\", \"verifyId\":\"%s\"}", code, verifyId), JSON));
        call(request);
    }
}
