/*
 * Collects TypeObjects in a map keyed by id for use during import. Types created from just an id
 * and a description are all given one shared generic OptionObject as their single possible option,
 * with a one-entry order vector, and getFormattedData lists the map as text.
 */
package net.lanmerex.icelib.dataimport;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.RequiredChildTypeContainer;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.AttributeKey;

public class TemporaryTypeContainer {
   /**
    * Keyed by type id; adding a type under an existing id replaces the earlier one.
    */
   HashMap types = null;
   OptionObject genericDefaultOption = null;
   OptionObject[] genericPossibleOptions = null;
   Vector genericPossibleOptionOrder = null;
   
   public TemporaryTypeContainer() {
      genericDefaultOption = new OptionObject("GenericOption", "Generic Temporary Option", new Vector<RequiredChildTypeContainer>(), new HashMap<AttributeKey, Attribute>(), new HashMap<String, Attribute>()); 
      genericPossibleOptions = new OptionObject[1];
      genericPossibleOptions[0] = genericDefaultOption;

      genericPossibleOptionOrder = new Vector();
      // One order entry, 0.0, for the single generic option.
      genericPossibleOptionOrder.add(Float.valueOf(0.0F));
      
      types = new HashMap();
   }
   
   protected void addNewTypeObject(String id, String desc) {
      // Every type made here is passed the same shared option array and order vector.
      TypeObject to = new TypeObject(id, desc, genericPossibleOptions, genericPossibleOptionOrder,"net.lanmerex.icelib.main.TypeableEntity");
      types.put(id, to);
   }


   protected void addTypeObject(TypeObject to) {
      
      types.put(to.getId(), to);
   }


   /**
    * Returns the live map, so changes made by callers affect this container.
    */
   public HashMap getTypesHashMap() {
      return types;
   }


   public String getFormattedData() {
      StringBuffer message = new StringBuffer();
      TypeObject to = null;
      
      // One line per entry as key=id (description); order follows HashMap iteration and is
      // unspecified.
      Iterator it = types.keySet().iterator();
      while( it.hasNext() ) {
         String type = (String) it.next();
         to = (TypeObject) types.get(type);
         message.append( type + "=" + to.getId() +" ("+to.getDescription()+")\n");
      }
      return message.toString();
   }


   
}
