package rogo.iot.module.platform.localnwk;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import rogo.iot.module.platform.ILogR;
import rogo.iot.module.platform.callback.SuccessStatus;

/**
 * Sends frames to devices on the LAN: one socket per frame, written without half-closing, then up
 * to 200 ms wait for the one-byte ack 0x01. Frames go out one at a time, off the caller's thread.
 */
public class IoTTcpClientHandler {
    private static final String TAG = "IoTTcpClientHandler";
    private static final int CONNECT_TIMEOUT_MS = 2000;
    private static final int ACK_TIMEOUT_MS = 200;

    /**
     * A single thread sends frames strictly in call order. It is a daemon, so it never keeps the
     * JVM alive.
     */
    private final ExecutorService sender = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, TAG);
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Reports status.onStatus(true) when the receiver acked with 0x01; status may be null.
     */
    public void sendToLocal(String ip, int port, byte[] payload, SuccessStatus status) {
        // The copy means later changes to payload cannot alter the frame. A null payload throws
        // here, on the caller's thread.
        final byte[] frame = payload.clone();
        sender.execute(() -> {
            boolean acked = false;
            try (Socket socket = new Socket()) {
                // Fails after 2 s if the device does not accept the connection.
                socket.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT_MS);
                // Set after connect, so it bounds only the ack read. A silent peer raises
                // SocketTimeoutException after 200 ms.
                socket.setSoTimeout(ACK_TIMEOUT_MS);
                OutputStream out = socket.getOutputStream();
                out.write(frame);
                out.flush();
                InputStream in = socket.getInputStream();
                // A closed stream reads -1, so that case and any byte other than 0x01 count as not
                // acked.
                acked = in.read() == 0x01;
            } catch (Exception e) {
                // Failures are only logged; status still gets false below.
                ILogR.E(TAG, "sendToLocal", ip, port, e);
            }
            ILogR.D(TAG, "sendToLocal", ip, port, acked);
            if (status != null) {
                // status runs on the sender thread, not the caller's.
                status.onStatus(acked);
            }
        });
    }
}
