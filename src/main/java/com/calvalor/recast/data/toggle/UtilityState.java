/*
 * Reads a toggle state's id, name and integer value from a JSON object once, at construction; only
 * id and value have getters.
 */
package com.calvalor.recast.data.toggle;

public final class UtilityState implements ToggleValue {

	private String id = "";
	private String name;
	int value;
	
	public UtilityState(final org.json.JSONObject aCind) {
        // With a null object, id stays empty, name stays null and value stays 0.
        if(aCind != null) {
            this.id = aCind.optString("id", "");
            this.name = aCind.optString("name", "");
            this.value = aCind.optInt("value", 0);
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

	public final int value() {
		return this.value;
	}
}
