/*
 * Declares splitting by segment index and a per-location availability array.
 */
package net.lanmerex.icelib.generic;

public interface GenericBreakable  {


    public void addSplit(int segmentToSplitIndex);

    public boolean[] getAvailableSplitLocation();

}
