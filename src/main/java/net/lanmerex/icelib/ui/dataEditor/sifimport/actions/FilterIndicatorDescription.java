/*
 * Rewrites a value with every registered action of this type whose attribute 0, used as a regular
 * expression, matches the identifier. Attribute 1 is then the replaceAll pattern and attribute 2
 * its replacement.
 */
package net.lanmerex.icelib.ui.dataEditor.sifimport.actions;

import java.util.List;

import net.lanmerex.icelib.ui.dataEditor.sifimport.Action;

public class FilterIndicatorDescription extends Action
{
  public FilterIndicatorDescription(String actionStr)
    throws IllegalArgumentException
  {
    super(actionStr);
    if(getTotalAttributes() != 3)
    {
      throw new IllegalArgumentException("Invalid number of attributes: " + actionStr);
    }
  }

  public static String filterIndicator(String ident, String value)
  {
    List<? extends Action> actions = Action.getActions(FilterIndicatorDescription.class);
    for(Action action : actions)
    {
      FilterIndicatorDescription filterAction = (FilterIndicatorDescription)action;

      String filterIdent = filterAction.getAttribute(0);
      // matches() needs the whole identifier to match: the pattern "AB" does not match "ABC", but
      // "AB.*" does.
      if(ident.matches(filterIdent))
      {
        String origString = filterAction.getAttribute(1);
        String newString = filterAction.getAttribute(2);

        String origValue = value;
        // Replacements chain, because each matching action works on the output of the one before
        // it.
        value = origValue.replaceAll(origString, newString);
      }
    }
    // Trimming runs even when no action matched, so surrounding whitespace is always removed.
    value = value.trim();

    return value;
  }
}
