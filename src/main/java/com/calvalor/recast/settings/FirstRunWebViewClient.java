/*
 * Drives the first-run help WebView by showing the activity's progress area while a page loads,
 * then hiding it and revealing the WebView when loading ends. On a load error it hides progress
 * and shows the firstRunHelpMessage string instead. Links containing ".apk" go to the activity's
 * openUrl rather than into the WebView.
 */
package com.calvalor.recast.settings;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calvalor.recast.R;

/**
 * 
 * Web View Client for the first run page. Shows progress
 * while pages load and hands .apk links to the activity.
 *
 */
final class FirstRunWebViewClient extends WebViewClient 
{
	final FirstRunHelpActivity activity;


	//========================================================================
	FirstRunWebViewClient(FirstRunHelpActivity activity)
	{
		super();
		this.activity = activity;
	}


	//========================================================================
	@Override
	public final void onPageFinished(WebView view, String url)
	{
		super.onPageFinished(view, url);
		
		// The reveal happens only while the activity's pageFinished flag is false. This client
		// reads that flag but never sets it.
		if(!activity.pageFinished)
		{
			activity.findViewById(R.id.progressArea).setVisibility(View.GONE);
			view.setVisibility(View.VISIBLE);
		}
	}


	//========================================================================
	@Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon)
	{
		// Progress is shown only for a non-empty URL, so a null or "" URL leaves the progress area
		// as it is.
		if(url != null && url.length() > 0)
			activity.findViewById(R.id.progressArea).setVisibility(View.VISIBLE);
		
		super.onPageStarted(view, url, favicon);
	}


	//========================================================================
	@Override
	public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
	{
		super.onReceivedError(view, errorCode, description, failingUrl);	

		// Progress is hidden before the message is shown, so the error text is not covered by the
		// spinner area.
		activity.hideProgress();
		activity.showLoadingMessage(activity.getResources().getString(R.string.firstRunHelpMessage));
	}

	
	//========================================================================
    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url)
    {
    	boolean override = false;
    	// The match is a plain substring test, so ".apk" anywhere in the URL, including a query
    	// string, counts. Returning true stops the WebView from loading such a URL. Any other URL
    	// is loaded into the same view, and false is returned.
    	if(url.contains(".apk"))
    	{
    		activity.openUrl(url);
    		override = true;
    	}
    	else
    	{
    		view.loadUrl(url);
    	}

    	return(override);
    }	
   
}
