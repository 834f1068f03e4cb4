/*
 * Maps a single character of displayed text to its CharType.
 */
package com.calvalor.recast.data;

import com.calvalor.recast.data.Character.CharType;

public final class SymbolMapper extends LocationQuery
{
  /**
   * Digits, the degree sign, colon and minus map one to one, and F and C in either case give the
   * temperature units. Any other character, a space included, falls back to NUM0.
   */
  public static CharType toSymbol(char ch)
  {
    CharType s = CharType.NUM0;
    switch(ch)
    {
      case '0':  s = CharType.NUM0; break;
      case '1':  s = CharType.NUM1; break;
      case '2':  s = CharType.NUM2; break;
      case '3':  s = CharType.NUM3; break;
      case '4':  s = CharType.NUM4; break;
      case '5':  s = CharType.NUM5; break;
      case '6':  s = CharType.NUM6; break;
      case '7':  s = CharType.NUM7; break;
      case '8':  s = CharType.NUM8; break;
      case '9':  s = CharType.NUM9; break;
      case '\u00b0':  s = CharType.DEGREE; break;
      case ':':  s = CharType.COLON; break;
      case '-':  s = CharType.MINUS; break;
      case 'F':
      case 'f':  s = CharType.FARENHEIT; break;
      case 'C':
      case 'c':  s = CharType.CELCIUS; break;
    }
    return s;
  }
}
