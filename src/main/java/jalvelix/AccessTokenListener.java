/*
 * Single-method callback through which an access token string is delivered.
 */
package jalvelix;

public interface AccessTokenListener {
    void onAccessToken(String accessToken);
}
