package com.calvalor.recast.provider;

/**
 * Home screen widget provider for the 4x1 widget size.
 */
public class RecastWidgetProvider_4x1 extends RecastWidgetProvider
{
}
