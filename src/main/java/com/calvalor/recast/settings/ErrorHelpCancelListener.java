/*
 * Forwards a dialog's cancel event to the ErrorHelpActivity given at construction by calling its
 * onHelpCancelled method, ignoring which dialog was cancelled.
 */
package com.calvalor.recast.settings;

import android.content.DialogInterface;

/**
 * Notifies the help activity when its dialog is cancelled.
 *
 */
final class ErrorHelpCancelListener implements DialogInterface.OnCancelListener 
{
	final ErrorHelpActivity activity;


	//========================================================================
    ErrorHelpCancelListener(ErrorHelpActivity activity)
    {
    	this.activity = activity;
    }

    
	//========================================================================
	@Override
	public final void onCancel(DialogInterface dialog)
	{
		activity.onHelpCancelled();
	}

	
}
