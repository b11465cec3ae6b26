/*
 * Runs the listening side of the local TCP link. startSocket binds a server socket on a
 * system-chosen port, starts a daemon accept thread and reports the port through the callback.
 * Each accepted connection runs as a SocketReceiverTask on a shared cached pool, and its frame
 * reaches the callback's onData. The lock orders start and stop on serverSocket and receivers;
 * stopSocket closes the socket, which makes accept throw and ends the loop, while the pool is kept
 * for a later start.
 */
package rogo.iot.module.platform.localnwk;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import rogo.iot.module.platform.ILogR;
import rogo.iot.module.platform.localnwk.callback.IoTTcpServerCallback;
import rogo.iot.module.platform.localnwk.tcp.SocketReceiverTask;

/**
 * Local TCP server for frames from devices on the LAN. Listens on a free port (reported through
 * onStartSuccess), takes one frame per connection and acks it (see SocketReceiverTask).
 */
public class IoTTcpServerHandler {
    private static final String TAG = "IoTTcpServerHandler";
    private final IoTTcpServerCallback callback;
    private final Object lock = new Object();
    private ServerSocket serverSocket;
    private ExecutorService receivers;

    public IoTTcpServerHandler(IoTTcpServerCallback callback) {
        this.callback = callback;
    }

    /**
     * Starts listening; does nothing while the server is already listening.
     */
    public void startSocket() {
        synchronized (lock) {
            // A socket that the accept loop closed itself still counts as stopped, so a new server
            // can start.
            if (serverSocket != null && !serverSocket.isClosed()) {
                return;
            }
            try {
                // Port 0 lets the system pick a free port, which getLocalPort reads back.
                serverSocket = new ServerSocket(0);
            } catch (Exception e) {
                ILogR.E(TAG, "startSocket", e);
                serverSocket = null;
                callback.onStartFailure();
                return;
            }
            if (receivers == null) {
                receivers = Executors.newCachedThreadPool(runnable -> {
                    Thread thread = new Thread(runnable, TAG + "-receiver");
                    thread.setDaemon(true);
                    return thread;
                });
            }
            // Local copies tie the accept thread to this socket and pool even if a later start
            // replaces the fields.
            final ServerSocket listening = serverSocket;
            final ExecutorService pool = receivers;
            Thread acceptThread = new Thread(() -> {
                try {
                    while (!listening.isClosed()) {
                        Socket socket = listening.accept();
                        // Each connection gets its own pool thread, so a slow sender does not hold
                        // up accept.
                        pool.submit(SocketReceiverTask.getSocketReceiverTask(socket, callback::onData));
                    }
                } catch (Exception e) {
                    // A close from stopSocket also lands here and is not logged.
                    if (!listening.isClosed()) ILogR.E(TAG, "accept", e);
                } finally {
                    try {
                        listening.close();
                    } catch (Exception ignored) {
                    }
                }
            }, TAG + "-accept");
            acceptThread.setDaemon(true);
            acceptThread.start();
            ILogR.D(TAG, "startSocket", listening.getLocalPort());
            callback.onStartSuccess(listening.getLocalPort());
        }
    }

    /**
     * Closes the listening socket; startSocket may start it again.
     */
    public void stopSocket() {
        synchronized (lock) {
            if (serverSocket != null) {
                try {
                    serverSocket.close();
                } catch (Exception e) {
                    ILogR.E(TAG, "stopSocket", e);
                }
                serverSocket = null;
            }
        }
    }
}
