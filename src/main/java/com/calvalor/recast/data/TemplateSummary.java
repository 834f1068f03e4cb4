/*
 * Pairs a template id with a name and writes both to JSON under the keys tid and name.
 */
package com.calvalor.recast.data;

import org.json.JSONObject;

public final class TemplateSummary
{

  private String templateId = "";
  private String name = "";

//------------------------------------------------------------------------------------------------
  public TemplateSummary(String templateId, String name)
  {
    this.templateId = templateId;
    this.name = name;
  }

//------------------------------------------------------------------------------------------------
  public final JSONObject toJson()
  {
    JSONObject jo = new JSONObject();

    try
    {
      // org.json drops a key whose value is null, so a null name or id is simply absent from the
      // result.
      jo.put("name", (Object) name);
      jo.put("tid", (Object) templateId);
    }
    catch (Exception exception)
    {
    }
    return jo;
  }
}
