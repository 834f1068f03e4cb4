package com.calvalor.recast.data;

import a.c.c;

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
  public final c toJson()
  {
    c jo = new c();

    try
    {
      jo.a("name", (Object) name);
      jo.a("tid", (Object) templateId);
    }
    catch (Exception exception)
    {
    }
    return jo;
  }
}
