/*
 * Reports a typeable entity whose part is not available in the catalog. The check returns a
 * notification, with the SKU in the text, rather than adding a warning directly. It also offers an
 * update-to-current fix when the part carries an end-date indicator.
 */
package net.lanmerex.icelib.warnings;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.warnings.underwood.WarningDefinition;
import net.lanmerex.icelib.warnings.underwood.WarningNotification;

public class WarningReason0193 extends WarningDefinition
{
  private static final int WARNING_ID = 193;
  /**
   * Prefix of the notification text, joined to the SKU with a colon.
   */
  private static String desc = "Part not available in catalog";

  public WarningLevel getWarningLevel()
  {
    return WarningDefinition.INFOWARN;
  }


  public int getWarningNumber()
  {
    return WARNING_ID;
  }


  protected String getWarningName()
  {
    return "Part not available";
  }


/**
 * Returns null when the entity is null or its part is available, so a null result means no
 * warning. Any non-null entity that is not a TypeableEntity makes the cast throw.
 */
protected WarningNotification checkCriteria(IceEntity iceentity)
{
  TypeableEntity w = (TypeableEntity) iceentity;
  WarningNotification iceWarning = null;
  if(w != null && !w.isPartAvaliable())
  {
    String warnmess = desc + ":" + w.getSKU();
    iceWarning = new WarningNotification(this, warnmess, warnmess);
    // The fix is only attached when the attribute text is non-empty; a null attribute string would
    // throw here.
    if(!w.getAttributeValueAsString("End_Date_Indicator").isEmpty())
    {
      iceWarning.addFix(new UpdateToCurrentFix(w));//offers updating the part to its current version
    }
  }
  return iceWarning;
}
}
