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
 * Color dialog: red, green and blue bars under a swatch of the color; OK passes the
 * color to the callback.
 */
public class ColorPickerDialogFragment extends DialogFragment implements DialogInterface.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private static int color = Color.BLACK;
    private IntErrorCallback callback;
    private View swatch;
    private SeekBar redBar;
    private SeekBar greenBar;
    private SeekBar blueBar;

    public static ColorPickerDialogFragment newInstance() {
        return new ColorPickerDialogFragment();
    }

    public static void setColor(int value) {
        color = value;
    }

    public final void setCallback(IntErrorCallback callback) {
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
        redBar = addBar(context, layout, Color.red(color));
        greenBar = addBar(context, layout, Color.green(color));
        blueBar = addBar(context, layout, Color.blue(color));
        swatch.setBackgroundColor(color);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.titleColor);
        builder.setView(layout);
        builder.setPositiveButton(R.string.btnOk, this);
        builder.setNegativeButton(R.string.btnCancel, this);
        return builder.create();
    }

    private SeekBar addBar(Context context, LinearLayout layout, int value) {
        SeekBar bar = new SeekBar(context);
        bar.setMax(255);
        bar.setProgress(value);
        bar.setOnSeekBarChangeListener(this);
        layout.addView(bar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return bar;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (redBar != null && greenBar != null && blueBar != null) {
            color = Color.rgb(redBar.getProgress(), greenBar.getProgress(), blueBar.getProgress());
            swatch.setBackgroundColor(color);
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
            callback.onError(color);
        }
    }
}
