/*
 * Collects extra attribute name/value pairs for one identifier from every registered action of
 * this type. In each action, attribute 0 is the identifier, attribute 1 the attribute name and
 * attribute 2 its value.
 */
package net.lanmerex.icelib.ui.dataEditor.sifimport.actions;

import java.util.HashMap;
import java.util.List;

import net.lanmerex.icelib.ui.dataEditor.sifimport.Action;

public class AddAttribute extends Action
{
  public AddAttribute(String actionStr)
    throws IllegalArgumentException
  {
    super(actionStr);
    // Exactly three attributes are required, so an action string with any other count is rejected
    // here.
    if(getTotalAttributes() != 3)
    {
      throw new IllegalArgumentException("Invalid number of attributes: " + actionStr);
    }
  }

  public static HashMap<String, String> getAdditionalAttributes(String ident)
  {
    HashMap<String, String> additionalAttrs = new HashMap<String, String>();

    List<? extends Action> actions = Action.getActions(AddAttribute.class);
    for(Action action : actions)
    {
      AddAttribute addAttrAction = (AddAttribute)action;
      if(ident.equals(addAttrAction.getAttribute(0)))
      {
        // A name already in the map is overwritten, so when two matching actions give the same
        // name, the later one in the list wins.
        additionalAttrs.put(addAttrAction.getAttribute(1), addAttrAction.getAttribute(2));
      }
    }

    return additionalAttrs;
  }
}
