package com.calvalor.recast.provider;

/**
 * Home screen widget provider for the 4x4 widget size.
 */
public class RecastWidgetProvider_4x4 extends RecastWidgetProvider
{
}
