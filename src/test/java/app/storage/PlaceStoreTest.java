/*
 * Checks that PlaceStore persists ShopPlace rows. A store first starts with no places. Rows
 * inserted through one store are then read back, in insert order, by a new store on the same
 * application context, with ids numbered by insert order.
 */
package app.storage;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlaceStoreTest {

    @Test
    public void placesInsertedAreReadBackByANewStore() {
        PlaceStore store = new PlaceStore(RuntimeEnvironment.getApplication());
        assertEquals(0, store.places.size());

        store.insertPlace(new ShopPlace("S001", "Ginza", new LatLng(35.6717, 139.765), 150f));
        store.insertPlace(new ShopPlace("S002", "Umeda", new LatLng(34.7025, 135.4959), 80.5f));

        // A second store reads the rows back itself rather than sharing the first store's list, so
        // this shows the rows were written.
        PlaceStore reloaded = new PlaceStore(RuntimeEnvironment.getApplication());
        assertEquals(2, reloaded.places.size());
        ShopPlace second = reloaded.places.get(1);
        // The second insert gets id 2. Latitude, longitude and radius come back exactly, compared
        // with zero tolerance.
        assertEquals(2L, second.id);
        assertEquals("S002", second.code);
        assertEquals("Umeda", second.name);
        assertEquals(34.7025, second.location.latitude, 0.0);
        assertEquals(135.4959, second.location.longitude, 0.0);
        assertEquals(80.5f, second.radius, 0.0f);
    }
}
