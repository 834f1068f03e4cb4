/*
 * Holds a color string, id and opacity for a WidgetStyle and copies them to and from a JSON object
 * under the keys color, id and opacity.
 */
package com.calvalor.recast.data;

import org.json.JSONObject;

public final class ColorOption
{
   private String       			id;
   private String					color;
   private float      				opacity;
   final WidgetStyle 			parent;
   
   public ColorOption(WidgetStyle p)
   {
	   parent = p;
	   id = "";
	   color = "";
	   opacity = 1.0f;
   }
   
   /**
    * Any exception from put is swallowed, so a partly filled object can be returned.
    */
   public final JSONObject toJson()
   {
	   JSONObject json = new JSONObject();
	   try
	   {
		   json.put("color", (Object) color);
		   json.put("opacity", opacity);
		   json.put("id", (Object) id);
	   }
	   catch (Exception e)
	   {
		   
	   }
	   return json;
   }
   
   /**
    * Missing keys reset fields to defaults (empty strings, opacity 1.0) rather than keeping old
    * values; a null object changes nothing.
    */
   public final void fromJson(JSONObject json)
   {
	   if (json != null)
	   {
		   color = json.optString("color", "");
		   id = json.optString("id", "");
		   opacity = (float)json.optDouble("opacity", 1.0);
	   }
   }
   
}
