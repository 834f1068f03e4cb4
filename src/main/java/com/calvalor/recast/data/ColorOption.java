package com.calvalor.recast.data;

import a.c.c;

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
   
   public final c toJson()
   {
	   c json = new c();
	   try
	   {
		   json.a("color", (Object) color);
		   json.b("opacity", opacity);
		   json.a("id", (Object) id);
	   }
	   catch (Exception e)
	   {
		   
	   }
	   return json;
   }
   
   public final void fromJson(c json)
   {
	   if (json != null)
	   {
		   color = json.a("color", "");
		   id = json.a("id", "");
		   opacity = (float)json.a("opacity", 1.0);
	   }
   }
   
}
