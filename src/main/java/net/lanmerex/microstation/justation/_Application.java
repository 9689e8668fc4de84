package net.lanmerex.microstation.justation;

import ezjcom.JComException;
import ezjcom.JComObject;

/**
 * Wraps the application's dispatch interface.
 */
public class _Application extends JComObject {
   public _Application(JComObject object) {
      super(object);
   }

   /**
    * [Property] The design file that is open.
    */
   public _DesignFile getActiveDesignFile() throws JComException {
      return new _DesignFile(getDispatchProperty("ActiveDesignFile"));
   }

   /**
    * [Property] The model that is active in the open design file.
    */
   public _ModelReference getActiveModelReference() throws JComException {
      return new _ModelReference(getDispatchProperty("ActiveModelReference"));
   }

   /**
    * [Method] Makes a line element through the given points, with the settings of the template
    * element. The element is not yet in a model.
    */
   public _LineElement CreateLineElement1(_Element template, Point3d[] vertices) throws JComException {
      _LineElement line = new _LineElement(invokeDispatch("CreateLineElement1", template, vertices.clone()), vertices);
      return line;
   }
}
