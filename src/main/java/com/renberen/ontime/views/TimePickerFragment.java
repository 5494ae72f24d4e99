/*
 * Shows a time picker dialog seeded from the fragment's arguments and hands the picked time back
 * as a Handler message rather than through a listener interface. The caller sets arguments holding
 * set_hour and set_minute before the dialog is created. The result bundle reuses those two keys.
 */
package com.renberen.ontime.views;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.widget.TimePicker;

/**
 * A time picker that starts at the set_hour and set_minute of its arguments and sends the chosen
 * time, under the same keys, to its handler.
 */
public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    private final Handler handler;
    private String title;

    public TimePickerFragment(Handler handler) {
        this.handler = handler;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle b = getArguments();
        // A key absent from the arguments reads as 0.
        TimePickerDialog dialog = new TimePickerDialog(getActivity(), this, b.getInt("set_hour"),
                b.getInt("set_minute"), DateFormat.is24HourFormat(getActivity()));
        dialog.setTitle(title);
        return dialog;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        Bundle b = new Bundle();
        b.putInt("set_hour", hourOfDay);
        b.putInt("set_minute", minute);
        // obtainMessage binds the message to this handler, so the result is handled on that
        // handler's thread.
        Message msg = handler.obtainMessage();
        msg.setData(b);
        handler.sendMessage(msg);
    }
}
