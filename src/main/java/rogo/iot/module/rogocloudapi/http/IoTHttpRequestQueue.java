package rogo.iot.module.rogocloudapi.http;

import java.io.IOException;

import jalvelix.UrlConstants;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import rogo.iot.module.platform.ILogR;

/**
 * HTTP client of the cloud requests: one shared OkHttpClient, asynchronous calls. A 2xx reply goes
 * to onSuccess (by default onResult), any other status to onError(status, body) (onTokenExpired
 * first on a 401), an I/O error or a bad URL to onError(-1, message). Nothing is thrown to the caller.
 * When the system property cloud.url is set, every request goes to its scheme, host and port,
 * keeping the request's own path and query.
 */
public abstract class IoTHttpRequestQueue {
    private static final String TAG = "IoTHttpRequestQueue";
    public static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    public static final String HEADER_APP_KEY = "x-app-key";
    public static final String HEADER_APP_SECRET = "x-app-secret";
    public static final String CLOUD_URL_PROPERTY = "cloud.url";

    /**
     * One client for every queue, so connections and threads are shared. The interceptor reads
     * cloud.url on each request, so changing the property affects later requests.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .addInterceptor(chain -> chain.proceed(redirect(chain.request())))
            .build();

    /**
     * Set by createBuilder when the URL is rejected. call reads it to give the reason for the
     * failure.
     */
    private String urlError;

    protected IoTHttpRequestQueue() {
    }

    protected abstract void onResult(String body);

    /**
     * The default only logs. Subclasses override it to react to failures.
     */
    protected void onError(int code, String msg) {
        ILogR.E(TAG, "onError", code, msg);
    }

    protected void onSuccess(String body) {
        onResult(body);
    }

    /**
     * Receives a builder copied from the failed request, so a subclass can renew the token and
     * send the request again.
     */
    protected void onTokenExpired(Request.Builder builder) {
    }

    protected void runOnMainThread(Runnable runnable) {
        runnable.run();
    }

    protected static String buildParams(String fromid, String endpoint, String partner) {
        return UrlConstants.buildParams(fromid, endpoint, partner);
    }

    protected Request.Builder createBuilder(String url, String appKey, String appSecret) {
        Request.Builder builder = new Request.Builder();
        try {
            builder.url(url);
        } catch (Exception e) {
            // Reported by call, which then finds the builder without a URL.
            urlError = "bad url " + url + ": " + e.getMessage();
        }
        if (appKey != null)
            builder.header(HEADER_APP_KEY, appKey);
        if (appSecret != null)
            builder.header(HEADER_APP_SECRET, appSecret);
        return builder;
    }

    protected void call(Request.Builder builder) {
        final Request request;
        try {
            // A builder whose URL was rejected has no URL, so build throws here.
            request = builder.build();
        } catch (Exception e) {
            onError(-1, urlError != null ? urlError : e.getMessage());
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Runs on the OkHttp dispatcher thread, not on the thread that called call.
                onError(-1, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                String body;
                // try-with-resources closes the body and frees the connection even when string()
                // throws. A missing body counts as "".
                try (ResponseBody responseBody = response.body()) {
                    body = responseBody != null ? responseBody.string() : "";
                } catch (Exception e) {
                    onError(-1, e.getMessage());
                    return;
                }
                // Exceptions from subclass callbacks are logged here, not passed to onError and
                // not thrown into the OkHttp thread.
                try {
                    if (response.isSuccessful()) {
                        onSuccess(body);
                    } else {
                        // onTokenExpired always runs before onError for a 401.
                        if (response.code() == 401)
                            onTokenExpired(request.newBuilder());
                        onError(response.code(), body);
                    }
                } catch (Throwable t) {
                    ILogR.E(TAG, "callback failure", request.url(), t);
                }
            }
        });
    }

    protected void callRequest(Request.Builder builder) {
        call(builder);
    }

    public void get(String url, String token, String appKey, String appSecret) {
        call(authorize(createBuilder(url, appKey, appSecret), token).get());
    }

    public void get(String url, String appKey, String appSecret) {
        get(url, null, appKey, appSecret);
    }

    public void post(String url, String body, String token, String appKey, String appSecret) {
        call(authorize(createBuilder(url, appKey, appSecret), token)
                .post(RequestBody.create(body != null ? body : "{}", JSON)));
    }

    public void post(String url, String body, String token) {
        post(url, body, token, null, null);
    }

    public void delete(String url, String token) {
        call(authorize(createBuilder(url, null, null), token).delete());
    }

    private static Request.Builder authorize(Request.Builder builder, String token) {
        // Without a token no Authorization header is sent.
        if (token != null)
            builder.header("Authorization", "Bearer " + token);
        return builder;
    }

    /**
     * With cloud.url set (e.g. http://127.0.0.1:8080), keeps the path and query and takes the
     * scheme, host and port from it. A value that is not an http(s) URL fails the request.
     */
    private static Request redirect(Request request) throws IOException {
        String cloudUrl = System.getProperty(CLOUD_URL_PROPERTY);
        if (cloudUrl == null)
            return request;
        // trim tolerates surrounding whitespace. HttpUrl.parse returns null for anything that is
        // not an http or https URL.
        HttpUrl target = HttpUrl.parse(cloudUrl.trim());
        if (target == null)
            throw new IOException("bad " + CLOUD_URL_PROPERTY + ": " + cloudUrl);
        HttpUrl url = request.url().newBuilder()
                .scheme(target.scheme()).host(target.host()).port(target.port()).build();
        // Headers, method and body stay the same. Only the URL is replaced.
        return request.newBuilder().url(url).build();
    }
}
