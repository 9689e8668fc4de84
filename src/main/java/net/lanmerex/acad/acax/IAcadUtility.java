package net.lanmerex.acad.acax;

import ezjcom.JComObject;

/**
 * Wraps the dispatch interface of the drawing's utility object (user input and conversions).
 */
public class IAcadUtility extends JComObject {
   public IAcadUtility(JComObject object) {
      super(object);
   }
}
