/*
 * Shows why weather could not be shown for one saved location and offers fixes the user can tap.
 * onCreate looks up the location from the launching intent's "locationid" extra and registers a
 * receiver for weather, connectivity, location-provider and URL-check broadcasts. It then calls
 * showErrorState, which picks the title, description and background image and rebuilds the
 * suggestion list with addErrorItem. Each suggestion row gets a fixed numeric view id that onClick
 * switches on to open system settings, a weather-source chooser, the location editor, a refresh or
 * an internet check. A single static progress dialog is shared by showProgress, closeHelp and
 * onDestroy.
 */
package com.calvalor.recast.settings;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.RectF;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.larvalabs.svgandroid.SVG;
import com.larvalabs.svgandroid.SvgLoader;
import com.calvalor.recast.R;
import com.calvalor.recast.data.LocationInfo;
import com.calvalor.recast.data.LocationRepository;
import com.calvalor.recast.data.LocationError;
import com.calvalor.recast.data.WeatherSource;
import com.calvalor.recast.settings.fragments.AddLocationDialogFragment;
import com.calvalor.recast.support.AppUtils;
import com.calvalor.recast.views.WidgetBitmapRenderer;
import com.calvalor.recast.task.WeatherStatus;

public class ErrorHelpActivity extends FragmentActivity implements View.OnClickListener {
	
	// indicates that a progress dialog is active - only allow one at a time
	private static ProgressDialog progressDialog = null;

	// receiver for broadcasts
	private HelpBroadcastReceiver receiver = null;
	
	// location we are talking about
	LocationInfo location = null;
	
	// dialog used to choose another weather source
	AlertDialog alertDialog = null;
	
	// set when the user has started one of the suggested actions
	boolean actionPending = false;
	
	// for showing the error conditions
	final void addErrorItem(LinearLayout errorConditionsList,
			LayoutInflater layoutInflater, 
			int id,
			int colorRId, String errorMsg) {

		// Each row's id is the action code that onClick switches on, so ids passed here must match
		// its cases (1000 to 1005).
		View errorConditionView = layoutInflater.inflate(R.layout.errorhelpitem, null);
		// manage the click handler
		errorConditionView.setClickable(true);
		errorConditionView.setId(id);
		errorConditionView.setOnClickListener(this);

		// insert the message
		TextView errorConditionDescription = (TextView)errorConditionView.findViewById(R.id.errorConditionDescription);
		errorConditionDescription.setText(errorMsg);
		
		// generate color icon for the error conditions
		try {		
			// The icon is a thin outline ring with a filled dot inside, e.g. a 40 px box gives
			// centre 20, ring radius (int)(19.8) = 19 and dot radius 19 * 0.75 = 14.25.
			int errorBoxSize = (int)(getResources().getDimension(R.dimen.errorColorCodeSize));
			int errorBoxRadius = errorBoxSize/2;
			int errorBoxBorderRadius = (int)(errorBoxRadius*0.99);
			
			Bitmap errorIconBitmap = Bitmap.createBitmap(errorBoxSize, errorBoxSize, Bitmap.Config.ARGB_8888);
			Canvas errorIconCanvas = new Canvas(errorIconBitmap);
			Paint p = new Paint();
			p.setStyle(Paint.Style.STROKE);
			p.setAntiAlias(true);
			p.setStrokeWidth(2);
			p.setColor(getResources().getColor(R.color.errorCodeEmpty));
			errorIconCanvas.drawCircle(errorBoxRadius, errorBoxRadius, errorBoxBorderRadius, p);
			p.setStyle(Paint.Style.FILL);
			p.setColor(getResources().getColor(colorRId));
			errorIconCanvas.drawCircle(errorBoxRadius, errorBoxRadius, (float)(errorBoxBorderRadius*0.75), p);		
			ImageView errorConditionColorCode = (ImageView)errorConditionView.findViewById(R.id.errorConditionColorCode);
			
			// If we made it to here without an exception, we can display the icon
			errorConditionColorCode.setImageBitmap(errorIconBitmap);
		}
		catch (Exception ex) {
			// just don't display the colored icon on error.
		}

		// add to the list
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		llp.setMargins(0, 0, 0, 10);
		// The 10 px bottom margin spaces rows apart; each row spans the list width and wraps its
		// height.
		errorConditionsList.addView(errorConditionView, llp);
	}
	
	/**
	 * Clears actionPending, so any action started earlier counts as resolved once the screen is
	 * redrawn.
	 */
	void showErrorState(LocationInfo location) {
		actionPending = false;
		
		// set title and description
		String title = "";
		String description = "";
		String bkgrndImage = "sharedimages/no_weather_icon.svg";

		TextView errorTitle = (TextView) findViewById (R.id.errorTitle);
		TextView errorDescriptionInfo = (TextView) findViewById (R.id.errorDescriptionInfo);
		
		// Location errors take precedence over weather status when picking the title, so a
		// location with both shows the location-error text and icon.
		if (location.getLocationError() != LocationError.NONE) {
			// Id 0 is titled with the current-location label instead of the stored name, and gets
			// the location description rather than the weather one.
			if (location.getId() == 0) {
				// The title string carries a literal "%s" placeholder that is replaced with plain
				// String.replace, not String.format.
				title = getResources().getString(R.string.titleLocationError).replace("%s", getResources().getString(R.string.currentLocationLabel));
				description = getResources().getString(R.string.locationErrorDescription);
			} else {
				title = getResources().getString(R.string.titleLocationError).replace("%s", location.getName());
				description = getResources().getString(R.string.weatherErrorDescription);
			}
			bkgrndImage = "sharedimages/no_location_icon.svg";
		} else if (location.getWeatherStatus() == WeatherStatus.NO_INTERNET) {
			title = getResources().getString(R.string.titleNoInternet);
			description = getResources().getString(R.string.internetErrorDescription);
			bkgrndImage = "sharedimages/no_network_icon.svg";
		} else if (location.getWeatherStatus() == WeatherStatus.DATA_NOT_AVAILABLE) {
			title = getResources().getString(R.string.titleWeatherError).replace("%s", location.getName());
			description = getResources().getString(R.string.weatherErrorDescription);
			bkgrndImage = "sharedimages/no_weather_icon.svg";
		}
		
		errorTitle.setText(title);
		errorDescriptionInfo.setText(description);
		
		// set fix suggestion description
		TextView fixSuggestion = (TextView) findViewById (R.id.fixSuggestion);
		fixSuggestion.setText(getResources().getString(R.string.fixSuggestion));
		
		// Any failure loading or drawing either SVG is swallowed, leaving the icons blank while
		// the text and suggestions are still shown.
		try {
			// set warning icon
		    int warningIconHeight = (int)getResources().getDimension(R.dimen.caution_img_height);
			int warningIconWidth = (int)getResources().getDimension(R.dimen.caution_img_width);
			Bitmap warningIconBmp = Bitmap.createBitmap(warningIconWidth, warningIconHeight, Bitmap.Config.ARGB_8888);
			Canvas warningIconCanvas = new Canvas(warningIconBmp);
			
			// The caution SVG is rendered at the dimension-resource height and stretched into a
			// bitmap of the dimension width and height.
			SVG warningIconRef = SvgLoader.getSVGFromAsset(this.getAssets(), "sharedimages/caution.svg", null, warningIconHeight);
			Picture warningIconPic = warningIconRef.getPicture();
			warningIconCanvas.drawPicture(warningIconPic, new RectF(0, 0, warningIconWidth, warningIconHeight));
			
			ImageView warningIcon = (ImageView)findViewById(R.id.warningTitleIcon);
			warningIcon.setImageBitmap(warningIconBmp);
			
			// set error condition background
			ImageView bkgrndImageView = (ImageView)findViewById(R.id.errorBkgrndImage);
			// The background view may be absent from some layout variants, so it is only drawn
			// when found.
			if (bkgrndImageView != null) {
			    // The background is 27% of the display width, with height derived from the SVG's
			    // aspect ratio, e.g. a 1080 px display gives width 291; with a ratio of 1.5 the
			    // height is 194.
			    int width = (int)(((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() * 0.27);
			    SVG bkgrndImageRef = SvgLoader.getSVGFromAsset(this.getAssets(), bkgrndImage, null, -1);
			    int height = (int)(width / WidgetBitmapRenderer.getPictureAspectRatio(bkgrndImageRef));
			    Bitmap bkgrndBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			    Canvas bkgrndCanvas = new Canvas(bkgrndBitmap);
			    Picture bkgrndPic = bkgrndImageRef.getPicture();
			    bkgrndCanvas.drawPicture (bkgrndPic, new RectF(0, 0, width, height));
				// Alpha 90 on the 0 to 255 scale keeps the background image faint behind the text.
				bkgrndImageView.setAlpha(90);
			    bkgrndImageView.setImageBitmap(bkgrndBitmap);
			}
		}
		catch (Exception ex) {
		}
		
		// add the conditions and suggestions to the list - based on the richest information
		LocationInfo errorLocation = this.location;
		Context ctx = getApplicationContext();
		LayoutInflater inflater = LayoutInflater.from(ctx);
		LinearLayout errorConditionsList = (LinearLayout) findViewById(R.id.errorConditionsList);
		// The list is cleared first so redrawing after a broadcast does not stack duplicate rows.
		if (errorConditionsList.getChildCount() > 0) {
			errorConditionsList.removeAllViews();
		}
		// Unlike the title, the suggestion list checks weather status before location errors.
		if (errorLocation.getWeatherStatus() != WeatherStatus.NONE) {
			if (errorLocation.getWeatherStatus() == WeatherStatus.NO_INTERNET) {
		    	addErrorItem(errorConditionsList, inflater, 1000, R.color.errorCodeFailed, 
		    			       ctx.getString(R.string.suggestionMakeSureInternetWorking));
		    	addErrorItem(errorConditionsList, inflater, 1005, R.color.errorCodeUnknown, 
	    			           ctx.getString(R.string.suggestionTestInternetConnection));
		    } else if (errorLocation.getWeatherStatus() == WeatherStatus.DATA_NOT_AVAILABLE) {
		    	// For a location with id 0, only the switch-provider suggestion is listed.
		    	if (errorLocation.getId() != 0)
		    		addErrorItem(errorConditionsList, inflater, 1003, R.color.errorCodeFailed, 
						       ctx.getString(R.string.suggestionVerifyLocationName));
		    	addErrorItem(errorConditionsList, inflater, 1002, R.color.errorCodeUnknown, 
					           ctx.getString(R.string.suggestionSwitchToAnotherWeatherProvider));		    	
		    }
		} else if (errorLocation.getLocationError() != LocationError.NONE) {
			if (errorLocation.getId() == 0) {
				addErrorItem(errorConditionsList, inflater, 1001, R.color.errorCodeFailed, 
					           ctx.getString(R.string.suggestionCheckForLocationServices));
			} else if (errorLocation.getLocationError() == LocationError.GEOCODER_ERROR) {
				addErrorItem(errorConditionsList, inflater, 1001, R.color.errorCodeFailed, 
				           ctx.getString(R.string.suggestionTurnOnLocationServices));			
			} else if (errorLocation.getLocationError() == LocationError.INVALID_LOCATION_NAME) {
				addErrorItem(errorConditionsList, inflater, 1003, R.color.errorCodeFailed, 
				 ctx.getString(R.string.suggestionVerifyLocationName));							
			}
			// Every location-error case ends with a switch-provider suggestion marked with the ok
			// colour.
			addErrorItem(errorConditionsList, inflater, 1002, R.color.errorCodeOk, 
			           ctx.getString(R.string.suggestionSwitchToAnotherWeatherProvider));			
		}
	}
	
	// list the network suggestions with the connection marked as working
	void showInternetAvailable(Context ctx) {
		LayoutInflater inflater = LayoutInflater.from(ctx);
		LinearLayout errorConditionsList = (LinearLayout) findViewById(R.id.errorConditionsList);
		if (errorConditionsList.getChildCount() > 0) {
			errorConditionsList.removeAllViews();
		}
		addErrorItem(errorConditionsList, inflater, 1000, R.color.errorCodeOk, 
				ctx.getString(R.string.suggestionMakeSureInternetWorking));
		addErrorItem(errorConditionsList, inflater, 1005, R.color.errorCodeUnknown, 
				ctx.getString(R.string.suggestionTestInternetConnection));
	}
	
	// start up the settings for network or location
	private void startSettingsIntent(String intentType) {
		Context ctx = getApplicationContext();
		Intent intent = new Intent(intentType);
		// NEW_TASK is required because the activity is started from the application context rather
		// than this activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		ctx.startActivity(intent);
	}

	/**
	 * Because the dialog is static and checked for null first, any call that does not create a
	 * dialog dismisses the current one, including show=true while one is already up.
	 */
	void showProgress(boolean show, int textResourceId) {
		// only allow one to show at a time.
		if (show && (progressDialog == null)) {
			// The final argument makes the dialog an indeterminate spinner.
			progressDialog = ProgressDialog.show(this, "", getString(textResourceId), true);
			progressDialog.show();
		} else if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	// the weather source choice was dropped: no action is pending
	final void onHelpCancelled() {
		alertDialog = null;
		actionPending = false;
	}
	
	// close the error help screen
	final void closeHelp() {
		
		// The static dialog is cleared here so a later screen can show its own.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		
		finish();
	}
	
	@Override 
	public final boolean onOptionsItemSelected(android.view.MenuItem item) { 
	    switch (item.getItemId()) {
	    	case android.R.id.home:
	    		closeHelp();
	    		return true;
	    	default:
	    		return super.onOptionsItemSelected(item); 
	    }
	}

	@Override
	public void onClick(View view) {
		Context ctx = getApplicationContext();
		
		// Values 1000 to 1005 are the row ids set in addErrorItem; the two resource ids are the
		// fixed buttons wired in onCreate.
		switch (view.getId()) {			
			case 1000:
				// bring up the wireless settings for the user to enable/disable
				actionPending = true;
				startSettingsIntent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
				break;
			case 1001:
				// bring up location settings
				actionPending = true;
				startSettingsIntent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);				
				break;
			// Index 0 of WeatherSource is left out of the chooser, so list position p is source
			// index p + 1, e.g. with four sources the list has three entries and a current source
			// at index 2 preselects position 1. If the current source is index 0, position 0 stays
			// selected.
			case 1002:
				// show list of weather sources to change to
				actionPending = true;
				ctx = getApplicationContext();
				int currentSelection = 0;

				// get the list of options, skipping the first weather source
				String weatherSources[] = new String[WeatherSource.values().length - 1];
				for (int index = 1; index < WeatherSource.values().length; index++) {
					weatherSources[index - 1] = WeatherSource.labelAt(ctx, index);

					// Get the current weather source
					if (location.getWeatherSource() == WeatherSource.fromIndex(index)) {
						currentSelection = index - 1;
					}
				}

				// build the dialog
				AlertDialog.Builder sourceBuilder = new AlertDialog.Builder(this);
		        sourceBuilder.setTitle(ctx.getString(R.string.selectWeatherSourceAPI));
		        // The selection listener receives this activity and the context to act on the
		        // choice.
		        sourceBuilder.setSingleChoiceItems(weatherSources, currentSelection, new ErrorHelpSelectListener(this, ctx));
		        sourceBuilder.setOnCancelListener(new ErrorHelpCancelListener(this));
		        // Kept in alertDialog so it can be cleared when cancelled.
		        alertDialog = sourceBuilder.create();
				alertDialog.show();				
				break;
			case 1003:
				// Add/update the location information
				actionPending = true;		

				// Create the location edit dialog
				android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
				android.support.v4.app.FragmentTransaction ft = fm.beginTransaction();
				// Any earlier fragment tagged "dialog" is removed in the same transaction so only
				// one editor is shown, and the back stack entry lets Back close it.
				Fragment prev = fm.findFragmentByTag("dialog");
				if (prev != null) {
				    ft.remove(prev);
				}
				ft.addToBackStack((String) null);

				// creates the dialog
				AddLocationDialogFragment dlgFragment = new AddLocationDialogFragment(location);
				dlgFragment.show(ft, "dialog");		
				break;
			case 1004:
				// Refresh the weather
				actionPending = true;
				// The progress dialog stays up until something else calls showProgress or
				// closeHelp, or the activity is destroyed.
				showProgress(true, R.string.msgRetrievingWeatherForecast);
				LocationRepository.getInstance(ctx).updateLocationIfStale(ctx, true);
				LocationRepository.getInstance(ctx);
				LocationRepository.refreshWeather(ctx, true, true);
				break;			
			case 1005:
				// Verify the internet connection
				actionPending = true;
				showProgress(true, R.string.msgInternetVerification);
				// Its result comes back as a broadcast; the receiver registered in onCreate
				// listens for the URL verification action.
				new UrlVerificationTask(ctx).execute();
				break;
			case R.id.contactSupportBtn:
				// no internet connection, present alert and do nothing
				if (!AppUtils.isNetworkConnected(ctx)) {
					final AlertDialog noInternetAlert = new AlertDialog.Builder(this).create();
					final ErrorHelpDismissListener dismissButton = new ErrorHelpDismissListener(this);

					// build the dialog
					noInternetAlert.setMessage(getString(R.string.msgInternetIsNeededForHelp));
					noInternetAlert.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.btnOk), dismissButton);
					noInternetAlert.show();

				} else {
					// The support URL is built by AppUtils from the context and opened in whatever
					// app handles VIEW.
					String url = AppUtils.buildRequestQuery(ctx);
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(i);
				}
				break;
			case R.id.exitHelpBtn:
				closeHelp();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.errorhelpactivity);
		
    	// register for location/weather/network change
		HelpBroadcastReceiver receiver = new HelpBroadcastReceiver(this);
		this.receiver = receiver;
		IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.calvalor.recast.LOCATION_WEATHER_UPDATED");
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        intentFilter.addAction("com.calvalor.recast.URL_VERIFICATION_COMPLETED");
        this.registerReceiver(receiver, intentFilter);

        // get the application context
    	Context ctx = getApplicationContext();
    	
    	// get the location id and the associated location information
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// getInt returns 0 when the key is missing, so an intent without "locationid" looks up
			// id 0.
			Integer locationId = extras.getInt("locationid");
			location = LocationRepository.getInstance(ctx).getLocationById(locationId);
		}

		// show the error help state
		if (location != null) {
			showErrorState(location);
		}
		
		// click handler for closing the dialog
		findViewById(R.id.exitHelpBtn).setOnClickListener(this);
		findViewById(R.id.contactSupportBtn).setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {

		// The static dialog would otherwise outlive this activity's window.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		
		this.unregisterReceiver(receiver);
		super.onDestroy();
	}	
}
