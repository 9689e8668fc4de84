/*
 * Mutable pair of strings with public fields and no behaviour.
 */
package net.lanmerex.icelib.report.viewers;

public class CompareCollection {
   public String key;
   public String value;
}
