/*
 * Builds the tag text for an elevation script line once, at construction, from the line's entity
 * using its solution setting and the elevation side; entities that implement MultiTagAppender get
 * elevation details appended before the result is stored.
 */
package net.dalmedex.icecore.icecad.ice.tree.elevationscript;

import net.dalmedex.icebox.utilities.MultiTagAppender;

public class TagCadNodeInfo extends AbstractPositionableCadNodeInfo {
  
  private final String tagString;
  
  public TagCadNodeInfo(ElevationScriptLine scriptLine) {
    super(scriptLine, 0);
    String multiTags = getScriptLine().getEntity().getMultiTags(getScriptLine().getEntity().getSolution().getSolutionSetting(), getScriptLine().getElevation().getSide());
    // The plain multi-tag string from the line above is the input, so a MultiTagAppender entity
    // extends that text rather than replacing it.
    if (getScriptLine().getEntity() instanceof MultiTagAppender) {
      multiTags = ((MultiTagAppender) getScriptLine().getEntity()).appendElevationInfoToMultiTags(multiTags, getScriptLine().getElevation().getSide());
    }
    tagString = multiTags;
  }
  
  public String getTagString() {
    return tagString;
  }
}
