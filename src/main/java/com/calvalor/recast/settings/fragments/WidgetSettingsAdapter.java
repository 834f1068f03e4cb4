package com.calvalor.recast.settings.fragments;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.calvalor.recast.R;

import java.util.HashMap;
import java.util.List;

/**
 * Lists the widgets of the views settings: preview, name and the widget's settings.
 */
final class WidgetSettingsAdapter extends SelectableListAdapter {
	private static final String[] DETAILS = { "location", "settings", "iconset", "utiliconset",
			"background", "colorset", "fontset" };

	public WidgetSettingsAdapter(Context context, List items) {
		super(context, items, R.layout.settingsdrawableitem);
	}

	@Override
	protected final void onBindItemView(View view, HashMap item) {
		StringBuilder detail = new StringBuilder();
		for (String key : DETAILS) {
			Object value = item.get(key);
			if (value != null) {
				if (detail.length() > 0) {
					detail.append('\n');
				}
				detail.append(value);
			}
		}
		((TextView) view.findViewById(R.id.itemDetail)).setText(detail.toString());
	}
}
