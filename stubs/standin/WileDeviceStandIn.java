// Stands in for a Wi-Fi ("Wile") device waiting to be set up. One frame handler behind its three
// links: the app's GATT client (writes on 7201, answers notified on 7202), the phone's GATT server
// the device connects to itself (passive), and the LAN (a TCP server on 127.0.0.1 taking one
// frame per connection, each answer sent as a new connection to the port in the frame's bytes
// 5-6). It reads frames with the project's MsgBlockReader (plain layout over BLE, extended over
// LAN) and answers with its MsgBlockBuilder. A cloud code it is given joins it to the cloud
// stand-in (joinWithCode).
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import org.json.JSONObject;

import jalvelix.BleUuids;
import jalvelix.MsgBlockBuilder;
import jalvelix.MsgBlockReader;
import rogo.iot.module.platform.ILogR;
import rogo.iot.module.platform.entity.IoTMDnsServiceInfo;
import rogo.iot.module.platform.localnwk.tcp.SocketReceiverTask;
import rogo.iot.module.platform.utils.ByteUtil;

public class WileDeviceStandIn {
    private static final String TAG = "WileDeviceStandIn";
    /** The largest BLE MTU the device accepts. */
    static final int MTU = 185;

    public final String mac;
    /** 16 hex digits: the 8 model bytes of its advert and of its passive hello. */
    public final String productId;
    private final CloudStandIn cloud;
    /** The Wi-Fi networks it sees: ssid -> password. */
    private final Map<String, String> networks = new LinkedHashMap<>();
    private volatile String joinedSsid;
    /** Set once it has joined a home (join states 8/9 or a cloud code); its status then says so. */
    public volatile boolean configured;
    /** Its cloud record's uuid once it joined with a code. */
    public volatile String uuid;
    /** The firmware version it reports. */
    public volatile String firmware = "1.2.0.5";
    /** The next n GATT connections to it drop (failure 21) while the app discovers services. */
    public volatile int linkDrops;
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "wile-device-standin");
        t.setDaemon(true);
        return t;
    });
    private volatile ServerSocket lan;

    public WileDeviceStandIn(CloudStandIn cloud, String mac, String productId) {
        this.cloud = cloud;
        this.mac = mac;
        this.productId = productId;
    }

    /** A Wi-Fi network in its range. */
    public WileDeviceStandIn network(String ssid, String password) {
        networks.put(ssid, password);
        return this;
    }

    /** Its BLE scan record: flags, 16-bit service 0x7267, and manufacturer data FFFF "rg" + model bytes. */
    byte[] scanRecord() {
        byte[] model = ByteUtil.hexToBytes(productId);
        byte[] r = new byte[3 + 4 + 6 + model.length];
        System.arraycopy(new byte[]{2, 0x01, 0x06, 3, 0x03, 0x67, 0x72, (byte) (5 + model.length), (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, 'r', 'g'}, 0, r, 0, 13);
        System.arraycopy(model, 0, r, 13, model.length);
        return r;
    }

    /** Opens its LAN server and returns the service it announces over mDNS: 72_<model>_<id>. */
    public IoTMDnsServiceInfo startLan() throws IOException {
        ServerSocket server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        lan = server;
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    // reads the frame, answers the one-byte 01, closes: as the app's own receiver does
                    SocketReceiverTask.getSocketReceiverTask(server.accept(), (ip, frame) ->
                            onFrame(frame, true, answer -> sendLan(ByteUtil.getUShort(frame[5], frame[6]), answer))).run();
                } catch (IOException e) {
                    ILogR.D(TAG, "lan closed", e.getMessage());
                }
            }
        }, "wile-device-lan");
        t.setDaemon(true);
        t.start();
        return new IoTMDnsServiceInfo("72_" + productId + "_" + mac.replace(":", ""), "/127.0.0.1", server.getLocalPort());
    }

    /**
     * Connects to the phone's GATT server (passive setup) and writes its hello, 00 + model bytes.
     * False when the phone does not advertise the setup service.
     */
    public boolean connectTo(StandInBleServerHandler server) {
        if (!server.connect(mac, BleUuids.PASSIVE_SERVICE_UUID, BleUuids.WRITE_CHAR_UUID,
                frame -> onFrame(frame, false, answer -> server.write(mac, BleUuids.READ_CHAR_UUID, answer)))) {
            return false;
        }
        byte[] model = ByteUtil.hexToBytes(productId);
        byte[] hello = new byte[1 + model.length];
        System.arraycopy(model, 0, hello, 1, model.length);
        server.write(mac, BleUuids.READ_CHAR_UUID, hello);
        return true;
    }

    public void stop() {
        worker.shutdownNow();
        try {
            if (lan != null) lan.close();
        } catch (IOException ignored) {
        }
    }

    /** Takes one frame from the app (extended layout over LAN); answers go to out, in order, from its own thread. */
    void onFrame(byte[] frame, boolean extended, Consumer<byte[]> out) {
        byte[] copy = frame.clone();
        worker.execute(() -> {
            try {
                handle(copy, extended, out);
            } catch (Exception e) {
                ILogR.E(TAG, "handle", ByteUtil.bytesToHex(copy), e);
            }
        });
    }

    private void handle(byte[] frame, boolean extended, Consumer<byte[]> out) {
        ILogR.D(TAG, "frame", ByteUtil.bytesToHex(frame));
        MsgBlockReader in = new MsgBlockReader();
        if (extended) in.parseWithHeader(frame);
        else in.parseSimple(frame);
        Reply r = new Reply(extended, in.getMsgIdValue(), out);
        int type = frame[0], category = frame[1] & 0xFF, sub = frame[2] & 0xFF;
        if (type == 0x0C && category == 0xC6 && sub == 0xFF) {
            // status: provisioned flag, mode, MAC
            MsgBlockBuilder b = r.block(0x0D, 0xC6, 0xFF);
            b.setValues(configured ? 1 : 0, 1);
            b.appendHex32(mac.replace(":", ""));
            r.send(b);
        } else if (type == 0x0C && (category == 0x0F && sub == 0xFD || category == 0x04 && sub == 0xEA)) {
            MsgBlockBuilder b = r.block(0x0D, category, sub);
            b.setValues(0, 0);
            b.appendRawNeg32(firmware.getBytes());
            r.send(b);
        } else if (type == 0x0C && category == 0x04 && sub == 0xE0) {
            MsgBlockBuilder b = r.block(0x0D, 0x04, 0xE0);
            b.setValues(configured ? 1 : 0, 0);
            b.appendRawNeg57(configured ? "provisioned" : "unprovisioned");
            r.send(b);
        } else if (type == 0x0C && category == 0x0F && sub == 0x01) {
            // its one interface (i = 0 of n = 1), Wi-Fi: (number, type) + (status, auth, strength[, 1, IPv4 as two shorts])
            MsgBlockBuilder b = r.block(0x0D, 0x0F, 0x01);
            b.setValues(1, 0);
            b.appendInts65(0, 1);
            if (lan != null) b.appendInts69(1, 3, 70, 1, 0x7F00, 0x0001);
            else b.appendInts69(joinedSsid != null ? 1 : 0, 3, 70);
            r.send(b);
        } else if (type == 0x0A && category == 0x0F && sub == 0x20) {
            r.ack(frame, true);
            if (frame[3] != 0) {
                // one batch (bytes 3-4 FFFF): per network (0, -rssi) and its SSID; the batch ends the scan
                MsgBlockBuilder b = r.block(0x0D, 0x0F, 0x21);
                b.setValue16(0xFFFF);
                for (String ssid : networks.keySet()) {
                    // Every network gets the same fixed strength, -55, rather than a measured
                    // signal.
                    b.appendInts65(0, 55);
                    b.appendRawNeg57(ssid);
                }
                r.send(b);
            }
        } else if (type == 0x0A && category == 0x0F && sub == 0x22) {
            String ssid = in.readStringType2();
            // The join succeeds at once on an exact ssid and password match, and no real network
            // is contacted.
            boolean ok = ssid != null && networks.containsKey(ssid) && networks.get(ssid).equals(in.readStringType2());
            if (ok) joinedSsid = ssid;
            r.ack(frame, ok);
            // byte 3 set: the app wants the connect report (byte 4 its interface); list [2] joined, [3] refused
            if (frame[3] != 0) {
                MsgBlockBuilder b = r.block(0x0D, 0x0F, 0x02);
                b.setValues(frame[4], 2);
                b.appendInts69(ok ? 2 : 3);
                r.send(b);
            }
        } else if (type == 0x0A && category == 0x04 && sub == 0x04) {
            // the name it is given is a cloud code: join the cloud with it
            JSONObject joined = cloud.joinWithCode(in.readStringType4(),
                    new JSONObject().put("productId", productId).put("mac", mac).put("protocolCtl", 20).toString());
            r.ack(frame, joined != null);
            if (joined != null) {
                configured = true;
                uuid = joined.getString("uuid");
                MsgBlockBuilder b = r.block(0x0D, 0x04, 0x04);
                b.setValues(100, 0);
                b.appendHexString(uuid);
                r.send(b);
            }
        } else if (type == 0x0A) {
            // join states 8 and 9 close the join
            if (category == 0x04 && sub == 0x05 && (frame[4] == 8 || frame[4] == 9)) configured = true;
            r.ack(frame, true);
        }
    }

    /** One answer as a new TCP connection to the app's port; waits for its one-byte ack. */
    private static void sendLan(int port, byte[] answer) {
        try (Socket s = new Socket("127.0.0.1", port)) {
            s.setSoTimeout(2000);
            OutputStream os = s.getOutputStream();
            os.write(answer);
            os.flush();
            InputStream is = s.getInputStream();
            is.read();
        } catch (IOException e) {
            ILogR.E(TAG, "sendLan", port, e);
        }
    }

    /** Answers to one frame, in the frame's layout (extended: the device's MAC as id, the frame's msgId). */
    private final class Reply {
        final boolean extended;
        final int msgId;
        final Consumer<byte[]> out;

        Reply(boolean extended, int msgId, Consumer<byte[]> out) {
            this.extended = extended;
            this.msgId = msgId;
            this.out = out;
        }

        MsgBlockBuilder block(int type, int category, int sub) {
            return extended
                    ? new MsgBlockBuilder((byte) 13, ByteUtil.hexToBytes(mac.replace(":", ""))).startBlock((byte) type, (byte) category, (byte) sub, msgId)
                    : new MsgBlockBuilder().startBlockNoExt((byte) type, (byte) category, (byte) sub);
        }

        /** 0E (or 0F when refused) with the frame's category and sub, echoing its bytes 3-4. */
        void ack(byte[] frame, boolean ok) {
            MsgBlockBuilder b = block(ok ? 0x0E : 0x0F, frame[1], frame[2]);
            b.setBytes34(frame[3], frame[4]);
            send(b);
        }

        void send(MsgBlockBuilder b) {
            out.accept(b.build().clone());
        }
    }
}
