/*
 * Holds a city name and postal code and converts them to and from a JSON object. Each is written
 * only when non-null and read only when its key is present.
 */
package com.calvalor.recast.data.weather;

public final class LocationInfo {

    /**
     * To JSON
     */
    public final org.json.JSONObject toJson() {
        final org.json.JSONObject cind = new org.json.JSONObject();
        try {
            if (this.city != null) {
            	cind.put("city", (Object) this.city);
            }
            if (this.postalCode != null) {
            	cind.put("postalcode", (Object) this.postalCode);
            }
        } catch (final Exception e) {
        	// no-op
        }
        return cind;
    }

    /**
     * Hydrate from JSON
     */
    public final void fromJson(final org.json.JSONObject aCind) {
        // Hydrate
        if(aCind != null)
        {
	        // A missing key leaves the field as it was, so reading into a reused object can keep
	        // an older value.
	        try {
	            this.city = aCind.getString("city");
	        } catch (Exception e) {
	            // No-op
	        }
	        try {
	            this.postalCode = aCind.getString("postalcode");
	        } catch (Exception e) {
	            // No-op
	        }
        }
    }

    /**
     * setName fills the city field, which is saved under the city key.
     */
    public final void setName(String city) {
        this.city = city;
    }

    public final void setZipCode(String postalCode) {
        this.postalCode = postalCode;
    }

    // Base variables
    private String city = null;
    private String postalCode = null;
}
