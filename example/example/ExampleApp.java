// Example application: starts the cloud and platform stand-ins (stubs/), points the SDK at them with
// the cloud.url and mqtt.url settings, starts the SDK with an app key the cloud knows, and prints
// what connectService answers.
package example;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import rogo.iot.module.rogocore.sdk.SmartSdk;
import rogo.iot.module.rogocore.sdk.handler.SmartSdkInterface;
import standin.CloudStandIn;
import standin.StandInPlatform;

public class ExampleApp {
    public static void main(String[] args) throws Exception {
        CloudStandIn cloud = new CloudStandIn("RG").addApp("example-app-key", "example-app-secret");
        cloud.start();
        System.setProperty("cloud.url", cloud.url());
        System.setProperty("mqtt.url", cloud.mqttUrl());

        SmartSdkInterface sdk = SmartSdk.getInstance();
        sdk.initV2(new StandInPlatform(), "example-app-key", "example-app-secret");
        CountDownLatch connected = new CountDownLatch(1);
        sdk.connectService(authenticated -> {
            System.out.println("connectService: connected, authenticated=" + authenticated);
            connected.countDown();
        });
        if (!connected.await(20, TimeUnit.SECONDS)) {
            System.out.println("connectService: no answer");
        }

        cloud.stop();
        System.exit(0);
    }
}
