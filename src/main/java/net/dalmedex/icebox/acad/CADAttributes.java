/*
 * Pairs a file reference with a map of string attributes; adding an existing name replaces its
 * value, and unknown names read as null.
 */
package net.dalmedex.icebox.acad;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class CADAttributes {
  
  File svgFile;
  Map<String,String> attributes = new HashMap<String,String>();
  
  public CADAttributes(File svgFile) {
    this.svgFile = svgFile;
  }
  
  public String getAttribute(String name) {
    return attributes.get(name);
  }
  
  public void addAttribute(String name, String value) {
    attributes.put(name,value);
  }

}
