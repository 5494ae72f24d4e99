/*
 * Builds a route-selection screen with a TabHost row of transport labels kept in step with a
 * ViewPager of RouteSelectionFragment pages. Tabs and pages come from the same area check: bus and
 * trolley are always present, and tram is added only when CURRENT_AREA is AREA_TALLINN, so each
 * tab index equals its page index. Choosing a tab moves the pager and swiping the pager selects
 * the tab. Each tab's own content is an empty placeholder view, because the visible content lives
 * in the pager.
 */
package com.renberen.ontime.fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.renberen.ontime.BAApplication;
import com.renberen.ontime.R;
import com.renberen.ontime.adapters.TransportPagerAdapter;
import com.renberen.ontime.util.BAConstans;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.List;
import java.util.Objects;
import java.util.Vector;

public class TabbedTransportationFragment extends Fragment implements TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener {
    // Log TAG
    public static final String L_TAG = "BA_TRANSPORT_FRAGMENT";
    ViewPager mViewPager;
    private TabHost mTabHost;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public TabbedTransportationFragment() {
    }

    public static TabbedTransportationFragment newInstance() {
        return new TabbedTransportationFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Google Analytics - track activity
        Tracker t = ((BAApplication) getActivity().getApplication()).getTracker();
        t.setScreenName("Route selection");
        t.send(new HitBuilders.ScreenViewBuilder().build());

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater
                .inflate(R.layout.fragment_tabbed_transportation, container, false);
        // Initialise the tabhost
        initialiseTabHost(rootView);
        if (savedInstanceState != null) {
            mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab")); //set the tab to same tab which was selected
        }
        // The pager is built after the tab host, since tab and page positions must line up one to
        // one.
        intializeViewPager(rootView);
        return rootView;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the tab in step with a swiped page. The pair of listeners does not loop, because
        // each side ignores a request for the position it already shows.
        mTabHost.setCurrentTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void intializeViewPager(View view) {
        List<Fragment> fragments = new Vector<>();
        // Page order must match tab order: bus at 0, trol at 1, and tram at 2 only in Tallinn.
        fragments.add(RouteSelectionFragment.newInstance("bus"));
        fragments.add(RouteSelectionFragment.newInstance("trol"));
        if (BAConstans.CURRENT_AREA == BAConstans.AREA_TALLINN) {
            fragments.add(RouteSelectionFragment.newInstance("tram"));
        }

        TransportPagerAdapter pagerAdapter = new TransportPagerAdapter(getChildFragmentManager(), fragments);

        mViewPager = view.findViewById(R.id.viewpager);
        mViewPager.setAdapter(pagerAdapter);
        mViewPager.setOnPageChangeListener(this);
        // The limit of 4 is higher than the three pages at most, so every page stays created once
        // the pager has laid out.
        mViewPager.setOffscreenPageLimit(4);
    }

    private void initialiseTabHost(View view) {
        mTabHost = view.findViewById(android.R.id.tabhost);
        mTabHost.setup();
        // Tabs are tagged Tab1 to Tab3 in the same order as the pages.
        AddTab(TabbedTransportationFragment.this, mTabHost, mTabHost.newTabSpec("Tab1").setIndicator(getString(R.string.bus)));
        AddTab(TabbedTransportationFragment.this, mTabHost, mTabHost.newTabSpec("Tab2").setIndicator(getString(R.string.trol)));
        if (BAConstans.CURRENT_AREA == BAConstans.AREA_TALLINN) {
            AddTab(TabbedTransportationFragment.this, mTabHost, mTabHost.newTabSpec("Tab3").setIndicator(getString(R.string.tram)));
        }

        mTabHost.setOnTabChangedListener(this);

        // Styles every tab label: white 13sp text in Roboto-Bold loaded from assets, with the tab
        // selector as its background.
        for (int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++) {
            View v = mTabHost.getTabWidget().getChildAt(i);

            TextView tv = mTabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
            tv.setTextColor(Color.WHITE);
            tv.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Bold.ttf"));
            tv.setTextSize(13);
            v.setBackgroundResource(R.drawable.tab_selector);
        }
    }

    private void AddTab(TabbedTransportationFragment fragment, TabHost tabHost, TabHost.TabSpec tabSpec) {
        // Each tab gets an inner TabFactory bound to the fragment's activity. requireNonNull
        // throws if no fragment is passed.
        tabSpec.setContent(Objects.requireNonNull(fragment).new TabFactory(fragment.getActivity()));
        tabHost.addTab(tabSpec);
    }

    @Override
    public void onTabChanged(String tabId) {
        // The tab index is used directly as the pager item, which depends on the shared ordering.
        int pos = mTabHost.getCurrentTab();
        mViewPager.setCurrentItem(pos);
    }

    /**
     * Refreshes the tab titles at indices 0 and 1, and at 2 in Tallinn, to match the order the
     * tabs were added.
     */
    public void updateTexts() {
        ((TextView) mTabHost.getTabWidget().getChildTabViewAt(0).findViewById(android.R.id.title)).setText(R.string.bus);
        ((TextView) mTabHost.getTabWidget().getChildTabViewAt(1).findViewById(android.R.id.title)).setText(R.string.trol);
        // The tram tab only exists in Tallinn
        if (BAConstans.CURRENT_AREA == BAConstans.AREA_TALLINN) {
            ((TextView) mTabHost.getTabWidget().getChildTabViewAt(2).findViewById(android.R.id.title)).setText(R.string.tram);
        }
    }

    class TabFactory implements TabHost.TabContentFactory {

        private final Context mContext;

        public TabFactory(Context context) {
            mContext = context;
        }

        @Override
        public View createTabContent(String tag) {
            // Returns an empty, zero-size view, so the tab host shows only the labels.
            View v = new View(mContext);
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return v;
        }

    }
}
