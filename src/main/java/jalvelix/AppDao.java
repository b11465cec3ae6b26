/*
 * Static data layer: init starts a background thread that optionally waits, builds the platform
 * IDao from the entity classes, a converter factory and a per-entity integer map, then connects to
 * the database. Only after a successful connection are the device caches and preference store
 * created and the caller's onSuccess called, so the cache and update methods need that callback
 * first. reloadObjStates fills objStateCache (eid to object state) and elementInfoCache (uuid to
 * six ints) from stored devices and groups. The update methods change cached element states,
 * notify the state listener and write each block back through saveObjState. Product models are
 * cached per modelId, including misses.
 */
package jalvelix;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import rogo.iot.module.platform.ILogR;
import rogo.iot.module.platform.IoTPlatform;
import rogo.iot.module.platform.IoTPreferenceUtil;
import rogo.iot.module.platform.dao.IDao;
import rogo.iot.module.platform.utils.ByteUtil;
import rogo.iot.module.rogocore.basesdk.collection.sparse.SparseArray;
import rogo.iot.module.rogocore.basesdk.dao.converters.MapIoTElementInfoConverter;
import rogo.iot.module.rogocore.basesdk.dao.converters.SmartElmCmdConverter;
import rogo.iot.module.rogocore.basesdk.entity.IoTElmStateBlock;
import rogo.iot.module.rogocore.sdk.SmartSdk;
import rogo.iot.module.rogocore.sdk.callback.SuccessStatusCallback;
import rogo.iot.module.rogocore.sdk.entity.IoTObjState;
import rogo.iot.module.rogocore.sdk.entity.IoTProductModel;

public class AppDao {
    public static final int VERSION_0=0;
    public static final int VERSION_1=1;

    public static final int VERSION_2=2;
    public static final int VERSION_3=3;

    public static final int VERSION_4=4;
    public static final int VERSION_5=5;

    private static final String TAG = "AppDao";

    /**
     * True means init has not run yet; the first call sets it false and nothing sets it back, so
     * the init body runs at most once.
     */
    private static boolean initialized = true;
    private static IDao dao;

    /**
     * Object state per eid; groups use their element id as the key.
     */
    private static SparseArray<IoTObjState> objStateCache;
    /**
     * Six ints per uuid, laid out as described on getElementInfo.
     */
    private static HashMap<String, int[]> elementInfoCache;

    private static IoTPreferenceUtil preferenceUtil;

    /**
     * Device uuid to the value of getRootOrUuid, filled by cacheDevice only.
     */
    private static HashMap<String, String> rootUuidMap;

    private static AppServiceListener stateListener;
    private static ArrayList<ApiEndpoint> products;

    /**
     * Stores a null value for models not found, so each missing modelId hits the database only
     * once.
     */
    private  static HashMap<String, ProductModel> productModelCache;


    /**
     * Products are stored before init starts, so they are in place when the background work runs.
     */
    public static void initWithProducts(ArrayList<ApiEndpoint> products, final SuccessStatusCallback callback){
        AppDao.products = products;
        init(callback);
    }


    public static void setStateListener(AppServiceListener stateListener) {
        AppDao.stateListener = stateListener;
    }

    public static ArrayList<ApiEndpoint> getProducts() {
        return products;
    }

    public static void setProducts(ArrayList<ApiEndpoint> products) {
        AppDao.products = products;
    }

    /**
     * Returns VERSION_2 no matter what the database holds.
     */
    public static int getDbVersion() {
         return AppDao.VERSION_2;
    }



    public static void init(final SuccessStatusCallback callback) {
        if (initialized) {
            initialized = false;
            // Made on the calling thread, unlike the other caches, which wait for the database
            // connection.
            AppDao.productModelCache = new HashMap<>();
            Thread task = new Thread(() -> {
                try {
                    ILogR.D(TAG, "init Acme App but need wait timeBeforeLoadDataApp", SmartSdk.timeBeforeLoadDataApp);
                    // The wait is in milliseconds and skipped when zero or negative.
                    if(SmartSdk.timeBeforeLoadDataApp>0) {
                        Thread.sleep(SmartSdk.timeBeforeLoadDataApp);
                    }
                    ILogR.D(TAG, "init Acme App is starting");

                    // Integer per entity name handed to facDao as given.
                    HashMap<String, Integer> entityConf = new HashMap<>();
                    entityConf.put("SyncInfo", 4);
                    entityConf.put("RogoLocation", 1);
                    entityConf.put("RogoGroup", 1);
                    entityConf.put("RogoGroupMember", 2);
                    entityConf.put("RogoDevice", 1);
                    entityConf.put("RogoIrRemote", 1);
                    entityConf.put("RogoIrData", 1);
                    entityConf.put("RogoSmart", 1);
                    entityConf.put("RogoSmartCmd", 2);
                    entityConf.put("RogoSmartTrigger", 2);
                    entityConf.put("RogoSmartSchedule", 1);
                    entityConf.put("RogoElementState", 3);
                    entityConf.put("RogoLinking", 2);
                    entityConf.put("RogoProductModel", 6);
                    dao = IoTPlatform.facDao("RogoDao", 1, new Class[]{
                            SyncInfo.class,
                            Location.class, Group.class, GroupMember.class,
                            DeviceEntity.class, IrRemote.class, IrData.class,
                            Smart.class, SmartCmd.class, SmartTriggerRecord.class, SmartSchedule.class,
                            ElementState.class, LogSensor.class, Linking.class,
                            ProductModel.class, DescAttributeEntity.class, DescLabelEntity.class,
                    }, (clazz) -> {
                        // isAssignableFrom matches the requested class when it is the converter
                        // class or one of its supertypes, so the first matching branch wins; an
                        // unknown class gets null.
                        if (clazz.isAssignableFrom(DeviceExtraInfoConverter.class)) {
                            return new DeviceExtraInfoConverter();
                        } else if (clazz.isAssignableFrom(GroupInfoConverter.class)) {
                            return new GroupInfoConverter();
                        } else if (clazz.isAssignableFrom(LocationInfoConverter.class)) {
                            return new LocationInfoConverter();
                        } else if (clazz.isAssignableFrom(MapIoTElementInfoConverter.class)) {
                            return new MapIoTElementInfoConverter();
                        } else if (clazz.isAssignableFrom(TargetCmdMapColumnConverter.class)) {
                            return new TargetCmdMapColumnConverter();
                        } else if (clazz.isAssignableFrom(BasicConfigPayloadConverter.class)) {
                            return new BasicConfigPayloadConverter();
                        } else if (clazz.isAssignableFrom(SmartElmCmdConverter.class)) {
                            return new SmartElmCmdConverter();
                        } else if (clazz.isAssignableFrom(ElementConfigPayloadConverter.class)) {
                            return new ElementConfigPayloadConverter();
                        } else if (clazz.isAssignableFrom(LinkingInfoConverter.class)) {
                            return new LinkingInfoConverter();
                        } else if (clazz.isAssignableFrom(ProductModelInfoConverter.class)) {
                            return new ProductModelInfoConverter();
                        } else if (clazz.isAssignableFrom(CloudInfoConverter.class)) {
                            return new CloudInfoConverter();
                        } else if (clazz.isAssignableFrom(DescValueListConverter.class)) {
                            return new DescValueListConverter();
                        } else {
                            return null;
                        }
                    }, entityConf);
                    // Runs when the connection attempt finishes; both outcomes go to the caller's
                    // callback.
                    dao.connectDb(connected -> {
                        ILogR.D(TAG, "connectDb status", connected);
                        if (connected) {
                            elementInfoCache = new HashMap<>();

                            rootUuidMap = new HashMap<>();

                            objStateCache = new SparseArray<>();
                            preferenceUtil = IoTPlatform.facPreferenceUtil("rogo.iot.module.rogocore.deprecated.dao.appdao");
                            // The desc-info loaders run only when SmartSdk.isSupportDescInfo is
                            // set, before onSuccess is called.
                            if (SmartSdk.isSupportDescInfo) {
                                loadDescInfo();
                                loadDescInfoExtra();
                            }
                            callback.onSuccess();
                        } else {
                            callback.onFailure(-1,"connect Db failure");
                        }
                    });
                }catch (Exception e) {
                    ILogR.D(TAG, "init", e);
                    callback.onFailure(-1, "init app not success");
                }

            });
            task.setPriority(Thread.NORM_PRIORITY);
            task.start();
        }
    }

    public static boolean hasProductModel(String modelId){
        // containsKey tells a cached miss (null value) apart from a modelId never looked up: first
        // call for "m1" with no row stores null, and later calls return false without a query.
        if(productModelCache.containsKey(modelId)){
            return productModelCache.get(modelId)!=null;
        }else{
            ProductModel model = getDao().getItem(ProductModel.class, "modelId", modelId);
            productModelCache.put(modelId,model);
            return model!=null;
        }
    }
    public static void clearProductModelCache(){
        productModelCache.clear();
    }
    /**
     * Uses the same cache and miss rule as hasProductModel; a cached miss returns null.
     */
    public static IoTProductModel getProductModel(String modelId){
        if(productModelCache.containsKey(modelId)){
            ILogR.D(TAG, "getProductModel1", modelId);
            return productModelCache.get(modelId);
        }else{
            ILogR.D(TAG, "getProductModel2", modelId);
            ProductModel model = getDao().getItem(ProductModel.class, "modelId", modelId);
            productModelCache.put(modelId,model);
            return model;
        }
    }

    /**
     * Goes from uuid to eid through slot 0 of the element info, then to the object state; null
     * when the uuid has no element info.
     */
    public static IoTObjState getObjStateByUuid(String uuid) {
        ILogR.D(TAG, "getObjStateByUuid", uuid);

        int[] elementInfo = getElementInfo(uuid);
        if (elementInfo != null) {
            return getObjState(elementInfo[0]);
        }

        ILogR.D(TAG, "getObjStateByUuid but not found", uuid);
        return null;
    }

    public static IoTObjState getObjState(int eid) {
        return objStateCache.get(eid);
    }

    public static String getObjStateUuid(int eid) {
        IoTObjState objState = objStateCache.get(eid);
        if (objState == null) {
            return null;
        } else {
            return objState.getId();
        }
    }

    /**
     * Always returns null.
     */
    public static String getUnusedObjStateUuid(int devType) {
        return null;
    }

    /**
     * Also wipes this class's preferences. The product model cache and the root uuid map are left
     * as they are.
     */
    private static void clearCaches() {
        objStateCache.clear();
        elementInfoCache.clear();
        preferenceUtil.clearPref();
    }

    /**
     * Looks up the row by the (eid, elmId) pair and inserts a fresh ElementState when none exists,
     * so later lookups find it.
     */
    private static IoTElmStateBlock getOrCreateElementState(int eid, int elmId, int devType) {
        IoTElmStateBlock b = dao.getItem(ElementState.class, IoTElmStateBlock.class, KeyNames.EID_ELM_PAIR,
                new Object[]{eid, elmId});
        if (b == null) {
            b = new ElementState(eid, elmId, devType);
            dao.insertOrReplace((ElementState) b);
        }
        return b;
    }

    /**
     * Clears both caches, then rebuilds them; groups are cached after devices, so a group whose
     * element id equals a device eid replaces that device's object state.
     */
    public static void reloadObjStates() {
        objStateCache.clear();
        elementInfoCache.clear();

        for (DeviceEntity di : dao.getAll(DeviceEntity.class)) {
            cacheDevice(di);
        }
        for (Group g : dao.getAll(Group.class)) {
            cacheGroup(g);
        }
    }

    /**
     * The element id list must hold at least one id, since index 0 is read for the element info.
     */
    public static void cacheDevice(DeviceEntity di) {
        if (di.getUuid() == null || di.getElementIds() == null) {
            return;
        }

        IoTObjState objState = new IoTObjState(di.getUuid());
        objState.setNwkAddr(di.getShortAddr());
        int eid = di.getEid();
        objStateCache.put(eid, objState);

        for (int s : di.getElementIds()) {
            objState.addIoTElementState(getOrCreateElementState(eid, s , di.getDevType()));
        }
        // Filled before the root check, so a device with a missing root row still gets an entry
        // here.
        rootUuidMap.put(di.getUuid(),di.getRootOrUuid());
        String rootUuid = di.getRootUuid();
        // With a root uuid but no stored root row, the device gets an object state but no element
        // info, so getObjStateByUuid returns null for it.
        if (rootUuid != null) {
            DeviceEntity root = dao.getItem(DeviceEntity.class, "uuid", rootUuid);
            if (root != null) {
                elementInfoCache.put(di.getUuid(), new int[]{
                        eid,
                        root.getEid(),
                        di.getDevType(),
                        di.getProtocolCtl(),
                        di.getElementIds()[0],
                        ByteUtil.combineShortToInt(di.getProtocolCtl(), di.getShortAddr())});
            }
        } else {
            // A device without a root uses its own eid as the root eid.
            elementInfoCache.put(di.getUuid(),
                    new int[]{
                            eid,
                            eid,
                            di.getDevType(),
                            di.getProtocolCtl(),
                            di.getElementIds()[0],
                            ByteUtil.combineShortToInt(di.getProtocolCtl(), di.getShortAddr())});
        }
    }
    public static String getRootOrUuid(String uuid)
    {
        return rootUuidMap.get(uuid);
    }

    /**
     * A group's element id serves as eid, network address and its single element id; devType 0 and
     * protocolCtl 1 are fixed in its element info.
     */
    public static void cacheGroup(Group g) {
        IoTObjState objState = new IoTObjState(g.getUuid());
        objState.setNwkAddr(g.getElementId());
        int eid = g.getElementId();
        objStateCache.put(eid, objState);
        objState.addIoTElementState(getOrCreateElementState(eid, eid, 0));
        elementInfoCache.put(g.getUuid(), new int[]{
                eid,
                eid, 0,
                1,
                eid,
                ByteUtil.combineShortToInt(1, g.getElementId())});
    }

    public static void removeDevice(DeviceEntity d) {
        objStateCache.remove(d.getEid());
        elementInfoCache.remove(d.getUuid());
    }

    public static void removeGroup(Group grp) {
        objStateCache.remove(grp.getElementId());
        elementInfoCache.remove(grp.getUuid());
    }

    /**
     * stateListener must be set before this runs, as it is called without a null check.
     */
    public static void updateStateFromControlAll(String uuid, int[] elements, int[] states) {
        ILogR.D(TAG, "updateStateFromControl1", stateListener!=null);
        IoTObjState objState = getObjStateByUuid(uuid);
        if (objState != null) {
            for (int el : elements) {
                // Elements missing from the object's state map are skipped; each found one gets
                // the same states array and one listener call.
                IoTElmStateBlock block = objState.getElementStates().get(el);
                if (block != null) {
                    ElementStateUtils.saveState(block, states, false);
                    stateListener.onAttributesChanged(uuid, el, states);
                }
            }
            // The whole object is written back under eid slot 0 whenever the object was found,
            // even if no element matched.
            int[] einfo = getElementInfo(uuid);
            if (einfo != null) {
                saveObjState(einfo[0], objState);
            }
        }
    }

    /**
     * Unlike updateStateFromControlAll, nothing is written back when the element is not found.
     */
    public static void updateStateFromControlOne(String uuid, int el, int[] states) {
        ILogR.D(TAG, "updateStateFromControl2", stateListener!=null);
        IoTObjState objState = getObjStateByUuid(uuid);
        if (objState != null) {
            IoTElmStateBlock block = objState.getElementStates().get(el);
            if (block != null) {
                ElementStateUtils.saveState(block, states, false);
                stateListener.onAttributesChanged(uuid, el, states);
                int[] einfo = getElementInfo(uuid);
                if (einfo != null) {
                    saveObjState(einfo[0], objState);
                }
            }
        }
    }


    /**
     * eid, root eid, devType, protocolCtl, first element id, combined protocolCtl/short address
     */
    public static int[] getElementInfo(String uuid) {
        return elementInfoCache.get(uuid);
    }

    /**
     * Same layout as cacheDevice, but when the root row is missing the device's own eid is used as
     * root eid instead of caching nothing; the result is cached.
     */
    public static int[] getOrCreateElementInfo(DeviceEntity device) {
        int[] info = getElementInfo(device.getUuid());
        if (info == null) {
            DeviceEntity root = AppDao.dao.getItem(DeviceEntity.class, "uuid", device.getRootUuid());
            info = new int[]{
                    device.getEid(),
                    (root == null ? device.getEid() : root.getEid()),
                    device.getDevType(),
                    device.getProtocolCtl(),
                    device.getElementIds()[0],
                    ByteUtil.combineShortToInt(device.getProtocolCtl(), device.getShortAddr())
            };
            elementInfoCache.put(device.getUuid(), info);
        }
        return info;
    }


    public static void onRegisterCallback(final Location location) {

    }


    /**
     * Returns null for a null key and for a key that has no stored value.
     */
    public static String getPreference(String key) {
        if (key == null) {
            return null;
        }
        return preferenceUtil.getString(key, null);
    }

    /**
     * One shared row object is refilled for every block saved, which is why saveObjState is
     * synchronized.
     */
    static ElementState stateBlockHelper = new ElementState();

    /**
     * Each block is copied into the helper with the given eid and written with insertOrReplace,
     * one row per element.
     */
    public synchronized static void saveObjState(int eid, IoTObjState objState) {
        for (IoTElmStateBlock b : objState.getElementStates().values()) {
            stateBlockHelper.copyFrom(eid, b);
            dao.insertOrReplace(stateBlockHelper);
        }
    }

    public synchronized static IDao getDao() {
        return dao;
    }



    /**
     * Clears the in-memory caches, the database and the app preferences.
     */
    public static void clearAll() {
        clearCaches();
        clearDb();
        AppPref.getPrefUtil().clearPref();
    }

    public static void clearDb() {
        dao.clearDb();
    }






    private static void loadDescInfo() {
    }

    private static void loadDescInfoExtra() {
    }




}
