package com.calvalor.recast.configuration;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.app.ActionBar;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.util.Log;
import android.view.View;

import com.calvalor.recast.R;
import com.calvalor.recast.data.LocationInfo;
import com.calvalor.recast.data.LocationRepository;
import com.calvalor.recast.data.TemplateManager;
import com.calvalor.recast.data.Widget;
import com.calvalor.recast.data.WidgetLayout;
import com.calvalor.recast.data.WidgetManager;
import com.calvalor.recast.database.DatabaseLoadListener;
import com.calvalor.recast.database.DatabaseLoader;
import com.calvalor.recast.provider.RecastWidgetProvider;
import com.calvalor.recast.settings.EditWidgetBaseActivity;
import com.calvalor.recast.settings.fragments.AddWidgetDialogFragment;
import com.calvalor.recast.settings.fragments.EditWidgetBackgroundFragment;
import com.calvalor.recast.settings.fragments.EditWidgetFontFragment;
import com.calvalor.recast.settings.fragments.EditWidgetFragment;
import com.calvalor.recast.settings.fragments.EditWidgetUtilitiesFragment;
import com.calvalor.recast.settings.fragments.SettingsActionListener;
import com.calvalor.recast.settings.fragments.WidgetChangeListener;
import com.calvalor.recast.settings.fragments.WidgetPreviewFragment;
import com.calvalor.recast.settings.fragments.WidgetSelectListener;
import com.calvalor.recast.support.AlarmScheduler;
import com.calvalor.recast.support.AppUtils;
import com.calvalor.recast.support.FeatureFlags;
import com.calvalor.recast.support.Prefs;
import com.calvalor.recast.task.WeatherService;

import java.util.ArrayList;

/**
 * Provides an activity to manage the creation or editing of a widget.
 *
 */
public class RecastWidgetConfiguration extends EditWidgetBaseActivity
implements DatabaseLoadListener, WidgetSelectListener
{
	/** ID of this widget */
	private int widgetId = 0;
	/** Default widget size */
	protected WidgetLayout widgetSize = WidgetLayout.FULL_LANDSCAPE;
	/** Process handler */
	private Handler handler;
	/** Save task */
	private Runnable saveAction;
	/** Save instance */
	private Bundle savedState = null;
	/** Database access helper */
	private DatabaseLoader widgetHelper = null;

	/**
	 * Displays any dialogs needed and sets up the widget editing fields.
	 */
	private void setupEditor()
	{
		// Verify we can use the additional widget
		Context context = this.getApplicationContext();
		// The free version only prompts when exactly one non-full-screen widget exists. Any other
		// count goes on into the editor.
		if (FeatureFlags.isFullVersion() == false)
		{
			// Look at the widgets we have created 
			ArrayList<Widget> widgets = WidgetManager.getInstance(context).getWidgets();
			// Full-screen widgets are not counted toward this limit.
			int count = 0;
			for (int i = 0; i < widgets.size(); ++i)
				if (widgets.get(i).isFullScreen() == false)
					count += 1;
			// Prompt to download the full version when a widget already exists
			if (count == 1)
			{
				// Update the user
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setTitle(this.getString(R.string.app_name_beta));
				builder.setMessage(this.getString(R.string.msgPromptToDownloadFullVersion));
				builder.setPositiveButton(R.string.btnOk, new DismissAndFinishListener(this));
				builder.setNegativeButton(R.string.btnDownload, new DownloadLinkListener(this));
				builder.setOnCancelListener(new CancelFinishListener(this));
				this.dialog = builder.create();
				this.dialog.show();
				// Returning here skips the editor. The dialog's listeners decide whether the
				// activity finishes or links to the download.
				return;
			}
		}

		// Retrieve the editing widget information
		String templateName = null;
		// These keys must match the ones written in onSaveInstanceState. A missing mode flag
		// defaults to false.
		if (this.savedState != null)
		{
			templateName = this.savedState.getString("template");
			this.utilityMode = this.savedState.getBoolean("utilmode", false);
			this.backgroundMode = this.savedState.getBoolean("backmode", false);
			this.fontMode = this.savedState.getBoolean("fontmode", false);
			String widgetData = this.savedState.getString("widgetdata");
			// If the JSON fails to parse, the error is ignored and the new Widget stays in place.
			// That makes widgetSettings non-null, so the template branch below does not rebuild
			// it.
			if ((widgetData != null) && (widgetData.length() > 0))
			{
				this.widgetSettings = new Widget();
				try
				{
					this.widgetSettings.loadFromJson(new org.json.JSONObject(widgetData));
				}
				catch (Exception ex)
				{
				}
			}
		}

		// Prompt the user to pick a widget before proceeding
		if (templateName == null)
		{
			// A null template means no widget has been chosen yet. The dialog's listener is
			// static, so a dialog restored after recreation only needs the listener reattached.
			// Otherwise a new dialog is shown.
			FragmentManager manager = this.getSupportFragmentManager();
			FragmentTransaction transaction = manager.beginTransaction();
			if (manager.findFragmentByTag("addwidgetdialog") != null)
				AddWidgetDialogFragment.setListener(this);
			else
			{
				transaction.addToBackStack((String)null);
				AddWidgetDialogFragment.newInstance(
						this, this.widgetSize).show(transaction, "addwidgetdialog");
			}
		}
		else if (this.widgetSettings == null)
		{
			// Build the widget from the saved template
			this.widgetSettings = new Widget();
			// This path runs when a template name was restored without widget data. The template
			// is copied through JSON, so later edits do not touch the stored template.
			this.widgetSettings.loadFromJson(TemplateManager.getInstance(context).findByName(templateName).toJson());
			this.widgetSettings.setId(this.widgetId);
			this.widgetSettings.setActive(true);
			LocationRepository repository =
					LocationRepository.getInstance(context);
			this.widgetSettings.setLocation(repository.getDefaultLocation());
		}

		FragmentManager manager = this.getSupportFragmentManager();
		// The activity itself listens for back stack changes.
		manager.addOnBackStackChangedListener(this);
		EditWidgetFragment editList = (EditWidgetFragment) manager.findFragmentById(R.id.editlist);
		if (editList != null)
		{
			// The casts pick between the two setListener overloads, since this activity implements
			// both listener types.
			editList.setListener((WidgetChangeListener)this);
			editList.setListener((SettingsActionListener)this);
			editList.setWidget(this.widgetSettings, null);
		}

		EditWidgetUtilitiesFragment editUtil;
		EditWidgetBackgroundFragment editBack;
		EditWidgetFontFragment editFont;
		// Only one mode applies, checked in the order utility, background, font. The sub-fragment
		// is found by the tag it had before the state was saved. It must still exist, because its
		// result is used without a null check.
		if (this.utilityMode)
		{
			// Switch to the utilities fragment
			FragmentTransaction transaction = manager.beginTransaction();
			transaction.hide(editList);
			transaction.commit();
			editUtil = (EditWidgetUtilitiesFragment) manager.findFragmentByTag("editutil");
			editUtil.setWidget(this.widgetSettings, null);
			editUtil.setListener(this);

			WidgetPreviewFragment preview = (WidgetPreviewFragment) manager.findFragmentById(R.id.preview);
			// Only utility mode makes the preview transparent.
			preview.setTransparent(this.utilityMode);
		}
		else if (this.backgroundMode)
		{
			// Switch to the background fragment
			FragmentTransaction transaction = manager.beginTransaction();
			transaction.hide(editList);
			transaction.commit();
			editBack = (EditWidgetBackgroundFragment) manager.findFragmentByTag("editback");
			editBack.setWidget(this.widgetSettings, null);
			editBack.setListener(this);
		}
		else if (this.fontMode)
		{
			// Switch to the font fragment
			FragmentTransaction transaction = manager.beginTransaction();
			transaction.hide(editList);
			transaction.commit();
			editFont = (EditWidgetFontFragment) manager.findFragmentByTag("editfont");
			editFont.setWidget(this.widgetSettings, null);
			editFont.setListener(this);
		}

		// Do an initial display of the widget
		if (templateName != null)
			this.refreshPreview();
	}

	/**
	 * Handles the widget select dialog listener.
	 */
	public final void onWidgetSelected(Widget widget)
	{
		// A null widget means the picker was dismissed. Finishing then keeps the RESULT_CANCELED
		// set in onCreate, so the host drops the widget.
		if (widget != null)
		{
			Context context = this.getApplicationContext();
			this.widgetSettings = new Widget();
			this.widgetSettings.loadFromJson(widget.toJson());
			this.widgetSettings.setId(this.widgetId);
			this.widgetSettings.setActive(true);
			LocationRepository repository = LocationRepository.getInstance(context);
			this.widgetSettings.setLocation(repository.getDefaultLocation());
			this.refreshPreview();
		}
		else
			this.finish();

		// Clearing the static listener stops it from keeping a reference to this activity.
		AddWidgetDialogFragment.setListener((WidgetSelectListener)null);
	}

	/**
	 * Creates the options menu for the widget editing activity.
	 * @param menu - the menu to create
	 * @return - true if the menu is to be displayed
	 */
	public final boolean onCreateOptionsMenu(Menu menu)
	{
		this.getMenuInflater().inflate(R.menu.create_widget_menu, menu);
		return true;
	}

	/**
	 * Handles menu choices for the widget editing activity.
	 * @param item - the menu item selected
	 * @return - true if the selection has been consumed
	 */
	public final boolean onOptionsItemSelected(MenuItem item)
	{
		boolean status = true;

		switch (item.getItemId())
		{
		case R.id.saveWidget:
			// The save is posted so it runs on the main thread after this menu callback returns.
			this.handler.post(this.saveAction);
			break;
		case R.id.cancelWidget:
			this.finish();
			break;
		default:
			status = super.onOptionsItemSelected(item);
			break;
		}

		return status;
	}

	/**
	 * Handles the base activity check result, then sets up the editor.
	 */
	protected final void setupLicenseChecker(boolean hasErrors)
	{
		// The base result is handled first, then the editor is built.
		super.setupLicenseChecker(hasErrors);
		this.setupEditor();
	}

	/**
	 * Handles completion of the widget configuration database load process.
	 */
	public final void onDatabaseLoaded()
	{
		// Dropping the finished loader keeps onDestroy from cancelling it.
		this.widgetHelper = null;
		AppUtils.resetHibernation(this);

		LocationRepository.getInstance(this.getApplicationContext());
		// A true result defers setupEditor to the setupLicenseChecker callback.
		if (this.checkLicense() == false)
			this.setupEditor();
	}

	/**
	 * Handles the save operation for the widget editing activity.
	 * @return - true if the operation was consumed
	 */
	public final boolean saveChanges()
	{
		Context context = this.getApplicationContext();
		// A null widgetSettings still updates the widget and reports RESULT_OK, without storing
		// anything.
		AlarmScheduler.scheduleTimeTick(context);

		// Save the changes to create the widget
		if (this.widgetSettings != null)
		{
			// Release any cached image being used
			this.widgetSettings.clearCachedImage();

			// The widget is stored before the provider renders it, so the update reads the new
			// settings.
			WidgetManager.getInstance(context).addWidget(context, this.widgetSettings);
			LocationInfo location = this.widgetSettings.getLocation(context);
			// Weather is fetched only when the location has no weather set yet.
			if ((location != null) && (location.getWeatherSet() == null))
				WeatherService.updateWeather(context, location, false);
		}

		// Update the widget visually on the desktop
		AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
		AppUtils.prepareWidgetUpdate();
		RecastWidgetProvider.updateWidgetText(context, widgetManager, widgetId, null);

		// Report the created widget
		Intent resultValue = new Intent();
		// RESULT_OK replaces the RESULT_CANCELED from onCreate. The host needs the widget id in
		// the result.
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, this.widgetId);
		this.setResult(Activity.RESULT_OK, resultValue);
		return true;
	}

	/**
	 * Clears the dialog once it has been answered.
	 */
	final void markDialogHandled()
	{
		this.dialog = null;
	}

	/**
	 * Saves the widget and closes the activity.
	 */
	final void refresh()
	{
		this.saveAndFinish();
	}

	/**
	 * Updates any fragments with a relevant display change to the current widget.
	 */
	protected final void refreshPreview()
	{
		FragmentManager manager = this.getSupportFragmentManager();
		EditWidgetFragment editList = (EditWidgetFragment)manager.findFragmentById(R.id.editlist);
		if (editList != null)
		{
			// Update any field display changes
			editList.setWidget(this.widgetSettings, null);
		}
		WidgetPreviewFragment preview = (WidgetPreviewFragment) manager.findFragmentById(R.id.preview);
		if (preview != null)
		{
			preview.setWidget(this.widgetSettings);
		}
	}

	/**
	 * Displays a save dialog for the user, modified for creating a new widget.
	 */
	public final void showSaveDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle(this.getString(R.string.titleSaveWidget));
		builder.setMessage(this.getString(R.string.msgSaveWidgetCreate));
		// Create saves and finishes. Cancelling or dismissing the dialog goes to the listeners
		// below.
		builder.setPositiveButton(R.string.btnCreate, new DismissAndRefreshListener(this));
		builder.setNegativeButton(R.string.btnCancelCreate, new FinishAfterUpdateListener(this));
		builder.setOnCancelListener(new CancelRefreshListener(this));
		this.dialog = builder.create();
		this.dialog.show();
	}

	/**
	 * Handles the hardware back press.
	 */
	public void onBackPressed()
	{
		// Verify we are already in the basic mode
		if ((this.utilityMode == false)
				&& (this.backgroundMode == false)
				&& (this.fontMode == false)
				&& (this.widgetSettings != null))
		{
			// Prompt the user with the save dialog
			this.showSaveDialog();
		}
		else
			super.onBackPressed();
	}

	/**
	 * Handles creating the activity.
	 * @param savedInstanceState - the instance state when displaying
	 */
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		this.isFeatureEnabled();

		// Handle the widget that brought us here
		Intent intent = this.getIntent();
		Bundle extras = intent.getExtras();
		// INVALID_APPWIDGET_ID is 0, the same as this field's default. Missing extras therefore
		// lead to finish below.
		if(extras != null)
			this.widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
		intent = new Intent();
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, this.widgetId);
		// RESULT_CANCELED is set first, so any early exit tells the host to discard the widget.
		this.setResult(Activity.RESULT_CANCELED, intent);

		// Exit if we don't have widget information
		if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID)
			this.finish();

		this.handler = new Handler();
		this.saveAction = new ConfigurationRefreshTask(this);

		// Build the form using the editwidgetactivity layout
		try {
			setContentView(R.layout.editwidgetactivity);
			ActionBar actionBar = this.getSupportActionBar();
			actionBar.hide();
			actionBar.show();
		} catch (Exception e) {
			Log.e("Settings", String.valueOf(e.getMessage()));
		}

		// The wallpaper is drawn behind the editor, so the preview looks like it does on the home
		// screen.
		View rootView = this.findViewById(R.id.backImageArea);
		if (rootView != null)
		{
			WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
			rootView.setBackgroundDrawable(wallpaperManager.getFastDrawable());
		}

		FragmentManager manager = this.getSupportFragmentManager();
		// The listener is reattached now because setupEditor may be delayed until the database
		// load finishes.
		if (manager.findFragmentByTag("addwidgetdialog") != null)
			AddWidgetDialogFragment.setListener(this);

		// Process the database and preferences when needed
		Context context = this.getApplicationContext();
		// The state is kept because setupEditor may run later from a callback.
		this.savedState = savedInstanceState;
		TemplateManager templateManager = TemplateManager.getInstance(context);
		ArrayList widgetTemplates = templateManager.getTemplates();
		// The database is reloaded on first run, when there are no templates, or when the asset
		// version is below 9. In that case onDatabaseLoaded builds the editor. When restoring,
		// checkLicense is skipped.
		if (Prefs.checkFirstRunAndResetRequests(context) || (widgetTemplates.size() == 0) ||
				(Prefs.getCurrentAssetVersion(context) < 9))
			widgetHelper = new DatabaseLoader(this, this);
		else if ((savedInstanceState != null) || (this.checkLicense() == false))
			this.setupEditor();
	}

	/**
	 * Handles terminating the activity.
	 */
	public void onDestroy()
	{
		// Remove any database helper being used
		if (this.widgetHelper != null)
		{
			// Cancelling keeps a pending load from calling back into a destroyed activity.
			this.widgetHelper.cancelLoading();
			this.widgetHelper = null;
		}
		super.onDestroy();
	}

	/**
	 * Handles setting up the activity for displaying after configuration change.
	 * @param bundle - the saved instance state
	 */
	protected void onSaveInstanceState(Bundle bundle)
	{
		// Save any additional information needed
		if (this.widgetSettings != null)
		{
			// Nothing is saved until a widget exists, so a restore before selection shows the
			// picker again.
			bundle.putString("template", this.widgetSettings.getTemplateName());
			org.json.JSONObject obj = this.widgetSettings.toJson();
			bundle.putString("widgetdata", obj.toString());
			bundle.putBoolean("utilmode", this.utilityMode);
			bundle.putBoolean("backmode", this.backgroundMode);
			bundle.putBoolean("fontmode", this.fontMode);
		}
		super.onSaveInstanceState(bundle);
	}
}
