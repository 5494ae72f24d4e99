/*
 * Shows one transit departure on a watch screen. onCreate sets a layout holding a WatchViewStub,
 * and once the stub inflates, its callback finds the text and image views and fills them from
 * string extras of the launching intent. The view fields are assigned only inside that callback,
 * so they stay null until inflation finishes.
 */
package com.renberen.ontime;

import android.app.Activity;
import android.os.Bundle;
import android.support.wearable.view.WatchViewStub;
import android.widget.ImageView;
import android.widget.TextView;

public class WearActivity extends Activity {
    private ImageView mImageView;
    private TextView mNextDepartureTextView;
    private TextView mRouteNrTextView;
    private TextView mStopNameTextView;
    private TextView mTimesTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wear);
        WatchViewStub stub = findViewById(R.id.watch_view_stub);
        // Views cannot be looked up before the stub inflates its layout, so every lookup waits for
        // this listener.
        stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
            @Override
            public void onLayoutInflated(WatchViewStub inflatedStub) {
                mRouteNrTextView = inflatedStub.findViewById(R.id.routeNr);
                mStopNameTextView = inflatedStub.findViewById(R.id.stopName);
                mNextDepartureTextView = inflatedStub.findViewById(R.id.nextDeparture);
                mTimesTextView = inflatedStub.findViewById(R.id.departureTimes);
                mImageView = inflatedStub.findViewById(R.id.transIcon);
                // The texts are copied from intent extras by key, so the sender must use these
                // exact key names.
                mRouteNrTextView.setText(getIntent().getStringExtra("routeNr"));
                mStopNameTextView.setText(getIntent().getStringExtra("stopName"));
                mNextDepartureTextView.setText(getIntent().getStringExtra("nextDeparture"));
                mTimesTextView.setText(getIntent().getStringExtra("times"));
                String transType = getIntent().getStringExtra("transType");
                // The bus icon is the default, so any transType other than "trol" or "tram" shows
                // a bus; for example, "ferry" gives the bus.
                int iconId = R.drawable.bus;
                // Matches are exact and case-sensitive, so "Tram" falls through to the default.
                if (transType.equals("bus")) {
                    iconId = R.drawable.bus;
                } else if (transType.equals("trol")) {
                    iconId = R.drawable.trolley;
                } else if (transType.equals("tram")) {
                    iconId = R.drawable.tram;
                }
                mImageView.setImageResource(iconId);
            }
        });
    }
}
