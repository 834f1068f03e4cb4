/*
 * Activity for sharing a widget, built from a preview fragment (SharingItemsFragment) and a
 * details fragment (SharingDetailsFragment). It relays between them: when the preview's item
 * changes, the details fragment is updated, and when the details fragment picks a location, the
 * preview is asked to show it. The share menu action checks the comment, shows a progress dialog
 * and starts ShareTask with this activity as its ValueListener. onResult then copies the comment
 * to the clipboard, opens a send chooser with the comment and the returned data, and closes the
 * activity.
 */
package com.calvalor.recast.sharing;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.app.ActionBar;
import android.support.v4.app.FragmentManager;
import android.text.ClipboardManager;
import android.view.View;

import com.calvalor.recast.BaseFragmentActivity;
import com.calvalor.recast.R;
import com.calvalor.recast.data.LocationInfo;
import com.calvalor.recast.data.Widget;
import com.calvalor.recast.support.ShareTask;
import com.calvalor.recast.support.ValueListener;

/**
 * Activity that lets the user share a widget.
 *
 */
public class SharingActivity extends BaseFragmentActivity  implements ValueListener, ItemCallback, SharingItemsListener{
		
	/**
	 * Progress dialog shown while ShareTask runs. It is non-null only between showShareDialog
	 * starting a share and onResult dismissing it.
	 */
	private ProgressDialog progressDialog2 = null;
	/**
	 * Comment captured when the share started. onResult uses it later, after the user may have
	 * changed the text box.
	 */
	private String shareMessage = "";
	/**
	 * Id returned by the last share. It is kept across recreation through the "shareid" key in the
	 * saved state.
	 */
	private String shareId = "";
	
    @Override
    public final void onRequest(LocationInfo location) {
    	// A null location is ignored, as is a missing preview fragment.
    	if (location != null) {    		
    		SharingItemsFragment fragment = (SharingItemsFragment)getSupportFragmentManager().findFragmentById(R.id.previewFragment); 
    		if (fragment != null)
    			fragment.startItemPreview(location);
    	}
    }
   
    @Override   
    public final void onItemChanged(Widget item) {
    	// The details fragment is assumed to be in the layout, since it is used without a null
    	// check.
    	SharingDetailsFragment detailsFragment = (SharingDetailsFragment)getSupportFragmentManager().findFragmentById(R.id.shareDetailsFragment);
    	detailsFragment.setShareItem(item);
    }
        
    @Override
	public final void onResult(String data, String id) {
        // The progress dialog is dismissed first, so it goes away even when the result is empty
        // and nothing is shared.
        if (progressDialog2 != null) {
        	progressDialog2.dismiss();
        	progressDialog2 = null;
        }
        
        // The id is stored even when data is empty.
        shareId = id;
	
		// Only a non-empty result leads to a share. For null or "" the activity simply stays open.
		if ( (data != null) && (data.length() > 0) ) {
			String shareString = shareMessage;
			// Before API 11 only the android.text ClipboardManager exists. From API 11 on, the
			// comment is set as a plain-text ClipData primary clip.
			if (Build.VERSION.SDK_INT < 11) {
				//noinspection deprecation -- method replaced by new one in API 11
				ClipboardManager clip = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			    clip.setText(shareString);				    
			}
			else {
			    ClipData rentData = ClipData.newPlainText("Share Message", shareString);
			    android.content.ClipboardManager rentclipboard = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE); 
			    rentclipboard.setPrimaryClip(rentData);
			}
			
			Intent sendIntent = new Intent(Intent.ACTION_SEND);        
			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Recast Widgets");
			// The body is the comment, a newline, then the returned data. For example, "Nice day"
			// and a result "X" give "Nice day\nX".
			sendIntent.putExtra(Intent.EXTRA_TEXT, shareString + "\n" + data);
	        startActivityForResult(Intent.createChooser(sendIntent, "Share using"), 1);
	        // The activity closes as soon as the chooser is launched.
	        finish();	        
		}	
	}
        
    
    @Override
	public final boolean onCreateOptionsMenu(android.view.Menu menu) {
    	getMenuInflater().inflate(R.menu.share_menu, menu);
    	
    	return true;
    }
    
    @Override
	public final boolean onOptionsItemSelected(android.view.MenuItem item) {
    	boolean retVal = true;
		switch (item.getItemId()) 
		    {	    			
    			// Sharing starts only from this menu item.
    			case R.id.shareNow:
    				showShareDialog();
    				break;
    			case R.id.cancelShare:
    			// The cancel item and the action bar's up button both just close the activity.
    			case android.R.id.home:
    				finish();
    				break;
    			default:
    				retVal =  super.onOptionsItemSelected(item);
    				break;
		    }
			  	  	
    	return retVal;    	    
    }
    
    /**
     * Used to handle show / hide loading screen.
     */
    @Override
	public final void onLoadingChanged(boolean isLoading) {
		View progressArea = findViewById(R.id.progressArea);
		View progressBar = findViewById(R.id.progress_bar);
			
		// The views are looked up on each call and are skipped when the layout doesn't have them.
		if ( (progressArea != null) && (progressBar != null) ) {
			if (isLoading)	{
				progressArea.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.VISIBLE);
			} else {
				progressArea.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);

			}
		}
	}

	/**
     * Shows the share dialog and if requested, creates the back end entry.
     */
    public final void showShareDialog() {
    	// Any dialog left from an earlier attempt is cleared before a new share starts.
    	if (progressDialog2 != null) {    
    		progressDialog2.dismiss();
    		progressDialog2 = null;
    	}
    	
    	boolean showed = false;
    	
    	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    	// The "shownShareMessage" flag is stored in default shared preferences.
    	// SharingDetailsFragment also sets it when its help row is clicked.
    	boolean hidePopup = settings.getBoolean("shownShareMessage", false);
    	// On the first share attempt the warning is shown instead of sharing, and the flag is
    	// committed first so the warning appears only once. The share isn't started in this call.
    	if (hidePopup == false) {
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("shownShareMessage", true);
			editor.commit();
			
	    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setTitle(R.string.titleMsgShareFacebook);
	        builder.setMessage(R.string.msgShareFacebookIssue);
	        builder.setIcon(android.R.drawable.ic_dialog_alert);
	        builder.setPositiveButton(getString(R.string.btnOk), new SharingActivityCloseListener(this));
	        
	        AlertDialog fbAlert = builder.create();
	        
	        fbAlert.setOnDismissListener(new SharingActivityOnDismissListener(this));
	        fbAlert.show();
	        showed = true;
    	}
        
        // The share itself runs only when no warning was shown in this call.
        if (!showed) {
        	FragmentManager manager = getSupportFragmentManager();
        	
        	SharingDetailsFragment details = (SharingDetailsFragment)manager.findFragmentById(R.id.shareDetailsFragment);
	        shareMessage = details.getComment();
	        
	        // A null or empty comment blocks the share and shows the "comment needed" alert
	        // instead.
	        if ( (shareMessage != null) && (shareMessage.length() != 0)) {        
	        	// The dialog is indeterminate and stays up until onResult dismisses it.
	        	progressDialog2 = ProgressDialog.show(this, "", getString(R.string.msgGeneratingShare), true);
	        	
				SharingItemsFragment itemFragment = (SharingItemsFragment)manager.findFragmentById(R.id.previewFragment);
	
	        	Widget currentItem = itemFragment.getCurrentItem();	        
	
	        	ShareTask task = ShareTask.getInstance(getApplicationContext());	        		       	
	        	// Passing this makes onResult receive the result. The item is whatever the preview
	        	// fragment currently shows.
	        	task.share(getApplicationContext(), shareMessage, currentItem, this);
	        }
	        else {
	        	AlertDialog.Builder builder = new AlertDialog.Builder(this); 
	    		builder.setTitle(R.string.titleShareNoComment);	    		
	    		builder.setIcon(android.R.drawable.ic_dialog_alert);
	    		builder.setMessage(getString(R.string.msgShareCommentNeeded));
	    		builder.setPositiveButton(getString(R.string.btnOk), new SharingActivityDismissListener(this));
	    		
	    		builder.create().show();
	        }
        }	
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Initialize the content of the activity. Loads main layout.
     */
    @Override
	protected void onCreate(Bundle instance) {
        super.onCreate(instance);
        
        setContentView(R.layout.sharing);         
                   
        ActionBar ab = getSupportActionBar();
    	ab.hide();
    	ab.show();
    	ab.setDisplayHomeAsUpEnabled( true );

        FragmentManager manager = getSupportFragmentManager();
		   		
		// The preview fragment reports item and loading changes through this activity.
		SharingItemsFragment fragment = (SharingItemsFragment)manager.findFragmentById(R.id.previewFragment); 
		if (fragment != null) {
			fragment.setListener( this);
			
			//Fragment may still be loading...
			if (fragment.isLoading())
				onLoadingChanged(true);
		}
		
		SharingDetailsFragment detailsFragment = (SharingDetailsFragment)manager.findFragmentById(R.id.shareDetailsFragment);
		// The details fragment reaches this activity through onRequest when a location is chosen.
		if (detailsFragment != null)
			detailsFragment.setCallback(this);
    	
    	// The id from an earlier share is restored after recreation.
    	if (instance != null) {
    		shareId = instance.getString("shareid");
    	}
    	
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
        	// -1 marks a missing "widgetId" extra. A widget is preselected only when an id was
        	// passed and the preview fragment exists.
        	int widgetId = bundle.getInt("widgetId", -1);
        	
        	if ( (widgetId != -1) && (fragment != null))
        		fragment.selectItemById(widgetId);        		
        }        
    }
   	         
    @Override
	protected void onSaveInstanceState(Bundle outState) {
    	outState.putString("shareid", shareId);
    	
    	super.onSaveInstanceState(outState);    	    
    }
}
