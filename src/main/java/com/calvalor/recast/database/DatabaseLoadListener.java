package com.calvalor.recast.database;

/**
 * Listener invoked when the database load is complete.
 * 
 *
 */
public interface DatabaseLoadListener {

	/**
	 * Invoked when the database load is complete.
	 */
	void onDatabaseLoaded();
}
