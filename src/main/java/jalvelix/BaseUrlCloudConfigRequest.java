/*
 * Posts a code and a verify id as JSON to cloudconfig/get under the base URL as soon as an
 * instance is built; subclasses handle the reply.
 */
package jalvelix;

import rogo.iot.module.rogocloudapi.http.IoTHttpRequestQueue;

public abstract class BaseUrlCloudConfigRequest extends IoTHttpRequestQueue {

    public BaseUrlCloudConfigRequest(String code, String verifyId) {
    	post(UrlConstants.baseUrl + "cloudconfig/get", String.format("{\"code\":\"%s\", \"verifyId\":\"%s\"}", code, verifyId), null);
    }
}
