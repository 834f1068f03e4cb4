/*
 * Holds a unit preference profile (speed, pressure and direction units plus an id and name) and
 * converts values between units. Each nested enum maps a short text token to a constant through
 * convert, and back through toString, so the text written by toJSON is read back by setFromJSON
 * into the same constants. The static convertValue methods take the source and target units as
 * arguments and do not read any instance. A new instance starts as mph, inches and compass with an
 * empty id and name until setFromJSON fills it.
 */
package com.calvalor.recast.data;

import org.json.JSONObject;

public class MetricSetting {
	public static final String METRICS = "metrics/"; //location of the assets for metric settings
	public static final String DEFAULT_METRIC = "us";
	
	public enum Speed {
		  MPH("mph"),
		  KPH("kph"),
		  KNOTS("knots");
		   
		  private final String text;
		 
		    Speed(String text) {
		        this.text = text;
		    }
		 
		    @Override
		    public String toString() {
		    	return text;
		    }
		    
		    /**
		     * Matching ignores case, and any text other than kph or knots yields MPH; a null
		     * argument throws on toLowerCase.
		     */
		    public static Speed convert(String type) {
		    	type = type.toLowerCase();
		    	return(type.equals("kph") ? KPH : (type.equals("knots") ? KNOTS : MPH));
		    }
		    
		    /**
		     * Returns the input untouched when the units match; otherwise it picks a factor by
		     * source and then target. For example, 10 mph to kph gives 10 × 1.61 = 16.1, and 10
		     * knots to mph falls to the default branch, giving 10 × 1.1507794 ≈ 11.51.
		     */
		    public static float convertValue(float value, Speed unitsIn, Speed unitsOut) {
	    		if (unitsIn != unitsOut) { // convert
	    			float outValue = value;
	    			switch (unitsIn) {  
	    				case MPH:
	    					switch (unitsOut) {
	    					case KNOTS: outValue = value * 0.86897f; break;
	    					// The default branch covers the only remaining target, KPH, since
	    					// equal units never reach this switch.
	    					default: outValue = value * 1.61f; break;
	    					}
	    					break;
	    				case KPH:
	    					switch (unitsOut) {
	    					case KNOTS: outValue = value * 0.5399568f; break;
	    					default: outValue = value * 0.62f; break;
	    					}
	    					break;
	    				case KNOTS:
	    					switch (unitsOut) {
	    					case KPH: outValue = value * 1.852f; break;
	    					default: outValue = value * 1.1507794f; break;
	    					}
	    					break;
	    			}
	    			value = outValue;
	    		}
	    		return value;
		    }
	}
	
	public enum Pressure {
		  MBAR("mb"),
		  INCHES("in");
		   
		  private final String text;
		 
		    Pressure(String text) {
		        this.text = text;
		    }
		 
		    @Override
		    public String toString() {
		    	return text;
		    }
		    
		    /**
		     * Only mb, in any case, gives MBAR; every other text gives INCHES.
		     */
		    public static Pressure convert(String type) {
		    	type = type.toLowerCase();
		    	return (type.equals("mb") ? MBAR : INCHES);
		    }
		    
		    /**
		     * The product is computed in float and then widened to double, e.g. 1013 mb ×
		     * 0.0295301 ≈ 29.91 in.
		     */
		    public static double convertValue(float value, Pressure unitsIn, Pressure unitsOut) {
		    	double outValue = value;
	    		if (unitsIn != unitsOut) { // convert
	    			switch (unitsIn) {  
	    				case MBAR:
	    					outValue = value * 0.0295301f;
	    					break;
	    				case INCHES:
	    					outValue = value * 33.863754f;
	    					break;
	    			}
	    		}
	    		return outValue;
		    }
	}

	public enum Direction {
		  COMPASS("compass"),
		  BEARING("bearing");
		   
		  private final String text;
		 
		    Direction(String text) {
		        this.text = text;
		    }
		 
		    @Override
		    public String toString() {
		    	return text;
		    }
		    
		    /**
		     * Only bearing, in any case, selects BEARING; all other text falls back to COMPASS.
		     */
		    public static Direction convert(String type) {
		    	return(type.toLowerCase().equals("bearing") ? BEARING : COMPASS);
		    }
		    
		    public static String convertValue(String value, Direction unitsIn, Direction unitsOut) {
	    		if (unitsIn != unitsOut) { // convert
	    			String outValue = value;
	    			switch (unitsIn) {  
	    				case COMPASS:
	    					break;
	    				case BEARING:
	    					break;
	    			}
	    			value = outValue;
	    		}
	    		return value;
		    }
	}
	
	private String mId;
	private String mName;
	private Speed mSpeedUnit;
	private Pressure mPressureUnit;
	private Direction mDirectionUnit;
	
	public MetricSetting(){
		mId = "";
		mName = "";
		mSpeedUnit = Speed.MPH;
		mPressureUnit = Pressure.INCHES;
		mDirectionUnit = Direction.COMPASS;
	}
	
	public String getId() {
		return mId;
	}
	
	public String getName() {
		return mName;
	}
	
	public Speed getSpeedUnits() {
		return mSpeedUnit;
	}

	public Pressure getPressureUnits() {
		return mPressureUnit;
	}

	public Direction getDirectionUnits() {
		return mDirectionUnit;
	}

	/**
	 * Unit keys fall back to the defaults when absent, but id and name use getString, which throws
	 * when a key is missing. The empty catch then leaves the units already updated while id and
	 * name keep their earlier values. A null object changes nothing.
	 */
	public void setFromJSON(JSONObject obj) {
		if (obj != null) {
			try {
				mSpeedUnit = Speed.convert(obj.optString("speed", Speed.MPH.toString()));
				mPressureUnit = Pressure.convert(obj.optString("pressure", Pressure.INCHES.toString()));
				mDirectionUnit = Direction.convert(obj.optString("direction", Direction.COMPASS.toString()));
				mId = obj.getString("id");
				mName = obj.getString("name");
			} catch (Exception e1) {
			}
		}
	}
	
	/**
	 * Writes the units as their text tokens, so the result can be fed back to setFromJSON.
	 */
	public JSONObject toJSON() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("id", mId);
			obj.put("name", mName);
			obj.put("speed", mSpeedUnit.toString());
			obj.put("pressure", mPressureUnit.toString());
			obj.put("direction", mDirectionUnit.toString());
		} catch (Exception e) {
		}
		return obj;
	}
}
