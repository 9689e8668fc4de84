package net.lanmerex.acad.acax;

import ezjcom.JComException;
import ezjcom.JComObject;

/**
 * Wraps the application's dispatch interface.
 */
public class IAcadApplication extends JComObject {
   public IAcadApplication(JComObject object) {
      super(object);
   }

   /**
    * [Property] The drawing that has the focus.
    */
   public IAcadDocument getActiveDocument() throws JComException {
      return new IAcadDocument(getDispatchProperty("ActiveDocument"));
   }
}
