/*
 * Times 30,000,000 copy constructions of a Point3f and prints the elapsed wall-clock milliseconds
 * to standard error, as a quick benchmark of point copying.
 */
package net.lanmerex.utilities;

import javax.vecmath.Point3f;

public class CloneTester
{
    public static void main(String[] args)
    {
        long time1 = System.currentTimeMillis();
        Point3f pointToClone = new Point3f();
        for(int i =0; i<30000000; i++)
        {
            Point3f cloned = new Point3f(pointToClone);
        }
        long time2 = System.currentTimeMillis();
        
        System.err.println("Took: " + (time2 - time1));
    }
    
}
