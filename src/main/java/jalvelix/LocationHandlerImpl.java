/*
 * Serves the SDK's location operations. The current location, and each add, update or remove, go
 * to the service's cloud object with the ValueCallback passed through. getAll reads every stored
 * Location from AppDao as IoTLocation.
 */
package jalvelix;

import java.util.Collection;

import rogo.iot.module.rogocore.sdk.entity.IoTLocation;
import rogo.iot.module.rogocore.sdk.handler.LocationHandler;

/**
 * The SDK's location handler: reads query the database, changes go through the service's cloud.
 */
public class LocationHandlerImpl implements LocationHandler {
    private final RogoSmartService service;

    public LocationHandlerImpl(RogoSmartService service) {
        this.service = service;
    }

    @Override
    public Location getCurrentLocation() {
        return service.getCloud().getCurrentLocation();
    }

    @Override
    public void addLocation(Location location, ValueCallback<Location> vc) {
        service.getCloud().addLocation(location, vc);
    }

    @Override
    public void updateLocation(Location loc, ValueCallback<Location> vc) {
        service.getCloud().updateLocation(loc, vc);
    }

    @Override
    public void removeLocation(Location loc, ValueCallback<Location> vc) {
        service.getCloud().removeLocation(loc, vc);
    }

    @Override
    public Collection<IoTLocation> getAll() {
        // Unlike the group listing, this has no current-location filter: every stored location row
        // is returned.
        return AppDao.getDao().getAll(Location.class, IoTLocation.class);
    }
}
