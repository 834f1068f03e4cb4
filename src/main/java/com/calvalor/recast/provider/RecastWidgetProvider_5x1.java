package com.calvalor.recast.provider;

/**
 * Home screen widget provider for the 5x1 widget size.
 */
public class RecastWidgetProvider_5x1 extends RecastWidgetProvider
{
}
