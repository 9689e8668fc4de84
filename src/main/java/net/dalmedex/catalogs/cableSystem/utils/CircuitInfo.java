/*
 * Holds an accumulated electrical load and receptacle count for a circuit.
 */
package net.dalmedex.catalogs.cableSystem.utils;

public class CircuitInfo
{

    private float load;
    private int receptableCount;
    public void setLoad(float load)
    {
        this.load = load;
    }
    public void setReceptacleCount(int receptableCount)
    {
        this.receptableCount = receptableCount;
    }
    public float getLoad()
    {
        return this.load;
    }
    public int getReceptacleCount()
    {
        return this.receptableCount;
    }
    /**
     * Sums the argument's totals into this one. Example: load 5 and count 2 plus load 3 and count
     * 1 gives load 8 and count 3.
     */
    public void add(CircuitInfo circuitInfo)
    {
        this.load += circuitInfo.load;
        this.receptableCount += circuitInfo.receptableCount;
    }

}
