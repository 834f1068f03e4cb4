package com.calvalor.recast.provider;

/**
 * Home screen widget provider for the 1x4 widget size.
 */
public class RecastWidgetProvider_1x4 extends RecastWidgetProvider
{
}
