package com.calvalor.recast.data.weather;

public final class LocationInfo {

    /**
     * To JSON
     */
    public final a.c.c toJson() {
        final a.c.c cind = new a.c.c();
        try {
            if (this.city != null) {
            	cind.a("city", (Object) this.city);
            }
            if (this.postalCode != null) {
            	cind.a("postalcode", (Object) this.postalCode);
            }
        } catch (final Exception e) {
        	// no-op
        }
        return cind;
    }

    /**
     * Hydrate from JSON
     */
    public final void fromJson(final a.c.c aCind) {
        // Hydrate
        if(aCind != null)
        {
	        try {
	            this.city = aCind.g("city");
	        } catch (Exception e) {
	            // No-op
	        }
	        try {
	            this.postalCode = aCind.g("postalcode");
	        } catch (Exception e) {
	            // No-op
	        }
        }
    }

    public final void setCity(String city) {
        this.city = city;
    }

    public final void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    // Base variables
    private String city = null;
    private String postalCode = null;
}
