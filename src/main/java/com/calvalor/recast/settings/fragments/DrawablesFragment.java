/*
 * Shows the installed assets of one type in a multi-select list, loads them in the background, and
 * lets the user remove selected assets or open the catalog to get more. Callers set the title and
 * then the asset type through setAssetType or setAssetTypeAndLayout, which calls refreshList;
 * refreshList creates an empty list and adapter and starts DrawablesLoadTask, and onItemsLoaded
 * later fills that list in place. Each row is a HashMap read by the keys "id", "name", "selected",
 * "catalog" and "hasCatalog". From Honeycomb on, selection runs through an action mode started by
 * a long click, and older versions use a context menu instead. The single dialog field is shared
 * with the listener classes and reset through clearDialog.
 */
package com.calvalor.recast.settings.fragments;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calvalor.recast.R;
import com.calvalor.recast.settings.AssetCatalogActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class DrawablesFragment extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
{
	/**
	 * Request code for the catalog activity; because the launch goes through getActivity(), the
	 * result arrives in the hosting activity rather than in this fragment.
	 */
	public static int assetRequestCode = 1;
	
	/**
	 * The one dialog currently open; isRemovable only shows its notice while this is null, so it
	 * must be reset through clearDialog after dismissal or no further notices appear.
	 */
	AlertDialog dialog;
	protected ArrayList catalog;
	/**
	 * Rows shown by the adapter; null means not loaded, which makes refreshList start a new load,
	 * while a non-null list is reused as it is.
	 */
	ArrayList items;
	private DrawablesLoadTask loadTask = null;
	String assetType = "";
	private String assetTypeLabel = "";
	protected String defaultLayout = "";
	
	/**
	 * Remembered so onActivityCreated can restore the progress area on a freshly inflated view,
	 * since the instance is retained.
	 */
	private boolean loading = false;
	
	SelectableListAdapter adapter = null;
	
	private String title = "";
	
	private ActionMode.Callback actionModeCallback = null;
	ActionMode actionMode = null;
	/**
	 * Number of rows marked selected, recounted after each selection change and shown in the
	 * action mode title.
	 */
	int selectedCount = 0;
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.drawablesettings, container, false);
		
		ListView lv = (ListView)view.findViewById(R.id.drawableList);
		lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		lv.setLongClickable(true);
		lv.setOnItemClickListener(this);
		lv.setOnItemLongClickListener(this);
		// With the instance retained, items, adapter and loadTask survive a configuration change,
		// so refreshList sees a non-null list and does not start a second load.
		setRetainInstance(true);
		
		// Action modes need Honeycomb; on older versions the callback stays null and removal goes
		// through the context menu.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
		{
			actionModeCallback = new AssetActionModeCallback(this);
		}
		
		return view;
	}
	
	public final ArrayList getCatalog()
	{
		return catalog;
	}
	
	public final void setTitle(String title)
	{
		this.title = title;
	}
	
	/**
	 * Does not clear items, so a list already loaded stays in place until reload is called.
	 */
	public final void setAssetTypeAndLayout(String assetType, String defaultLayout)
	{
		this.assetType = assetType;
		this.defaultLayout = defaultLayout;
		
		refreshList();
	}
	
	public final void setCatalog(ArrayList catalog)
	{
		this.catalog = catalog;
	}
	
	public final void reload()
	{
		// Dropping the list makes refreshList build a new list and adapter and start a fresh load.
		items = null;
		
		refreshList();
	}
	
	public final void setAssetType(String type)
	{	
		assetType = type;
		refreshList();
	}
	
	private void refreshList()
	{
		// Without a view there is nothing to bind; onActivityCreated calls this again once the
		// view exists, so setters called earlier still take effect. An unknown type leaves the
		// previous label unchanged.
		if (getView() != null)
		{
			// Get our string token for the current asset type:
			if (assetType.equals("templates"))
				assetTypeLabel = getString(R.string.widgetTemplateAssetTypeLabel);
			else if (assetType.equals("colorsets"))
				assetTypeLabel = getString(R.string.colorSetAssetTypeLabel);
			else if (assetType.equals("fontsets"))
				assetTypeLabel = getString(R.string.fontAssetTypeLabel);
			else if (assetType.equals("backgrounds"))
				assetTypeLabel = getString(R.string.backgroundThemeAssetTypeLabel);
			else if (assetType.equals("iconsets"))
				assetTypeLabel = getString(R.string.iconSetAssetTypeLabel);
			else if (assetType.equals("utilsets"))
				assetTypeLabel = getString(R.string.utilIconSetAssetTypeLabel);
		
			// Loads only when no list exists, a type has been set (an empty string means none) and
			// the fragment is attached.
			if ((items == null) && (assetType.length() > 0) && (getActivity() != null))
			{
				setLoading(true);
					
				items = new ArrayList();
				// The adapter is bound to the same list object that onItemsLoaded fills later, so
				// notifyDataSetChanged shows the results without rebinding.
				adapter = new SelectableListAdapter(getActivity(), items, R.layout.settingsdrawableitem);
					
				loadTask = new DrawablesLoadTask(getActivity().getApplicationContext(), assetType, title, this);
				loadTask.execute();
			}
			
			((ListView)getView().findViewById(R.id.drawableList)).setAdapter(adapter);
		}
	}
	
	/**
	 * Works whether "selected" holds a Boolean or a string: toString then parseBoolean gives true
	 * only for "true" in any case, and a missing key counts as false.
	 */
	private static boolean isSelected(HashMap item)
	{
		boolean result = false;
		
		Object val = item.get("selected");
		if (val != null)
		{
			result = Boolean.parseBoolean(val.toString());
		}
		return result;
	}
	
	private int countSelected()
	{
		int result = 0;
		
		int i;
		for (i = 0; i < items.size(); i++)
		{
			if (isSelected((HashMap)items.get(i)))
			{
				result++;
			}
		}
		
		return result;
	}
	
	private void setLoading(boolean state)
	{
		loading = state;
		
		if (getView() != null)
		{
			if (state)
			{
				getView().findViewById(R.id.progressArea).setVisibility(View.VISIBLE);
				getView().findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
			}
			else
			{
				getView().findViewById(R.id.progressArea).setVisibility(View.GONE);
				getView().findViewById(R.id.progress_bar).setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public final void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		// Create a Context menu for our list view for removing items:
		ListView lv = (ListView)getView().findViewById(R.id.drawableList);
		// Registers for context menus on every version, but onCreateContextMenu only adds entries
		// before Honeycomb.
		lv.setOnCreateContextMenuListener(this);
		
		// Reapplies the remembered state to the new view, for example after a rotation while the
		// load task is still running.
		setLoading(loading);
		
		refreshList();
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		
		AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		HashMap item = (HashMap)items.get(adapterInfo.position);
		
		// If we are downloading this asset, don't allow contextual actions on it:
		if (item.get("catalog") == null)
		{
			// isRemovable is checked last because it can show the cannot-remove notice as a side
			// effect, so that only happens when the other conditions already hold.
			if ((android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) &&
					isMultiSelectType(assetType) && isRemovable(item))
			{
				MenuInflater inflater = new MenuInflater(getActivity());
				inflater.inflate(R.menu.asset_context_menu, menu);
				menu.setHeaderTitle(String.format(getString(R.string.titleAssetContextMenu), assetTypeLabel));	
			}
		}
	}
	
	@Override
	public final boolean onContextItemSelected(android.view.MenuItem item)
	{
		boolean result = false;
		
		// Menu events can arrive before the view or the list exist; those fall through to the
		// superclass.
		if ((getView() != null) && (items != null))
		{
			AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			
			switch (item.getItemId())
			{
				case R.id.removeAsset:
					adapter.setSelected(adapterInfo.position, false);
					confirmRemove();
					result = true;
					break;
				case R.id.downloadAsset:
					launchDownload();
					result = true;
					break;
				default:
					result = super.onContextItemSelected(item);
					break;	
			}
		}
		else
		{
			result = super.onContextItemSelected(item);
		}
		return result;
	}
	
	public final void confirmRemove()
	{
		if (items == null) return;
		
		// Get a count of the items selected:
		int numSelected = 0;
		// Index of the first selected row, used to name the asset when exactly one is selected.
		int firstSelected = -1;
		
		int i;
		for (i = 0; i < items.size(); i++)
		{
			if (isSelected((HashMap)items.get(i)))
			{
				if (firstSelected == -1)
					firstSelected = i;
				numSelected++;
			}
		}
		
		String message = "";
		
		// One selected row named "Dark" gives the single-asset message naming "Dark" (templates
		// pass an empty label); zero or two or more selected rows give the multiple-assets
		// message.
		if ((numSelected == 1) && (firstSelected != -1))
		{
			HashMap item = (HashMap)items.get(firstSelected);
			String name = (String)item.get("name");
			
			if (assetType.equals("templates"))
				message = String.format(getString(R.string.msgRemoveAsset), name, "");
			else
				message = String.format(getString(R.string.msgRemoveAsset), name, assetTypeLabel);
		}
		else
		    message = String.format(getString(R.string.msgRemoveMultipleAssets), assetTypeLabel);
		
		// Remove one or more assets:
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle(getString(R.string.removeAssetTypeTitle).replace("%s", assetTypeLabel));
		builder.setMessage(message);
		// OK, Cancel and dismissing the dialog each go to their own listener, which is given this
		// fragment.
		builder.setPositiveButton(R.string.btnOk, new DeleteSelectedClickListener(this));
		builder.setNegativeButton(R.string.btnCancel, new DrawablesResetClickListener(this));
		builder.setOnCancelListener(new DrawablesCancelListener(this));
		dialog = builder.create();
		dialog.show();
	}
	
	private void launchDownload()
	{
		AssetCatalogActivity.clearCache();
		
		Intent catalog = new Intent(getActivity(), AssetCatalogActivity.class);
		catalog.putExtra("assettype", assetType);
		catalog.putExtra("title", title);
		
		// Only templates pass a default layout to the catalog.
		if (assetType.equals("templates"))
			catalog.putExtra("deflayout", defaultLayout);
		
		getActivity().startActivityForResult(catalog, assetRequestCode);
	}
	
	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id)
	{
		HashMap item = (HashMap)items.get(position);
		
		// If we clicked to download this asset, launch the catalog activity with a filter:
		if (item.get("catalog") != null)
		{
			// Any row carrying "catalog" must also carry a Boolean "hasCatalog", or this cast and
			// unboxing fail.
			Boolean hasCatalog = (Boolean)item.get("hasCatalog");
			if (hasCatalog.booleanValue())
			{
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
				{
					// Ends any selection in progress before leaving for the catalog.
					if (actionMode != null)
						actionMode.finish();
					adapter.deselectAll();
				}
				launchDownload();
			}
			return;
		}
		
		// If we're editing item in this asset, show a dialog with that list of items:
		if (assetType.equals("iconsets") || assetType.equals("utilsets"))
		{
			// Show the dialog:
			android.support.v4.app.FragmentManager manager = getFragmentManager();
			AssetItemsDialogFragment frag = AssetItemsDialogFragment.newInstance(assetType,
					item.get("name").toString(),
					item.get("id").toString());
			
			frag.show(manager, "assetitemsdialog");
		}
		
		// In an action mode a click only adds the row to the selection, never removes it; with
		// three rows selected the title is formatted with "3".
		if ((android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) &&
				isMultiSelectType(assetType) && (actionMode != null) && isRemovable(item))
		{
			adapter.setSelected(position, true);
			
			selectedCount = countSelected();
			String title = String.format(getActivity().getResources().getString(R.string.numSelectedItems), Integer.toString(selectedCount));
			actionMode.setTitle(title);
		}
	}
	
	@Override
	public boolean onItemLongClick(AdapterView parent, View v, int position, long id)
	{
		boolean result = false;
		
		HashMap item = (HashMap)items.get(position);
		
		// Long clicks act only on installed rows that may be removed.
		if ((item.get("catalog") == null) && isRemovable(item))
		{
			if ((android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) && isMultiSelectType(assetType))
			{
				adapter.setSelected(position, true);
				selectedCount = countSelected();
				
				if (actionMode != null)
				{
					String title = String.format(getActivity().getResources().getString(R.string.numSelectedItems), Integer.toString(selectedCount));
					actionMode.setTitle(title);
				}
				else
				{
					// The first long click starts the action mode and returns true to consume the
					// event; later long clicks only update the title and return false.
					actionMode = getActivity().startActionMode(actionModeCallback);
					result = true;
				}
			}
		}
		return result;
	}
	
	/**
	 * Ids listed here belong to built-in assets that cannot be removed; the font id is checked
	 * whatever the current type is. For a blocked id the lowercased type label replaces "%s" in
	 * the message.
	 */
	private boolean isRemovable(HashMap item)
	{
		String id = item.get("id").toString();
		String msg = getString(R.string.msgCannotRemoveDefaultAsset);
		boolean result = true;
		
		if (assetType.equals("colorsets") && id.equals("37c8b591-7555-4d91-9079-2ede0c2f5ae5"))
		{
			msg = msg.replace("%s", getString(R.string.colorSetAssetTypeLabel).toLowerCase());
			result = false;
		}
		if (assetType.equals("backgrounds") && (id.equals("c512338d-6827-4e54-99e2-81e8f61272bc") || id.equals("293d21b0-a0a2-47f5-bc82-3062dcf92f9d")))
		{
			msg = msg.replace("%s", getString(R.string.backgroundThemeAssetTypeLabel).toLowerCase());
			result = false;
		}
		if (assetType.equals("utilsets") && (id.equals("fcd62b04-1c84-4b86-bda1-bd825705a54d") || id.equals("plain")))
		{
			msg = msg.replace("%s", getString(R.string.utilIconSetAssetTypeLabel).toLowerCase());
			result = false;
		}
		if (assetType.equals("iconsets") && (id.equals("f1e77185-5f05-4276-ba41-923fcd9eb20e") || id.equals("pretty")))
		{
			msg = msg.replace("%s", getString(R.string.iconSetAssetTypeLabel).toLowerCase());
			result = false;
		}
		if (id.equals("c3c41ef1-4dfd-47db-8764-b9c993461319"))
		{
			msg = msg.replace("%s", getString(R.string.fontAssetTypeLabel).toLowerCase());
			result = false;
		}
		
		// Shows the notice only when no other dialog is open, so dialogs do not stack.
		if (!result && (dialog == null))
		{
			// Show the item cannot be removed:
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setIcon(android.R.drawable.ic_dialog_info);
			builder.setTitle(String.format(getString(R.string.removeAssetTypeTitle), assetTypeLabel));
			builder.setMessage(msg);
			builder.setNegativeButton(R.string.btnOk, new DrawablesDialogClickListener(this));
			dialog = builder.create();
			dialog.show();
		}
		return result;
	}
	
	// The asset types the catalog lists (CatalogMainFragment):
	final boolean hasCatalog(String type)
	{
		return type.equals("templates") || type.equals("colorsets") || type.equals("fontsets") ||
				type.equals("backgrounds") || type.equals("iconsets") || type.equals("utilsets");
	}
	
	private static boolean isMultiSelectType(String assetType)
	{
		return assetType.equals("backgrounds") || assetType.equals("colorsets") || assetType.equals("templates") ||
				assetType.equals("fontsets") || assetType.equals("iconsets") || assetType.equals("utilsets");
	}
	
	static void clearDialog(DrawablesFragment fragment)
	{
		fragment.dialog = null;
	}
	
	// Replaces the list contents with the loaded items and hides the progress area:
	static void onItemsLoaded(DrawablesFragment fragment, ArrayList list)
	{
		// Assumes refreshList has already created items and adapter; the list is refilled in place
		// so the adapter keeps the same object.
		fragment.items.clear();
		fragment.items.addAll(list);
		fragment.adapter.notifyDataSetChanged();
		fragment.setLoading(false);
	}
	
	static boolean isItemSelected(HashMap item)
	{
		return isSelected(item);
	}
	
	static boolean isMultiSelectAssetType(String assetType)
	{
		return isMultiSelectType(assetType);
	}
	
	static void clearActionMode(DrawablesFragment fragment)
	{
		fragment.actionMode = null;
	}
	
	@Override
	public final void onDestroy()
	{
		// Cancels a load that is still running, with interruption allowed, before the fragment
		// goes away.
		if (loadTask != null)
		{
			loadTask.cancel(true);
			loadTask = null;
		}
		super.onDestroy();
	}
}
