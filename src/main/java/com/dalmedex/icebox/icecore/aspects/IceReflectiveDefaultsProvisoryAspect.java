/*
 * Declares attribute defaulting over the entity tree. It covers inheritance handling, default
 * lookups that search down or up through a collection of parents with a chosen parent, and lookup
 * of attributes by name including alternates. It also supplies option values from a possible-value
 * source and validates a string value for an attribute. Implementations choose the parent used for
 * a default and can exclude attributes by name.
 */
package com.dalmedex.icebox.icecore.aspects;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.util.Collection;
import java.util.Vector;

import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.proxy.AccessiblePossibleValues;
import net.lanmerex.icelib.ui.OptionProxyValue;

public interface IceReflectiveDefaultsProvisoryAspect extends IceAspect {

  void handleAttributeInheritance();

  Attribute findDefaultValueLookingDown(Attribute attribute, Collection<IceEntity> parents, IceEntity usedParent);

  Attribute findDefaultValueLookingUp(Attribute attribute, Collection<IceEntity> parents, IceEntity usedParent);

  Attribute getAttributeObjectIncludingAlternates(String name);

  Vector<OptionProxyValue> getPossibleValues(AccessiblePossibleValues accessiblePossibleValues);

  boolean isValueAcceptable(Attribute attribute, String valueString);

  IceEntity getParentForReflectiveDefault(Attribute attributeObject);

  boolean ignoreThisAttributeWhenHandleReflectDefault(String attName);
  
}
