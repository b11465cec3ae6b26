// Stands in for the devices and hubs of the users' homes: one MQTT client on the cloud stand-in's
// broker that takes the commands the SDK sends to a device or a home (dev and loc topics), reads
// them with the project's MsgBlockReader and answers with its MsgBlockBuilder, echoing the msgId,
// on the app's reply topic. Each device is added from its cloud record and keeps its own state.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;

import jalvelix.MsgBlockBuilder;
import jalvelix.MsgBlockReader;
import rogo.iot.module.platform.ILogR;
import rogo.iot.module.platform.utils.ByteUtil;

public class DeviceStandIn {
    private static final String TAG = "DeviceStandIn";
    /** Builder command byte of a device's answers, and its OTA progress steps. */
    private static final byte COMMAND = 0x10;
    private static final int[] OTA_STEPS = {30, 60, 100};

    /** A device or hub: its cloud record's ids and what it was sent. */
    public static final class Device {
        public final String userId;
        public final String uuid;
        public final String homeId;
        public final int eid;
        public final List<Integer> elementIds = new ArrayList<>();
        public volatile String firmVer;
        /** When set, the device takes commands but answers none. */
        public volatile boolean silent;
        /** A mesh hub's (record with extraInfo.bleMesh) next free mesh address, after its srcAddr; else 0. */
        public final int nextMeshAddr;
        /** Every frame the device was sent, in order. */
        public final List<byte[]> received = new CopyOnWriteArrayList<>();
        /** element -> its last attribute values [attr, v...] */
        public final Map<Integer, int[]> state = new ConcurrentHashMap<>();
        /** The smart commands and triggers stored, as "cmd|trigger smartId eid". */
        final Set<String> packages = ConcurrentHashMap.newKeySet();
        /** A hub (device type 10): answers the home's radio availability queries and pairs devices. */
        public final boolean hub;
        /**
         * Devices the hub finds at its next pairing, one report each, set by the test: Zigbee
         * {"addr","productId","type"} (known product) or {"ieee","name","manufacturer"} (unknown);
         * RF {"name","typeName","address","type","model","status","commands":[..]}.
         */
        public final List<JSONObject> toPair = new CopyOnWriteArrayList<>();
        /** The IR signal the hub's receiver picks up when asked to learn, or null for none. */
        public volatile byte[] irSignal;

        Device(JSONObject record) {
            userId = record.getString("userId");
            uuid = record.getString("uuid");
            homeId = record.optString("locationId");
            eid = record.getInt("eid");
            firmVer = record.optString("firmVer", "1.0.0");
            JSONObject extra = record.optJSONObject("extraInfo");
            nextMeshAddr = extra != null && extra.has("bleMesh") ? record.optInt("srcAddr") + 1 : 0;
            for (Object elm : record.optJSONArray("elementIds", new org.json.JSONArray())) {
                elementIds.add(((Number) elm).intValue());
            }
            hub = record.optJSONArray("productInfos") != null && record.getJSONArray("productInfos").optInt(1) == 10;
        }

        /** The last frame received whose bytes 0-2 are these, or null. */
        public byte[] lastFrame(int type, int category, int sub) {
            byte[] found = null;
            for (byte[] f : received) {
                if (f[0] == (byte) type && f[1] == (byte) category && f[2] == (byte) sub) found = f;
            }
            return found;
        }
    }

    private final Map<String, Device> devices = new ConcurrentHashMap<>();
    /** home uuid -> the frames sent on its loc topics, in order; nothing answers them */
    private final Map<String, List<byte[]>> locFrames = new ConcurrentHashMap<>();
    /** user id -> the reply topic of the app that last sent a command to one of the user's devices */
    private final Map<String, String> appTopics = new ConcurrentHashMap<>();
    /** Answers go out from here: a publish inside Paho's messageArrived would block. */
    private final ExecutorService sender = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "device-standin");
        t.setDaemon(true);
        return t;
    });
    private final MqttClient client;

    /** Connects to the broker (e.g. CloudStandIn.mqttUrl()) and takes every device and home command. */
    public DeviceStandIn(String brokerUrl) throws MqttException {
        client = new MqttClient(brokerUrl, "device-standin-" + System.nanoTime(), new MemoryPersistence());
        client.setCallback(new MqttCallback() {
            @Override
            public void connectionLost(Throwable cause) {
                ILogR.D(TAG, "connectionLost", cause);
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) {
                try {
                    onCommand(topic, message.getPayload());
                } catch (Exception e) {
                    ILogR.E(TAG, "messageArrived", topic, e);
                }
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
            }
        });
        MqttConnectOptions options = new MqttConnectOptions();
        options.setCleanSession(true);
        client.connect(options);
        client.subscribe(new String[]{"+/+/dev/+/+/cmd", "+/+/loc/+/+/cmd"}, new int[]{1, 1});
    }

    /** Adds the device of a cloud record (userId, uuid, locationId, eid, firmVer). */
    public Device add(JSONObject record) {
        Device d = new Device(record);
        devices.put(d.homeId + "/" + d.eid, d);
        return d;
    }

    /** The frames sent on the loc topics of a home (a room or the whole home), in order. */
    public List<byte[]> locFrames(String homeId) {
        return locFrames.getOrDefault(homeId, List.of());
    }

    /**
     * The device's state changed on its own (a button was pressed): it keeps the element's values
     * [attr, v...] and pushes them as 0D 01 03 to the app that last sent its user's devices a command.
     */
    public void report(Device d, int elm, int... values) {
        stateEvent(new Reply(d, appTopics.get(d.userId), 0), elm, values);
    }

    public void stop() {
        sender.shutdownNow();
        try {
            client.disconnectForcibly(0, 1000);
            client.close(true);
        } catch (MqttException e) {
            ILogR.D(TAG, "stop", e);
        }
    }

    /** topic: endpoint/partner/dev|loc/home/eid|gid/cmd */
    private void onCommand(String topic, byte[] frame) {
        String[] t = topic.split("/");
        MsgBlockReader in = new MsgBlockReader();
        in.parseWithHeader(frame);
        Device d = devices.get(t[3] + "/" + t[4]);
        ILogR.D(TAG, "onCommand", topic, ByteUtil.bytesToHex(frame), d != null);
        if (t[2].equals("loc")) {
            locFrames.computeIfAbsent(t[3], k -> new CopyOnWriteArrayList<>()).add(frame.clone());
        }
        if (t[2].equals("loc") && frame[0] == 0x0C) {
            for (Device h : devices.values()) {
                if ((h.hub || h.nextMeshAddr > 0) && h.homeId.equals(t[3]) && !h.silent) {
                    h.received.add(frame.clone());
                    onHomeQuery(new Reply(h, t[0] + "/" + t[1] + "/app/" + h.userId + "/" + in.getExtraHex() + "/rpl", in.getMsgIdValue()), frame);
                }
            }
            return;
        }
        if (d == null || !t[2].equals("dev")) {
            return;
        }
        d.received.add(frame.clone());
        if (d.silent) {
            return;
        }
        Reply r = new Reply(d, t[0] + "/" + t[1] + "/app/" + d.userId + "/" + in.getExtraHex() + "/rpl", in.getMsgIdValue());
        appTopics.put(d.userId, r.topic);
        int type = frame[0], category = frame[1] & 0xFF, sub = frame[2] & 0xFF;
        if ((type == 0x09 || type == 0x0A) && category == 0x01 && sub == 0x00) {
            // [80 attr v...][44 eid protoCtl elm]: an element the device lacks refuses the command
            int[] values = in.readIntArrayType128();
            int elm = in.readIntArrayType68()[2] & 0xFFFF;
            if (!d.elementIds.contains(elm)) {
                if (type == 0x0A) r.refuse(frame, 1);
                return;
            }
            if (type == 0x0A) r.ack(frame, 0);
            stateEvent(r, elm, values);
        } else if (type == 0x0C && category == 0x01 && sub == 0x04) {
            // [40 eid]...: answers with the state of each of its elements when it is named
            MsgBlockBuilder b = r.block(0x0D, 0x01, 0x04, r.msgId);
            for (int eid = in.readIntType64(); eid != 0; eid = in.readIntType64()) {
                if (eid == d.eid) {
                    for (int elm : d.elementIds) {
                        b.appendInts65(d.eid, elm);
                        b.appendInts128(d.state.get(elm));
                    }
                }
            }
            r.send(b);
        } else if (type == 0x0A && category == 0x0B && (sub == 0x0E || sub == 0x06)) {
            // smart command [54 smartId eid ...], or trigger [53 new old][5A type smartId smartType subType eid ...]
            if (sub == 0x0E) {
                int[] cmd = in.readIntArrayType84();
                d.packages.add("cmd " + cmd[0] + " " + cmd[1]);
            } else {
                in.readIntArrayType83();
                int[] trigger = in.readIntArrayType90();
                d.packages.add("trigger " + trigger[1] + " " + trigger[4]);
            }
            r.ack(frame, d.packages.size());
        } else if (type == 0x0A && category == 0x0B && (sub == 0x0F || sub == 0x07)) {
            // [52 smartId eid]
            int[] target = in.readIntArrayType82();
            d.packages.remove((sub == 0x0F ? "cmd " : "trigger ") + target[0] + " " + target[1]);
            r.ack(frame, d.packages.size());
        } else if (type == 0x0A && category == 0x04 && sub == 0x08 && in.readIntType64() == d.eid
                && !d.elementIds.contains(in.readUShortTagged())) {
            // [40 eid][05 elm]: removing an element the device lacks is refused
            r.refuse(frame, 1);
        } else if (type == 0x0A && category == 0x04) {
            r.ack(frame, 0);
        } else if (type == 0x0A && category == 0x0F && sub == 0xFC) {
            r.ack(frame, 0);
            for (int percent : OTA_STEPS) {
                MsgBlockBuilder b = r.block(0x0D, 0x0F, 0xFE, 0);
                b.setValues(1, 0);
                b.appendHexString(d.uuid).appendShort80(percent);
                r.send(b);
            }
            MsgBlockBuilder done = r.block(0x0D, 0x0F, 0xFE, 0);
            done.setValues(0, 0);
            done.appendHexString(d.uuid);
            r.send(done);
        } else if (type == 0x0C && category == 0x0F && sub == 0xFD) {
            MsgBlockBuilder b = r.block(0x0D, 0x0F, 0xFD, r.msgId);
            b.appendHexString(d.uuid);
            b.setValues(frame[3], 0);
            b.appendBytes9(d.firmVer.getBytes());
            r.send(b);
        } else if (type == 0x0A && (category == 0xC3 || category == 0xC4) && sub == 0xC1) {
            for (JSONObject p : d.toPair) {
                r.send(pairingReport(r, category, p));
                d.toPair.remove(p);
            }
        } else if (type == 0x0A && category == 0xC5 && sub == 0x02 && d.irSignal != null) {
            MsgBlockBuilder b = r.block(0x0D, 0xC5, 0x05, r.msgId);
            b.appendBytes9(d.irSignal);
            r.send(b);
        } else if (type == 0x0A && category == 0xC5 && sub == 0x06) {
            r.ack(frame, 0);
        } else if (type == 0x0A && category == 0xF0 && sub == 0xC2 && frame[3] == 2) {
            r.ack(frame, 0);
        } else if (type == 0x0A && category == 0xF0 && sub == 0xC2) {
            // mode 1: the device signs in to the service account with the scene and reports its credentials
            in.readIntType64();
            String account = in.readStringType2();
            String scene = in.readStringType4();
            MsgBlockBuilder b = r.block(0x0D, 0xF0, 0xC2, r.msgId);
            b.appendString(account);
            b.setValues(1, 0);
            b.appendRawNeg31(d.uuid + ":" + account + ":" + scene);
            r.send(b);
        }
    }

    /** Keeps the element's values and pushes them as 0D 01 03; byte 3 = 1 has the app post them to the cloud too. */
    private void stateEvent(Reply r, int elm, int[] values) {
        if (values != null) {
            r.device.state.put(elm, values);
        }
        MsgBlockBuilder b = r.block(0x0D, 0x01, 0x03, 0);
        b.setValues(1, 0);
        b.appendInts65(r.device.eid, elm);
        b.appendInts128(values);
        r.send(b);
    }

    /**
     * A query to the whole home: each hub names itself by eid for the radio it has (0C C3|C4 C0,
     * 0C C5 01); a mesh hub gives its next free address and its uuid (0C C2 C0).
     */
    private void onHomeQuery(Reply r, byte[] frame) {
        int category = frame[1] & 0xFF, sub = frame[2] & 0xFF;
        if (category == 0xC2 && sub == 0xC0 && r.device.nextMeshAddr > 0) {
            MsgBlockBuilder b = r.block(0x0D, 0xC2, 0xC0, r.msgId);
            b.growAndAppendBytes(ByteUtil.intToBytes(r.device.nextMeshAddr));
            b.appendHexString(r.device.uuid);
            r.send(b);
        } else if ((category == 0xC3 || category == 0xC4) && sub == 0xC0 && r.device.hub) {
            MsgBlockBuilder b = r.block(0x0D, category, 0xC0, r.msgId);
            b.appendShort64(r.device.eid);
            r.send(b);
        } else if (category == 0xC5 && sub == 0x01 && r.device.hub) {
            // the IR receiver: 1 = ready to learn, 0 = nothing to learn from
            MsgBlockBuilder b = r.block(0x0D, 0xC5, 0x01, r.msgId);
            b.setValues(r.device.irSignal != null ? 1 : 0, 0);
            b.appendShort64(r.device.eid);
            r.send(b);
        }
    }

    /** 0D C3 C3 (Zigbee, known product), 0D C3 C4 (Zigbee, unknown device) or 0D C4 C3 (RF) for one found device. */
    private static MsgBlockBuilder pairingReport(Reply r, int category, JSONObject p) {
        MsgBlockBuilder b = r.block(0x0D, category, category == 0xC3 && p.has("ieee") ? 0xC4 : 0xC3, r.msgId);
        b.setValue16(1);
        if (category == 0xC4) {
            b.appendRawNeg57(p.getString("name")).appendRawNeg56(p.getString("typeName"));
            b.appendTaggedShorts((byte) 0x51, true, p.getInt("address"), p.getInt("type"), p.getInt("model"), p.getInt("status"));
            b.appendTaggedShorts((byte) 0x52, true, p.getJSONArray("commands").toList().stream().mapToInt(o -> (Integer) o).toArray());
        } else if (p.has("ieee")) {
            b.appendHex32(p.getString("ieee")).appendRawNeg57(p.getString("name")).appendRawNeg56(p.getString("manufacturer"));
            // nwk address, type, profile, status, version, manufacturer code, spare, endpoint count
            b.appendInts69(p.optInt("nwkAddr"), p.optInt("type"), 0x0104, 0, 1, 0, 0, 0);
        } else {
            b.appendHexString(p.getString("addr")).appendString(p.getString("productId"));
            b.appendShort80(p.getInt("type"));
        }
        return b;
    }

    /** Answers of one device to one command, on the app's reply topic. */
    private final class Reply {
        final Device device;
        final String topic;
        final int msgId;

        Reply(Device device, String topic, int msgId) {
            this.device = device;
            this.topic = topic;
            this.msgId = msgId;
        }

        MsgBlockBuilder block(int type, int category, int sub, int id) {
            return new MsgBlockBuilder(COMMAND, ByteUtil.intToBytes(device.eid))
                    .startBlock((byte) type, (byte) category, (byte) sub, id);
        }

        /** 0E with the command's category, sub, msgId and a 4-byte value. */
        void ack(byte[] command, int value) {
            MsgBlockBuilder b = block(0x0E, command[1], command[2], msgId);
            b.growAndAppendBytes(ByteUtil.intToBytes(value));
            send(b);
        }

        /** 0F with the command's category, sub, msgId and a 4-byte code. */
        void refuse(byte[] command, int code) {
            MsgBlockBuilder b = block(0x0F, command[1], command[2], msgId);
            b.growAndAppendBytes(ByteUtil.intToBytes(code));
            send(b);
        }

        void send(MsgBlockBuilder block) {
            byte[] bytes = block.build().clone();
            sender.execute(() -> {
                try {
                    client.publish(topic, bytes, 1, false);
                } catch (MqttException e) {
                    ILogR.E(TAG, "publish", topic, e);
                }
            });
        }
    }
}
