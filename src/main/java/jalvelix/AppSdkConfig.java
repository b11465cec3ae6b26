/*
 * Gson-mapped SDK configuration: a version string, a partner id and the list of ApiEndpoint
 * entries, each under a JSON key of the same name.
 */
package jalvelix;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AppSdkConfig {
    @SerializedName("appSdkVer")
    private String appSdkVer;

    @SerializedName("partnerId")
    private String partnerId;

    @SerializedName("apiEndpoints")
    private ArrayList<ApiEndpoint> apiEndpoints;

    public String getAppSdkVer() {
        return appSdkVer;
    }

    public void setAppSdkVer(String appSdkVer) {
        this.appSdkVer = appSdkVer;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    /**
     * Returns the stored list itself, so a caller's changes show in this object; it is null when
     * the JSON had no apiEndpoints key.
     */
    public ArrayList<ApiEndpoint> getApiEndpoints() {
        return apiEndpoints;
    }

    public void setApiEndpoints(ArrayList<ApiEndpoint> apiEndpoints) {
        this.apiEndpoints = apiEndpoints;
    }
}
