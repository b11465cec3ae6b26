/*
 * Payload holding one credentials string under the JSON key credentials; it is null until set or
 * deserialized.
 */
package jalvelix;

import com.google.gson.annotations.SerializedName;

public class CredentialsPayload extends ConfigPayload {

    @SerializedName("credentials")
    private String credentials;

    public String getCredentials() {
        return credentials;
    }

    public void setCredentials(String credentials) {
        this.credentials = credentials;
    }
}
