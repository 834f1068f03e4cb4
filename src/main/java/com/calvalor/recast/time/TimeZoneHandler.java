package com.calvalor.recast.time;

import java.util.Calendar;
import java.util.TimeZone;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * TimeZoneHandler provides a SAX XML parser to collect the information we need to determine
 * the actual timezone of the specified location.
 * It is actually used as a basic SAX Document Handler
 * by passing it into the xmlReader.parse(<specified xml doc>) call.
 *
 */
public class TimeZoneHandler extends DefaultHandler {

	//elements used to create return data structure
	private double mLat = 0.0;
	private double mLon = 0.0;
	private String mTimezoneId = "";
	private String mCity = "";
    private String mState = "";
    private String mCountry = "";
	private int mNumResults = 0;
	
	//support variables used for parsing ops
	private boolean mLatBuffering = false;
	private boolean mLonBuffering = false;
	private boolean mCityBuffering = false;
    private boolean mStateBuffering = false;
    private boolean mCountryBuffering = false;
	private boolean mTimezoneBuffering = false;
	private boolean mFoundBuffering = false;
	private StringBuffer mStrBuffer = null; //this buffer is used for accumulating element text
	
	/**
	 * Constructor
	 */
	public TimeZoneHandler() {
		
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#startDocument()
	 */
	@Override
	public void startDocument() throws SAXException {
		//reset the variables we collect for each search pass
		mLat = 0.0;
		// Resetting every field lets one handler be reused across several parses without earlier
		// results leaking in.
		mLatBuffering = false;
		mLon = 0.0;
		mLonBuffering = false;
		mTimezoneId = "";
		mTimezoneBuffering = false;
		mCity = "";
		mCityBuffering = false;
        mState = "";
        mStateBuffering = false;
        mCountry = "";
        mCountryBuffering = false;
		mNumResults = 0;
		mFoundBuffering = false;
	}
	
	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#endDocument()
	 */
	@Override
	public void endDocument() throws SAXException {
		// The buffer is dropped so no text is kept once parsing ends.
		mStrBuffer = null;//make sure to nullify accumulated string buffer
	}
	
	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	@Override
	public void startElement(String namespaceURI, 
                String localName, String qName, Attributes atts) throws SAXException {
		//check what element we've encountered and see if it's one we need to capture
		if(localName.equals("latitude")) {
			// Elements are matched on localName, so the reader must report local names. The names
			// are case-sensitive: "Found" is capitalised, the others are not.
			mStrBuffer = new StringBuffer("");
			mLatBuffering = true;
		} else if(localName.equals("longitude")) {
			mStrBuffer = new StringBuffer("");
			mLonBuffering = true;
		} else if(localName.equals("timezone")) {
			mStrBuffer = new StringBuffer("");
			mTimezoneBuffering = true;
		} else if(localName.equals("city")) {
			mStrBuffer = new StringBuffer("");
			mCityBuffering = true;
		} else if(localName.equals("state")) {
            mStrBuffer = new StringBuffer("");
            mStateBuffering = true;
        } else if(localName.equals("country")) {
            mStrBuffer = new StringBuffer("");
            mCountryBuffering = true;
        } else if(localName.equals("Found")) {
			mStrBuffer = new StringBuffer("");
			mFoundBuffering = true;
		}
	}
	
	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public void endElement(String namespaceURI, 
	            String localName, String qName) throws SAXException {
		//check what element has ended and if it's one we've been collecting, convert it to viable data
		if(localName.equals("latitude")) {
			// Throws NumberFormatException if the element text is not a number, and that stops the
			// parse.
			mLat = Double.parseDouble(mStrBuffer.toString());
			mLatBuffering = false;
		} else if(localName.equals("longitude")) {
			mLon = Double.parseDouble(mStrBuffer.toString());
			mLonBuffering = false;
		} else if(localName.equals("timezone")) {
			mTimezoneId = mStrBuffer.toString();
			mTimezoneBuffering = false;
		} else if(localName.equals("city")) {
			mCity = mStrBuffer.toString();
			mCityBuffering = false;
        } else if(localName.equals("state")) {
            mState = mStrBuffer.toString();
            mStateBuffering = false;
        } else if(localName.equals("country")) {
            mCountry = mStrBuffer.toString();
            mCountryBuffering = false;
		} else if(localName.equals("Found")) {
            // Found must hold an integer; other text throws NumberFormatException.
            mNumResults = Integer.parseInt(mStrBuffer.toString());
			mFoundBuffering = false;
		}
		//clean up any string buffering previously created
		if(mStrBuffer != null) {
			mStrBuffer = null;
		}
	}
	
	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
	 */
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		//check if we're buffering anything, and if so, see if we have something relevant to collect
		if(mTimezoneBuffering || mLatBuffering || mLonBuffering || mCityBuffering ||
			mStateBuffering || mCountryBuffering || mFoundBuffering) {
			//add to the buffer
			mStrBuffer.append(ch, start, length);
		}
	}
	
	//** STATE INFO GENERATORS **//
	
	/**
	 * @return the timezone offset for this tracked location
	 */
	public String getOffset() {
		TimeZone tz = TimeZone.getTimeZone(mTimezoneId);
		Calendar cal = Calendar.getInstance(tz);
		int zoneOffMs = cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);
		// Current offset including daylight saving, in ms; an ID that TimeZone does not recognise
		// falls back to GMT and yields "0".
		if(zoneOffMs % 3600000 != 0) {
			// Offsets that are not whole hours come back as decimals, e.g. 19800000 ms gives
			// "5.5".
			return Double.toString( zoneOffMs / 3600000.0 );
		}
		// Whole-hour offsets come back without a fraction, e.g. -18000000 ms gives "-5".
		int zoneOff = zoneOffMs / 3600000;
		return Integer.toString( zoneOff );
	}
	
	/**
	 * @return the latitude of this tracked location
	 */
	public double getLatitude() {
		return mLat;
	}
	
	/**
	 * @return the longitude of this tracked location
	 */
	public double getLongitude() {
		return mLon;
	}
	
	/**
	 * Indicates how many possible matches occurred based on the location
	 * data resolved.
	 * @return the number of location matches found during query
	 */
	public int getNumResultsFound() {
		return mNumResults;
	}

    /**
     * Generates the best more-or-less unique location name based
     * on the given results, that is just city name as well as state or country.
     * @return the location name
     */
    public String getLocationName() {
        String locationName = mCity;

        // State is preferred over country, so a city with both gives e.g. "Springfield, IL", and
        // country is used only when state is empty.
        if(mState!=null && mState.length()>0) {
            locationName += ", "+mState;
        } else if(mCountry!=null && mCountry.length()>0) {
            locationName += ", " + mCountry;
        }
        return locationName;
    }
}
