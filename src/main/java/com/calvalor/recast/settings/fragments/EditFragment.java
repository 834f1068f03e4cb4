/*
 * Base fragment for screens that show a list of item maps through a SimpleAdapter and let the user
 * pick one option from a single-choice dialog. Subclasses fill items and adapter, call
 * showChoiceDialog, and may override the empty onSelectionChanged, onItemClick and onClick hooks.
 */
package com.calvalor.recast.settings.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class EditFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener
{
	// Base class for fragments that show a list of items and a single-choice dialog for an item's options:
	
	protected AlertDialog dialog;
	protected ArrayList items;
	protected SimpleAdapter adapter;
	
	protected HashMap data;
	
	public EditFragment()
	{
		// Created up front so subclasses can use the list before anything is loaded.
		items = new ArrayList();
	}
	
	protected void onSelectionChanged(int selectedIndex) {}
	
	/**
	 * The items parameter hides the field of the same name; the new dialog replaces whatever
	 * dialog was stored before.
	 */
	protected final void showChoiceDialog(String title, final String[] items, int checkedIndex)
	{
		Activity context = getActivity();
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setSingleChoiceItems(items, checkedIndex, new EditFragmentClickListener(this));
		builder.setOnCancelListener(new EditFragmentCancelListener(this));
		dialog = builder.create();
		dialog.show();
	}
	
	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id)
	{
		
	}
	
	@Override
	public final void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onClick(View v)
	{
		
	}
}
