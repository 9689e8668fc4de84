/*
 * Declares modification tracking: a modified flag with separate setters for children, materials
 * and entities, an edited-by-editor flag, a touch operation and listener registration.
 * setEntitiesModified takes an Attribute rather than a boolean.
 */
package com.dalmedex.icebox.icecore.aspects;

import net.lanmerex.icelib.main.attributes.Attribute;

public interface IceModificationProvisoryAspect extends IceAspect {

  boolean isEditedByEditor();

  boolean isModified();

  void setModified(boolean modified);

  void setChildrenModified(boolean modified);

  void setMaterialsModified(boolean modified);

  void setEntitiesModified(Attribute attribute);

  void setEditedByEditor(boolean editor);

  void touchModified();

  void addModificationListener(ModificationListener listener);

  void removeModificationListener(ModificationListener listener);

}
