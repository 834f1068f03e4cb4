package com.calvalor.recast.data;

import a.c.c;

public final class ColumnLayout
{
    private Number width = 0;
    private Number labelWidth = 0;
    private Number valueWidth = 0;
    private Integer maxRows = 0;

    public ColumnLayout(double paramDouble1, double paramDouble2, double paramDouble3, int paramInt)
    {
      this.width = Double.valueOf(paramDouble1);
      this.labelWidth = Double.valueOf(paramDouble2);
      this.valueWidth = Double.valueOf(paramDouble3);
      this.maxRows = Integer.valueOf(paramInt);
    }

    public ColumnLayout()
    {
    }

    public final Number getWidth()
    {
      return this.width;
    }
    
    public final Number getLabelWidth()
    {
      return this.labelWidth;
    }

    public final Number getValueWidth()
    {
      return this.valueWidth;
    }

    public final Integer getMaxRows()
    {
      return this.maxRows;
    }

    public final c toJson()
    {
      c localJSONObject = new c();
      try
      {
        localJSONObject.a("width", this.width);
        localJSONObject.a("labelWidth", this.labelWidth);
        localJSONObject.a("valueWidth", this.valueWidth);
        localJSONObject.a("maxrows", this.maxRows);
      }
      catch (Exception localException)
      {
      }
      return localJSONObject;
    }

    public final void loadFromJson(c paramJSONObject)
    {
      if (paramJSONObject != null)
        try
        {
          this.width = paramJSONObject.b("width");
          this.labelWidth = paramJSONObject.b("labelWidth");
          this.valueWidth = paramJSONObject.b("valueWidth");
          this.maxRows = Integer.valueOf(paramJSONObject.i("maxrows"));
          return;
        }
        catch (Exception localException)
        {
        }
    }
}
