package com.calvalor.recast.settings.fragments;

import android.content.Context;

import com.calvalor.recast.R;

import java.util.List;

/**
 * Lists the widget templates (image, name and description) and the catalog item
 * of the add widget dialog.
 */
final class AddWidgetAdapter extends SelectableListAdapter {

	public AddWidgetAdapter(Context context, List items) {
		super(context, items, R.layout.settingsdrawableitem);
	}
}
