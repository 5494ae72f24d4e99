/*
 * Binds a list of notification models to an expandable list in which each notification is one
 * group row with exactly one detail row beneath it. The group row shows the stop, the alarm time
 * with a transport icon, a delete button and an on/off toggle. The detail row shows the route, a
 * duration seek bar and seven weekday toggles. Edits from these controls are written straight into
 * the BANotificationModel instances in the list and then reported through
 * NotificationsListAdapterCallback.notificationUpdated, while deletion is only requested through
 * deletePressed with the row position. setCallback is expected before any control is used, because
 * most listeners call the callback directly, and the Context must be a MainActivity for the time
 * picker to open.
 */
package com.renberen.ontime.adapters;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.renberen.ontime.MainActivity;
import com.renberen.ontime.R;
import com.renberen.ontime.models.BANotificationModel;
import com.renberen.ontime.util.Helper;
import com.renberen.ontime.views.TimePickerFragment;

import java.util.Calendar;
import java.util.List;

public class NotificationsListAdapter extends BaseExpandableListAdapter {
    public static final String L_TAG = "BA_NOTIFICATIONS_ADAPTER";

    /**
     * Backing list held by reference and shared with the caller; listeners change its elements in
     * place, and setObjects only swaps the reference without calling notifyDataSetChanged itself.
     */
    private List<BANotificationModel> objects;
    protected LayoutInflater inflater;
    private Context context;
    private NotificationsListAdapterCallback callback;
    /**
     * Time of the last accepted time or delete tap, in SystemClock.elapsedRealtime milliseconds.
     * It is one field for the whole adapter, so a tap on any row's time or delete button blocks
     * both buttons on every row for the next second.
     */
    private long mLastClickTime = 0;

    public NotificationsListAdapter(Context context, List<BANotificationModel> objects) {
        this.objects = objects;
        this.context = context;

        // A null context leaves inflater null, and the view methods then inflate nothing and can
        // only reuse a convertView.
        if (context != null) {
            inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
        }
    }

    public List<BANotificationModel> getObjects() {
        return this.objects;
    }

    public void setObjects(List<BANotificationModel> objects) {
        this.objects = objects;
    }

    @Override
    public int getGroupCount() {
        return objects.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every notification has exactly one detail row, the child view with the duration, route
        // and weekday controls.
        return 1;
    }

    @Override
    public BANotificationModel getGroup(int groupPosition) {
        // Returns null instead of throwing when the list is null or empty, and the view methods
        // skip binding in that case; a non-empty list with an out-of-range position still throws
        // from List.get.
        if (objects != null && objects.size() != 0) {
            return objects.get(groupPosition);
        }
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The child's data is the parent notification itself, since the single detail row edits
        // that same model.
        return objects.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Every group and child reports id 0, which is why hasStableIds returns false.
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
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder viewHolder;
        // Holder pattern: a new row is inflated and its view lookups are cached in the tag, while
        // a recycled row reuses the tag. Because a recycled row may now show a different
        // notification, all listeners below are reassigned on each bind.
        if (convertView == null && inflater != null) {
            convertView = inflater.inflate(R.layout.list_item_notification, parent, false);
            viewHolder = new GroupViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GroupViewHolder) convertView.getTag();
        }
        final BANotificationModel notification = getGroup(groupPosition);
        // Final copies let the anonymous listeners capture the holder and the model of this bind.
        final GroupViewHolder holder = viewHolder;
        if (notification != null) {
            viewHolder.stopName.setText(notification.getStop().getName());
            // The stop name is black when the notification is on and gray when it is off; the
            // toggle listener below applies the same coloring when it flips.
            if (notification.isOn()) {
                viewHolder.stopName.setTextColor(context.getResources().getColor(R.color.list_item_font_black));
            } else {
                viewHolder.stopName.setTextColor(context.getResources().getColor(R.color.disabled_gray));
            }
            // Helper.timeToString receives the hour, the minute and whether the device uses
            // 24-hour format.
            viewHolder.time.setText(Helper.timeToString(notification.getHour(), notification.getMinute(),
                    android.text.format.DateFormat.is24HourFormat(context)));

            viewHolder.time.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Debounce: a tap within 1000 ms of the last accepted one is ignored. For
                    // example, with the last tap accepted at 5000 ms, a tap at 5600 ms gives 600 <
                    // 1000 and returns, while a tap at 6100 ms opens the picker and records 6100.
                    if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                        return;
                    }
                    mLastClickTime = SystemClock.elapsedRealtime();

                    // The picker reports the chosen time back through this Handler as a Message
                    // whose data Bundle carries set_hour and set_minute. The handler writes both
                    // into the model, sets isUpdated, tells the callback, then refreshes the time
                    // label through the captured holder.
                    TimePickerFragment fr = new TimePickerFragment(new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            Bundle b = msg.getData();
                            notification.isUpdated = true;
                            notification.setHour(b.getInt("set_hour"));
                            notification.setMinute(b.getInt("set_minute"));
                            callback.notificationUpdated();

                            holder.time.setText(Helper.timeToString(notification.getHour(), notification.getMinute(),
                                    android.text.format.DateFormat.is24HourFormat(context)));
                        }
                    });
                    // The current hour and minute go in as fragment arguments under the same keys
                    // the handler reads back, so the picker opens at the saved time.
                    Bundle b = new Bundle();
                    b.putInt("set_hour", notification.getHour());
                    b.putInt("set_minute", notification.getMinute());
                    fr.setArguments(b);
                    fr.setTitle(context.getString(R.string.pick_from_time));
                    // Casting the context to MainActivity means this adapter has to be built with
                    // that activity as its context.
                    fr.show(((MainActivity)context).getSupportFragmentManager(), "fromTimePicker");
                }
            });

            // The transport code picks the icon left of the time, with 8dp of padding converted to
            // pixels; codes other than bus, trol and tram set no icon here.
            if (notification.getRoute().getTransport().equals("bus")) {
                viewHolder.time.setCompoundDrawablePadding((int) Helper.convertDpToPixel(8, context));
                viewHolder.time.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bus, 0, 0, 0);
            } else if (notification.getRoute().getTransport().equals("trol")) {
                viewHolder.time.setCompoundDrawablePadding((int) Helper.convertDpToPixel(8, context));
                viewHolder.time.setCompoundDrawablesWithIntrinsicBounds(R.drawable.trolley, 0, 0, 0);
            } else if (notification.getRoute().getTransport().equals("tram")) {
                viewHolder.time.setCompoundDrawablePadding((int) Helper.convertDpToPixel(8, context));
                viewHolder.time.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tram, 0, 0, 0);
            }

            // Buttons inside an expandable row are made non-focusable so the row itself still
            // receives clicks and can expand.
            viewHolder.delete.setFocusable(false);
            viewHolder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                        return;
                    }
                    mLastClickTime = SystemClock.elapsedRealtime();

                    if (callback != null) {
                        // Passes the position captured at bind time. The adapter does not remove
                        // the item itself; the callback owner does that.
                        callback.deletePressed(groupPosition);
                    }
                }
            });

            viewHolder.onOffButton.setFocusable(false);
            // The checked state is reset from the model on every bind, so a recycled row shows
            // this notification's state.
            viewHolder.onOffButton.setChecked(notification.isOn());

            viewHolder.onOffButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The model is flipped from its own value rather than read from the button.
                    // Turning it on also starts services through Helper before the change is
                    // reported to the callback.
                    notification.setOn(!notification.isOn());
                    if (notification.isOn()) {
                        Helper.startServices(context);
                        holder.stopName.setTextColor(context.getResources().getColor(R.color.list_item_font_black));
                    } else {
                        holder.stopName.setTextColor(context.getResources().getColor(R.color.disabled_gray));
                    }
                    callback.notificationUpdated();
                }
            });
        }

        // Expanded groups get a gray background and hide their bottom separator, which visually
        // joins them to the detail row below. Collapsed ones are white with the separator shown,
        // and this runs even when the notification is null.
        if (isExpanded) {
            convertView.setBackgroundResource(R.color.expanded_list_gray);
            viewHolder.bottomSeparator.setVisibility(View.INVISIBLE);
        } else {
            convertView.setBackgroundResource(R.color.white);
            viewHolder.bottomSeparator.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        ChildViewHolder viewHolder;
        // Same holder pattern as the group row, using the child layout.
        if (convertView == null && inflater != null) {
            convertView = inflater.inflate(R.layout.list_item_notification_child, parent, false);
            viewHolder = new ChildViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ChildViewHolder) convertView.getTag();
        }

        viewHolder.durationText.setText(R.string.duration);
        viewHolder.repeatText.setText(R.string.repeat);
        final BANotificationModel notification = getGroup(groupPosition);
        final ChildViewHolder holder = viewHolder;

        if (notification != null) {
            // The listener is attached before setProgress, so the progress set next reaches this
            // notification's listener and only updates the label. The model is written once, on
            // release in onStopTrackingTouch, so dragging shows values live without reporting each
            // step.
            viewHolder.durationSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    holder.duration.setText(Helper.minutesToString(i));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    notification.setDuration(seekBar.getProgress());
                    callback.notificationUpdated();
                }
            });
            viewHolder.durationSeekbar.setProgress(notification.getDuration());
            // The label is set explicitly because setProgress fires no change event when the value
            // equals the recycled bar's current progress.
            viewHolder.duration.setText(Helper.minutesToString(notification.getDuration()));

            // The route label is the localized transport name, a space and the route number; a
            // code other than bus, trol or tram sets no label.
            if (notification.getRoute().getTransport().equals("bus")) {
                viewHolder.routeNumber.setText(context.getString(R.string.bus) + " " + notification.getRoute().getNumber());
            } else if (notification.getRoute().getTransport().equals("trol")) {
                viewHolder.routeNumber.setText(context.getString(R.string.trol) + " " + notification.getRoute().getNumber());
            } else if (notification.getRoute().getTransport().equals("tram")) {
                viewHolder.routeNumber.setText(context.getString(R.string.tram) + " " + notification.getRoute().getNumber());
            }
            viewHolder.routeName.setText(notification.getRoute().getName());

            // Each weekday toggle is keyed by its Calendar constant, SUNDAY = 1 through SATURDAY =
            // 7. A click flips the model's value for that day rather than reading the button, then
            // notifies the callback.
            viewHolder.mon.setChecked(notification.isRepeating(Calendar.MONDAY));
            viewHolder.mon.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    notification.setRepeatDay(Calendar.MONDAY, !notification.isRepeating(Calendar.MONDAY));
                    callback.notificationUpdated();
                }
            });
            // The text is set after setChecked because ToggleButton replaces its text with its
            // on/off label whenever its checked state changes.
            viewHolder.mon.setText(R.string.mon);

            viewHolder.tue.setChecked(notification.isRepeating(Calendar.TUESDAY));
            viewHolder.tue.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    notification.setRepeatDay(Calendar.TUESDAY, !notification.isRepeating(Calendar.TUESDAY));
                    callback.notificationUpdated();
                }
            });
            viewHolder.tue.setText(R.string.tue);

            viewHolder.wed.setChecked(notification.isRepeating(Calendar.WEDNESDAY));
            viewHolder.wed.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    notification.setRepeatDay(Calendar.WEDNESDAY, !notification.isRepeating(Calendar.WEDNESDAY));
                    callback.notificationUpdated();
                }
            });
            viewHolder.wed.setText(R.string.wed);

            viewHolder.thu.setChecked(notification.isRepeating(Calendar.THURSDAY));
            viewHolder.thu.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    notification.setRepeatDay(Calendar.THURSDAY, !notification.isRepeating(Calendar.THURSDAY));
                    callback.notificationUpdated();
                }
            });
            viewHolder.thu.setText(R.string.thu);

            viewHolder.fri.setChecked(notification.isRepeating(Calendar.FRIDAY));
            viewHolder.fri.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    notification.setRepeatDay(Calendar.FRIDAY, !notification.isRepeating(Calendar.FRIDAY));
                    callback.notificationUpdated();
                }
            });
            viewHolder.fri.setText(R.string.fri);

            viewHolder.sat.setChecked(notification.isRepeating(Calendar.SATURDAY));
            viewHolder.sat.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    notification.setRepeatDay(Calendar.SATURDAY, !notification.isRepeating(Calendar.SATURDAY));
                    callback.notificationUpdated();
                }
            });
            viewHolder.sat.setText(R.string.sat);

            viewHolder.sun.setChecked(notification.isRepeating(Calendar.SUNDAY));
            viewHolder.sun.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    notification.setRepeatDay(Calendar.SUNDAY, !notification.isRepeating(Calendar.SUNDAY));
                    callback.notificationUpdated();
                }
            });
            viewHolder.sun.setText(R.string.sun);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // The detail row cannot be selected as a whole, but its seek bar and toggles still take
        // input.
        return false;
    }

    public void setCallback(NotificationsListAdapterCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    /**
     * Implemented by the owner of the list: deletePressed receives the group position to remove,
     * and notificationUpdated is called after any in-place change to a model.
     */
    public interface NotificationsListAdapterCallback {
        public void deletePressed(int position);
        public void notificationUpdated();
    }

    /**
     * Caches the group row's subviews, looked up once when the row is inflated.
     */
    class GroupViewHolder {
        TextView stopName;
        TextView time;
        ImageButton delete;
        ToggleButton onOffButton;
        View bottomSeparator;

        public GroupViewHolder(View convertView) {
            stopName = convertView.findViewById(R.id.stopNameTextView);
            time = convertView.findViewById(R.id.timeTextView);
            delete = convertView.findViewById(R.id.deleteButton);
            onOffButton = convertView.findViewById(R.id.onOffButton);
            bottomSeparator = convertView.findViewById(R.id.bottomSeparator);
        }
    }

    /**
     * Caches the detail row's subviews, including one ToggleButton per weekday.
     */
    class ChildViewHolder {
        TextView duration;
        TextView routeNumber;
        TextView routeName;
        TextView durationText;
        TextView repeatText;
        SeekBar durationSeekbar;

        ToggleButton mon;
        ToggleButton tue;
        ToggleButton wed;
        ToggleButton thu;
        ToggleButton fri;
        ToggleButton sat;
        ToggleButton sun;

        public ChildViewHolder(View convertView) {
            duration = convertView.findViewById(R.id.durationTextView);
            routeNumber = convertView.findViewById(R.id.routeNumberTextView);
            routeName = convertView.findViewById(R.id.routeNameTextView);
            durationText = convertView.findViewById(R.id.durationDescTextView);
            repeatText = convertView.findViewById(R.id.repeatTextView);
            durationSeekbar = convertView.findViewById(R.id.durationSeekBar);

            mon = convertView.findViewById(R.id.mondayC);
            tue = convertView.findViewById(R.id.tuesdayC);
            wed = convertView.findViewById(R.id.wednesdayC);
            thu = convertView.findViewById(R.id.thursdayC);
            fri = convertView.findViewById(R.id.fridayC);
            sat = convertView.findViewById(R.id.saturdayC);
            sun = convertView.findViewById(R.id.sundayC);
        }
    }
}
