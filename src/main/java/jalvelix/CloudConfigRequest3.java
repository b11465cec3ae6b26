package jalvelix;

import rogo.iot.module.rogocloudapi.http.IoTHttpRequestQueue;

public abstract class CloudConfigRequest3 extends IoTHttpRequestQueue {

    public CloudConfigRequest3(String from, String app) {
    	// Posts the two arguments as the code and verifyId fields of a JSON body.
    	post(UrlConstants.baseUrl + "cloudconfig/get", String.format("{\"code\":\"%s\", \"verifyId\":\"%s\"}", from, app), null);
    }
}
