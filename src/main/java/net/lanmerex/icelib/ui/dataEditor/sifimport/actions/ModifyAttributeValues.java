/*
 * Rewrites an attribute value with registered four-attribute actions. Attribute 0 must equal the
 * attribute name exactly, and attribute 1 is a regular expression that must match the whole
 * identifier. Attributes 2 and 3 are the replaceAll pattern and replacement.
 */
package net.lanmerex.icelib.ui.dataEditor.sifimport.actions;

import java.util.List;

import net.lanmerex.icelib.ui.dataEditor.sifimport.Action;

public class ModifyAttributeValues extends Action
{
  public ModifyAttributeValues(String actionStr)
    throws IllegalArgumentException
  {
    super(actionStr);
    if(getTotalAttributes() != 4)
    {
      throw new IllegalArgumentException("Invalid number of attributes: " + actionStr);
    }
  }

  public static String filterAttribute(String sifIdent, String attrName, String attrValue)
  {
    List<? extends Action> actions = Action.getActions(ModifyAttributeValues.class);

    for(Action action : actions)
    {
      ModifyAttributeValues modifyAction = (ModifyAttributeValues)action;
      if(attrName.equals(modifyAction.getAttribute(0)))
      {
        String statementRegExp = modifyAction.getAttribute(1);
        if(sifIdent.matches(statementRegExp))
        {
          String regExp = modifyAction.getAttribute(2);

          String origValue = attrValue;
          // Each applying action works on the previous one's output in list order, so "a"→"b"
          // followed by "b"→"c" turns "a" into "c". When nothing applies, the value is returned
          // unchanged.
          attrValue = origValue.replaceAll(regExp, modifyAction.getAttribute(3));
        }
      }
    }

    return attrValue;
  }
}
