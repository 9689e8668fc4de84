/*
 * Maps one value to a set of display values. Each action whose attribute 0 fully matches the value
 * and whose attribute 1 fully matches the identifier adds the value rewritten with replaceAll,
 * using attribute 2 as the pattern and attribute 3 as the replacement.
 */
package net.lanmerex.icelib.ui.dataEditor.sifimport.actions;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import net.lanmerex.icelib.ui.dataEditor.sifimport.Action;

public class ReplaceIndicator extends Action
{
  public ReplaceIndicator(String actionStr)
    throws IllegalArgumentException
  {
    super(actionStr);
    if(getTotalAttributes() != 4)
    {
      throw new IllegalArgumentException("Invalid number of attributes: " + actionStr);
    }
  }

  public static Set<String> filterIndicator(String ident, String value)
  {
    // A TreeSet keeps the results sorted and holds only one copy when two actions produce the same
    // text.
    Set<String> visibleValues = new TreeSet<String>();
    
    List<? extends Action> actions = Action.getActions(ReplaceIndicator.class);
    for(Action action : actions)
    {
      ReplaceIndicator replaceAction = (ReplaceIndicator)action;

      String filterValue = replaceAction.getAttribute(0);
      if(value.matches(filterValue))
      {
        String filterIdent = replaceAction.getAttribute(1);
        if(ident.matches(filterIdent))
        {
          String origString = replaceAction.getAttribute(2);
          String newString = replaceAction.getAttribute(3);

          String origValue = value;
          // Unlike the chained filters, each replacement starts from the original value, so two
          // matching actions give two separate entries.
          String indicator = origValue.replaceAll(origString, newString);
          visibleValues.add(indicator);
        }
      }
    }

    // With no matching action the set holds just the unchanged value, so the result is never
    // empty.
    if(visibleValues.size() == 0)
    {
      visibleValues.add(value);
    }

    return visibleValues;
  }
}
