package net.lanmerex.icelib.main.attributes.proxy;

import net.lanmerex.icelib.main.EntityObject;
import net.dalmedex.icebox.palette.PaletteNode;
import net.dalmedex.icebox.palette.Stamp;
import net.dalmedex.icebox.palette.ui.PaletteTreeFilter;

/**
 * AttributeProxy for choosing iSF Styles
 */
public class StyleChooserAttributeProxy extends StampChooserAttributeProxy {


  /**
   * Creates a new StyleChooserAttributeProxy object.
   * 
   * @param key
   * @param prompt - The label for the attribute in the user interface.
   */
  public StyleChooserAttributeProxy(String key, String prompt) {
    super(key, prompt);
  }

  @Override
  public boolean isImage() {
    // Styles are offered as text entries rather than images.
    return false;
  }

  @Override
  public int getPropertyBoxType() {
    return 4;
  }

  @Override
  public PaletteTreeFilter getPaletteTreeFilter(EntityObject entity) {
    PaletteTreeFilter filter = new PaletteTreeFilter() {

      @Override
      public boolean showPaletteNode(PaletteNode node) {
        // isStamp is tested first, so the cast to Stamp is only reached for stamp nodes. Only ISF
        // stamps marked for the chooser pass.
        return node.isStamp() && ((Stamp) node).isISF() && node.shouldPopulateInChooser();
      }
    };
    return filter;
  }

}
