package com.calvalor.recast.data;

public final class SymbolMapper extends LocationQuery
{
  public static Glyph toSymbol(char ch)
  {
    Glyph s = Glyph.NUM0;
    switch(ch)
    {
      case '0':  s = Glyph.NUM0; break;
      case '1':  s = Glyph.NUM1; break;
      case '2':  s = Glyph.NUM2; break;
      case '3':  s = Glyph.NUM3; break;
      case '4':  s = Glyph.NUM4; break;
      case '5':  s = Glyph.NUM5; break;
      case '6':  s = Glyph.NUM6; break;
      case '7':  s = Glyph.NUM7; break;
      case '8':  s = Glyph.NUM8; break;
      case '9':  s = Glyph.NUM9; break;
      case '\u00b0':  s = Glyph.DEGREE; break;
      case ':':  s = Glyph.COLON; break;
      case '-':  s = Glyph.MINUS; break;
      case 'F':
      case 'f':  s = Glyph.FARENHEIT; break;
      case 'C':
      case 'c':  s = Glyph.CELCIUS; break;
    }
    return s;
  }
}
