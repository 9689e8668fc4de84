package net.dalmedex.catalogs.cableSystem;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;
import net.dalmedex.catalogs.cableSystem.utils.PowerSource;

/**
 * A Junction Box distribution device that can act as a power source.
 */
public class JunctionBox extends DistributionDevice implements PowerSource {
  /**
   * This attribute's value decides whether the box acts as a power source.
   */
  public static final String JB_USAGE = "Junction_Box_Usage";
  /**
   * Usage value marking this Junction Box as a "Power-Source".
   */
  public static final String JB_USAGE_SOURCE = "power source";

  public JunctionBox(String id, final TypeObject typeObject, final OptionObject option) {
    super(id, typeObject, option);
  }

  @Override
  public Object clone() {
      return (Object) buildClone(new JunctionBox(getId(), currentType, currentOption));
  }

  public EntityObject frameClone(final EntityObject source){
      final JunctionBox target = new JunctionBox(this.getId(), this.getCurrentType(), this.getCurrentOption());
      return buildFrameClone(target, source);
  }

  @Override
  public String getPropertyEditorCategoryDefault() {
    return "Junction Box Properties"; //TODO Consts
  }

  /**
   * See if this JB is to be used as a "Power-source"
   */
  public boolean isPowerSource() {
      boolean result = false;
      final String someValue = getAttributeValueAsString(JB_USAGE);
      // A missing attribute gives false. The match ignores surrounding spaces and case, so " Power
      // Source " also counts.
      if ((someValue != null) && (someValue.trim().toLowerCase().equals(JB_USAGE_SOURCE))) {
          result = true;    
      }
      return result;
  }

}
