/*
 * Parses the tagged blocks of incoming notification messages, with each public method consuming
 * the stream from the current read position through the inherited MsgBlockReader primitives.
 * Several readers loop while the peeked tag byte matches a repeated block, or until a typed read
 * returns null or zero. State readers look up cached IoTObjState entries in AppDao, merge new
 * attribute arrays into their element states, save them back and notify an AppServiceListener. The
 * confirmation and sensor readers instead compare against, or write, records through
 * AppDao.getDao().
 */
package jalvelix;

import java.util.Arrays;
import java.util.HashMap;

import rogo.iot.module.platform.ILogR;
import rogo.iot.module.platform.utils.ByteUtil;
import rogo.iot.module.rogocore.basesdk.entity.IoTElmStateBlock;
import rogo.iot.module.rogocore.sdk.entity.IoTObjState;

public class MsgBlockNotifyReader  extends MsgBlockReader {
    private final String TAG = "MsgBlockNotifyReader";

    //region notify iap
    public IrStateValue readIrDataLearned() {
        // A short value comes first and is passed to IrStateValue. peekByte only logs the next tag
        // without advancing, and readBlockBytes then consumes the block.
        int irp = getShort34();

        byte blockType = peekByte();
        ILogR.D(TAG, "readNotifyIrDataLearned", String.format("%02x",blockType));
        byte[] irdByte = readBlockBytes();

        // A missing block or one with fewer than two bytes yields null.
        if (irdByte != null&& irdByte.length>=2) {
            ILogR.D(TAG, "readNotifyIrDataLearned : irp", irp,"ird",Arrays.toString(irdByte));
            // Bytes are packed two per int, rounding up, so 5 bytes give 3 ints. For an odd length
            // the lone first byte becomes ird[0], with a zero byte as the first argument to
            // getUShort, and pairs start at index 1. Bytes b0..b4 therefore give [getUShort(0,b0),
            // getUShort(b1,b2), getUShort(b3,b4)].
            int[] ird = new int[irdByte.length%2==0?irdByte.length/2:irdByte.length/2+1];
            int j=0;
            int i=0;
            if (irdByte.length%2!=0){
                ird[j]=ByteUtil.getUShort((byte) 0,irdByte[0]);
                i=1;
                j=1;
            }
            for (; i < irdByte.length; i+=2) {
                ILogR.D(TAG, "readNotifyIrDataLearned : i= ", i);
                if (i+1<irdByte.length){
                    ird[j] = ByteUtil.getUShort(irdByte[i], irdByte[i + 1]);
                    ILogR.D(TAG, "readNotifyIrDataLearned : i= ", irdByte[i], " i+1= ", irdByte[i + 1]);
                }else{
                    ird[j]=ByteUtil.getUShort((byte) 0,irdByte[i]);
                    ILogR.D(TAG, "readNotifyIrDataLearned 1: i= ", irdByte[i]);
                }
                ILogR.D(TAG, "readNotifyIrDataLearned : ird", ird[j]);
                j++;
            }
            ILogR.D(TAG, "readNotifyIrDataLearned : ReplyLearnIrAck: ", Arrays.toString(ird));
            return new IrStateValue(irp, ird);
        }
        return null;
    }
    //endregion

    //region notify event
    public ElementFilter readElementFilter() {
        // The object key comes first. The element list is parsed only when AppDao already holds
        // state for that key; otherwise null is returned and the following blocks are left unread.
        int key = readIntType64();
        ILogR.D(TAG, "");
        if (AppDao.getObjState(key)!=null){
            HashMap<Integer,int[]> map = new HashMap<>();
            byte blockType = peekByte();
            // -120 is the signed byte 0x88, the tag of each element entry, and the loop ends at
            // the first other tag.
            while (blockType==-120){
                skipOne();
                // The length byte counts the element id plus the attribute ids, two bytes each. A
                // length of 6 gives (6-2)/2 = 2 attributes after the id, while a length of 0 gives
                // -1 and stops parsing.
                int length = (readUByteLength()-2)/2;
                if (length < 0) {
                    break;
                }

                int eid = readUShortValue();
                int[] attrs = new int[length];
                for (int i=0;i<length;i++){
                    attrs[i]=readUShortValue();
                }
                // A repeated element id overwrites its earlier attribute list.
                map.put(eid,attrs);
                blockType = peekByte();
            }
            return new ElementFilter(map);
        }else{
            ILogR.D(TAG,"not foud objstate of ",key);
        }
        return null;
    }
    //endregion

    //region eei read
    public ConfigEntry readConfigEntry() {
        // Four fields are read in stream order and stored as name (lowercased), type, address and
        // channel, in that same order.
        String eid = readStringType1();
        String eei_name = readAnyString();
        String eei_type = readStringType2();
        int eei_channel = getShort34();
        ConfigEntry newConfigEntry = new ConfigEntry();
        newConfigEntry.setName(eid.toLowerCase());
        newConfigEntry.setType(eei_name);
        newConfigEntry.setAddress(eei_type);
        newConfigEntry.setChannel(eei_channel);
        return newConfigEntry;
    }
    //endregion

    //region mr_svr_notify_evttrigdone
    private Object lock = new Object();
    /**
     * Serializes parsing on lock across threads sharing this reader. An unknown smart id returns
     * before any block is read. Each block is a tag byte, 71 for a command entry or 72 for a
     * trigger entry, followed by an int array whose first value is an object key. Any other tag,
     * or an array too short for its kind, ends the method, and the loop has no other exit.
     */
    public void readConfirmations(ConfirmListener listener) {
        int smartId = getShort34();
        Smart smart = AppDao.getDao().getItem(Smart.class, "smid", smartId);
        if (smart == null)
            return;
        String id = smart.getUuid();
        synchronized (lock) {
            while (true) {
                boolean isAction;
                byte blockType = readByteValue();
                switch (blockType) {
                    case 71:
                        isAction = true;
                        break;
                    case 72:
                        isAction = false;
                        break;
                    default:
                        return;
                }
                int[] data = readIntArrayLen();
                // Command entries need at least 2 values and trigger entries at least 4, so a
                // trigger block with 3 values stops parsing there.
                if (data == null || data.length < (isAction ? 2 : 4)) {
                    return;
                }
                String target_id = AppDao.getObjStateUuid(data[0]);
                // Entries whose object key has no known uuid are skipped, but their bytes are
                // already consumed, so the next block lines up.
                if (target_id == null) {
                    continue;
                }

                if (isAction) {
                    int next_action_timeout = data[1];
                    SmartCmd smartCmd = AppDao.getDao().getItem(SmartCmd.class, KeyNames.SMART_TARGET_PAIR, new Object[]{id, target_id});
                    // Type 0 reports a missing stored record and passes null. Type 1 reports a
                    // stored record whose cfm differs from the received value, and a matching cfm
                    // triggers no call.
                    if (smartCmd == null) {
                        listener.onLearnConfirm(smartCmd, smartId, data, 0);
                    } else if (smartCmd.getCfm() != next_action_timeout) {
                        listener.onLearnConfirm(smartCmd, smartId, data, 1);
                    }
                } else {
                    int trigger_result1 = data[1];
                    int last_action = data[2];
                    int next_action_timeout = data[3];
                    SmartTriggerRecord trigger = AppDao.getDao().getItem(SmartTriggerRecord.class, KeyNames.SMART_DEV_PAIR, new Object[]{id, target_id});
                    if (trigger == null) {
                        listener.onActionConfirm(trigger, smartId, data, 0);
                    } else if (trigger.getCfm() != next_action_timeout) {
                        listener.onActionConfirm(trigger, smartId, data, 1);
                    }
                }
            }
        }
    }
    //endregion

    //region mr_svr_notify_evt2
    GsonJsonUtil json = new GsonJsonUtil();

    /**
     * The first array holds [object key, element id]. If it is absent, three string fields come
     * first; they are read and dropped before one retry.
     */
    public void readStateEvents(AppServiceListener listener) {
        int[] eidElms = readIntArrayType65();
        if (eidElms==null){
            readStringType1();
            readAnyString();
            readStringType1();
            eidElms = readIntArrayType65();
        }
        ILogR.D(TAG, "readNotifyStateEventValue2:eidElm", Arrays.toString(eidElms));
            // Each pass handles one element. The object is saved and onDeviceMessage fires once
            // for it after its blocks, and an object key unknown to AppDao ends the whole method.
            while (eidElms!=null) {
                IoTObjState ioTObjState = AppDao.getObjState(eidElms[0]);
                if (ioTObjState==null){
                    return;
                }
                byte blockType = peekByte();
                ILogR.D(TAG, "readNotifyStateEventValue2:blockType: ",ByteUtil.byteToHex(blockType),ByteUtil.byteToHex((byte) -128),
                        new GsonJsonUtil().toJson(ioTObjState));

                // -128 is the signed byte 0x80. Each such block carries an attribute array stored
                // under its first value in the element's state map, replacing any earlier array
                // for that attribute, and is reported through onAttributesChanged.
                while (blockType == -128) {
                    skipOne();
                    int[] stateEvt = readIntArrayLen();
                    ILogR.D(TAG, "readNotifyStateEventValue2: attrState", Arrays.toString(stateEvt));
                    if (stateEvt != null) {
                        IoTElmStateBlock ioTElementState = ioTObjState.getElementState(eidElms[1]);
                        ioTElementState.getStatesNotNull().put(stateEvt[0],stateEvt);
                        listener.onAttributesChanged(ioTObjState.getId(), eidElms[1], stateEvt);
                    }
                    ILogR.D(TAG, Arrays.toString(eidElms), "stateEvt", Arrays.toString(stateEvt));

                    blockType = peekByte();
                }
                ILogR.D(TAG, "readNotifyStateEventValue2updated", new GsonJsonUtil().toJson(ioTObjState));
                AppDao.saveObjState(eidElms[0], ioTObjState);
                listener.onDeviceMessage(ioTObjState.getId());
                eidElms = readIntArrayType65();
            }
    }
    //endregion

    //region notify_eca_eei
    public void readStateEventsWithListener(AppServiceListener listener, ElmStateListener elmListener){
        // Same layout and merge as readStateEvents, plus an optional ElmStateListener. It gets
        // onInfoChanged per object before that object's attributes, onElmStateChanged after each
        // stored attribute, and onSyncDone at the end.
        int[] eidElms = readIntArrayType65();
        if (eidElms==null){
            readStringType1();
            readAnyString();
            readStringType1();
            eidElms = readIntArrayType65();
        }
        while (eidElms!=null) {
            IoTObjState ioTObjState = AppDao.getObjState(eidElms[0]);
            // Returning here skips onSyncDone, which fires only when the element list runs out.
            if (ioTObjState==null){
                return;
            }
            if (elmListener!=null){
                elmListener.onInfoChanged(ioTObjState.getId());
            }
            ILogR.D(TAG, "readNotifyStateEventValue2", new GsonJsonUtil().toJson(ioTObjState));
            byte blockType = peekByte();
            while (blockType == -128) {
                skipOne();
                int[] stateEvt = readIntArrayLen();
                if (stateEvt != null) {
                    IoTElmStateBlock ioTElementState = ioTObjState.getElementState(eidElms[1]);
                    ILogR.D(TAG, "readNotifyStateEventValue2", "ioTElementState != null", ioTElementState != null,Arrays.toString(eidElms));

                    ioTElementState.getStatesNotNull().put(stateEvt[0],stateEvt);
                    listener.onAttributesChanged(ioTObjState.getId(), eidElms[1], stateEvt);
                    if (elmListener!=null){
                        elmListener.onElmStateChanged(eidElms[1],ioTElementState);
                    }
                }
                ILogR.D(TAG, Arrays.toString(eidElms), "stateEvt", Arrays.toString(stateEvt));

                blockType = peekByte();
            }
            ILogR.D(TAG, "readNotifyStateEventValue2updated", new GsonJsonUtil().toJson(ioTObjState));
            AppDao.saveObjState(eidElms[0], ioTObjState);
            listener.onDeviceMessage(ioTObjState.getId());
            eidElms = readIntArrayType65();
        }

        if (elmListener!=null){
            elmListener.onSyncDone();
        }
    }
    //endregion

    //region notify state report
    public synchronized void readStateReportDeprecated(){
        // Reads nothing from the stream; it only logs.
        ILogR.D(TAG,"readStateReportDeprecated");
    }

    /**
     * Without a leading nonce string nothing else is read. The first section repeats element
     * arrays, each followed by type-128 attribute arrays saved without notifying and then two
     * trailing strings. The second section repeats type-135 option blocks, each followed by object
     * keys up to a zero key, whose type-132 arrays name the attributes to report.
     */
    public synchronized void readStateReport(AppServiceListener listener) {
        ILogR.D(TAG,"readStateReport");
        String nonce = readStringType1();
        if (nonce != null) {
            String jwt = readAnyString();
            String rk = readStringType1();
            int[] eidElms = readIntArrayType65();
            while (eidElms != null) {
                IoTObjState ioTObjState = AppDao.getObjState(eidElms[0]);
                // Attribute arrays are still read for unknown objects so the stream stays aligned,
                // and the null element state is passed to saveState.
                IoTElmStateBlock ioTElementState = ioTObjState != null ? ioTObjState.getElementState(eidElms[1]) : null;
                int[] data = readIntArrayType128();
                while (data != null) {
                    ILogR.D(TAG,"readStateReport:attrValue",Arrays.toString(data));
                   ElementStateUtils.saveState(ioTElementState,data,false);
                    data = readIntArrayType128();
                }

                if (ioTObjState != null) AppDao.saveObjState(eidElms[0],ioTObjState);
                String updateUuid = readAnyString();
                String rk2 = readStringType1();
                eidElms = readIntArrayType65();
            }

            byte[] idss = readBytesType135();
            while (idss != null) {
                ILogR.D(TAG,"readStateReport:attrReportOption",Arrays.toString(idss));
                // Option bytes start at index 3, and each byte equal to 32 means two extra strings
                // follow and are consumed.
                for (int o = 3;o<idss.length;o++){
                    switch (idss[o]){
                        case 32:
                            ILogR.D(TAG,"readStateReport:hasReportGoogle");
                            String field_gc_jwt = readStringType37();
                            String field_uuid = readStringType2();
                            break;
                    }
                }
                int uuid = readIntType64();
                while (uuid != 0) {
                    IoTObjState ioTObjState = AppDao.getObjState(uuid);
                    int[] eidIdElmsOther = readIntArrayType132();
                    while (eidIdElmsOther != null) {
                        // Index 0 is the element id and indexes from 2 on are attribute ids. Each
                        // attribute with a cached state array has that cached array sent to
                        // onAttributesChanged, so this section reports stored values, not new
                        // ones.
                        int eid = eidIdElmsOther[0];

                        if (ioTObjState !=null) {
                            IoTElmStateBlock ioTElementState = ioTObjState.getElementState(eid);
                            if (ioTElementState!=null) {
                                for (int idx = 2; idx < eidIdElmsOther.length; idx++) {
                                    int attr = eidIdElmsOther[idx];
                                    int[] state = ioTElementState.getStatesNotNull().get(attr);
                                    if (state != null) {
                                        ILogR.D(TAG,"readStateReport:IdelmReport",ioTObjState.getId(),eid,Arrays.toString(state));

                                        listener.onAttributesChanged(ioTObjState.getId(), eidIdElmsOther[0], state);
                                    }
                                }
                            }
                        }
                        // Arrays are read even when the object or element is unknown, which keeps
                        // the following fields aligned.
                        eidIdElmsOther = readIntArrayType132();
                    }
                    uuid = readIntType64();
                }
                idss = readBytesType135();
            }
        }
    }
    //endregion

    //region notify eic eid etc
    public synchronized void syncDeviceState(AppServiceListener listener) {
        // Two header strings are read and dropped before the element arrays.
        String eid_state = readStringType1();
        String gtid = readStringType1();
        int[] eids = readIntArrayType65();
        // Declared once per call, not per element. The accessory USB info is cleared only on the
        // first element whose data carries one of the listed codes, and only once.
        boolean freshDevice = true;
        while (eids!=null) {
            IoTObjState ioTObjState = AppDao.getObjState(eids[0]);
            // An unknown object stops the whole sync, and later elements are left unread.
            if (ioTObjState == null) {
                break;
            }
            IoTElmStateBlock ioTElementState = ioTObjState.getElementState(eids[1]);

            int[] data = readIntArrayType128();
            while (data != null) {
                switch (data[0]){
                    case 46080:
                    case 46081:
                    case 46082:
                    case 46083:
                    case 46095:
                        if (freshDevice){
                            freshDevice = false;
                            ILogR.D(TAG,"clearInfoAccessoryUsbDevice");
                            ioTElementState.clearInfoAccessoryUsbDevice();
                        }
                        break;
                }

                // The clear runs before the triggering array is saved, so it removes only values
                // from before this message.
                ElementStateUtils.saveState(ioTElementState,data,false);
                data = readIntArrayType128();
            }
            ILogR.D(TAG, "syncNotifyStateDeviceEid:broadcast", new GsonJsonUtil().toJson(ioTObjState));
            AppDao.saveObjState(eids[0],ioTObjState);
            listener.onDeviceMessage(ioTObjState.getId());
            // A trailing string follows each element and is read only to advance.
            String gid_elm_gen_uuid2 = readStringType1();
            eids = readIntArrayType65();
        }
    }
    //endregion

    //region notify sensor
    public synchronized void readSensorData(AppServiceListener listener) {
        // The header must be exactly 7 ints. [0] is looked up as the device eid, and [1] and [2]
        // are combined into the summary timestamp and also used as the items' element and
        // attribute. [3] and [4] become year and day, and [5] and [6] cp and pp. Any other length,
        // or an unknown device, reads nothing further.
        int[] aid_tstamp_cp_pp_size = readIntArrayType141();
        if (aid_tstamp_cp_pp_size != null && aid_tstamp_cp_pp_size.length == 7) {
            DeviceEntity smartDevice = AppDao.getDao().getItem(DeviceEntity.class, "eid", aid_tstamp_cp_pp_size[0]);
            if (smartDevice != null) {
                long tstamp =ByteUtil.combineShortToInt(aid_tstamp_cp_pp_size[1], aid_tstamp_cp_pp_size[2]);
                LogSensor logSensor = AppDao.getDao().getItem(LogSensor.class, KeyNames.DEV_SORT_PAIR, new Object[]{smartDevice.getUuid(), tstamp});
                // The summary record is found or created by device uuid and timestamp. elm is set
                // only on creation, while attr is reset to 0 and cp and pp are overwritten every
                // time.
                if (logSensor == null) {
                    logSensor = new LogSensor(smartDevice.getUuid(), tstamp);
                    logSensor.setElm(aid_tstamp_cp_pp_size[1]);
                }
                logSensor.setAttr(0);
                logSensor.setCp(aid_tstamp_cp_pp_size[5]);
                logSensor.setPp(aid_tstamp_cp_pp_size[6]);
                AppDao.getDao().insertOrReplace(logSensor);
                // The item count is read as a short. Each item is a timestamp byte block followed
                // by a type-143 int array.
                int count = getShort34();
                for (int i = 0; i < count; i++) {
                    byte[] tstampArray = readBytesType142();
                    int[] data = readIntArrayType143();
                    // Items with no array, or with fewer than 8 timestamp bytes, are skipped, but
                    // both reads already consumed them. The cp and pp values come from bytes 4-5
                    // and 6-7 of the same block.
                    if (data != null&&tstampArray!=null&&tstampArray.length>=8) {
                        long itemTstamp = ByteUtil.bytesToULong(tstampArray);
                        int cp = ByteUtil.getUShort(tstampArray[4], tstampArray[5]);
                        int pp = ByteUtil.getUShort(tstampArray[6], tstampArray[7]);
                        LogSensor logSensorItem = new LogSensor(smartDevice.getUuid(), itemTstamp);
                        logSensorItem.setElm(aid_tstamp_cp_pp_size[1]);
                        logSensorItem.setAttr(aid_tstamp_cp_pp_size[2]);
                        logSensorItem.setCp(cp);
                        logSensorItem.setPp(pp);
                        logSensorItem.setYear(aid_tstamp_cp_pp_size[3]);
                        logSensorItem.setDay(aid_tstamp_cp_pp_size[4]);
                        logSensorItem.setData(data);
                        ILogR.D(TAG, "rogoSensorData", Arrays.toString(logSensorItem.getData()));
                        AppDao.getDao().insertOrReplace(logSensorItem);
                    }
                }
            }
        }
    }
    //endregion

    public interface ConfirmListener {
        /**
         * The type argument is 0 when no stored record exists, in which case the record argument
         * is null, and 1 when the stored cfm differs from the received value.
         */
        void onLearnConfirm(SmartCmd smartCmd, int smartId, int[] data, int type);
        void onActionConfirm(SmartTriggerRecord smartTrgRecord, int smartId, int[] data, int type);
    }
}
