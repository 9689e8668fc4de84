/*
 * Reads a text item from an elevation script line's argument array: the text, its colour and its
 * font height. The position and rotation slots are handed to the superclass. All three values are
 * parsed once in the constructor and then only read.
 */
package net.dalmedex.icecore.icecad.ice.tree.elevationscript;

public class TextCadNodeInfo extends AbstractRotatableCadNodeInfo {
    
  /**
   * Fixed slots in the script line's argument array; index 0 holds the text, and indexes 2 and 4
   * are passed to the superclass.
   */
  private static final int TEXT_STR_ARG_INDEX = 0;
  private static final int COLOR_ARG_INDEX = 1;
  private static final int ROTATION_ARG_INDEX = 2;
  private static final int FONT_HEIGHT_ARG_INDEX = 3;
  private static final int POSITION_ARG_INDEX = 4;
  
  private final String textString;
  private final int color;
  private final float fontHeight;
  
  public TextCadNodeInfo(ElevationScriptLine scriptLine) {
    super(scriptLine, POSITION_ARG_INDEX, ROTATION_ARG_INDEX);
    textString = getScriptLine().getArguments()[TEXT_STR_ARG_INDEX];
    // Integer.parseInt throws NumberFormatException on non-numeric text, so a bad colour argument
    // fails construction. An array shorter than the slot read throws
    // ArrayIndexOutOfBoundsException.
    color = Integer.parseInt(getScriptLine().getArguments()[COLOR_ARG_INDEX]);
    fontHeight = Float.parseFloat(getScriptLine().getArguments()[FONT_HEIGHT_ARG_INDEX]);
  }
  
  public String getTextString() {
    return textString;
  }
  
  public int getColor() {
    return color;
  }
  
  public float getFontHeight() {
    return fontHeight;
  }
}
