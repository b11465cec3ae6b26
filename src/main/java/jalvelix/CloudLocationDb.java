/*
 * Creates, updates, deletes, lists and loads locations through the cloud and mirrors each result
 * in AppDao. It also tracks the app's current location through getAppLocationId and
 * setAppLocationId: a location added while none is current becomes current, and deleting the
 * current one clears it. Stored locations are passed to AppDao.onRegisterCallback after add, list
 * and load. Add, update and delete raise ELC, ELU and ELD events after the caller's callback has
 * run.
 */
package jalvelix;

import java.util.ArrayList;

import rogo.iot.module.rogocore.sdk.callback.SuccessStatusCallback;
import rogo.iot.module.rogocore.sdk.define.IoTEventNotify;

public abstract class CloudLocationDb extends CloudDbGroupMember {
    private final String locationTag = "CloudDbLocation";

    /**
     * Returns whatever getItem yields for the app location id, which the null checks in this class
     * treat as possibly null.
     */
    public Location getCurrentLocation() {
        return AppDao.getDao().getItem(Location.class, "uuid", getAppLocationId());
    }

    public void addLocation(final Location location, final ValueCallback<Location> vc) {
        LocationAddRequest request = new LocationAddRequest(getGson().toJson(location)) {
            @Override
            protected void handleResponse(Location result) {
                // Checked before the new row is inserted, so a location added while none resolves
                // becomes current; an existing current location is kept.
                if (getCurrentLocation() == null) {
                    setAppLocationId(result.getUuid());
                }
                AppDao.getDao().insertOrReplace(result);
                // Registers the location with AppDao after storing it, then notifies
                // through ELC.
                AppDao.onRegisterCallback(result);
                vc.onValue(result);
                // Raised after vc has run, so listeners see the store already updated.
                onEventOnly(IoTEventNotify.ELC, result.getUuid());
            }

            @Override
            protected void onError(int errorCode, String errorMsg) {
                vc.onFailure(errorCode, errorMsg);
            }
        };

        sendRequest(request);

    }

    public void updateLocation(final Location loc, final ValueCallback<Location> vc) {
        LocationUpdateRequest request = new LocationUpdateRequest(getGson().toJson(loc)) {

            @Override
            protected void handleResponse(Location result) {
                // The server's copy replaces the local row, not the loc object that was sent.
                AppDao.getDao().insertOrReplace(result);
                vc.onValue(result);
                onEventOnly(IoTEventNotify.ELU, result.getUuid());
            }

            @Override
            protected void onError(int errorCode, String errorMsg) {
                vc.onFailure(errorCode, errorMsg);
            }
        };

        sendRequest(request);
    }

    public void removeLocation(final Location loc, final ValueCallback<Location> vc) {
        LocationDeleteRequest request = new LocationDeleteRequest(loc.getUuid()) {
            @Override
            protected void onResult(String result) {
                AppDao.getDao().removeItem(loc);
                // The null check comes first because no current location may be set; only the
                // removed location's id is cleared.
                if (getAppLocationId() != null && getAppLocationId().equals(loc.getUuid())) {
                    setAppLocationId(null);
                }
                vc.onValue(loc);
                onEventOnly(IoTEventNotify.ELD, loc.getUuid());
            }

            @Override
            protected void onError(int errorCode, String errorMsg) {
                if (vc != null) {
                    vc.onFailure(errorCode, errorMsg);
                }
            }
        };
        sendRequest(request);
    }

    public void syncLocations(SuccessStatusCallback cb) {
        LocationListRequest request = new LocationListRequest() {
            @Override
            protected void handleResponse(ArrayList<Location> result) {
                // Clears the table first so locations deleted elsewhere disappear locally; each
                // returned location is stored and then registered, and cb may be null.
                AppDao.getDao().clearDb(Location.class);
                for (Location loc : result) {
                    AppDao.getDao().insertOrReplace(loc);
                    AppDao.onRegisterCallback(loc);
                }
                if (cb != null) {
                    cb.onSuccess();
                }
            }

            @Override
            protected void onError(int errorCode, String errorMsg) {
                if (cb != null) {
                    cb.onFailure(errorCode, errorMsg);
                }
            }
        };

        sendRequest(request);
    }

    public void loadLocation(String locId, final ValueCallback<Location> cb) {
        LocationGetRequest request = new LocationGetRequest(locId) {
            @Override
            protected void handleResponse(Location result) {
                // The location is stored and registered whether or not cb is null.
                AppDao.getDao().insertOrReplace(result);
                AppDao.onRegisterCallback(result);
                if (cb != null) {
                    cb.onValue(result);
                }
            }

            @Override
            protected void onError(int errorCode, String errorMsg) {
                if (cb != null) {
                    cb.onFailure(errorCode, errorMsg);
                }
            }
        };
        sendRequest(request);
    }

}
