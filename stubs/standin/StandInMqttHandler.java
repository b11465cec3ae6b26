// Stand-in for the application's platform layer: the MQTT client behind IoTMqttHandler, on Paho
// MqttAsyncClient with in-memory persistence. The SDK asks for an ssl:// endpoint built from the
// cloud's app info, which names the cloud stand-in's local broker; this stand-in connects to that
// host and port over plain tcp://.
package standin;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import rogo.iot.module.platform.ILogR;
import rogo.iot.module.platform.mqtt.IoTMqttCallback;
import rogo.iot.module.platform.mqtt.IoTMqttHandler;
import rogo.iot.module.platform.mqtt.IoTMqttStatus;

public class StandInMqttHandler implements IoTMqttHandler {
    private static final String TAG = "StandInMqttHandler";

    private volatile IoTMqttCallback callback;
    private MqttAsyncClient client;
    private MqttConnectOptions options;
    private final Set<String> topics = ConcurrentHashMap.newKeySet();
    private final Object connectLock = new Object();

    @Override
    public void setCallback(IoTMqttCallback callback) {
        this.callback = callback;
    }

    @Override
    public void connect(String clientId, String serverUri, String userName, String password, String region) {
        // one connect at a time: two at once would leave a client behind that fights the new one for its id
        synchronized (connectLock) {
            MqttAsyncClient old = detachClient();
            // a live client replaced is a lost connection to the SDK, which subscribes again on the next Connected
            IoTMqttCallback cb = callback;
            if (old != null && old.isConnected() && cb != null) cb.onMqttStateChange(IoTMqttStatus.ConnectionLost);
            shutdown(old);
            synchronized (this) {
                connectLocked(clientId, serverUri, userName, password, region);
            }
        }
    }

    private void connectLocked(String clientId, String serverUri, String userName, String password, String region) {
        String url = serverUri.replaceFirst("^ssl://", "tcp://");
        ILogR.D(TAG, "connect", url, clientId, userName, region);
        try {
            MqttAsyncClient newClient = new MqttAsyncClient(url, clientId, new MemoryPersistence());
            newClient.setCallback(new MqttCallbackExtended() {
                @Override
                public void connectComplete(boolean reconnect, String serverURI) {
                    ILogR.D(TAG, "connectComplete", reconnect, serverURI);
                    IoTMqttCallback cb = callback;
                    if (cb != null) cb.onMqttStateChange(IoTMqttStatus.Connected);
                }

                @Override
                public void connectionLost(Throwable cause) {
                    ILogR.D(TAG, "connectionLost", cause);
                    IoTMqttCallback cb = callback;
                    if (cb != null) cb.onMqttStateChange(IoTMqttStatus.ConnectionLost);
                }

                @Override
                public void messageArrived(String topic, MqttMessage message) {
                    IoTMqttCallback cb = callback;
                    if (cb != null) {
                        try {
                            cb.onMessageArrive(topic, message.getPayload());
                        } catch (Throwable t) {
                            ILogR.E(TAG, "onMessageArrive", topic, t);
                        }
                    }
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {
                }
            });
            MqttConnectOptions connectOptions = new MqttConnectOptions();
            connectOptions.setCleanSession(true);
            connectOptions.setAutomaticReconnect(true);
            if (userName != null) connectOptions.setUserName(userName);
            if (password != null) connectOptions.setPassword(password.toCharArray());
            client = newClient;
            options = connectOptions;
            startConnect();
        } catch (Exception e) {
            ILogR.E(TAG, "connect", url, e);
            IoTMqttCallback cb = callback;
            if (cb != null) cb.onConnectError(String.valueOf(e.getMessage()));
        }
    }

    private void startConnect() {
        try {
            client.connect(options, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    ILogR.D(TAG, "connect failure", exception);
                    IoTMqttCallback cb = callback;
                    if (cb != null) cb.onConnectError(exception == null ? "connect failure" : String.valueOf(exception.getMessage()));
                }
            });
        } catch (Exception e) {
            ILogR.D(TAG, "startConnect", e);
        }
    }

    @Override
    public synchronized boolean isReady() {
        return client != null && client.isConnected();
    }

    @Override
    public synchronized void checkKeepConnection() {
        if (client != null && !client.isConnected()) {
            startConnect();
        }
    }

    @Override
    public synchronized boolean subcribeTopic(String topic) {
        if (client == null || !client.isConnected()) return false;
        try {
            client.subscribe(topic, 1);
            topics.add(topic);
            return true;
        } catch (Exception e) {
            ILogR.E(TAG, "subcribeTopic", topic, e);
            IoTMqttCallback cb = callback;
            if (cb != null) cb.onSubcribeError(topic);
            return false;
        }
    }

    @Override
    public synchronized boolean unsubcribeTopic(String topic) {
        topics.remove(topic);
        if (client == null || !client.isConnected()) return false;
        try {
            client.unsubscribe(topic);
            return true;
        } catch (Exception e) {
            ILogR.E(TAG, "unsubcribeTopic", topic, e);
            return false;
        }
    }

    @Override
    public synchronized void unsubcribeAllTopic() {
        String[] all = topics.toArray(new String[0]);
        topics.clear();
        if (all.length == 0 || client == null || !client.isConnected()) return;
        try {
            client.unsubscribe(all);
        } catch (Exception e) {
            ILogR.E(TAG, "unsubcribeAllTopic", e);
        }
    }

    /**
     * highPriority selects QoS 1 (else QoS 0); messages are never retained.
     */
    @Override
    public synchronized boolean publishMsg(String topic, byte[] payload, boolean highPriority) {
        if (client == null || !client.isConnected()) return false;
        try {
            client.publish(topic, payload, highPriority ? 1 : 0, false);
            return true;
        } catch (Exception e) {
            ILogR.E(TAG, "publishMsg", topic, e);
            return false;
        }
    }

    @Override
    public synchronized void disconnect() {
        if (client == null) return;
        try {
            if (client.isConnected()) client.disconnect();
        } catch (Exception e) {
            ILogR.D(TAG, "disconnect", e);
        }
    }

    @Override
    public void close() {
        shutdown(detachClient());
    }

    private synchronized MqttAsyncClient detachClient() {
        topics.clear();
        MqttAsyncClient old = client;
        client = null;
        options = null;
        return old;
    }

    // Outside the handler lock: Paho waits for a running callback, which may want that lock.
    private static void shutdown(MqttAsyncClient old) {
        if (old == null) return;
        old.setCallback(null);
        // a client still connecting refuses to close ("connect already in progress"): try again once it is done
        for (int i = 0; i < 30; i++) {
            try {
                old.disconnectForcibly(0, 1000);
            } catch (Exception ignored) {
            }
            try {
                old.close(true);
                return;
            } catch (Exception e) {
                ILogR.D(TAG, "close", e.getMessage());
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
