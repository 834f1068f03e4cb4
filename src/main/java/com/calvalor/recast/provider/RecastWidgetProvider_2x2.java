package com.calvalor.recast.provider;

/**
 * Home screen widget provider for the 2x2 widget size.
 */
public class RecastWidgetProvider_2x2 extends RecastWidgetProvider
{
}
