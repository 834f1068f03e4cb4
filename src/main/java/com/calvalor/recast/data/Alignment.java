/*
 * Maps the lowercase alignment words stored in JSON to enum constants and back; because toString
 * returns the same word, fromValue(x.toString()) returns x for every constant.
 */
package com.calvalor.recast.data;

public enum Alignment 
{
    NONE("none"),
    CENTER("center"),
    LEFT("left"),
    RIGHT("right"),
    TOP("top"),
    BOTTOM("bottom");
		
	private final String value;

    Alignment(String v)
    {
        value = v;
    }
		    
    /**
     * Matching is exact and case-sensitive, so "Center" or any unknown word yields NONE; a null
     * argument throws NullPointerException.
     */
    public static Alignment	fromValue(String p)
    {
    	Alignment align = NONE;
    	if (p.equals("center"))
    	{
    		align = CENTER;
    	}
    	else if (p.equals("left"))
    	{
    		align = LEFT;
    	}
    	else if (p.equals("right"))
    	{
    		align = RIGHT;
        }	
    	else if (p.equals("top"))
    	{
    		align = TOP;
        }
    	else if (p.equals("bottom"))
    	{
    		align = BOTTOM;
        }
    	return align;
    		
    }
		
    @Override
    public final String toString()
    {
    	return value;
    }
}
