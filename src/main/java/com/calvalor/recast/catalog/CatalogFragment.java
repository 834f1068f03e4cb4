package com.calvalor.recast.catalog;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvalor.recast.R;
import com.calvalor.recast.data.Asset;
import com.calvalor.recast.data.Theme;
import com.calvalor.recast.data.ThemeRegistry;
import com.calvalor.recast.data.ColorSet;
import com.calvalor.recast.data.ColorSetStore;
import com.calvalor.recast.data.FontSet;
import com.calvalor.recast.data.FontSetRegistry;
import com.calvalor.recast.data.IconSet;
import com.calvalor.recast.data.IconSetStore;
import com.calvalor.recast.data.TemplateManager;
import com.calvalor.recast.data.UtilitySet;
import com.calvalor.recast.data.IconSetRegistry;
import com.calvalor.recast.data.Widget;
import com.calvalor.recast.support.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the catalog assets of one type and adds the one the user picks.
 */
public class CatalogFragment extends Fragment implements AdapterView.OnItemClickListener {

    // This is the list of items that can be added in the store when the user clicks an item.
    protected ArrayList items;
    // This is the list of remaining assets we can continue to add to the catalog.
    protected ArrayList assets;
    // Progress dialog. Used during content download.
    static ProgressDialog progressDialog = null;
    // This is the name of the asset kind shown in the dialogs and messages.
    protected String assetName = "";
    // This is a listener passed in by the activity. Used when an item is selected.
    protected CatalogResultListener listener;
    // This is a message generated when the user reaches the end of the catalog.
    protected HashMap completeItem;
    // Keeps track of the selected item so the add dialog can be shown again.
    protected int selectedIndex = -1;
    // Lock flag set through setListLocked.
    protected boolean listLocked = false;
    protected int pendingIndex = -1;
    // This is the task created to retrieve items for the adapter.
    protected LoadItemsTask loadTask = null;
    // This is the type of asset we are displaying.
    protected String assetType = "";
    // Source passed in together with the asset type.
    protected String assetSource = "";
    // State attribute indicating if loading is active.
    protected boolean loading = false;
    // This is the adapter used to match assets with view items in the catalog.
    protected CatalogItemAdapter adapter = null;
    // This is a handle to the current selected dialog
    protected AlertDialog dialog = null;
    // Download task reference. Used when font, background, icon or utility sets are downloaded.
    private ContentDownloadTask downloadTask = null;
    // Set once the upgrade notice was shown, so it comes back with the view.
    private boolean updateRequired = false;

    /**
     * Creates the end of catalog item and hands it to the adapter.
     */
    public final void addCompleteItem() {
        // The item is built once per instance and reused afterwards. If the badge cannot be
        // rendered, completeItem stays null and no end item is handed to the adapter.
        if (completeItem == null) {
            Context c = getActivity();
            int desiredWidth = (int) c.getResources().getDimension(R.dimen.settingsPreviewDrawFontWidth);
            int desiredHeight = (int) c.getResources().getDimension(R.dimen.settingsPreviewDrawFontHeight);
            Bitmap icon = AppUtils.renderDrawable(c, R.drawable.badge, desiredWidth, desiredHeight);
            if (icon != null) {
                // Add the complete item indicator.
                completeItem = new HashMap();
                // Only the presence of this key matters. onItemClick treats any item with a
                // non-null "support" value as the end of catalog item.
                completeItem.put("support", new Object());
                completeItem.put("image", icon);
                completeItem.put("name", c.getString(R.string.msgCatalogComplete));
                completeItem.put("desc", c.getString(R.string.msgCatalogCompleteDesc));
                // The adapter must already exist, so this is only valid after loadAssets has
                // created it.
                adapter.setPendingItem(completeItem);
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.catalogsettings, container, false);

        // Initialize the list view information.
        ListView listView = (ListView) rootView.findViewById(R.id.drawableList);
        // Single choice mode with this fragment as the click handler; item clicks go to
        // onItemClick.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(this);

        rootView.findViewById(R.id.upgradeContent).setOnClickListener(new CatalogUpgradeClickListener(this));

        // The instance is retained, so its fields, the adapter and the running tasks survive a
        // configuration change. Only the view is rebuilt, and onActivityCreated restores the
        // dialogs and the notice on it.
        setRetainInstance(true);

        return rootView;
    }

    public final ArrayList getAssets2() {
        return assets;
    }

    public final void selectAsset(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        // Without a view, only the index is stored, and onActivityCreated opens the dialog later.
        if (getView() != null) {
            if (this.selectedIndex != -1) {
                showAddDialog(this.selectedIndex);
            }
        }
    }

    public final void setListener(CatalogResultListener listener) {
        this.listener = listener;
    }

    public final void setAssetName(String assetName) {
        this.assetName = assetName;
    }

    /**
     * Sets the asset type and its source and starts loading the items once the view exists.
     *
     * @param assetType The asset type to load.
     * @param source The source of the assets.
     */
    public final void setAssetType(String assetType, String source) {
        // A load needs both the asset list and the type, so setAssets and setAssetType each try
        // one. Whichever runs last starts it, provided the view exists.
        this.assetType = assetType;
        this.assetSource = source;
        loadAssets();
    }

    public final void setAssets(ArrayList assets) {
        this.assets = assets;
        loadAssets();
    }

    /**
     * Shows the upgrade notice with its image and message for the asset type.
     */
    public final void showUpgradeError() {
        // The flag is set before the view check so that onActivityCreated can show the notice on a
        // view created later.
        this.updateRequired = true;
        if (getView() != null) {
            TextView label = (TextView) getView().findViewById(R.id.catalogMsg);
            String template = getActivity().getString(R.string.catalogErrorMissing);
            String msg = String.format(template, assetType);
            int imageHeight = (int) getActivity().getResources().getDimension(R.dimen.catalogUpgradeHeight);
            // Both sides use catalogUpgradeHeight, so the bitmap is square.
            int imageWidth = (int) getActivity().getResources().getDimension(R.dimen.catalogUpgradeHeight);
            Bitmap image;
            image = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(image);
            try {
                // The SVG is rendered at imageHeight and scaled into the rectangle. A failure
                // here, including running out of memory, only leaves the image unset. The message
                // and the panel are still shown.
                canvas.drawPicture(com.larvalabs.svgandroid.SvgLoader.getSVGFromAsset(getActivity().getAssets(), "sharedimages/update_required.svg", null, imageHeight).getPicture(),
                        new RectF(0, 0, imageWidth, imageHeight));
                ImageView iv = (ImageView) getView().findViewById(R.id.upgradeImage);
                iv.setImageBitmap(image);
            } catch (Exception | OutOfMemoryError ex) {
            }
            label.setText(msg);
            getView().findViewById(R.id.upgradeContent).setVisibility(View.VISIBLE);
        }
    }

    public final void setListLocked(boolean listLocked) {
        this.listLocked = listLocked;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // setLoading only touches views that exist. Applying the stored state again puts the
        // progress controls back on the new view.
        setLoading(loading);
        // With items already set, this only attaches the retained adapter to the new list view.
        loadAssets();

        // If the dialog is visible, we should restore it.
        if (selectedIndex != -1) {
            showAddDialog(selectedIndex);
        }

        // Show the upgrade notice again if it was shown before.
        if (updateRequired) {
            showUpgradeError();
        }

        // Show the progress dialog again if a download is still running.
        if (downloadTask != null && downloadTask.getStatus() == AsyncTask.Status.RUNNING && progressDialog == null) {
            progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.msgDownloading), true);
        }
    }

    @Override
    public void onDestroyView() {
        // The dialog belongs to the old window, so it is dismissed and cleared here.
        // onActivityCreated can then open a new one if the download is still running.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onDestroyView();
    }

    /**
     * Opens the catalog link for the end item, the limit notice for a locked item or the
     * add dialog for any other item.
     */
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        HashMap item = (HashMap) items.get(position);
        if (item != null) {
            if (item.get("support") != null) {
                // Special handling for the complete Item.
                Context context = getActivity();
                // The end item opens the catalog query in whatever app handles the URI.
                String basePath = AppUtils.buildRequestQuery(context.getApplicationContext());
                Intent shareIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(basePath));
                startActivity(shareIntent);
            } else if (CatalogItemAdapter.isLocked(item, assetType)) {
                AlertDialog.Builder notificationDialog = new AlertDialog.Builder(getActivity());
                notificationDialog.setIcon(android.R.drawable.ic_dialog_alert);
                notificationDialog.setTitle(getString(R.string.app_name_beta));
                notificationDialog.setMessage(getString(R.string.msgFreeCatalogLimit));
                notificationDialog.setPositiveButton(R.string.btnOk, new DialogDismissClickListener(this));
                notificationDialog.setNegativeButton(R.string.btnDownload, new DownloadClickListener(this));
                notificationDialog.setOnCancelListener(new DialogClearCancelListener(this));
                dialog = notificationDialog.create();
                dialog.show();
            } else {
                showAddDialog(position);
            }
        }
    }

    @Override
    public final void onDestroy() {
        // With a retained instance this runs only when the fragment really goes away, not on
        // rotation, so running tasks are cancelled here.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        if (downloadTask != null) {
            downloadTask.cancel(true);
            downloadTask = null;
        }
        if (dialog != null) {
            // dismiss can throw once the window is gone, and that failure is ignored.
            try {
                dialog.dismiss();
                dialog = null;
            } catch (Exception ignored) {
            }
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // The field is static, so it is cleared even when nothing was showing.
        progressDialog = null;
        listener = null;

        super.onDestroy();
    }

    /**
     * Starts the task that loads the items for the asset type and attaches the adapter
     * to the list view.
     */
    private void loadAssets() {
        // Nothing happens until the view exists. onActivityCreated calls this again once it does.
        if (getView() != null) {
            getView().findViewById(R.id.upgradeContent).setVisibility(View.GONE);
            // A non-null items list means a load has already started. Later calls only reattach
            // the retained adapter, and a new asset type or asset list does not start a new load.
            if (items == null) {
                // An empty asset type or a missing asset list leaves items null, so a later call
                // can still start the load.
                if (assets != null && assetType.length() > 0 && getActivity() != null) {
                    setLoading(true);
                    items = new ArrayList();
                    adapter = new CatalogItemAdapter(getActivity(), items, assetType);
                    // The task gets the application context, so it does not hold on to the
                    // activity.
                    loadTask = new LoadItemsTask(getActivity().getApplicationContext(), assetType, this);
                    loadTask.execute();
                }
            }
            final ListView listView = (ListView) getView().findViewById(R.id.drawableList);
            // If no load could start, the adapter is still null and the list shows nothing.
            listView.setAdapter(adapter);
        }
    }

    /**
     * Called by the download task when it is done. A result of 0 means the content was
     * downloaded, so the asset is added to its store if it is not there yet.
     *
     * @param fragment The fragment that started the download.
     * @param result The download result.
     * @param item The HashMap item describing the asset to add.
     */
    static void onContentDownloaded(CatalogFragment fragment, int result, HashMap item) {
        // This is static and is handed the fragment, so it works on whichever instance started the
        // download. The progress dialog is closed for every result, but only a result of 0 adds
        // anything.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (result == 0) {
            Context context = fragment.getActivity().getApplicationContext();
            String id = "";
            String name = "";
            String type = "";
            boolean modified = false;
            // Each branch does nothing if the id is already in its store. Otherwise it copies the
            // catalog object through a JSON round trip, so the store gets its own instance. The
            // copied asset is then removed from assets so it is not offered again.
            if (fragment.assetType.equals("fontsets")) {
                id = (String) item.get("id");
                FontSetRegistry store = FontSetRegistry.getInstance(context);
                if (store.findById(id) == null) {
                    FontSet fontSet = new FontSet();
                    FontSet existing = (FontSet) fragment.findAsset(id);
                    fontSet.loadFromJson(existing.toJson());
                    name = fontSet.getName();
                    type = fragment.assetType;
                    store.addFontSet(context, fontSet);
                    fragment.assets.remove(existing);
                    modified = true;
                }
            } else if (fragment.assetType.equals("backgrounds")) {
                id = (String) item.get("id");
                ThemeRegistry store = ThemeRegistry.getInstance(context);
                if (store.findById(id) == null) {
                    Theme background = new Theme();
                    Theme existing = (Theme) fragment.findAsset(id);
                    background.loadFromJson(existing.toJson());
                    name = background.getName();
                    type = fragment.assetType;
                    store.addBackground(context, background);
                    fragment.assets.remove(existing);
                    modified = true;
                }
            } else if (fragment.assetType.equals("iconsets")) {
                id = (String) item.get("id");
                IconSetStore store = IconSetStore.getInstance(context);
                if (store.findById(id, false) == null) {
                    IconSet iconSet = new IconSet();
                    IconSet existing = (IconSet) fragment.findAsset(id);
                    iconSet.loadFromJson(existing.toJson());
                    name = iconSet.getName();
                    type = fragment.assetType;
                    store.addIconSet(context, iconSet);
                    fragment.assets.remove(existing);
                    modified = true;
                }
            } else if (fragment.assetType.equals("utilsets")) {
                id = (String) item.get("id");
                IconSetRegistry store = IconSetRegistry.getInstance(context);
                if (store.findById(id, false) == null) {
                    UtilitySet utilitySet = new UtilitySet();
                    UtilitySet existing = (UtilitySet) fragment.findAsset(id);
                    utilitySet.loadFromJson(existing.toJson());
                    name = utilitySet.getName();
                    type = fragment.assetType;
                    store.addUtilitySet(context, utilitySet);
                    fragment.assets.remove(existing);
                    modified = true;
                }
            }

            // Update the view if something was modified.
            if (modified) {
                fragment.adapter.markForRemoval(item);
                com.b.network.CastClient.getInstance(context).sendAssetStats(context, id, fragment.assetType);
                String msg = String.format(fragment.getString(R.string.msgAssetAdded), name, fragment.assetName);
                Toast.makeText(fragment.getActivity(), msg, Toast.LENGTH_LONG).show();
                if (fragment.listener != null) {
                    fragment.listener.onSelection(type, id);
                }
            }
        }
    }

    final void onDownloadComplete(int result, HashMap item) {
        onContentDownloaded(this, result, item);
    }

    /**
     * Called by the load task with the loaded items. An empty result shows the end of
     * catalog item instead.
     *
     * @param fragment The fragment that started the load.
     * @param list The loaded items.
     */
    static void onItemsLoaded(CatalogFragment fragment, ArrayList list) {
        // items is the same list the adapter holds, so it is refilled in place and the adapter is
        // notified instead of being replaced.
        fragment.items.clear();
        // An empty result gets the end of catalog item, so the list is never left blank. The
        // caller's list is changed in place.
        if (list.size() == 0) {
            list.add(fragment.completeItem);
        }
        fragment.items.addAll(list);
        fragment.adapter.notifyDataSetChanged();
        fragment.setLoading(false);
    }

    /**
     * Finds the template with the given template name among the assets.
     *
     * @param templatename The name of the template.
     * @return The widget if found.
     */
    private Widget findTemplate(String templatename) {
        Widget result = null;

        // This is a linear search that returns null when no template name matches. Every entry in
        // assets must be a Widget here.
        for (int index = 0; index < assets.size(); index++) {
            result = (Widget) assets.get(index);
            if (result.getTemplateName().equals(templatename)) {
                break;
            }
            result = null;
        }

        return result;
    }

    /**
     * Find an asset locally.
     *
     * @param id The asset id.
     * @return The asset if found.
     */
    private Asset findAsset(String id) {
        Asset result = null;

        // This returns null when no id matches. Every entry in assets must be an Asset here.
        for (int index = 0; index < assets.size(); index++) {
            result = (Asset) assets.get(index);
            if (result.getId().equals(id)) {
                break;
            }
            result = null;
        }

        return result;
    }

    /**
     * This finds a color set using the id.
     *
     * @param id The id of the color set.
     * @return The ColorSet object if found.
     */
    private ColorSet findColorSet(String id) {
        ColorSet result = null;

        // This matches on getColorSetId, not getId, and every entry in assets must be a ColorSet
        // here.
        for (int index = 0; index < assets.size(); index++) {
            result = (ColorSet) assets.get(index);
            if (result.getColorSetId().equals(id)) {
                break;
            }
            result = null;
        }

        return result;
    }

    private void setLoading(boolean state) {
        this.loading = state;

        // Updates the progress controls on the screen.
        if (getView() != null) {
            if (state) {
                getView().findViewById(R.id.progressArea).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
            } else {
                getView().findViewById(R.id.progressArea).setVisibility(View.GONE);
                getView().findViewById(R.id.progress_bar).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Used to display the confirm dialog. Handles any listener assignments.
     *
     * @param position The position in the list view being selected.
     */
    private void showAddDialog(int position) {
        if (position == -1 && position < assets.size()) {
            return;
        }
        // The index is cleared before the dialog opens, so a pending selection is shown only once.
        selectedIndex = -1;
        if (listener != null) {
            // The listener hears about the position before the dialog is built.
            listener.onResult(position);
        }
        String name;
        if (assetType.equals("templates")) {
            HashMap item = (HashMap) items.get(position);
            name = findTemplate((String) item.get("templatename")).getName();
        } else if (assetType.equals("colorsets")) {
            HashMap item = (HashMap) items.get(position);
            name = findColorSet((String) item.get("id")).getDisplayName();
        } else {
            HashMap item = (HashMap) items.get(position);
            name = findAsset((String) item.get("id")).getName();
        }
        AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
        ad.setIcon(android.R.drawable.ic_input_add);
        ad.setTitle(String.format(getString(R.string.titleAddAsset), assetName));
        ad.setMessage(String.format(getString(R.string.msgAddAssetQuestion), name, assetName));
        ad.setPositiveButton(R.string.btnAdd, new AddAssetClickListener(this, position));
        ad.setNegativeButton(R.string.btnCancelAdd, new DialogResetClickListener(this));
        ad.setOnCancelListener(new DialogResetCancelListener(this));

        dialog = ad.create();
        dialog.show();
    }

    /**
     * @param position The position to add into the data store.
     */
    protected final void addAsset(int position) {
        if (position == -1 && position < assets.size()) {
            return;
        }

        boolean modified = false;
        String assetName = "";
        String id = "";
        String json = null;

        // Templates are matched by template name and the store is checked by name, and the
        // template name is also used as the id.
        if (assetType.equals("templates")) {
            Widget w = new Widget();
            HashMap item = (HashMap) items.get(position);
            String templatename = (String) item.get("templatename");
            Widget widget = findTemplate(templatename);
            if (widget != null) {
                w.loadFromJson(widget.toJson());

                // Check if it's already in the store.
                TemplateManager manager = TemplateManager.getInstance(getActivity());
                Widget existing = manager.findByName(widget.getTemplateName());
                if (existing == null) {
                    id = templatename;
                    assetName = w.getName();
                    manager.saveTemplate(getActivity(), w);
                    json = w.getLayout().toString();
                    assets.remove(widget);
                    modified = true;
                }
            }
        } else if (assetType.equals("colorsets")) {
            HashMap item = (HashMap) items.get(position);
            id = (String) item.get("id");

            // Check if it's already in the store.
            ColorSetStore manager = ColorSetStore.getInstance(getActivity());
            ColorSet existing = manager.findById(id);
            if (existing == null) {
                ColorSet cs = new ColorSet();
                existing = findColorSet(id);
                cs.loadFromJson(existing.toJson());

                assetName = cs.getDisplayName();
                json = assetType;
                manager.addColorSet(getActivity(), cs, false);
                assets.remove(existing);
                modified = true;
            }
        } else {
            // Use a task to download from the URI and add the content.
            if (assetType.equals("fontsets") || assetType.equals("backgrounds") || assetType.equals("iconsets") || assetType.equals("utilsets")) {
                HashMap item = (HashMap) items.get(position);
                if (item != null) {
                    // This is kept in the static field so that onActivityCreated can show it again
                    // and onDestroyView can dismiss it across view rebuilds.
                    progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.msgDownloading), true);
                    progressDialog.show();
                    downloadTask = new ContentDownloadTask(getActivity().getApplicationContext(), item, this);
                    downloadTask.execute();
                }
            }
        }

        // Update the view if something was modified.
        if (modified) {
            // The row is marked through the adapter at the same position that was added.
            adapter.markForRemoval((HashMap) items.get(position));

            Context c = getActivity().getApplicationContext();
            com.b.network.CastClient.getInstance(c).sendAssetStats(c, id, assetType);

            String msg = String.format(getString(R.string.msgAssetAdded), assetName, this.assetName);
            Toast toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG);
            toast.show();

            // Let the listener know which asset was added.
            if (listener != null) {
                // The first argument differs by type. For templates it is the layout JSON, for
                // colorsets it is the asset type, and downloads pass the asset type from
                // onContentDownloaded.
                listener.onSelection(json, id);
            }
        }
    }
}
