/*
 * Marks a Powerable that takes power, adding only a splitter-child query.
 */
package net.dalmedex.icecore.basemodule.baseclasses.modularElectrical.intent;

public interface PowerReceiver extends Powerable
{

  public boolean hasSplitterChild();
  
}
