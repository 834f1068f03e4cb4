/*
 * Runnable wrapper that calls the configuration's refresh when run, so a refresh can be handed to
 * anything taking a Runnable.
 */
package com.calvalor.recast.configuration;

final class ConfigurationRefreshTask implements Runnable
{
    final RecastWidgetConfiguration configuration;

    ConfigurationRefreshTask(RecastWidgetConfiguration configuration)
    {
        this.configuration = configuration;
    }

    public final void run()
    {
        configuration.refresh();
    }
}
