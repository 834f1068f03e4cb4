package com.calvalor.recast.data.toggle;

import android.content.Context;

import com.calvalor.recast.provider.RecastWidgetProvider;

import spec.item.ItemSpec;

////////////////////////////////////////////////////////////////////////////////

public final class WidgetRefreshSetting extends RegistryItem {

    ///////////////////////////////////////////////////////////////////////////

    @Override
    public final void init (
            final Context context, final ItemSpec aSpecs) {

        super.init (context, aSpecs);
        setState (1);
    }

    ///////////////////////////////////////////////////////////////////////////

    @Override
    public final boolean apply (final Context context, final int widgetId) {
        if (widgetId != -1) {
            RecastWidgetProvider.resetWidgetState (context, widgetId);
        }
        return false;
    }

    ////////////////////////////////////////////////////////////////////////////

}
////////////////////////////////////////////////////////////////////////////////
