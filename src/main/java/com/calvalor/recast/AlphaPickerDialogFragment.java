package com.calvalor.recast;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * Opacity dialog: a bar from transparent (0) to opaque (255) under a swatch of the color
 * at that opacity; OK passes the opacity to the callback.
 */
public class AlphaPickerDialogFragment extends DialogFragment implements DialogInterface.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private static int color = Color.GRAY;
    private static int alpha = 255;
    private IntResultCallback callback;
    private View swatch;

    public static AlphaPickerDialogFragment newInstance() {
        return new AlphaPickerDialogFragment();
    }

    public static void setInitialValues(int colorValue, int alphaValue) {
        color = colorValue;
        alpha = alphaValue;
    }

    public final void setCallback(IntResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getActivity();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int swatchHeight = (int) (48 * context.getResources().getDisplayMetrics().density);
        swatch = new View(context);
        layout.addView(swatch, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, swatchHeight));
        SeekBar bar = new SeekBar(context);
        bar.setMax(255);
        bar.setProgress(alpha);
        bar.setOnSeekBarChangeListener(this);
        layout.addView(bar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        showAlpha();

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.titleTransparency);
        builder.setView(layout);
        builder.setPositiveButton(R.string.btnOk, this);
        builder.setNegativeButton(R.string.btnCancel, this);
        return builder.create();
    }

    private void showAlpha() {
        swatch.setBackgroundColor(Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color)));
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        alpha = progress;
        if (swatch != null) {
            showAlpha();
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE && callback != null) {
            callback.onResult(alpha);
        }
    }
}
