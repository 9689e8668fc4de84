package net.lanmerex.microstation.justation;

import ezjcom.JComException;
import ezjcom.JComObject;

/**
 * Wraps an element's dispatch interface.
 */
public class _Element extends JComObject {
   private static long nextId = 1;

   public _Element(JComObject object) {
      super(object);
   }

   /**
    * [Property] Whether the element is a line.
    */
   public boolean getIsLineElement() throws JComException {
      return Boolean.TRUE.equals(getProperty("IsLineElement"));
   }

   /**
    * [Property] The element as a line; fails when it is none.
    */
   public _LineElement getAsLineElement() throws JComException {
      if (!getIsLineElement()) {
         throw new JComException("The element is not a line");
      }
      return new _LineElement(this);
   }

   /**
    * [Property] The element's type: a line or, when it is none, a type the wrappers do not name.
    */
   public MsdElementType getType() throws JComException {
      return getIsLineElement() ? MsdElementType.msdElementTypeLine : MsdElementType.msdElementTypeUnknown;
   }

   /**
    * [Property] The element's id, given on first reading.
    */
   public Long getID() throws JComException {
      Object id = getProperty("ID");
      if (id == null) {
         synchronized (_Element.class) {
            id = Long.valueOf(nextId++);
         }
         setProperty("ID", id);
      }
      return (Long) id;
   }

   /**
    * [Method] A copy of the element, not in any model; it gets an id of its own.
    */
   public _Element Clone() throws JComException {
      _Element copy = new _Element(new JComObject());
      for (String name : new String[] { "IsLineElement", "StartPoint", "EndPoint" }) {
         copy.setProperty(name, getProperty(name));
      }
      return copy;
   }

   /**
    * [Method] Redraws the element in the views; nothing is drawn by the bridge here.
    */
   public void Redraw(MsdDrawingMode drawMode) throws JComException {
      setProperty("DrawingMode", drawMode);
   }
}
