/*
 * Shows a non-cancelable spinner dialog that fills the window, with an optional tint layer, as
 * built by Helper.startLoadingDialog. Full-screen mode is fixed in the constructor. The tint flag
 * has to be set with setTinted before the first show, because onCreate reads it once to show or
 * hide the tint view.
 */
package com.renberen.ontime.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.renberen.ontime.R;

public class LoadingDialog extends Dialog {

    /**
     * Kept to load the spinner animation in onCreate.
     */
    private Context context;
    private ImageView spinnerImage;
    private boolean fullScreen;
    private boolean tinted;

    public LoadingDialog(Context context, boolean fullScreen) {
        super(context, R.style.SpinnerDialog);
        this.context = context;
        this.fullScreen = fullScreen;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (fullScreen) {
            // The full-screen flag is applied before the content view is set, so the dialog also
            // covers the status bar.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        setContentView(R.layout.dialog_loading);
        // Back presses cannot close it; only an explicit dismiss, such as
        // Helper.stopLoadingDialog, does.
        setCancelable(false);

        spinnerImage = findViewById(R.id.spinner_image);
        spinnerImage.startAnimation(AnimationUtils.loadAnimation(context, R.anim.spinner));

        // The current window attributes, including the animation set above, are copied before
        // width and height are widened, so the dialog covers the whole window instead of wrapping
        // its content.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        Window window = getWindow();
        params.copyFrom(window.getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);

        findViewById(R.id.tint).setVisibility(tinted ? View.VISIBLE : View.GONE);
    }

    public void setTinted(boolean tinted) { this.tinted = tinted; }
}
