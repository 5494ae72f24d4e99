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

    @Override // android.app.Activity
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wear);
        WatchViewStub stub = (WatchViewStub) findViewById(R.id.watch_view_stub);
        stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
            @Override // android.support.wearable.view.WatchViewStub.OnLayoutInflatedListener
            public void onLayoutInflated(WatchViewStub inflatedStub) {
                WearActivity.this.mRouteNrTextView = (TextView) inflatedStub.findViewById(R.id.routeNr);
                WearActivity.this.mStopNameTextView = (TextView) inflatedStub.findViewById(R.id.stopName);
                WearActivity.this.mNextDepartureTextView = (TextView) inflatedStub.findViewById(R.id.nextDeparture);
                WearActivity.this.mTimesTextView = (TextView) inflatedStub.findViewById(R.id.departureTimes);
                WearActivity.this.mImageView = (ImageView) inflatedStub.findViewById(R.id.transIcon);
                WearActivity.this.mRouteNrTextView.setText(WearActivity.this.getIntent().getStringExtra("routeNr"));
                WearActivity.this.mStopNameTextView.setText(WearActivity.this.getIntent().getStringExtra("stopName"));
                WearActivity.this.mNextDepartureTextView.setText(WearActivity.this.getIntent().getStringExtra("nextDeparture"));
                WearActivity.this.mTimesTextView.setText(WearActivity.this.getIntent().getStringExtra("times"));
                String transType = WearActivity.this.getIntent().getStringExtra("transType");
                int iconId = R.drawable.bus;
                if (transType.equals("bus")) {
                    iconId = R.drawable.bus;
                } else if (transType.equals("trol")) {
                    iconId = R.drawable.trolley;
                } else if (transType.equals("tram")) {
                    iconId = R.drawable.tram;
                }
                WearActivity.this.mImageView.setImageResource(iconId);
            }
        });
    }
}
