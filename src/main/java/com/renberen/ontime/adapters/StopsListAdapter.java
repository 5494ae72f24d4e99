/*
 * Lists stops in a plain ArrayAdapter, one row per StopModel, with a transport icon chosen once
 * for the whole list from the transportation code given to the constructor. A stop without a name
 * is shown by its id instead.
 */
package com.renberen.ontime.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renberen.ontime.R;
import com.renberen.ontime.models.StopModel;
import com.renberen.ontime.util.Helper;

import java.util.List;

public class StopsListAdapter extends ArrayAdapter<StopModel> {
    public static final String L_TAG = "BA_STOPS_ADAPTER";

    protected LayoutInflater inflater;
    private String transportation;
    private Context context;

    /**
     * The transportation code is fixed for the adapter's lifetime, so every row gets the same
     * icon; a code other than bus, tram or trol sets none.
     */
    public StopsListAdapter(Context context, List<StopModel> objects, String transportation) {
        super(context, R.layout.list_item_stop, objects);
        inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        this.transportation = transportation;
        this.context = context;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_stop, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The name is set first and replaced by the id only when it is null, so a named stop never
        // shows its id.
        StopModel stop = getItem(position);
        viewHolder.name.setText(stop.getName());
        if(stop.getName()==null){
            viewHolder.name.setText(stop.getId());
        }
        if (transportation.equals("bus")) {
            // The padding is 16dp converted to pixels, twice the 8dp used next to labels in the
            // other adapters.
            viewHolder.name.setCompoundDrawablePadding((int) Helper.convertDpToPixel(16, context));
            viewHolder.name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bus, 0, 0, 0);
        } else if (transportation.equals("tram")) {
            viewHolder.name.setCompoundDrawablePadding((int) Helper.convertDpToPixel(16, context));
            viewHolder.name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tram, 0, 0, 0);
        } else if (transportation.equals("trol")) {
            viewHolder.name.setCompoundDrawablePadding((int) Helper.convertDpToPixel(16, context));
            viewHolder.name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.trolley, 0, 0, 0);
        }
        return convertView;
    }

    class ViewHolder {
        TextView name;

        public ViewHolder(View convertView) {
            name = convertView.findViewById(R.id.nameTextView);
        }
    }
}
