package com.calvalor.recast.provider;

/**
 * Home screen widget provider for the 4x2 widget size.
 */
public class RecastWidgetProvider_4x2 extends RecastWidgetProvider
{
}
