/*
 * Maps five placement names to constants and back: toString yields the lowercase label and parse
 * accepts it in any case, so parse(x.toString()) returns x for each constant.
 */
package com.calvalor.recast.data;

public  enum  Alignment2{
    RIGHT("right"), LEFT("left"), TOP("top"), BOTTOM("bottom"), CENTER("center");
    
    private final String label;
    
	private Alignment2(String s) {
        label = s;
    }

    /**
     * Any unrecognised text, such as "middle", yields LEFT; a null argument throws.
     */
    public static Alignment2 parse(String paramString) {
      Alignment2 localPosition = Alignment2.LEFT;
      String str = paramString.toLowerCase();
      if (str.equals("left"))
        localPosition = Alignment2.LEFT;
      else if (str.equals("top"))
        localPosition = Alignment2.TOP;
      else if (str.equals("bottom"))
        localPosition = Alignment2.BOTTOM;
      else if (str.equals("right"))
        localPosition = Alignment2.RIGHT;
      else if(str.equals("center"))
    	localPosition = Alignment2.CENTER;
      return localPosition;
    }

    public final String toString()
    {
      return this.label;
    }
}
