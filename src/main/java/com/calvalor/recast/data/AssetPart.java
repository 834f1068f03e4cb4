/*
 * Holds a tid and name fixed at construction, serialized as a two-key JSON object; put errors are
 * swallowed.
 */
package com.calvalor.recast.data;

import org.json.JSONObject;

public class AssetPart {

	private String mTid = "";
	private String mName = "";

	public AssetPart(String tid, String name) {
		mTid = tid;
		mName = name;
	}
	
	public String getTid() {
		return mTid;
	}
	
	public String getName() {
		return mName;
	}
	
    public JSONObject toJSON() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("name", mName);
			obj.put("tid", mTid);
		} catch (Exception ex) {
		}
    	return obj;
    }
	
}
