/*
 * Font style codes where acFontBoldItalic, 3, equals acFontItalic | acFontBold.
 */
package acad;

public interface AcTextFontStyle
{
  // FontStyle constants.
  int acFontRegular = 0;
  int acFontItalic = 1;
  int acFontBold = 2;
  int acFontBoldItalic = 3;
}
