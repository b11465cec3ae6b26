/*
 * Runs IoTHttpRequestQueue against an in-process HttpServer on a free loopback port. With
 * CLOUD_URL_PROPERTY set, a request for another host must reach the local server with path and
 * query kept and with the bearer token and app key headers. A 2xx reply goes to onResult and a 404
 * to onError with its body. A malformed URL or a refused connection goes to onError with code -1.
 */
package rogo.iot.module.rogocloudapi.http;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import com.sun.net.httpserver.HttpServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The HTTP client the requests rest on: the cloud.url setting, 2xx to onResult, other statuses and I/O errors to onError. */
class IoTHttpRequestQueueTest {
    private HttpServer server;

    private String answer(String url) throws Exception {
        // The future turns the callbacks into a return value; the get below fails the test after
        // 10 s without one.
        CompletableFuture<String> result = new CompletableFuture<>();
        new IoTHttpRequestQueue() {
            @Override
            protected void onResult(String body) {
                result.complete("result " + body);
            }

            @Override
            protected void onError(int code, String msg) {
                result.complete("error " + code + " " + msg);
            }
        }.get(url, "token-1", "key-1", "secret-1");
        return result.get(10, TimeUnit.SECONDS);
    }

    @AfterEach
    void stop() {
        // Clearing the property keeps one test's URL from leaking into the next.
        System.clearProperty(IoTHttpRequestQueue.CLOUD_URL_PROPERTY);
        if (server != null) server.stop(0);
    }

    @Test
    void sendsToCloudUrlKeepingPathAndQueryAndRoutesByStatus() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String text = exchange.getRequestURI() + " " + exchange.getRequestHeaders().getFirst("Authorization")
                    + " " + exchange.getRequestHeaders().getFirst(IoTHttpRequestQueue.HEADER_APP_KEY);
            byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
            // Paths ending in "missing" get a 404, so the same handler covers both outcomes; the
            // echoed URI and headers form the reply body.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().endsWith("missing") ? 404 : 200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        // Port 0 lets the system choose; the chosen port is read back here.
        System.setProperty(IoTHttpRequestQueue.CLOUD_URL_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());

        assertEquals("result /api/v1/device/get?key=default Bearer token-1 key-1",
                answer("https://cloud.invalid/api/v1/device/get?key=default"));
        assertEquals("error 404 /api/v1/missing Bearer token-1 key-1", answer("https://cloud.invalid/api/v1/missing"));
    }

    @Test
    void reportsBadUrlAndUnreachableHostAsMinusOne() throws Exception {
        // Only the first 8 characters are compared, because the message after the code varies.
        assertEquals("error -1", answer("nulldevice/get?key=default").substring(0, 8));
        // Port 1 on loopback is expected to refuse the connection.
        System.setProperty(IoTHttpRequestQueue.CLOUD_URL_PROPERTY, "http://127.0.0.1:1");
        assertEquals("error -1", answer("https://cloud.invalid/api/v1/device/get").substring(0, 8));
    }
}
