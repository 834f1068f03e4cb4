/*
 * Maps single characters to a fixed set of display character kinds and keeps a character's type
 * string, which is read from and written to JSON alongside the fields that Asset handles.
 */
package com.calvalor.recast.data;

import org.json.JSONObject;

/*
 * Asset that represents a single displayed character
 */
public class Character extends Asset {

	// Character types recognized by this class
	public enum CharType {
		NUM1("1"),
		NUM2("2"),
		NUM3("3"),
		NUM4("4"),
		NUM5("5"),
		NUM6("6"),
		NUM7("7"),
		NUM8("8"),
		NUM9("9"),
		NUM0("0"),
		COLON("colon"),
		DEGREE("degree"),
		AM("am"),
		PM("pm"),
		MINUS("minus"),
		FARENHEIT("F"),
		CELCIUS("C");

		/**
		 * Text returned by toString, such as "colon" for COLON or "5" for NUM5.
		 */
		private final String text;
		private CharType(String text) {
			this.text = text;
		}
		
		@Override
		public String toString() {
			return text;
		}
	}
		
	/**
	 * Characters not listed fall through the switch and return the NUM0 default. Upper and lower
	 * case C and F give the same result, and AM and PM are never returned.
	 */
	public static CharType getCharacterType(final char digitChar) {
		CharType res = CharType.NUM0;
		switch (digitChar) {
		case '0':
			res = CharType.NUM0;
			break;
		case '1':
			res = CharType.NUM1;
			break;
		case '2':
			res = CharType.NUM2;
			break;
		case '3':
			res = CharType.NUM3;
			break;
		case '4':
			res = CharType.NUM4;
			break;
		case '5':
			res = CharType.NUM5;
			break;
		case '6':
			res = CharType.NUM6;
			break;
		case '7':
			res = CharType.NUM7;
			break;
		case '8':
			res = CharType.NUM8;
			break;
		case '9':
			res = CharType.NUM9;
			break;
		case '-':
			res = CharType.MINUS;
			break;
		case ':':
			res = CharType.COLON;
			break;
		case 'C':
		case 'c':
			res = CharType.CELCIUS;
			break;
		case 'F':
		case 'f':
			res = CharType.FARENHEIT;
			break;
		case (char)176:
			res = CharType.DEGREE;
			break;
		}
		return res;
	}

	private String type = "";

	public String getType() {
		return type;
	}

	@Override
	public void fromJson(JSONObject json) {
		super.fromJson(json);
		// A missing "type" key resets the field to empty rather than keeping the earlier value.
		type = json.optString("type", "");
	}

	@Override
	public JSONObject toJson() {
		JSONObject json = super.toJson();
		try {
			json.put("type", type);
		} catch (Exception e) {
		}
		return json;
	}
}
