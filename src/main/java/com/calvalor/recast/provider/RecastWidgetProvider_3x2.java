package com.calvalor.recast.provider;

/**
 * Home screen widget provider for the 3x2 widget size.
 */
public class RecastWidgetProvider_3x2 extends RecastWidgetProvider
{
}
