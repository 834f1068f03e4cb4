/*
 * Handles a choice from a list of weather sources. The clicked row becomes a WeatherSource and is
 * stored on the activity's location. The location is then saved through LocationRepository with
 * notification, the dialog is dismissed, and a progress message is shown while the forecast is
 * fetched.
 */
package com.calvalor.recast.settings;

import android.content.Context;
import android.content.DialogInterface;

import com.calvalor.recast.R;
import com.calvalor.recast.data.LocationRepository;
import com.calvalor.recast.data.WeatherSource;

final class ErrorHelpSelectListener implements DialogInterface.OnClickListener {
    final ErrorHelpActivity activity;
    private final Context context;

    ErrorHelpSelectListener(ErrorHelpActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // List rows start at 0 while fromIndex receives which + 1, so the first row (0) maps to
        // source index 1 and the third row (2) maps to 3.
        activity.location.setWeatherSource(WeatherSource.fromIndex(which + 1));
        LocationRepository.getInstance(context).updateLocationAndNotify(context,
                activity.location, true);
        activity.alertDialog.dismiss();
        activity.showProgress(true, R.string.msgRetrievingWeatherForecast);
    }
}
