/*
 * A tree node for entity values in the attribute explorer's detail view that never reports
 * conflicting current values. It measures its depth by walking parent entities up to the nearest
 * conflicting-values container. compareTo treats two nodes as matching only when both are entity
 * nodes with equal non-null current values at the same depth, then leaves the result to
 * compareChildren.
 */
package net.lanmerex.icelib.ui.attribute.explorer.tree;

import java.util.Collection;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.ui.attribute.explorer.ui.entity.PossibleValue;

public class AttributeExplorerEntityValuesDetailTreeNode extends
  AttributeExplorerEntityTreeNode {
 public AttributeExplorerEntityValuesDetailTreeNode(Attribute attribute,
   String toString, Collection<PossibleValue> possibilities,
   String valueString, byte totalPossibleValues,
   Collection<EntityObject> children, boolean isTerminalNode) {
  super(attribute, toString, possibilities, valueString,
    totalPossibleValues, children, isTerminalNode);
 }

 @Override
 public boolean isConflictingCurrentValues() {
  // Detail nodes never report a conflict, whatever their current value.
  return false;
 }

 // Number of entity levels between this node and the nearest conflicting
 // values container above it, or -1 if there is none.
 @Override
 public int getVerticalHierarchyIndex() {
  AttributeExplorerTreeNode node = getParentEntity();
  int counter = 0;
  while (node != null) {
   // Counting starts at 0, so a container as direct parent gives 0 and one as grandparent gives 1.
   if (node instanceof AttributeExplorerConflictingValuesContainer)
    return counter;

   counter++;
   node = node.getParentEntity();
  }
  return -1;
 }

 @Override
 public boolean compareTo(AttributeExplorerTreeNode other) {
  boolean answer = false;
  if (other instanceof AttributeExplorerEntityTreeNode) {
   final AttributeExplorerEntityTreeNode otherNode = (AttributeExplorerEntityTreeNode) other;
   final PossibleValue value = getCurrentValue();
   final PossibleValue otherValue = otherNode.getCurrentValue();
   // A null current value on either side makes the nodes differ, even when both are null.
   if (value != null && otherValue != null && value.equals(otherValue)
     && getVerticalHierarchyIndex() == otherNode
       .getVerticalHierarchyIndex()) {
    answer = compareChildren(otherNode.getChildrenVector());
   }
  }
  return answer;
 }
}
