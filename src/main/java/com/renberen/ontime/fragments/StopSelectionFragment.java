package com.renberen.ontime.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.renberen.ontime.BAApplication;
import com.renberen.ontime.R;
import com.renberen.ontime.adapters.StopsListAdapter;
import com.renberen.ontime.models.BAStorageModel;
import com.renberen.ontime.models.StopModel;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

public class StopSelectionFragment extends Fragment {

    private static final String ARG_STOPS = "stops";
    private static final String ARG_TRANS = "trans";
    // Log TAG
    public static final String L_TAG = "BA_STOP_FRAGMENT";
    /**
     * The fragment's ListView/GridView.
     */
    ListView stopsList;
    StopsListAdapter stopsListAdapter;
    // Fragment communication listener
    private OnFragmentInteractionListener mListener;
    // List header text view
    private TextView mHeaderTitle;
    private String[] mStops;
    private String transportation;

    /**
     * Creates a stop selection fragment for the given stop ids and transportation type.
     */
    public static StopSelectionFragment newInstance(String[] stops, String transportation) {

        StopSelectionFragment fragment = new StopSelectionFragment();
        Bundle args = new Bundle();
        args.putStringArray(ARG_STOPS, stops);
        args.putString(ARG_TRANS, transportation);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public StopSelectionFragment() {
        // empty constructor required by android
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Google Analytics - track activity
        Tracker t = ((BAApplication) getActivity().getApplication()).getTracker();
        t.setScreenName("Stop selection");
        t.send(new HitBuilders.ScreenViewBuilder().build());

        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mStops = getArguments().getStringArray(ARG_STOPS);
            transportation = getArguments().getString(ARG_TRANS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_stop_selection, container, false);
        stopsList = rootView.findViewById(R.id.listView);
        List<StopModel> stops = new ArrayList<>();

        for (String stopId : mStops)
            stops.add(BAStorageModel.getSharedInstance().getStopById(stopId));

        stopsListAdapter = new StopsListAdapter(getActivity(), stops, transportation);

        mHeaderTitle = (TextView) inflater.inflate(R.layout.list_header_stop, stopsList, false);
        stopsList.addHeaderView(mHeaderTitle);
        stopsList.setAdapter(stopsListAdapter);
        stopsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (null != mListener && stopsList.isShown() && i > 0) {
                    // Notify the active callbacks interface (the activity, if the
                    // fragment is attached to one) that an item has been selected.
                    mListener.onStopSelected(stopsListAdapter.getItem(i - 1).getId());
                }
            }
        });
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public void updateTexts() {
        mHeaderTitle.setText(R.string.choose_stop);
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onStopSelected(String id);
    }
}
