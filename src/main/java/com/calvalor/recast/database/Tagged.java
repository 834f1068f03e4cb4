package com.calvalor.recast.database;

/**
 * A tag identifier.
 *
 */
public interface Tagged {

    }
