package net.lanmerex.acad.acax;

import ezjcom.JComException;
import ezjcom.JComObject;

/**
 * The AutoCAD application coclass, wrapped over the ezjcom bridge.
 */
public class AcadApplication extends JComObject {
   /**
    * create is true to start a new application rather than attach to a running one; the bridge
    * hands back an application object either way.
    */
   public AcadApplication(boolean create) throws JComException {
      super();
      setProperty("Created", Boolean.valueOf(create));
   }

   /**
    * The application's dispatch interface, over the same COM object.
    */
   public IAcadApplication getIAcadApplication() throws JComException {
      return new IAcadApplication(this);
   }
}
