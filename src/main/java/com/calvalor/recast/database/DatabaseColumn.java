package com.calvalor.recast.database;

/**
 * Enumeration of possible database columns.
 *
 */
enum DatabaseColumn {

	/** ID column. */
	ID("id", "INTEGER PRIMARY KEY"), 
	/** Text ID column. */
	IDTEXT("id", "TEXT PRIMARY KEY"), 
	/** Data column. */
	DATA("data", "BLOB"),
	/** Visibility column. */
	VISIBILITY("visibility", "INTEGER");

	/** Column name. */
	private final String name;
	/** SQL definition. */
	private final String sqlType;

	/**
	 * Constructor.
	 * 
	 * @param name
	 *            : Column name.
	 * @param sqlType
	 *            : SQL defitition.
	 */
	DatabaseColumn(final String name, final String sqlType) {
		this.name = name;
		this.sqlType = sqlType;
	}

	/**
	 * @return Get SQL column definition
	 */
	public String getSqlDefinition() {
		return new StringBuilder(String.valueOf(this.name)).append(" ")
				.append(this.sqlType).toString();
	}

	/**
	 * @return Column Name
	 */
	@Override
	public String toString() {
		return this.name;
	}
}
