/*
 * Carries the Wile Direct exchange over the local network in both directions. connect opens a
 * listening TCP server on a port the system picks and reports connected once it is open. Each
 * device connection accepted there is read by a SocketReceiverTask on a pool thread, which hands
 * frames back through onSocketDataReceived. Outgoing frames go over a new short-lived TCP
 * connection to the device's IP and port, one per send, after the listening port is written into
 * the frame types that carry it. The lock makes startSocket's check and every send run one at a
 * time, and running together with acceptTask decides whether a failed accept loop restarts.
 */
package jalvelix;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import rogo.iot.module.platform.ILogR;
import rogo.iot.module.platform.IoTPlatform;
import rogo.iot.module.platform.localnwk.tcp.SocketReceiverCallback;
import rogo.iot.module.platform.localnwk.tcp.SocketReceiverTask;
import rogo.iot.module.platform.utils.ByteUtil;
import rogo.iot.module.rogocore.sdk.entity.IoTWileDirectConfigDevice;

public class WileDirectLanConnection implements WileDirectTransport, SocketReceiverCallback {
    private final String logTag = "WileDirectLanConnection";
    IoTWileDirectConfigDevice device;
    /**
     * Each instance listens on its own socket, whose port its frames carry.
     */
    private ServerSocket serverSocket;
    /**
     * Non-null from the start of startSocket until close or a scheduled restart; it blocks a
     * second start while the server socket is still being opened on the accept thread.
     */
    private Runnable acceptTask;

    private ConnectionListener listener;

    @Override
    public void connect(IoTWileDirectConfigDevice device, ConnectionListener listener) {
        this.device = device;
        this.listener = listener;
        startSocket();
    }

    /**
     * Keeps the accept loop going; close clears it so that neither the loop nor its restart
     * continues.
     */
    private boolean running = false;

    private void startSocket() {
        running = true;
        synchronized (lock) {
            // Both checks matter: serverSocket is only set on the new thread, so right after a
            // start it is still null and only acceptTask shows that a start is under way.
            if ((serverSocket == null || serverSocket.isClosed()) && acceptTask == null) {
                ILogR.D(logTag, "startSocket");
                // Up to ten accepted connections are read at once; more wait in the pool's queue.
                ExecutorService threadPool = Executors.newFixedThreadPool(10);
                acceptTask = () -> {
                    try {
                        // Port 0 makes the system choose a free port, which is read back into
                        // localPort for outgoing frames.
                        serverSocket = new ServerSocket(0);
                        localPort = serverSocket.getLocalPort();
                        ILogR.D(logTag, "startSocket:", localPort);
                        socketReady = true;
                        // Connected here means the listening socket is open; no device has
                        // connected yet.
                        listener.onConnected();
                        while (running) {
                            Socket socket = serverSocket.accept();
                            ILogR.D(logTag, "socket:accept");
                            // Passes this as the callback, so frames read from the socket arrive
                            // in onSocketDataReceived.
                            Runnable task = SocketReceiverTask.getSocketReceiverTask(socket, this);
                            threadPool.submit(task);
                        }
                    } catch (Exception e) {
                        ILogR.E(logTag, "startSocket", e);
                        // After close, running is false and acceptTask is null, so the failure
                        // caused by closing the socket does not restart the loop; any other
                        // failure retries after 5000 ms.
                        if (running && acceptTask != null) {
                            IoTPlatform.facRunnableHandler().postDelayed(() -> {
                                // Cleared first so the check in startSocket lets the new start
                                // through.
                                acceptTask = null;
                                startSocket();
                            }, 5000);
                        }
                    }
                };
                new Thread(acceptTask).start();
            } else {
                ILogR.D(logTag, "already initSocket:1");
            }
        }
    }

    private final Object lock = new Object();
    /**
     * Zero until the server socket is open, so frames sent before then carry port 0.
     */
    private int localPort;
    private boolean socketReady = false;

    /**
     * Shared by all sends: a failure is retried once and sets this to 1, and only a later
     * successful send sets it back to 0, so failures until then are not retried.
     */
    private int retryCount = 0;

    @Override
    public void send(byte[] data) {
        ILogR.D(logTag, "sendMsg", ByteUtil.bytesToHex(data));
        new Thread(() -> {
            // Holding the lock sends one frame at a time; the retry thread started below waits
            // here until this one finishes.
            synchronized (lock) {
                // these message types carry the local listening port in bytes 5..6
                switch (data[0]) {
                    case 9:
                    case 10:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                        // Writes into the caller's array, so sending the same array again stamps
                        // it again with the current port.
                        data[5] = ByteUtil.getUShortB0(localPort);
                        data[6] = ByteUtil.getUShortB1(localPort);
                        break;
                }
                Socket socket = null;
                OutputStream socketWriter = null;
                InputStream socketReader = null;

                try {
                    socket = new Socket(device.getIp(), device.getPort());
                    // Waits at most 200 ms for the one-byte reply.
                    socket.setSoTimeout(200);
                    socketWriter = socket.getOutputStream();
                    socketWriter.write(data);
                    socketWriter.flush();
                    socketReader = socket.getInputStream();
                    // A first byte of 0x01 counts as accepted; the result is only logged and does
                    // not change what happens next.
                    boolean respond = socketReader.read() == 0x01;
                    ILogR.D(logTag, "send status: result = ", respond);
                    socketWriter.close();
                    socketReader.close();
                    socket.close();
                    retryCount = 0;
                } catch (Exception e) {
                    ILogR.E(logTag, "send status", e);
                    // A reply timeout also lands here, so a frame that was already written may be
                    // sent a second time by the retry.
                    try {
                        if (socketWriter != null) {
                            socketWriter.close();
                        }
                        if (socketReader != null) {
                            socketReader.close();
                        }
                        if (socket != null) {
                            socket.close();
                        }
                    } catch (Exception ex) {

                    }
                    if (e instanceof SocketTimeoutException) {

                    }
                    if (retryCount == 0) {
                        retryCount++;
                        ILogR.D(logTag, "send retry");
                        // Runs on a new thread that gets the lock only after this one releases it.
                        send(data);
                    }
                }

            }
        }).start();
    }

    @Override
    public void onSocketDataReceived(String socket, byte[] data) {
        // Any exception, such as a frame shorter than its id length, is caught and the frame is
        // dropped without reaching the listener.
        try {
            ILogR.D(logTag, "onSocketDataReceived: ", ByteUtil.bytesToHex(data));
            // Frame types 9 to 15 are read, including 11, although send does not stamp a port into
            // that type; all other types are dropped.
            switch (data[0]) {
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15: {
                    StringBuilder productId = new StringBuilder();
                    int lengthIndex = 11;
                    // Byte 10 gives the id length and the id bytes follow from byte 11, each
                    // turned into two hex characters; for example, a length of 3 reads bytes 11 to
                    // 13 and passes 14 as the length.
                    int len = ByteUtil.getUByte2Int(data[10]);
                    for (int i = 0; i < len; i++) {
                        productId.append(ByteUtil.byteToHex(data[lengthIndex]));
                        lengthIndex++;
                    }
                    // Status comes from byte 9 and CRC from bytes 7 and 8.
                    listener.onDataReceived(data[0], data[1], data[2], data[9], productId.toString(), data, ByteUtil.getUShort(data[7], data[8]), lengthIndex);
                    break;
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void close() {
        // Cleared before closing so that the accept failure this causes is not restarted.
        running = false;
        acceptTask = null;
        try {
            if (serverSocket != null) {
                if (!serverSocket.isClosed()) {
                    serverSocket.close();
                }
            }
            serverSocket = null;
        } catch (Exception ignored) {

        }
    }

    @Override
    public boolean isReady() {
        // True once the accept thread has opened the listening socket.
        return socketReady;
    }
}
