package com.calvalor.recast.provider;

/**
 * Home screen widget provider for the 1x1 widget size.
 */
public class RecastWidgetProvider_1x1 extends RecastWidgetProvider
{
}
