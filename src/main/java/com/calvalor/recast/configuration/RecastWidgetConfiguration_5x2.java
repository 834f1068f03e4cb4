package com.calvalor.recast.configuration;

import android.os.Bundle;

import com.calvalor.recast.data.WidgetLayout;

public class RecastWidgetConfiguration_5x2 extends RecastWidgetConfiguration
{
    /**
     * Creates the specific widget configuration by size.
     * @param savedInstanceState - the instance state when displaying
     */
   protected void onCreate(Bundle savedInstanceState)
    {
    	this.widgetSize = WidgetLayout.L5x2;
    	super.onCreate(savedInstanceState);
    }
}
