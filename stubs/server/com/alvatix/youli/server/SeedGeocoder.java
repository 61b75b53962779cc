/*
 * Stand-in for the platform geocoder (its service can't be had under Robolectric): a Robolectric shadow of
 * android.location.Geocoder, registered for every run in src/test/resources/robolectric.properties. It answers a
 * "province + city" name, as the specialty map's city picker builds it (e.g. "江苏省苏州市"), with that city's
 * coordinates from the stand-in's seed cities (stubs/server/data.json); a name it doesn't know gets an empty list.
 */
package com.alvatix.youli.server;

import android.location.Address;
import android.location.Geocoder;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Geocoder.class)
public class SeedGeocoder {

    /**
     * A null name throws NullPointerException here, not Android's IllegalArgumentException; only
     * exact names match, and results carry just coordinates.
     */
    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) throws IOException {
        List<Address> out = new ArrayList<Address>();
        for (JsonObject city : new Store(new File("stubs/server/data.json")).rows("cities")) {
            if (out.size() < maxResults
                    && locationName.equals(Store.text(city, "provincename") + Store.text(city, "cityname"))) {
                Address address = new Address(Locale.CHINA);
                address.setLatitude(Store.num(city, "latitude"));
                address.setLongitude(Store.num(city, "longitude"));
                out.add(address);
            }
        }
        return out;
    }
}
