/*
 * Keeps a local store of IR remotes and their key data in step with the cloud. Each public method
 * builds an anonymous request, overrides its success handler (handleResponse for parsed results,
 * onResult for a raw string) and onError, then hands it to sendRequest. Success handlers write
 * returned items through AppDao.getDao().insertOrReplace before calling the caller's callback, so
 * a callback can read the fresh rows back. onError forwards the code and message unchanged.
 * syncIrRemoteLib is syncIrRemoteKeys with type fixed at 0.
 */
package jalvelix;

import java.util.ArrayList;
import java.util.HashMap;

import rogo.iot.module.platform.ILogR;
import rogo.iot.module.platform.utils.ByteUtil;
import rogo.iot.module.rogocore.sdk.callback.SuccessStatusCallback;

/**
 * Cloud sync and CRUD for IR remotes and their key data; every result is written through
 * AppDao.getDao() before the caller's callback fires.
 */
public abstract class CloudIrDataDb extends CloudDbBase {
    /**
     * Log tag used by syncUserIrRemotes, addIrRemote and syncAllIrRemotes; syncIrRemoteKeys logs
     * under its own literal tag instead.
     */
    private final String irTag = "CloudDbIrData";

    /**
     * Sends a DeleteIrRemoteRequest for eventId; on success vc gets the locally stored ir (or
     * null).
     */
    public void loadRemote(String eventId, ValueCallback<IrRemote> vc) {
        // Read before sendRequest, so vc receives the row as it stood at call time, not one
        // re-read after the request completes.
        IrRemote ir = AppDao.getDao().getItem(IrRemote.class, "uuid", eventId);

        DeleteIrRemoteRequest request = new DeleteIrRemoteRequest(eventId) {
            @Override
            protected void onResult(String result) {
                vc.onValue(ir);
            }

            @Override
            protected void onError(int errorCode, String errorMsg) {
                vc.onFailure(errorCode, errorMsg);
            }
        };
        sendRequest(request);

    }

    public void syncUserIrRemotes(int mfr, int rid, int type, SuccessStatusCallback cb) {
        ILogR.D(irTag, "syncUserIrRemotes");
        GetDefaultIrRemoteLibRequest request = new GetDefaultIrRemoteLibRequest(mfr, rid, type) {
            @Override
            protected void handleResponse(HashMap<Integer, IrData> result) {
                // The integer map keys are ignored; each IrData value is upserted and nothing is
                // cleared, so local rows missing from the response remain.
                for (IrData cmd : result.values()) {
                    AppDao.getDao().insertOrReplace(cmd);
                }
                cb.onSuccess();
            }

            @Override
            protected void onError(int errorCode, String errorMsg) {
                cb.onFailure(errorCode, errorMsg);
            }
        };
        sendRequest(request);
    }

    /**
     * Identical to syncIrRemoteKeys with type 0.
     */
    public void syncIrRemoteLib(int mfr, int rid, SuccessStatusCallback cb) {
        syncIrRemoteKeys(mfr, rid, 0, cb);
    }

    public void syncIrRemoteKeys(int mfr, int rid, int type, SuccessStatusCallback cb) {
        GetIrRemoteInfoRequest request = new GetIrRemoteInfoRequest(mfr, rid, type) {
            @Override
            protected void handleResponse(HashMap<Integer, IrRemote> result) {
                for (IrRemote ir : result.values()) {
                    // each key is an unsigned short stored as two consecutive bytes
                    byte[] irArr = ByteUtil.hexToBytes(ir.getIrCodes());
                    // Integer division drops an odd trailing byte: a 5-byte array gives 2 keys,
                    // built from bytes 0-1 and 2-3, and an empty code string gives an empty key
                    // array.
                    int[] irKeys = new int[irArr.length / 2];
                    int totalOffset = 0;
                    for (int i = 0; i < irKeys.length; i++) {
                        irKeys[i] = ByteUtil.getUShort(irArr[totalOffset], irArr[totalOffset + 1]);
                        totalOffset += 2;
                    }
                    // mfr comes from the caller and overrides what the server sent; irCodes is
                    // nulled once decoded, so the stored row carries the int keys instead of the
                    // hex string.
                    ir.setMfr(mfr);
                    ir.setKeys(irKeys);
                    ir.setIrCodes(null);
                    ILogR.D("syncIrRemoteLib ", "onItemResponse ", mfr, rid, type, new GsonJsonUtil().toJson(result));
                    AppDao.getDao().insertOrReplace(ir);
                }
                cb.onSuccess();
            }

            @Override
            protected void onError(int errorCode, String errorMsg) {
                cb.onFailure(errorCode, errorMsg);
            }
        };
        sendRequest(request);
    }

    public void addIrRemote(final String uuid, final int rid, final int mfr, final int type, final String createdAt, final String updatedAt, final ValueCallback<IrRemote> vc) {
        IrRemoteGetRequest request = new IrRemoteGetRequest(uuid) {
            @Override
            protected void handleResponse(HashMap<Integer, IrData> result) {
                ILogR.D(irTag, "onItemResponse", getGson().toJson(result));
                // The remote itself is built from the caller's arguments and the current user id;
                // the response supplies only the commands and their key numbers.
                IrRemote ir = new IrRemote();
                ir.setRemoteUuid(uuid);
                ir.setUserId(getUserId());
                ir.setRid(rid);
                ir.setMfr(mfr);
                ir.setType(type);
                ir.setCreatedAt(createdAt);
                ir.setUpdatedAt(updatedAt);

                // Sized to the number of returned commands and filled in HashMap iteration order,
                // which need not match the order of the integer map keys.
                int[] keys = new int[result.size()];
                int i = 0;
                for (IrData cmd : result.values()) {
                    AppDao.getDao().insertOrReplace(cmd);
                    keys[i++] = cmd.getIrKey();
                }
                ir.setKeys(keys);
                // Each command is stored before the remote that lists its key, and the remote is
                // stored before vc sees it.
                AppDao.getDao().insertOrReplace(ir);
                vc.onValue(ir);
            }

            @Override
            protected void onError(int errorCode, String errorMsg) {
                vc.onFailure(errorCode, errorMsg);
            }
        };
        sendRequest(request);
    }

    public void syncAllIrRemotes(SuccessStatusCallback cb) {
        ILogR.D(irTag, "syncUserIrRemotes");
        GetAllIrRemotesRequest request = new GetAllIrRemotesRequest() {
            @Override
            protected void handleResponse(ArrayList<IrRemote> result) {
                // Upserts every remote without clearing the IrRemote table first, so local remotes
                // absent from the response are kept.
                for (IrRemote ir : result) {
                    AppDao.getDao().insertOrReplace(ir);
                }
                cb.onSuccess();
            }

            @Override
            protected void onError(int errorCode, String errorMsg) {
                cb.onFailure(errorCode, errorMsg);
            }
        };
        sendRequest(request);
    }

}
