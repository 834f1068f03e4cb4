/*
 * Shows a titled dialog whose list of asset items is filled by a background AssetItemsLoadTask.
 * newInstance stores the asset type, title and default layout both in static fields and in the
 * arguments bundle, and onCreateView reloads them from the bundle. onCreateView binds an adapter
 * to the items list. onActivityCreated starts the load when there are no items and no task. The
 * task hands results back through onItemsLoaded, and dismissing the dialog cancels a task still
 * running.
 */
package com.calvalor.recast.settings.fragments;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.calvalor.recast.R;

import java.util.ArrayList;

/**
 * 
 * Dialog listing asset items, which are loaded in the background.
 *
 */
public class AssetItemsDialogFragment extends DialogFragment
{
	ArrayList items = new ArrayList<>();
	AssetItemAdapter adapter;
	private AssetItemsLoadTask loadTask;
	/**
	 * These static fields are shared by every instance, so the latest newInstance or onCreateView
	 * call decides the values all instances see.
	 */
	static String assetType;
	private static String title;
	static String defaultLayout;	
	
	//============================================================
	public static AssetItemsDialogFragment newInstance(String assettype, String dialogTitle, String deflayout)
	{		
		assetType = assettype;
		title = dialogTitle;
		defaultLayout = deflayout;
		AssetItemsDialogFragment fragment = new AssetItemsDialogFragment();
		Bundle args = new Bundle();
		args.putString("assetType", assettype);
		args.putString("title", dialogTitle);
		args.putString("defaultLayout", deflayout);
		fragment.setArguments(args);
        return(fragment);
	}


	//============================================================
	// Shows the items loaded in the background.
	static void onItemsLoaded(AssetItemsDialogFragment fragment, ArrayList list)
	{
		// Replaces the contents rather than appending; the adapter wraps this same list, and
		// onCreateView must have created it before this is called.
		fragment.items.clear();
		fragment.items.addAll(list);
		fragment.adapter.notifyDataSetChanged();
		fragment.showProgress(false);
	}


	//============================================================
	private void showProgress(boolean show)
	{
		// Does nothing without a view or when either progress view is missing from the layout.
		if(getView() != null)
		{
			View progressArea  = getView().findViewById(R.id.progressArea);
			View progressBar  = getView().findViewById(R.id.progress_bar);
	
			if((progressArea != null) && (progressBar != null))
			{
				if(show)
				{
					progressArea.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.VISIBLE);
				}
				else
				{
					progressArea.setVisibility(View.GONE);
					progressBar.setVisibility(View.GONE);
				}
			}
		}
	}
	

	//============================================================
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Bundle args = getArguments();
        if(args != null)
        {
            assetType = args.getString("assetType");
            title = args.getString("title");
            defaultLayout = args.getString("defaultLayout");
        }
        View view = inflater.inflate(R.layout.simplelist, container, false);
        ListView drawerList = (ListView)view.findViewById(android.R.id.list);
        drawerList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
                
        // The adapter holds the items list itself, so later changes appear after
        // notifyDataSetChanged.
        adapter = new AssetItemAdapter(getActivity(), items);
        drawerList.setAdapter(adapter);
        
        return (view);
    }
    

	//========================================================================
	@Override
	public final void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		getDialog().setTitle(title);
		
		// Load With Background Thread.
		if((items.size() == 0) && (loadTask == null))
		{
			showProgress(true);
			loadTask = new AssetItemsLoadTask(getActivity().getApplicationContext(), this);
			loadTask.execute();
		}
	}


	//========================================================================
	@Override
	public final void onDestroyView()
	{
		// Detach the dismiss listener from the dialog.
		if((getDialog() != null) && getRetainInstance())
		{
			// On a retained instance the dismiss callback is removed before the view is torn down,
			// so destroying the view does not run onDismiss, which would cancel the load.
			getDialog().setOnDismissListener(null);
		}
		
		super.onDestroyView();
	}
	
	
	//========================================================================
	@Override
	public void onDismiss(DialogInterface dialog)
	{
		super.onDismiss(dialog);
		
		// Only a running task is cancelled; clearing the reference lets a later onActivityCreated
		// start a fresh load if the list is still empty.
		if((loadTask != null) && (loadTask.getStatus() == AsyncTask.Status.RUNNING))
			loadTask.cancel(true);
		
		loadTask = null;
	}
	
	
}
