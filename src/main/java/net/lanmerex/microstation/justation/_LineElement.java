package net.lanmerex.microstation.justation;

import ezjcom.JComException;
import ezjcom.JComObject;

/**
 * Wraps a line element's dispatch interface.
 */
public class _LineElement extends _Element {
   public _LineElement(JComObject object) {
      super(object);
   }

   /**
    * A new line element through the given points.
    */
   _LineElement(JComObject object, Point3d[] vertices) throws JComException {
      super(object);
      setProperty("IsLineElement", Boolean.TRUE);
      setProperty("StartPoint", vertices[0]);
      setProperty("EndPoint", vertices[vertices.length - 1]);
   }

   /**
    * [Property] The first point of the line.
    */
   public Point3d getStartPoint() throws JComException {
      return (Point3d) getProperty("StartPoint");
   }

   /**
    * [Property] The last point of the line.
    */
   public Point3d getEndPoint() throws JComException {
      return (Point3d) getProperty("EndPoint");
   }
}
