package net.lanmerex.microstation.justation;

import ezjcom.JComException;
import ezjcom.JComObject;

/**
 * The MicroStation application coclass, wrapped over the ezjcom bridge.
 */
public class Application extends JComObject {
   public Application() throws JComException {
      super();
   }

   /**
    * The application's dispatch interface, over the same COM object.
    */
   public _Application get_Application() throws JComException {
      return new _Application(this);
   }
}
