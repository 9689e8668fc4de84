package net.lanmerex.acad.acax;

import ezjcom.JComException;
import ezjcom.JComObject;

/**
 * Wraps a drawing's dispatch interface.
 */
public class IAcadDocument extends JComObject {
   public IAcadDocument(JComObject object) {
      super(object);
   }

   /**
    * [Property] The drawing's model space.
    */
   public IAcadModelSpace getModelSpace() throws JComException {
      return new IAcadModelSpace(getDispatchProperty("ModelSpace"));
   }

   /**
    * [Property] The drawing's utility object (user input and conversions).
    */
   public IAcadUtility getUtility() throws JComException {
      return new IAcadUtility(getDispatchProperty("Utility"));
   }
}
