/*
 * Gson-mapped token reply from the code-exchange, password and verify requests. AuthHandler stores
 * the access and refresh tokens from it.
 */
package jalvelix;

import com.google.gson.annotations.SerializedName;

public class TokenResponse {

    @SerializedName("access_token")
    private String accessToken;

    @SerializedName("token_type")
    private String tokenType;

    /**
     * completeSignIn saves this value, and refreshToken later sends it; a missing key leaves it
     * null.
     */
    @SerializedName("refresh_token")
    private String refreshToken;

    /**
     * A missing expires_in reads as 0; AuthHandler does not read this field.
     */
    @SerializedName("expires_in")
    private int expiresIn;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getTokenType() {
        return tokenType;
    }

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public int getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn(int expiresIn) {
        this.expiresIn = expiresIn;
    }
}
