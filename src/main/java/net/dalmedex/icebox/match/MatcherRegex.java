/*
 * Regex test built on the Xerces RegularExpression class, compiling the pattern anew on every
 * call.
 */
package net.dalmedex.icebox.match;

import org.apache.log4j.Logger;
import org.apache.xerces.impl.xpath.regex.ParseException;
import org.apache.xerces.impl.xpath.regex.RegularExpression;

public class MatcherRegex extends Matcher
{
  private static Logger logger = Logger.getLogger(MatcherRegex.class);
  
  public boolean matchValue(String value, String regex)
  {
    boolean isMatch = true;
    
    try
    {
      // An unparsable pattern is logged with its text and counts as no match instead of letting
      // the ParseException escape.
      RegularExpression regular = new RegularExpression(regex);
      isMatch = regular.matches(value);
    } catch (ParseException pe)
    {
      logger.error("Invalid regex argument: " + regex, pe);
      isMatch = false;
    }
    
    return isMatch;
  }
}
