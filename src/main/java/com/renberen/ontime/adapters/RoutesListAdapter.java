/*
 * Shows routes in an expandable list in which each top-level RouteModel is a group and the routes
 * returned by its getChildRoutes are its children. Group rows show the route name and number, with
 * a gray background while expanded. Child rows show the child route's name with a direction arrow
 * derived from its route type. Data is read straight from the list passed to the constructor, and
 * child rows are selectable so the caller can handle clicks on them.
 */
package com.renberen.ontime.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.renberen.ontime.R;
import com.renberen.ontime.models.RouteModel;
import com.renberen.ontime.util.Helper;

import java.util.List;

public class RoutesListAdapter extends BaseExpandableListAdapter {
    public static final String L_TAG = "BA_ROUTES_ADAPTER";

    private List<RouteModel> objects;
    protected LayoutInflater inflater;
    private Context context;

    /**
     * The context must be non-null here because the inflater is fetched without a check.
     */
    public RoutesListAdapter(Context context, List<RouteModel> objects) {
        this.objects = objects;

        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getGroupCount() {
        return objects.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The child count comes from the group's own child route list, so a group with an empty
        // list expands to nothing.
        return getGroup(groupPosition).getChildRoutes().size();
    }

    @Override
    public RouteModel getGroup(int groupPosition) {
        return objects.get(groupPosition);
    }

    @Override
    public RouteModel getChild(int groupPosition, int childPosition) {
        return getGroup(groupPosition).getChildRoute(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder viewHolder;
        // Holder pattern: lookups are cached in the tag of a newly inflated row and reused when
        // the row is recycled.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_route, parent, false);
            viewHolder = new GroupViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GroupViewHolder) convertView.getTag();
        }
        RouteModel route = getGroup(groupPosition);
        viewHolder.name.setText(route.getName());
        viewHolder.num.setText(route.getNumber());
        if (isExpanded) {
            convertView.setBackgroundResource(R.color.expanded_list_gray);
        } else {
            convertView.setBackgroundResource(R.color.white);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        ChildViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_route_child, parent, false);
            viewHolder = new ChildViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ChildViewHolder) convertView.getTag();
        }
        RouteModel route = getChild(groupPosition, childPosition);
        viewHolder.name.setText(route.getName());

        // An empty route type means no arrow, and the drawables are cleared so a recycled row does
        // not keep an arrow from an earlier bind. A non-empty type needs a hyphen followed by at
        // least one character for the split and charAt to succeed.
        if (!route.getRouteType().equals("")) {
            // Direction arrow from comparing the first letters of both ends of the route type
            char firstC = route.getRouteType().charAt(0);
            char secC = route.getRouteType().split("-")[1].charAt(0);
            // Example: type A-B compares 'A' with 'B', and since 'A' < 'B' it shows the right
            // arrow. Type B-A shows the left arrow, and so does any type whose two letters are
            // equal.
            if (firstC < secC) {
                viewHolder.name.setCompoundDrawablePadding((int) Helper.convertDpToPixel(8, context));
                viewHolder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.right_arrow, 0);
            } else {
                viewHolder.name.setCompoundDrawablePadding((int) Helper.convertDpToPixel(8, context));
                viewHolder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.left_arrow, 0);
            }
        } else {
            viewHolder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are selectable so the list reports child clicks.
        return true;
    }

    class GroupViewHolder {
        TextView num;
        TextView name;
        View bottomSeparator;

        public GroupViewHolder(View convertView) {
            num = convertView.findViewById(R.id.numTextView);
            name = convertView.findViewById(R.id.nameTextView);
            bottomSeparator = convertView.findViewById(R.id.bottomSeparator);
        }
    }

    class ChildViewHolder {
        TextView name;

        public ChildViewHolder(View convertView) {
            name = convertView.findViewById(R.id.nameTextView);
        }
    }
}
