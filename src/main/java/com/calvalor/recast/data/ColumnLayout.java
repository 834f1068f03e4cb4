/*
 * Holds a column's total, label and value widths plus a row cap, converting them to and from JSON
 * under the keys width, labelWidth, valueWidth and maxrows.
 */
package com.calvalor.recast.data;

import org.json.JSONObject;

public final class ColumnLayout
{
    private Number width = 0;
    private Number labelWidth = 0;
    private Number valueWidth = 0;
    private Integer maxRows = 0;

    /**
     * The three doubles are width, label width and value width in that order, followed by the row
     * limit.
     */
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

    /**
     * Widths are stored as Number so both constructor and JSON values fit; getters narrow them to
     * Float.
     */
    public final Float getWidth()
    {
      return this.width.floatValue();
    }
    
    public final Float getLabelWidth()
    {
      return this.labelWidth.floatValue();
    }

    public final Float getValueWidth()
    {
      return this.valueWidth.floatValue();
    }

    public final Integer getMaxRows()
    {
      return this.maxRows;
    }

    public final JSONObject toJson()
    {
      JSONObject localJSONObject = new JSONObject();
      try
      {
        localJSONObject.put("width", this.width);
        localJSONObject.put("labelWidth", this.labelWidth);
        localJSONObject.put("valueWidth", this.valueWidth);
        localJSONObject.put("maxrows", this.maxRows);
      }
      catch (Exception localException)
      {
      }
      return localJSONObject;
    }

    /**
     * The three widths are required and maxrows defaults to 0; a missing width stops the load,
     * e.g. {"width":0.5} sets width to 0.5 and leaves the other fields as they were.
     */
    public final void loadFromJson(JSONObject paramJSONObject)
    {
      if (paramJSONObject != null)
        try
        {
          this.width = paramJSONObject.getDouble("width");
          this.labelWidth = paramJSONObject.getDouble("labelWidth");
          this.valueWidth = paramJSONObject.getDouble("valueWidth");
          this.maxRows = Integer.valueOf(paramJSONObject.optInt("maxrows"));
          return;
        }
        catch (Exception localException)
        {
        }
    }
}
