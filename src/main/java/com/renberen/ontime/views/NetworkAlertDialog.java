/*
 * A DialogFragment that tells the user there is no network and offers two buttons. Each button
 * dismisses the fragment and opens a system settings screen with a fade transition. The data
 * button tries the data roaming settings and falls back to the general settings screen if starting
 * that throws. The Wi-Fi button opens Wi-Fi settings directly. A touch outside the dialog cancels
 * it.
 */
package com.renberen.ontime.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renberen.ontime.R;

public class NetworkAlertDialog extends DialogFragment {
    /**
     * When not null, this replaces the title resource in onCreateView.
     */
    private String title = null;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.error)
                .setMessage(R.string.no_network)
                .setPositiveButton(R.string.data, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();
                        clickPacketDataButton();
                    }
                })
                .setNeutralButton(R.string.wifi, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();
                        clickWifiButton();
                    }
                });
        Dialog d = builder.create();
        // A touch outside the alert cancels it, in addition to the back key.
        d.setCanceledOnTouchOutside(true);
        return d;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // DialogFragment builds its dialog through onCreateDialog before onCreateView runs, so
        // getDialog is not null here.
        if (title != null) {
            getDialog().setTitle(title);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public void clickPacketDataButton(){
        Intent intent;
        // Any exception in starting the roaming screen, such as no activity handling it, leads to
        // the general settings screen; that second start is not guarded.
        try {
            intent = new Intent(android.provider.Settings.ACTION_DATA_ROAMING_SETTINGS);
            getActivity().startActivity(intent);
            // Called right after startActivity so the fade animations replace the default
            // transition into settings.
            getActivity().overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        } catch (Exception e) {
            intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        }
    }

    public void clickWifiButton(){
        // There is no fallback here, so a device without a Wi-Fi settings screen lets
        // ActivityNotFoundException propagate.
        Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
        getActivity().startActivity(intent);
        getActivity().overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

}
