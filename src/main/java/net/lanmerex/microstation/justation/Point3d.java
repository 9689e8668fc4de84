package net.lanmerex.microstation.justation;

/**
 * A point in design-file coordinates (the Point3d record of the type library).
 */
public class Point3d {
   public double X;
   public double Y;
   public double Z;

   public Point3d(double x, double y, double z) {
      X = x;
      Y = y;
      Z = z;
   }
}
