/*
 * Pairs an endpoint URL with a nested BasicConfigPayload, read from the JSON keys url and
 * extraInfo; AppSdkConfig holds a list of these.
 */
package jalvelix;

import com.google.gson.annotations.SerializedName;

public class ApiEndpoint {
    @SerializedName("url")
    private String url;

    @SerializedName("extraInfo")
    private BasicConfigPayload extraInfo;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public BasicConfigPayload getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(BasicConfigPayload extraInfo) {
        this.extraInfo = extraInfo;
    }
}
