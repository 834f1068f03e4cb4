package com.calvalor.recast.settings.fragments;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.calvalor.recast.R;

final class AssetActionModeCallback implements ActionMode.Callback {
	private boolean refreshOnDestroy;
	final DrawablesFragment fragment;
	
	/**
	 * Default class Constructor.
	 * 
	 * @param frag reference to the Fragment (DrawablesFragment)
	 */
	AssetActionModeCallback(DrawablesFragment frag) {
		this.fragment = frag;
		this.refreshOnDestroy = true;
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.view.ActionMode.Callback#onActionItemClicked(android.view.ActionMode, android.view.MenuItem)
	 */
	@Override
	public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		boolean handled = false;
		
		switch(item.getItemId()){
		case R.id.removeAsset: // Remove the selected asset
			// Deselection won't occur when mode is destroyed below
			this.refreshOnDestroy = false;
			
			// While selections are made, prompt to confirm removal
			this.fragment.confirmRemove();
			
			// Dispose action menu
	        mode.finish();
			
			handled = true;
	        break;
		}		
		return handled;
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.ActionMode.Callback#onCreateActionMode(android.view.ActionMode, android.view.Menu)
	 */
	@Override
	public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
    	mode.setTitle(String.format(this.fragment.getActivity().getResources().getString(R.string.numSelectedItems),Integer.toString(this.fragment.selectedCount))); 
    	
    	// Items are de-selected when the mode is destroyed, unless a removal clears this flag
        this.refreshOnDestroy = true;
        
	    // Inflate the menu resource.  Placed on action bar, if resources within allow for it
	    MenuInflater inflater = mode.getMenuInflater();
	    inflater.inflate(R.menu.asset_menu, menu);	  
	   
	    return true;
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.ActionMode.Callback#onDestroyActionMode(android.view.ActionMode)
	 */
	@Override
	public final void onDestroyActionMode(ActionMode mode) {
		// Let the fragment know the action mode has ended
		DrawablesFragment.clearActionMode(this.fragment);
		
		// De-select all selectable items if flag was not canceled (already removed when item removed)
		if (this.refreshOnDestroy) this.fragment.adapter.deselectAll();
	}

	/*
	 *  (non-Javadoc)
	 * @see android.view.ActionMode.Callback#onPrepareActionMode(android.view.ActionMode, android.view.Menu)
	 */
	@Override
	public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// Nothing to update when preparing the mode
		return false;
	}

}
