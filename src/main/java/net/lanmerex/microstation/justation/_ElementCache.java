package net.lanmerex.microstation.justation;

import ezjcom.JComException;
import ezjcom.JComObject;

/**
 * Wraps an element cache's dispatch interface. Its slots are numbered from 1 to getCount().
 */
public class _ElementCache extends JComObject {
   public _ElementCache(JComObject object) {
      super(object);
   }

   /**
    * [Property] The number of slots.
    */
   public int getCount() throws JComException {
      Object count = getProperty("Count");
      return count == null ? 0 : ((Integer) count).intValue();
   }

   /**
    * [Method] Whether the slot (1 to getCount()) holds an element.
    */
   public boolean IsElementValid(int index) throws JComException {
      return index >= 1 && index <= getCount() && getProperty("Element" + index) != null;
   }

   /**
    * [Method] The element in the slot (1 to getCount()).
    */
   public _Element GetElement(int index) throws JComException {
      Object element = getProperty("Element" + index);
      if (element == null) {
         throw new JComException("No element in slot " + index);
      }
      return (_Element) element;
   }

   /**
    * Puts an element in a new slot after the last one.
    */
   void add(_Element element) throws JComException {
      int count = getCount() + 1;
      setProperty("Element" + count, element);
      setProperty("Count", Integer.valueOf(count));
   }
}
