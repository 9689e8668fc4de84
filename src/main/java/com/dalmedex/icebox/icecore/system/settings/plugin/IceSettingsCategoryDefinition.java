/*
 * Collects attribute property definitions into a two-level map, from category name to subcategory
 * name to an ordered list of definitions, and creates each level the first time it is used.
 * LinkedHashMap keeps categories and subcategories in the order they were first added.
 */
package com.dalmedex.icebox.icecore.system.settings.plugin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class IceSettingsCategoryDefinition {

  private LinkedHashMap<String, LinkedHashMap<String, List<IceAttributePropertyDefintion>>> defintions = new LinkedHashMap<String, LinkedHashMap<String, List<IceAttributePropertyDefintion>>>();

  /**
   * For example, adding "a" then "b" under category "C" and subcategory "S" gives {C={S=[a, b]}}.
   * Adding the same id again stores a second entry instead of merging it.
   */
  public void addPropertyDefintion(String attributeID, boolean requiresSolve, boolean fireModelEvents,
      String subCategory, String category) {
    LinkedHashMap<String, List<IceAttributePropertyDefintion>> catToPropertyListMap = defintions.get(category);
    if (catToPropertyListMap == null) {
      catToPropertyListMap = new LinkedHashMap<String, List<IceAttributePropertyDefintion>>();
      defintions.put(category, catToPropertyListMap);
    }
    List<IceAttributePropertyDefintion> propertyList = catToPropertyListMap.get(subCategory);
    if (propertyList == null) {
      propertyList = new ArrayList<IceAttributePropertyDefintion>();
      catToPropertyListMap.put(subCategory, propertyList);
    }

    // The two flags are swapped here to match the definition constructor's (id, fireModelEvents,
    // requiresSolve) order.
    propertyList.add(new IceAttributePropertyDefintion(attributeID, fireModelEvents, requiresSolve));
  }

  /**
   * Returns the live map, not a copy.
   */
  public LinkedHashMap<String, LinkedHashMap<String, List<IceAttributePropertyDefintion>>> getCategoryDefinitions() {
    return defintions;
  }

}
