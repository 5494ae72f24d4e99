/*
 * Starts WearActivity with an intent whose extras carry the route, stop, next departure, later
 * times and transport type. It checks that each text lands in its own view and that the transport
 * type picks the icon.
 */
package com.renberen.ontime;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WearActivityTest {

    @Test
    public void theWatchScreenShowsItsExtrasWithTheTransportIcon() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WearActivity.class)
                .putExtra("routeNr", "2")
                .putExtra("stopName", "Depot")
                .putExtra("nextDeparture", "3m 10s")
                .putExtra("times", "11m 10s, 19m 10s")
                .putExtra("transType", "tram");
        // setup() takes the activity through create, start and resume, so its views are filled
        // before they are read.
        WearActivity activity = Robolectric.buildActivity(WearActivity.class, intent).setup().get();

        assertEquals("2", ((TextView) activity.findViewById(R.id.routeNr)).getText().toString());
        assertEquals("Depot", ((TextView) activity.findViewById(R.id.stopName)).getText().toString());
        assertEquals("3m 10s", ((TextView) activity.findViewById(R.id.nextDeparture)).getText().toString());
        assertEquals("11m 10s, 19m 10s", ((TextView) activity.findViewById(R.id.departureTimes)).getText().toString());
        ImageView icon = activity.findViewById(R.id.transIcon);
        // Robolectric's shadow drawable records the resource the drawable was loaded from, which
        // shows that the "tram" extra chose R.drawable.tram.
        assertEquals(R.drawable.tram, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }
}
