/*
 * Builds binary command blocks for devices, groups and locations and sends them through a local
 * channel first, falling back to a message topic. One shared cmdBuilder, guarded by
 * cmdBuilderLock, encodes each block; element info from AppDao supplies the target ids. A second
 * path skips the builder when getDevIoT reports it handles the element. Pending acknowledgement
 * callbacks sit in ackStore, keyed by sequence number or by string key, until a reply or
 * description change looks them up. run() must finish before any send, because it creates ackStore
 * and cmdBuilder.
 */
package jalvelix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

import rogo.iot.module.define.RogoModuleDevIoT;
import rogo.iot.module.platform.ILogR;
import rogo.iot.module.platform.IoTPlatform;
import rogo.iot.module.platform.callback.RequestCallback;
import rogo.iot.module.rogocloudapi.auth.IoTAuthHandler;
import rogo.iot.module.rogocore.sdk.callback.AckStatusCallback;
import rogo.iot.module.rogocore.sdk.define.IoTAckStatus;
import rogo.iot.module.rogocore.sdk.entity.IoTDevice;
import rogo.iot.module.rogocore.sdk.entity.IoTGroup;
import rogo.iot.module.rogocore.sdk.entity.IoTLocation;

public abstract class AppServiceCore extends AppServiceBase {

  private final String serviceTag = "RogoServiceCore";
  /**
   * Created empty in run(); it stays null until then.
   */
  private HashMap<String, IoTDevice> deviceCache;
  /**
   * Guards cmdBuilder, so each startBlock, append and build sequence goes into a single block, and
   * nextSeq() is called under it in every builder path.
   */
  private final Object cmdBuilderLock = new Object();

  /**
   * Holds pending AckStatusCallback entries keyed either by an int sequence number
   * (putAckCallback) or by a string (putAckCallbackByKey).
   */
  private AckMsgHandler ackStore;
  /**
   * A stateful encoder; startBlock begins a new block and build() returns its bytes, so one block
   * must be finished before the next starts.
   */
  private MsgBlockBuilder cmdBuilder;

  /**
   * Calls super.run() first, then creates the ack store, device cache and builder. The builder is
   * seeded once with the app id bytes as payload and command 0x10, and later blocks are started on
   * it.
   */
  @Override public void run() {
    super.run();
    ackStore = new AckMsgHandler();
    deviceCache = new HashMap<>();
    cmdBuilder = new MsgBlockBuilder();
    cmdBuilder.setPayload(getAppIdBytes());
    cmdBuilder.setCommand((byte) 0x10);
  }

  public String getRootId() {
    return getCloud().getEndpoint();
  }

  public int getProtocolVersion() {
    return 7;
  }

  /**
   * Wipes cloud local data, stored preferences and platform app data, in that order; it is also
   * called from onDeviceChanged when the local device changes.
   */
  @Override protected void onServiceStop() {
    ILogR.D(serviceTag, "signOut");
    getCloud().clearLocalData();
    AppPref.getPrefUtil().clearPref();
    IoTPlatform.resetAppData();
  }

  /**
   * Acts only when the changed entity's MAC equals the local device MAC: it clears data, signs
   * out, then after a 1000 ms delay resets app data a second time and ends the process.
   */
  @Override public void onDeviceChanged(DeviceEntity deviceEntity) {
    RogoModuleDevIoT devIoT = getDevIoT();
    if (devIoT != null && devIoT.getLocalDevMac().equals(deviceEntity.getMac())) {
      onServiceStop();
      devIoT.signOut();
      IoTPlatform.facRunnableHandler().postDelayed(() -> {
        IoTPlatform.resetAppData();
        exitProcess();
      }, 1000);
    }
  }
  /** 请求添加设备，结果通过回调返回 */
  public abstract void requestDeviceAdd(String iotDevice, boolean connectedAp,
      RequestCallback<DeviceEntity> callback);


  @Override public void onDescriptionChanged(String deviceUuid, String desc) {
    // The description key desc names the pending ack; a match receives the device uuid's bytes as
    // payload and is reported as a successful reply with code 0.
    AckStatusCallback statusCall = getAckStore().getAckCallback(desc, AckStatusCallback.class, true);
    if (statusCall != null) {
      statusCall.setPayload(deviceUuid.getBytes());
      statusCall.onStatus(statusCall.getAckId(), IoTAckStatus.RepliedStatusSuccess, 0);
    } else {
      ILogR.D(serviceTag, "not found ack status call for cloud config ", desc);
    }
  }

  /**
   * The callback is invoked on every path, so it must not be null. Code 23 means the cloud is
   * offline and is checked before the device; code 2 means a null device. Otherwise the cloud
   * result or error is forwarded unchanged.
   */
  public void addDeviceToCloud(DeviceEntity device, int timeout, RequestCallback<DeviceEntity> callback) {
    if (isCloudOnline()) {
      if (device != null) {
        getCloud().addDeviceInternal(device, timeout, new ValueCallback<DeviceEntity>() {
          @Override public void onValue(DeviceEntity value) {
            callback.onSuccess(value);
          }

          @Override public void onFailure(int ioTErrorCode, String error) {
            ILogR.D("DeviceAddCallback request cloud failure", ioTErrorCode, error);
            callback.onFailure(ioTErrorCode, error);
          }
        });
      } else {
        callback.onFailure(2, "device iot is null or root id is not exist");
      }
    } else {
      ILogR.D("IOTMSG_NOTREADY", "Cloud Message Not Ready");
      callback.onFailure(23, "Cloud Message Not Ready");
    }
  }

  /** 获取有效ID，优先本地配置的主机，否则为ROOT ID */
  public String getLocalId() {
    String host = AppPref.getEndpointHost();
    if (host == null) {
      host = getCloud().getEndpoint();
    }
    return host;
  }

  public String getHomeId() {
    return getCloud().getAppLocationId();
  }

  public String getAuthUserId() {
    return IoTAuthHandler.instance().getUserId();
  }


  /**
   * Example: local id "h1", product "p", home "home", scope 5 gives topic "h1/p/dev/home/5/cmd".
   * With toCloud true the bytes go straight to handleLocalMessage. Otherwise sendByMacOrEid tries
   * uuid first, and only on failure is the same topic built and used.
   */
  public void executeDeviceEidCmd(String uuid, int scope, @NotNull byte[] cmds, boolean toCloud) {
    if (toCloud) {
      String topic = String.format(getDeviceCmdPathFormat(), getLocalId(), getProductId(), getHomeId(), scope);
      handleLocalMessage(topic, cmds);
    } else {
      sendByMacOrEid(uuid, scope, cmds, success -> {
        if (success) {
          ILogR.D("RogoNetworkCallback", "send via local success");
        } else {
          String topic = String.format(getDeviceCmdPathFormat(), getLocalId(), getProductId(), getHomeId(), scope);
          handleLocalMessage(topic, cmds);
          ILogR.D("RogoNetworkCallback", "executeDeviceEidCmd send local failure and via mqtt ");
        }
      });
    }
  }

  /**
   * Same routing as executeDeviceEidCmd, but it has no uuid, tries sendByEid locally, and both the
   * direct path and the fallback use handleCloudMessage.
   */
  public void executeDeviceEidCmdHightPriority(int scope, @NotNull byte[] cmds, boolean toCloud) {
    if (toCloud) {
      String topic = String.format(getDeviceCmdPathFormat(), getLocalId(), getProductId(), getHomeId(), scope);
      handleCloudMessage(topic, cmds);
    } else {
      sendByEid(scope, cmds, success -> {
        if (success) {
          ILogR.D(serviceTag, "RogoNetworkCallback: send via local success");
        } else {
          String topic = String.format(getDeviceCmdPathFormat(), getLocalId(), getProductId(), getHomeId(), scope);
          handleCloudMessage(topic, cmds);
        }
      });
    }
  }

  /**
   * Uses the location path format, so gid fills the %d slot; 0xC000 gives
   * "h1/p/loc/home/49152/cmd" with the ids from the previous example.
   */
  public void executeGroupCmd(int gid, @NotNull byte[] cmds) {
    ILogR.D(serviceTag, "controlGroup executeGroupCmd");
    String topic = String.format(getLocationCmdPathFormat(), getLocalId(), getProductId(), getHomeId(), gid);
    handleLocalMessage(topic, cmds);
  }

  public void executeGroupCmdHightPriority(int id, @NotNull byte[] payload) {
    String topic = String.format(getLocationCmdPathFormat(), getLocalId(), getProductId(), getHomeId(), id);
    handleCloudMessage(topic, payload);
  }

  /**
   * Returns silently when AppDao has no element info for uuid. dbData[1] is the scope passed on,
   * and the key code goes into a 16-bit field of the block.
   */
  public void sendAndroidKeyCode(@NotNull String uuid, int keyCode) {
    synchronized (cmdBuilderLock) {
      int[] dbData = AppDao.getElementInfo(uuid);
      if (dbData == null) {
        return;
      }
      cmdBuilder.startBlock((byte) 0x0a, (byte) 0xC0, (byte) 0x01, nextSeq()).setValue16(keyCode);
      executeDeviceEidCmd(AppDao.getRootOrUuid(uuid), dbData[1], cmdBuilder.build(), false);
    }
  }

  public void sendKeyCodeAck(String id, int status) {

  }

  public void sendKeyCodeLocal(String id, int keyCode) {
  }

  /**
   * Sends the element's stored value dbData[4], not state. When hasEidDevice(dbData[1]) is true,
   * getDevIoT handles it, and neither ackCallback nor the local state update is used.
   */
  public void controlDevice(
      @NotNull String uuid, int state, boolean multi, AckStatusCallback ackCallback, int... hideVals) {
    synchronized (cmdBuilderLock) {
      int[] dbData = AppDao.getElementInfo(uuid);
      ILogR.D(serviceTag, "controlDevice1", uuid, state, Arrays.toString(dbData));
      if (dbData == null) {
        return;
      }
      if (hasEidDevice(dbData[1])) {
        getDevIoT().controlDevice(dbData[1], dbData[0], new int[]{dbData[4]}, hideVals);
      } else {
        int seq = nextSeq();
        // Registered before the block is sent, so a fast reply can find it; a null callback is
        // ignored by putAckCallback.
        putAckCallback(seq, ackCallback);
        // Header byte 0x0A is chosen when an ack callback is given and 0x09 when not; the same
        // choice recurs in the other builders.
        cmdBuilder.startBlock(ackCallback != null ? (byte) 0x0A : (byte) 0x09, (byte) 0x1, (byte) 0x00,seq)
            .setValues(0, state).appendInts128(hideVals);
        cmdBuilder.appendInts68(dbData[0], dbData[3], new int[]{dbData[4]});
        executeDeviceEidCmd(AppDao.getRootOrUuid(uuid), dbData[1], cmdBuilder.build(), multi);
        // Local state is updated right after sending, without waiting for any acknowledgement.
        AppDao.updateStateFromControlOne(uuid, dbData[4], hideVals);
      }
    }
  }


  /**
   * Same flow as the first overload, but the caller's val replaces the stored dbData[4] as the
   * element value.
   */
  public void controlDevice(
      @NotNull String uuid, int val, int state, boolean multi, AckStatusCallback ackCallback,
      int... hideVals) {
    synchronized (cmdBuilderLock) {
      ILogR.D(serviceTag, "controlDevice2", uuid, val, state, Arrays.toString(hideVals));
      int[] dbData = AppDao.getElementInfo(uuid);
      if (dbData == null) {
        return;
      }
      if (hasEidDevice(dbData[1])) {
        getDevIoT().controlDevice(dbData[1], dbData[0], new int[]{val}, hideVals);
      } else {
        int seq = nextSeq();
        cmdBuilder.startBlock(ackCallback != null ? (byte) 0x0a : (byte) 0x09, (byte) 0x01, (byte) 0x00,seq)
            .setValues(0, state).appendInts128(hideVals);
        putAckCallback(seq, ackCallback);
        cmdBuilder.appendInts68(dbData[0], dbData[3], new int[]{val});
        executeDeviceEidCmd(AppDao.getRootOrUuid(uuid), dbData[1], cmdBuilder.build(), multi);
        AppDao.updateStateFromControlOne(uuid, val, hideVals);
      }
    }
  }

  /**
   * Takes a full value array. When no element info exists, it loads the DeviceEntity by uuid and
   * creates the info; it returns only if that entity is also missing.
   */
  public void controlDevice(
      @NotNull String uuid, int[] values, int state, boolean multi, AckStatusCallback ackCallback,
      int... hideVals) {
    synchronized (cmdBuilderLock) {
      ILogR.D(serviceTag, "controlDevice3 start", uuid, Arrays.toString(values), state);
      int[] dbData = AppDao.getElementInfo(uuid);
      if (dbData == null) {
        DeviceEntity entity = AppDao.getDao().getItem(DeviceEntity.class, "uuid", uuid);
        if (entity != null) {
          dbData = AppDao.getOrCreateElementInfo(entity);
        } else {
          return;
        }
      }
      if (hasEidDevice(dbData[1])) {
        getDevIoT().controlDevice(dbData[1], dbData[0], values, hideVals);
      } else {
        ILogR.D(serviceTag, "controlDevice3 caching not null");
        int seq = nextSeq();
        putAckCallback(seq,  ackCallback);
        cmdBuilder.startBlock(ackCallback != null ? (byte) 0x0a : (byte) 0x09, (byte) 0x01, (byte) 0x00,seq)
            .setValues(0, state).appendInts128(hideVals);
        cmdBuilder.appendInts68(dbData[0], dbData[3], values);
        executeDeviceEidCmd(AppDao.getRootOrUuid(uuid), dbData[1], cmdBuilder.build(), multi);
        // Updates every value of the element rather than the single value the other overloads
        // update.
        AppDao.updateStateFromControlAll(uuid, values, hideVals);
      }
    }
  }


  /**
   * Returns on a null location. The getDevIoT call happens outside the lock. The block then
   * targets the fixed id 0xC000 with the second appended field 0x2, and goes through
   * executeGroupCmd.
   */
  public void controlLocation2(
      IoTLocation location, int flag, int state, boolean multi, AckStatusCallback ackCallback,
      int... hideVals) {
    ILogR.D(serviceTag, "controlLocation", state, flag);
    if (location == null) {
      return;
    }
    if (isDevIoTAvailable()) {
      getDevIoT().controlLocation(hideVals, state);
    }
    // cmdBuilder is one shared, stateful builder; every sequence of startBlock, append and build
    // must hold cmdBuilderLock or concurrent callers would interleave fields.
    synchronized (cmdBuilderLock) {
      cmdBuilder.startBlock(ackCallback != null ? (byte) 0x0a : (byte) 0x09, (byte) 0x01, (byte) 0x00,
          nextSeq())
          .setValues(state, flag).appendInts128(hideVals);
      cmdBuilder.appendInts68(0xC000, 0x2, new int[]{0xC000});
      executeGroupCmd(0xC000, cmdBuilder.build());
    }
  }

  /**
   * The block is started before the group lookup, so a group with no element info returns after
   * startBlock without sending anything.
   */
  public void controlGroupOrLocation(
      String gid, boolean isLocation, int val, int keyCode, boolean isAck, AckStatusCallback ackCallback,
      int... hideVals) {
    ILogR.D(serviceTag, "controlGroup with is location", isLocation, gid, keyCode, val);
    synchronized (cmdBuilderLock) {
      cmdBuilder.startBlock(ackCallback != null ? (byte) 0x0a : (byte) 0x09, (byte) 0x01, (byte) 0x00,
          nextSeq())
          .setValues(keyCode, val).appendInts128(hideVals);
      if (isLocation) {
        if (isDevIoTAvailable()) {
          getDevIoT().controlLocation(hideVals, keyCode);
        }
        cmdBuilder.appendInts68(0xC000, 0x2, new int[]{0xC000});
        executeGroupCmd(0xC000, cmdBuilder.build());
      } else {
        // For groups, dbData[0] goes to getDevIoT and dbData[1] fills the location topic's %d
        // slot.
        int[] dbData = AppDao.getElementInfo(gid);
        if (dbData == null) {
          return;
        }
        if (isDevIoTAvailable()) {
          getDevIoT().controlGroup(dbData[0], hideVals, keyCode);
        }
        cmdBuilder.appendInts68(dbData[0], dbData[3], new int[]{dbData[4]});
        executeGroupCmd(dbData[1], cmdBuilder.build());
      }
    }
  }

  //no call back
  public void controlGroup2(
      IoTGroup ioTGroup, int status, int keyCode, boolean isAck, AckStatusCallback ackCallback,
      int... hideVals) {
    // Logs whether the group is null before the check that returns on null.
    ILogR.D(serviceTag, "controlGroup", "ioTGroup == null", ioTGroup == null);
    if (ioTGroup == null) {
      return;
    }
    // Same encoding as the group branch of controlGroupOrLocation, keyed by the group's uuid.
    synchronized (cmdBuilderLock) {
      cmdBuilder.startBlock(ackCallback != null ? (byte) 0x0a : (byte) 0x09, (byte) 0x01, (byte) 0x00,
          nextSeq())
          .setValues(keyCode, status).appendInts128(hideVals);
      int[] dbData = AppDao.getElementInfo(ioTGroup.getUuid());
      if (dbData == null) {
        return;
      }
      if (isDevIoTAvailable()) {
        getDevIoT().controlGroup(dbData[0], hideVals, keyCode);
      }
      cmdBuilder.appendInts68(dbData[0], dbData[3], new int[]{dbData[4]});
      executeGroupCmd(dbData[1], cmdBuilder.build());
    }
  }

  /**
   * Forwards to pingDevicesState.
   */
  public void pingDevices(Collection<IoTDevice> devices, int interval) {
    pingDevicesState(devices);
  }

  /**
   * Does nothing for a null or empty collection. Otherwise it collects each device uuid in
   * iteration order and reports them with status 0 through notifyDevicesChanged, whose body here
   * is empty, so the effect depends on an override.
   */
  private void pingDevicesState(Collection<IoTDevice> devices) {
    if (devices == null || devices.size() == 0) {
      ILogR.D("RogoServiceCore", "pingMuttiDeviceState failure by no device");
      return;
    }
    synchronized (cmdBuilderLock) {
      ArrayList<String> uuids = new ArrayList<>();
      for (IoTDevice device : devices) {
        uuids.add(device.getUuid());
      }
      notifyDevicesChanged(uuids, 0);
    }
  }

  public void notifyDevicesChanged(Collection<String> uuids, int status) {
  }

  /**
   * A null id or missing element info sends nothing. The block is always sent with toCloud false,
   * so the local channel is tried first.
   */
  public void pingLogSensorDevice(String id, int sdLock, int sdBcMax, int powerLine, int dropOut) {
    ILogR.D(serviceTag, "pingLogSensorDevice");
    if (id == null) {
      return;
    }
    synchronized (cmdBuilderLock) {
      int[] dbData = AppDao.getElementInfo(id);
      if (dbData != null) {
        cmdBuilder.startBlock(((byte) 0x0C), (byte) 0x01, (byte) 0x05, nextSeq());
        cmdBuilder.setPingFields(dbData[0], sdLock, sdBcMax, powerLine, dropOut);
        executeDeviceEidCmd(AppDao.getRootOrUuid(id), dbData[1], cmdBuilder.build(), false);
      }
    }
  }

  /**
   * Uses getOrCreateElementInfo, so there is no missing-info return here, but item must not be
   * null since its eid and uuid are read. The block carries eid and cmdId and then the values.
   */
  public void sendDeviceCmdWithCallback(DeviceEntity item, int cmdId, int[] values,
      AckStatusCallback callback) {
    // Holds cmdBuilderLock like the other users of the shared cmdBuilder, so their blocks do not interleave.
    synchronized (cmdBuilderLock) {
      int[] dbData = AppDao.getOrCreateElementInfo(item);
      int seq = nextSeq();
      if (callback != null) {
        putAckCallback(seq, callback);
      }
      cmdBuilder.startBlock(callback != null ? (byte) 0x0a : (byte) 0x09, (byte) 0x0F, (byte) 0x40, seq);
      cmdBuilder.appendInts65(item.getEid(), cmdId);
      cmdBuilder.appendInts128(values);
      executeDeviceEidCmd(AppDao.getRootOrUuid(item.getUuid()), dbData[1], cmdBuilder.build(), false);
    }
  }

  /**
   * Also builds under cmdBuilderLock, sharing cmdBuilder with the other locked callers.
   */
  public void sendLocationCmd(String uuid, int[] values, AckStatusCallback callback) {
    synchronized (cmdBuilderLock) {
      int[] dbData = AppDao.getElementInfo(uuid);
      if (dbData == null) {
        return;
      }
      int seq = nextSeq();
      cmdBuilder.startBlock( callback != null ? (byte) 0x0a : (byte) 0x09, (byte) 0xF0, (byte) 0xE0,seq)
          .setValues(1, 0).appendInt118(dbData[0]).appendInts128(values);
      executeDeviceEidCmd(AppDao.getRootOrUuid(uuid), dbData[1],cmdBuilder.build(), false);

      if (callback != null) {
        putAckCallback(seq, callback);
      }
    }
  }

  /**
   * Runtime.exit(0) ends the whole JVM with status 0, after shutdown hooks run; it does not
   * return.
   */
  protected static void exitProcess() {
    Runtime.getRuntime().exit(0);
  }

  /**
   * Looks the entry up by the callback's own ack id, so ackCallback must not be null.
   */
  public void removeAckCallback(AckStatusCallback ackCallback) {
    ackStore.removeAckStatus(ackCallback.getAckId());
  }

  public void removeAckById(int seq) {
    ackStore.removeAckStatus(seq);
  }

  /**
   * A null callback is skipped, which lets callers pass null when they want no acknowledgement.
   */
  protected void putAckCallback(int seq, AckStatusCallback ackCallback) {
    if (ackCallback != null) {
      ackStore.enqueueAckStatus(seq, ackCallback);
    }
  }

  /**
   * String-keyed entries are what onDescriptionChanged retrieves, using the description text as
   * the key.
   */
  public void putAckCallbackByKey(String uuid, AckStatusCallback ackCallback) {
    if (ackCallback != null) {
      ackStore.enqueueAckStatus(uuid, ackCallback);
    }
  }

  public AckMsgHandler getAckStore() {
    return ackStore;
  }
  /**
   * Three %s slots, none numeric.
   */
  protected static String getDeviceCmdFormat() {
    return "%s/%s/dev/%s/cmd";
  }

  protected static String getConfigFormat() {
    return "%s/%s/cfg/%s/%s";
  }

  /**
   * The last slot is %d, so callers must pass an int; any other type there makes String.format
   * throw IllegalFormatConversionException.
   */
  protected static String getDeviceCmdPathFormat() {
    return "%s/%s/dev/%s/%d/cmd";
  }

  /**
   * Same slots as the device path format, with "loc" in place of "dev"; the %d slot takes the
   * group or location id.
   */
  protected static String getLocationCmdPathFormat() {
    return "%s/%s/loc/%s/%d/cmd";
  }
}
