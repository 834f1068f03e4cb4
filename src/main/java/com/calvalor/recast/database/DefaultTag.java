package com.calvalor.recast.database;

/**
 * A default tag.
 *
 */
public final class DefaultTag implements Tagged {

    }
