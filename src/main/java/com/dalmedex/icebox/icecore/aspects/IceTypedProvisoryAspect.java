/*
 * Declares type and option access at three levels: lightweight type, option and full type. Setters
 * exist for each, with Only variants for option and type, plus attribute inheritance handling and
 * an option modification hook. setType is deprecated; setTypeOnly is not.
 */
package com.dalmedex.icebox.icecore.aspects;

import net.lanmerex.icelib.main.LightWeightTypeObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;

public interface IceTypedProvisoryAspect extends IceAspect {

  LightWeightTypeObject getLightweightType();

  OptionObject getOption();

  TypeObject getType();

  void handleAttributeInheritance();

  void modifyOption();

  void setLightweightType(LightWeightTypeObject lwType);

  void setOption(OptionObject opt);

  void setOptionOnly(OptionObject opt);

  @Deprecated
  void setType(TypeObject type);

  void setTypeOnly(TypeObject type);

}
