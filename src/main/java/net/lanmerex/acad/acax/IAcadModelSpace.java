package net.lanmerex.acad.acax;

import ezjcom.JComException;
import ezjcom.JComObject;
import ezjcom.JComVariant;

/**
 * Wraps the model space's dispatch interface.
 */
public class IAcadModelSpace extends JComObject {
   public IAcadModelSpace(JComObject object) {
      super(object);
   }

   /**
    * [Method] Adds a circle with the given centre point and radius; returns the new circle.
    */
   public JComObject AddCircle(JComVariant center, double radius) throws JComException {
      return invokeDispatch("AddCircle", center, Double.valueOf(radius));
   }
}
