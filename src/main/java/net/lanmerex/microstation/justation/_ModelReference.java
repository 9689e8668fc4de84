package net.lanmerex.microstation.justation;

import ezjcom.JComException;
import ezjcom.JComObject;

/**
 * Wraps a model's dispatch interface.
 */
public class _ModelReference extends JComObject {
   public _ModelReference(JComObject object) {
      super(object);
   }

   /**
    * [Property] The cache of the model's graphical elements.
    */
   public _ElementCache getGraphicalElementCache() throws JComException {
      return new _ElementCache(getDispatchProperty("GraphicalElementCache"));
   }

   /**
    * [Method] Adds an element to the model, at the end of its graphical element cache.
    */
   public void AddElement(_Element element) throws JComException {
      getGraphicalElementCache().add(element);
   }
}
