/*
 * Collects the database names and short class names of every non-null attribute proxy in the
 * world, and holds a fixed set of flag names along with the user's chosen flags, databases and
 * classes. After the three selection setters have been called, groupAttributes files the key of
 * each proxy that passes the database and class filters under a group code. That code is built
 * from the proxy's values for the chosen flags. The lists and the grouped map are handed out as
 * read-only views of the live collections, so callers see later changes without fetching them
 * again.
 */
package net.dalmedex.icebox.audit.attributeproxy;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;

public class AttributeProxyAuditData
{
   /// attribute proxy keys grouped by their flag code
   private Map<String, SortedSet<String>> groupedAttributeProxies = new HashMap<String, SortedSet<String>>();;
   
   /**
    * Filled once in the constructor. TreeSet orders it by String natural order, so
    * HideSingleOption sorts before the lowercase names, and that order fixes the character
    * positions in each group code.
    */
   private TreeSet<String> flags = new TreeSet<String>();
   private TreeSet<String> databases = new TreeSet<String>();
   private TreeSet<String> clases = new TreeSet<String>();
   
   /**
    * These start empty, so groupAttributes yields no groups until the database and class
    * selections each name at least one existing entry.
    */
   private TreeSet<String> selectedFlags = new TreeSet<String>();
   private TreeSet<String> selectedDatabases = new TreeSet<String>();
   private TreeSet<String> selectedClases = new TreeSet<String>();
   
   
   public AttributeProxyAuditData()
   {
      // The scan reads the world's proxies, which is why the window calls Solution.initWorld()
      // before building this object.
      for (AttributeProxy proxy : Solution.getWorldAttributeProxy().values())
      {  // Add in the database names and class names
         if (proxy == null) continue; 
         databases.add(proxy.getDatabaseNameDefinedIn());
         {  // Pull out the simple name so it looks cleaner for lists
            String name = proxy.getClass().getName();
            // Keeps the text after the last dot, so a.b.FooProxy becomes FooProxy. groupAttributes
            // cuts names the same way, so the class filter can match.
            name = name.substring(name.lastIndexOf(".")+1);
            clases.add(name);
         }
      }
      flags.add("allow_inheritance");
      flags.add("allow_lookup_to_ancestors");
      flags.add("causes_immediately_resolve");
      flags.add("disableFinishEditorChaining");
      flags.add("disable_option_inheritance");
      flags.add("enablePropertyEditorChaining");
      flags.add("force_all_combinations");
      flags.add("force_inheritance");
      flags.add("HideSingleOption");
      flags.add("is_auto_inherited");
      flags.add("is_confirm_default");
      flags.add("is_discount");
      flags.add("is_editable");
      flags.add("is_hybrid_inheritance");
      flags.add("is_image_option");
      flags.add("is_indicator");
      flags.add("is_lookup");
      flags.add("is_material");
      flags.add("is_persistent");
      flags.add("is_question_mark_display");
      flags.add("is_quote_comparable");
      flags.add("is_reflective_default");
      flags.add("is_searchable");
      flags.add("is_static");
      flags.add("is_style_controllable");
      flags.add("is_undoable");
      flags.add("is_visible");
      flags.add("perform_inheritance_parasite_cleanup");
      flags.add("reflective_default_mode");
      flags.add("useFloatToleranceCompare");      
   }
   
   public SortedSet<String> getFlags()
   { return Collections.unmodifiableSortedSet(flags); }

   public SortedSet<String> getDatabases()
   { return Collections.unmodifiableSortedSet(databases); }

   public SortedSet<String> getClases()
   { return Collections.unmodifiableSortedSet(clases); }


   public SortedSet<String> getsSelectedFlags()
   { return Collections.unmodifiableSortedSet(selectedFlags); }


   public SortedSet<String> getSelectedDatabases()
   { return Collections.unmodifiableSortedSet(selectedDatabases); }


   public SortedSet<String> getSelectedClases()
   { return Collections.unmodifiableSortedSet(selectedClases); }
   
   public void setSelectedFlags(Set<String> newSet)
   {  // Keep the same memory, but replace the content
      // Refilling the same set in place means views already returned by the getters show the new
      // content.
      this.selectedFlags.clear();
      this.selectedFlags.addAll(newSet);
   }

   public void setSelectedDatabases(Set<String> newSet)
   {  // Keep the same memory, but replace the content
      this.selectedDatabases.clear();
      this.selectedDatabases.addAll(newSet);
   }



   public void setSelectedClasses(Set<String> newSet)
   {  // Keep the same memory, but replace the content
      this.selectedClases.clear();
      this.selectedClases.addAll(newSet);
   }
   /********
    *  Populate the groupedAttributeProxies structure based on the
    *  type of attribute, its database and the selected properties.
    */
   public void groupAttributes()
   {
      // Starting from an empty map keeps groups from an earlier call from lingering.
      groupedAttributeProxies.clear();
      for (AttributeProxy proxy : Solution.getWorldAttributeProxy().values())
      {
         if (proxy == null) continue;
         String groupName = "ungrouped";  /// used when no flags are selected
         String className = proxy.getClass().getName();
         className = className.substring(className.lastIndexOf(".")+1);
         // A proxy must pass both the database filter and the class filter, and an empty selection
         // filters out every proxy.
         if (!selectedDatabases.contains(proxy.getDatabaseNameDefinedIn())) continue;
         if (!selectedClases.contains(className)) continue;
         if (selectedFlags.size() > 0)
         {   // Get the key in a consistant order
            // The code gets one character per selected flag, in the set's sorted order. With
            // is_static and is_visible selected, a proxy with only is_static set gets "10". The
            // window decodes codes in this same order.
            groupName = "";
            for (String flag : selectedFlags)
            {
               if (flag.toLowerCase().equals("reflective_default_mode"))
               {
                  // reflective_default_mode adds its integer value in decimal instead of 1 or 0.
                  int value = proxy.getFlag(flag);
                  groupName += Integer.toString(value);
               }
               else
               {
                  groupName += proxy.isFlagSet(flag) ? "1" : "0";
               }
            }
         }
         // Proxies with identical codes share one sorted set of keys. With no flags selected,
         // every proxy that passes the filters lands in the "ungrouped" group.
         if (groupedAttributeProxies.get(groupName) == null)
         {
            groupedAttributeProxies.put(groupName, new TreeSet<String>());
         }
         groupedAttributeProxies.get(groupName).add(proxy.getKey());
      }      
   }

   public Map<String, SortedSet<String>> getGroupedAttributeProxies()
   { return Collections.unmodifiableMap(groupedAttributeProxies); }
}
