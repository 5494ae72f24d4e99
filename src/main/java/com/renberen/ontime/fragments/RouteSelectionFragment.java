package com.renberen.ontime.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.renberen.ontime.adapters.RoutesListAdapter;
import com.renberen.ontime.models.BAStorageModel;
import com.renberen.ontime.models.RouteModel;

public class RouteSelectionFragment extends Fragment {

    private static final String ARG_TRANSPORT = "transport";
    // Fragment communication listener
    private OnFragmentInteractionListener mListener;
    private String transport;

    /**
     * Creates a route selection fragment for the routes of the given transport.
     */
    public static RouteSelectionFragment newInstance(String transport) {
        RouteSelectionFragment fragment = new RouteSelectionFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TRANSPORT, transport);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public RouteSelectionFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            transport = getArguments().getString(ARG_TRANSPORT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ExpandableListView routesList = new ExpandableListView(getActivity());
        final RoutesListAdapter adapter = new RoutesListAdapter(getActivity(),
                BAStorageModel.getSharedInstance().getRoutesByTransport(transport));
        routesList.setAdapter(adapter);
        // A route expands to its variants; choosing one goes on to its stops
        routesList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                if (mListener != null) {
                    mListener.onRouteSelected(adapter.getChild(groupPosition, childPosition));
                }
                return true;
            }
        });
        return routesList;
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

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onRouteSelected(RouteModel route);
    }
}
