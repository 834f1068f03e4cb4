/*
 * Shown when this version is no longer supported: if online it loads a fixed page in a WebView
 * through ExpiredVersionWebViewClient, and if offline it hides the WebView and shows a message.
 * The home and exit menu items both close it.
 */
package com.calvalor.recast.settings;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.app.ActionBar;
import android.support.v4.app.FragmentActivity;
import android.view.MenuInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.calvalor.recast.R;
import com.calvalor.recast.support.AppUtils;

/**
 * Activity that shows the expired version page in a web view, or a message when offline.
 */
public class ExpiredVersionActivity extends FragmentActivity {

	/**
	 * Holds this activity as an Activity reference.
	 */
	final Activity hostActivity = this;

	/**
	 * Cleared before the page load starts and set once hideProgress runs.
	 */
	boolean pageFinished = false;

	final void hideProgress() {
		pageFinished = true;
		findViewById(R.id.progressArea).setVisibility(View.GONE);
	}

	/**
	 * Hides the web view and progress bar and shows msg in their place.
	 */
	void showLoadingMessage(String msg) {
		findViewById(R.id.webview).setVisibility(View.GONE);
		findViewById(R.id.progress_bar).setVisibility(View.GONE);
		findViewById(R.id.loadingMessage).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.loadingMessage)).setText(msg);
	}

	public final void openUrl(String url) {
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// NO_HISTORY keeps the opened page off the back stack, and finish closes this screen after
		// handing off.
		i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		startActivity(i);
		finish();
	}

	/**
	 * Instantiates the menu items
	 */
	@Override
	public final boolean onCreateOptionsMenu(android.view.Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.expired_version_menu, menu);
		return true;
	}

	/**
	 * Event handler for the menu item click
	 */
	@Override
	public final boolean onOptionsItemSelected(android.view.MenuItem item) {
		switch (item.getItemId()) {
		// Home and the exit menu item both simply finish the activity.
		case android.R.id.home:
		case R.id.exit:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.expiredversionactivity);

		ActionBar actionBar = getActionBar();
		// The action bar is hidden then shown again, and its up arrow is turned off.
		actionBar.hide();
		actionBar.show();
		actionBar.setDisplayHomeAsUpEnabled(false);

		// If we don't have internet, then just show a page status
		if (!AppUtils.isNetworkConnected(getApplicationContext())) {
			showLoadingMessage(getResources().getString(R.string.expiredVersionMessage));
		} else {
			WebView webview = (WebView) findViewById(R.id.webview);
			webview.setWebViewClient(new ExpiredVersionWebViewClient(this));
			pageFinished = false;
			// The page is only loaded when a connection is reported; pageFinished is cleared first
			// so it stays false until hideProgress runs.
			String url = "http://forecastapp.example/bye";
			webview.loadUrl(url);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
