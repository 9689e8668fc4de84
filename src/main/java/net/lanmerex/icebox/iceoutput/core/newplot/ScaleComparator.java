package net.lanmerex.icebox.iceoutput.core.newplot;

import java.util.Comparator;

import net.lanmerex.utilities.MathUtilities;

class ScaleComparator implements Comparator<IcePlotScale>
{
    /**
     * Compare two plot scale and check, which one is smaller.
     * 
     * @param s1
     * @param s2
     * @return int
     */
    public int compare(IcePlotScale s1, IcePlotScale s2)
    {
        float f1 = s1.getScaleFactor();
        float f2 = s2.getScaleFactor();

        int i;

        // Compares with a tolerance of 0.1; equal factors, such as 1 for M1 and RATIO, give 0 and
        // keep their order under Arrays.sort.
        if(MathUtilities.isLessThan(f1, f2, 0.1F))
        {
            // if the value of the first is less than the second
            i = -1;
        }
        else if(MathUtilities.isGreaterThan(f1, f2, 0.1F))
        {
            // if the value of the first is more than the second
            i = 1;
        }
        else
        {
            // if equal
            i = 0;
        }

        return i;
    }

}
