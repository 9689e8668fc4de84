package net.lanmerex.microstation.justation;

import ezjcom.JComException;
import ezjcom.JComObject;

/**
 * Wraps a design file's dispatch interface.
 */
public class _DesignFile extends JComObject {
   public _DesignFile(JComObject object) {
      super(object);
   }

   /**
    * [Property] The file's name; empty when none was given.
    */
   public String getName() throws JComException {
      Object name = getProperty("Name");
      return name == null ? "" : name.toString();
   }
}
