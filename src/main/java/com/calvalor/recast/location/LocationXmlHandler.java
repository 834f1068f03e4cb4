/*
 * SAX callback handler that pulls a place's latitude, longitude, time zone id, city, state,
 * country and a Found count out of an XML document into its fields. startDocument clears every
 * field, startElement opens a fresh text buffer and raises one in* flag for a tracked element,
 * characters appends text while a flag is up, and endElement converts the buffered text into its
 * field and drops the buffer. Once parsing is done, getUtcOffsetHours turns the stored time zone
 * id into an hour offset string.
 */
package com.calvalor.recast.location;

import java.util.Calendar;
import java.util.TimeZone;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public final class LocationXmlHandler extends DefaultHandler{
  
  /*********************************
   ** Representative member fields **
   *********************************/
  private String timeZoneId = "";
  /**
   * Each field keeps its empty or zero default when its element is absent from the document.
   */
  private String city = "";
  private String state = "";
  private String country = "";
  private double latitude = 0.0;
  private double longitude = 0.0;
  private int found = 0;
  /**
   * The in* flags tell characters() whether to buffer text; startElement raises one and the
   * matching endElement lowers it.
   */
  private boolean inLatitude = false;
  private boolean inLongitude = false;
  private boolean inCity = false;
  private boolean inState = false;
  private boolean inCountry = false;
  private boolean inTimeZone = false;
  private boolean inFound = false;
  /**
   * Holds the text of the tracked element now open, and is null outside one.
   */
  private StringBuffer textBuffer = null;

 /*****************************
  ** Public behavioral methods
  *****************************/
  @Override
  public final void startDocument(){
	  // Resetting here lets one handler instance parse several documents without carrying values
	  // over from the previous one.
	  latitude = 0.0;
	  inLatitude = false;
      longitude = 0.0;
      inLongitude = false;
      timeZoneId = "";
      inTimeZone = false;
      city = "";
      inCity = false;
      state = "";
      inState = false;
      country = "";
      inCountry = false;
      found = 0;
      inFound = false;
  }

  @Override
  public final void startElement(String namespaceURI, String localName, String qName, Attributes atts){
	  // Matching uses localName, which SAX fills only when the parser is namespace-aware; names
	  // compare case-sensitively, so "Found" must be capitalised.
	  if(localName.equals("latitude")){
		  textBuffer = new StringBuffer("");
		  inLatitude = true;
	  }
	  else if(localName.equals("longitude")){
		  textBuffer = new StringBuffer("");
		  inLongitude = true;
	  }
	  else if(localName.equals("time_zone_id")){
		  textBuffer = new StringBuffer("");
		  inTimeZone = true;
	  }
	  else if(localName.equals("city")){
		  textBuffer = new StringBuffer("");
		  inCity = true;
	  }
	  else if(localName.equals("state")){
		  textBuffer = new StringBuffer("");
		  inState = true;
	  }
	  else if(localName.equals("country")){
		  textBuffer = new StringBuffer("");
		  inCountry = true;
	  }
	  else if(localName.equals("Found")){
		  textBuffer = new StringBuffer("");
		  inFound = true;
	  }
  }

  @Override
  public final void endElement(String namespaceURI, String localName, String qName){
	  if(localName.equals("latitude")){
		  // Double.parseDouble trims surrounding whitespace but throws NumberFormatException on
		  // empty or non-numeric text, which aborts the parse.
		  latitude = Double.parseDouble(textBuffer.toString());
		  inLatitude = false;
	  }
	  else if(localName.equals("longitude")){
		  longitude = Double.parseDouble(textBuffer.toString());
		  inLongitude = false;
	  }
	  else if(localName.equals("time_zone_id")){
		  timeZoneId = textBuffer.toString();
		  inTimeZone = false;
	  }
	  else if(localName.equals("city")){
		  city = textBuffer.toString();
		  inCity = false;
	  }
	  else if(localName.equals("state")){
		  state = textBuffer.toString();
		  inState = false;
	  }
	  else if(localName.equals("country")){
		  country = textBuffer.toString();
		  inCountry = false;
	  }
	  else if(localName.equals("Found")){
		  // Integer.parseInt does not trim, so text such as " 1" with whitespace around it throws.
		  found = Integer.parseInt(textBuffer.toString());
		  inFound = false;
	  }

	  // The buffer is dropped after every end tag, tracked or not.
	  if(textBuffer!=null){
		  textBuffer = null;
	  }
  }

  @Override
  public final void characters(char[] ch, int start, int length){
	  // SAX may deliver one element's text in several chunks, so each call appends rather than
	  // replaces.
	  if(inTimeZone||inLatitude||inLongitude||inCity||inState||inCountry||inFound){
		  textBuffer.append(ch, start, length);
	  }
  }
  
  @Override
  public final void endDocument(){
	  textBuffer = null;
  }
  
  /**
   * Sums the standard and current daylight offsets at the moment of the call; TimeZone.getTimeZone
   * maps an unknown or empty id to GMT, giving "0". Example: 19800000 ms is not a whole hour, so
   * the result is "5.5", while -18000000 ms gives "-5".
   */
  public final String getUtcOffsetHours(){
	  TimeZone tz = TimeZone.getTimeZone(timeZoneId);
	  Calendar cal = Calendar.getInstance(tz);
	  int gmt_offset_millis = cal.get(Calendar.ZONE_OFFSET)+cal.get(Calendar.DST_OFFSET);
	  if(gmt_offset_millis % (60*60*1000) != 0)
		  return Double.toString(gmt_offset_millis/(60*60*1000.0));
	  return Integer.toString(gmt_offset_millis/(60*60*1000));
  }
}
