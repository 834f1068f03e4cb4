package com.calvalor.recast.provider;

/**
 * Home screen widget provider for the 5x2 widget size.
 */
public class RecastWidgetProvider_5x2 extends RecastWidgetProvider
{
}
