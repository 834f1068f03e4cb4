package com.calvalor.recast.data.toggle;

public final class UtilityState {

	private String id = "";
	private String name;
	int value;
	
	public UtilityState(final a.c.c aCind) {
        if(aCind != null) {
            this.id = aCind.a("id", "");
            this.name = aCind.a("name", "");
            this.value = aCind.a("value", 0);
        }
	}
	
	/**
	 * Internal ID of State
	 */
	public final String getId() {
		return this.id;
	}
	/**
	 * grab the value of the state
	 */
	public final int getValue() {
		return this.value;
	}
}
