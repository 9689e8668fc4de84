/*
 * Orders an entity's aspects for serialization and writes them to XML. sortByDependencies wraps
 * each map entry in an AspectDependencyEntry, records for each the longest chain of read
 * dependencies reachable through aspects the entity actually has, and sorts the entries deepest
 * first. writeAspectsToXML writes entries in the order it is given, opens a single aspects element
 * when it meets the first serializable aspect, and tags a repeat of the same aspect instance under
 * another interface key with the interface it was first written under.
 */
package com.dalmedex.icebox.icecore.aspects.utilities;

import com.dalmedex.icebox.icecore.aspects.IceAspect;
import com.dalmedex.icebox.icecore.aspects.IceAspectSerialization;
import com.dalmedex.icebox.icecore.aspects.contexts.IceSerializerProvisoryWriteContext;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Stack;

import net.lanmerex.xmlFiles.XMLWriter;

public class SerializerAspectUtilities {
  /**
   * Pairs an interface key with its aspect and the deepest dependency level found for it; depth
   * starts at 0 and is only raised by traceDependency.
   */
  public static class AspectDependencyEntry {
    private Class<? extends IceAspect> expectedInterface;
    private IceAspect aspect;
    private int depth;

    public AspectDependencyEntry(Class<? extends IceAspect> expectedInterface, IceAspect aspect) {
      this.expectedInterface = expectedInterface;
      this.aspect = aspect;
      this.depth=0;
    }

    public Class<? extends IceAspect> getExpectedInterface() {
      return expectedInterface;
    }

    public IceAspect getAspect() {
      return aspect;
    }

    public int getDepth() {
      return depth;
    }

    public void setDepth(int depth) {
      this.depth = depth;
    }
  }
  public static final String CHILDREN_XML_NODE_NAME="children";
  public static final String ASPECTS_XML_NODE_NAME="aspects";
  /**
   * Attribute carrying the interface class name the aspect is stored under.
   */
  public static final String ASPECT_INTERFACE_ATTRIBUTE_NAME="key";
  /**
   * Attribute carrying the interface name under which the same aspect instance was already written
   * earlier in the same call.
   */
  public static final String ALREADY_AT_ASPECT_INTERFACE_ATTRIBUTE_NAME="alreadyAtKey";

  /**
   * Returns a new list of interface keys; the input map is not changed. Example: if A reads from B
   * and B reads from C, A gets depth 2, B depth 1 and C depth 0, giving the order A, B, C. A
   * dependency the entity has no aspect for is skipped and adds no depth.
   */
  public static Collection<Class<? extends IceAspect>> sortByDependencies(IceEntity entity, Map<Class<? extends IceAspect>, IceAspect> aspectsToWrite) {
    // copy data to hold entries and compute dependency depth
    ArrayList<AspectDependencyEntry> dependencyEntries=new ArrayList<AspectDependencyEntry>();
    for (Entry<Class<? extends IceAspect>, IceAspect> rawEntry:aspectsToWrite.entrySet()) {
      dependencyEntries.add(new AspectDependencyEntry(rawEntry.getKey(),rawEntry.getValue()));
    }
    for (AspectDependencyEntry entry:dependencyEntries) {
      traceDependencyDepth(entity,entry);
    }
    // now sort entries, deepest first
    Collections.sort(dependencyEntries, new Comparator<AspectDependencyEntry>() {
      public int compare(AspectDependencyEntry leftEntry, AspectDependencyEntry rightEntry) {
        // Right minus left sorts by descending depth; depths here are small non-negative levels,
        // so the subtraction cannot overflow, and equal depths keep the map's iteration order
        // because the sort is stable.
        return rightEntry.getDepth()-leftEntry.getDepth();
      }
    });
    // extract results into list of classes
    ArrayList<Class<? extends IceAspect>> toReturn=new ArrayList<Class<? extends IceAspect>>();
    for (AspectDependencyEntry entry:dependencyEntries) {
      toReturn.add(entry.getExpectedInterface());
    }
    return toReturn;
  }

  private static void traceDependencyDepth(IceEntity entity, AspectDependencyEntry entry) {
    Stack<Class<? extends IceAspect>> visited = new Stack<Class<? extends IceAspect>>();
    // Each entry gets its own empty path stack and starts at level 0.
    traceDependency(entity,entry,entry.getExpectedInterface(),entry.getAspect(),visited,0);
  }

  /**
   * Depth-first over read dependencies. The stack holds only the interfaces on the current path,
   * pushed before recursing and popped in finally, so one dependency reached by two separate paths
   * is not a cycle, while one reappearing on its own path throws IllegalStateException. No results
   * are cached, so every path is walked.
   */
  private static void traceDependency(IceEntity entity, AspectDependencyEntry entry, Class<? extends IceAspect> expectedInterface,
      IceAspect aspect, Stack<Class<? extends IceAspect>> visited, int level) {
    // check circular
    if (visited.contains(expectedInterface)) {
      throw new IllegalStateException(String.format("Tracing dependencies found a circular reference - \"%s\" is already in the visited list.",expectedInterface.getName()));
    }
    // Keeps the largest level reached over all paths, not the last one.
    if (level>entry.getDepth()) {
      entry.setDepth(level);
    }
    // check this level
    if (aspect instanceof IceAspectSerialization) {
      Collection<Class<? extends IceAspect>> dependencies=((IceAspectSerialization)aspect).getReadAspectDependencies();
      if (dependencies!=null) {
        for (Class<? extends IceAspect> dependency:dependencies) {
          // Dependencies are looked up on the same entity; absent ones end that branch.
          IceAspect dependent=entity.findAspect(dependency);
          if (dependent!=null) {
            visited.push(expectedInterface);
            try {
              traceDependency(entity,entry,dependency,dependent,visited,level+1);
            } finally {
              visited.pop();
            }
          }
        }
      }
    }
  }

  public static void writeAspectsToXML(Iterable<Entry<Class<? extends IceAspect>, IceAspect>> orderedEntries,
      IceSerializerProvisoryWriteContext context) throws IOException {
    boolean hasWrittenNode=false;
    // Keyed by aspect instance through its equals and hashCode, so one object registered under
    // several interfaces is detected.
    Map<IceAspect, Class<? extends IceAspect>> writtenClassDatabase=new HashMap<IceAspect, Class<? extends IceAspect>>();
    for (Entry<Class<? extends IceAspect>, IceAspect> entry:orderedEntries) {
      // check if we should serialize
      if (entry.getValue() instanceof IceAspectSerialization) {
        // if not already written, write it now
        hasWrittenNode=writeAspectsNode(context.getWriter(), hasWrittenNode);
        // add metadata
        Class<? extends IceAspect> classData=entry.getKey();
        IceAspect aspectData=entry.getValue();
        // write interface key
        context.getWriter().addAttribute(ASPECT_INTERFACE_ATTRIBUTE_NAME, classData.getName());
        // check written database for existing copy
        Class<? extends IceAspect> alreadyWrittenInterface=writtenClassDatabase.get(aspectData);
        // Example: one instance stored under interfaces X then Y writes X plainly and Y with
        // alreadyAtKey set to X's name; the aspect's writeAspectToXML still runs for Y, given Y as
        // its interface.
        if (alreadyWrittenInterface!=null) {
          context.getWriter().addAttribute(ALREADY_AT_ASPECT_INTERFACE_ATTRIBUTE_NAME, alreadyWrittenInterface.getName());
        } else {
          // add to written database with provided interface
          writtenClassDatabase.put(aspectData, classData);
        }
        context.getWriter().writeElement(aspectData.getClass().getName());
        ((IceAspectSerialization)entry.getValue()).writeAspectToXML(context,classData);
        context.getWriter().closeElement(aspectData.getClass().getName());
      }
    }
    // Closes the element only if it was opened, so an entity with no serializable aspects writes
    // no aspects element at all.
    if (hasWrittenNode) {
      context.getWriter().closeElement(ASPECTS_XML_NODE_NAME);      
    }
  }

  /**
   * Returns true whenever it is called, opening the element only when the flag was still false.
   */
  private static boolean writeAspectsNode(XMLWriter writer, boolean hasWrittenNode) throws IOException {
    boolean toReturn=hasWrittenNode;
    if (!hasWrittenNode) {
      writer.writeElement(ASPECTS_XML_NODE_NAME);
      toReturn=true;
    }
    return toReturn;
  }

}
