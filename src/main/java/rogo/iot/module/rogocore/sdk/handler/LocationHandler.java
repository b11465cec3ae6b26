package rogo.iot.module.rogocore.sdk.handler;

import java.util.Collection;

import jalvelix.Location;
import jalvelix.ValueCallback;
import rogo.iot.module.rogocore.sdk.entity.IoTLocation;

/**
 * Homes (locations) of the user: reads from the local database, changes through the cloud.
 */
public interface LocationHandler {
    /**
     * The home controlLocation2 takes to control everything in it.
     */
    Location getCurrentLocation();

    void addLocation(Location location, ValueCallback<Location> vc);

    void updateLocation(Location loc, ValueCallback<Location> vc);

    void removeLocation(Location loc, ValueCallback<Location> vc);

    Collection<IoTLocation> getAll();
}
