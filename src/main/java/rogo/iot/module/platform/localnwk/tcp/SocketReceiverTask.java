package rogo.iot.module.platform.localnwk.tcp;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Arrays;

import rogo.iot.module.platform.ILogR;

/**
 * Receives one frame on an accepted socket: reads what the sender wrote (the sender keeps its side
 * open), answers the one-byte ack 0x01, hands the frame to the callback with the sender's address
 * and closes the socket.
 */
public class SocketReceiverTask {
    private static final String TAG = "SocketReceiverTask";
    private static final int READ_TIMEOUT_MS = 5000;
    private static final int BUFFER_SIZE = 65536;

    private SocketReceiverTask() {
    }

    public static Runnable getSocketReceiverTask(Socket socket, SocketReceiverCallback callback) {
        return () -> {
            try {
                // Without a timeout, a sender that connects and never writes would hold a pool
                // thread forever. After 5 s the read throws and the socket closes.
                socket.setSoTimeout(READ_TIMEOUT_MS);
                InputStream in = socket.getInputStream();
                // A frame longer than 65536 bytes is cut at this length.
                byte[] buffer = new byte[BUFFER_SIZE];
                // The sender keeps its side open, so reading to end of stream would only end at
                // the timeout.
                int size = in.read(buffer);
                // Bytes of the same frame that have already arrived are taken too.
                while (size > 0 && size < buffer.length && in.available() > 0) {
                    // Never asks for more than the space left in the buffer.
                    int more = in.read(buffer, size, Math.min(in.available(), buffer.length - size));
                    if (more <= 0) break;
                    size += more;
                }
                // A read of -1 means the sender closed without data. That gets no ack and no
                // callback.
                if (size > 0) {
                    OutputStream out = socket.getOutputStream();
                    // The ack goes out before the callback runs, so slow callback work never
                    // delays the sender.
                    out.write(0x01);
                    out.flush();
                    callback.onSocketDataReceived(socket.getInetAddress().getHostAddress(), Arrays.copyOf(buffer, size));
                }
            } catch (Exception e) {
                ILogR.E(TAG, "receive", e);
            } finally {
                try {
                    socket.close();
                } catch (Exception ignored) {
                }
            }
        };
    }
}
