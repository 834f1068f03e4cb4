/*
 * Lists the widget templates for one layout, plus a catalog entry, in a single-choice dialog. The
 * listener, layout and title live in statics set by newInstance, so the most recent call applies
 * to every instance. A CatalogPreviewLoader task fills the rows and hands them back through
 * onItemsLoaded. Picking a template records it and dismisses; onDismiss then reports the choice,
 * which is null if none was picked, and clears the listener. Picking the catalog row opens
 * AssetCatalogActivity for a result. The instance is retained across re-creation, so items and the
 * task survive a rotation.
 */
package com.calvalor.recast.settings.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calvalor.recast.R;
import com.calvalor.recast.data.Widget;
import com.calvalor.recast.data.WidgetLayout;
import com.calvalor.recast.data.TemplateManager;
import com.calvalor.recast.settings.AssetCatalogActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 * Dialog that allows selection of a widget,
 * Either from a catalog or from pre-loaded templates.
 *
 */
public class AddWidgetDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener
{
	/**
	 * Row data as HashMaps; template rows must sit at the same positions as in templates, since
	 * onItemClick indexes both with one position.
	 */
	ArrayList items = new ArrayList<>();
	AddWidgetAdapter adapter;
	/**
	 * Static, so a second newInstance overwrites the first caller's listener and layout.
	 */
	private static WidgetSelectListener listener;
	private static WidgetLayout layout = WidgetLayout.FULL_LANDSCAPE;
	private static int titleRes = R.string.titleAddWidget;
	private CatalogPreviewLoader loadTask;
	private Widget selected = null;
	private ArrayList templates;

	/**
	 * The activity starts the catalog, so the result goes to the activity's onActivityResult with
	 * this code.
	 */
	public static int assetRequestCode = 1;
	
	
	//========================================================================
	private void loadItems()
	{
		// Loading starts only when no rows exist and no task is pending, so a retained instance
		// that already has rows does not load again.
		if((items.size() == 0) && (loadTask == null))
		{
			showProgress(true);
			// The template list is fetched on the calling thread and handed to the loader, which
			// builds the rows in the background.
			templates = TemplateManager.getInstance(getActivity().getApplicationContext()).getTemplatesByType(layout);
			loadTask = new CatalogPreviewLoader(getActivity().getApplicationContext(), this, templates);
			loadTask.execute();
		}
	}


	//========================================================================
	public static AddWidgetDialogFragment newInstance(WidgetSelectListener _listener, WidgetLayout _layout)
	{		
		return(newInstance(_listener, _layout, R.string.titleAddWidget));
	}
	
	
	//========================================================================
	// Settings are kept in statics rather than in the fragment's arguments.
	public static AddWidgetDialogFragment newInstance(WidgetSelectListener _listener, WidgetLayout _layout, int titleResId)
	{		
		listener = _listener;
		layout = _layout;
		titleRes = titleResId;
        return(new AddWidgetDialogFragment());
	}


	//========================================================================
	// Shows the items loaded in the background.
	static void onItemsLoaded(AddWidgetDialogFragment fragment, ArrayList list)
	{
		// The same list object is refilled rather than replaced, since the adapter was built with
		// it.
		fragment.items.clear();
		fragment.items.addAll(list);
		fragment.adapter.notifyDataSetChanged();
		fragment.showProgress(false);
	}


	//========================================================================
	public static void setListener(WidgetSelectListener _listener)
	{
		listener = _listener;
	}
	
	
	//========================================================================
	private void showProgress(boolean show)
	{
		// Without a view, for example before onCreateView or after teardown, this does nothing.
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


	//========================================================================
	public final void reload()
	{
		// A running task is cancelled and the reference cleared so that the guard in loadItems
		// lets a fresh load start.
		if((loadTask != null) && (loadTask.getStatus() == AsyncTask.Status.RUNNING))
			loadTask.cancel(true);
		
		loadTask = null;
		items.clear();
		loadItems();
	}

	
	//========================================================================
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.simplelist, container, false);
        ListView drawerList = (ListView)view.findViewById(android.R.id.list);
        drawerList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        
        adapter = new AddWidgetAdapter(getActivity(), items);
        drawerList.setAdapter(adapter);
        drawerList.setOnItemClickListener(this);
        
        // Retaining the instance keeps items, templates and loadTask through configuration
        // changes.
        setRetainInstance(true);
        return(view);
    }
    

    //========================================================================
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}


	//========================================================================
	@Override
	public final void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		getDialog().setTitle(getString(titleRes));
		
		// Items are loaded on a background thread.
		loadItems();
		
		// Reset on every attach, so a choice is reported only if a row is tapped after this point.
		selected = null;
	}


	//========================================================================
	@Override
	public final void onDestroyView()
	{
		// Detach the dismiss listener from the dialog.
		if((getDialog() != null) && getRetainInstance())
		{
			// On a retained dialog the view teardown also dismisses the dialog; removing the
			// listener keeps that from running onDismiss, cancelling the load and reporting a null
			// choice.
			getDialog().setOnDismissListener(null);
		}
		
		super.onDestroyView();
	}
	
	
	//========================================================================
	@Override
	public void onDismiss(DialogInterface dialog)
	{
		super.onDismiss(dialog);
		
		// Cancel the task if dialog goes away.
		if((loadTask != null) && (loadTask.getStatus() == AsyncTask.Status.RUNNING))
			loadTask.cancel(true);
		
		loadTask = null;
		
		// The listener gets null when the dialog closes without a template choice. It is then
		// cleared, so each opening needs a new listener.
		if(listener != null)
			listener.onWidgetSelected(selected);
		
		listener = null;
	}
	
	
	//========================================================================
	@SuppressWarnings("unchecked")

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		HashMap<String, Object> data = (HashMap<String, Object>)items.get(position);
		// Rows with a non-null "catalog" value open the catalog; all others are templates.
		if(data.get("catalog") == null)
		{
			// Selected Widget.
			selected = (Widget)templates.get(position);
			// Dismissing hands off to onDismiss, which reports the selection.
			getDialog().dismiss();
		}
		else
		{
			// Selected Catalog Item
			AssetCatalogActivity.clearCache();
			Intent intent = new Intent(getActivity(), AssetCatalogActivity.class);
			intent.putExtra("assettype", "templates");
			intent.putExtra("title", getActivity().getString(R.string.titleTemplateWidgets));
			// The current layout's name is passed as the catalog's default layout, and single
			// selection is requested.
			intent.putExtra("deflayout", layout.toString());
			intent.putExtra("singleselect", true);
			getActivity().startActivityForResult(intent, assetRequestCode);
		}
	}


	
	
}
