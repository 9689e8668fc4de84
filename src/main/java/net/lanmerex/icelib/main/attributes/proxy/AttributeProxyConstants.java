/*
 * String keys naming option flags, gathered as public constants so callers share one spelling of
 * each key; the class has no state or behaviour beyond these fields.
 */
package net.lanmerex.icelib.main.attributes.proxy;

public class AttributeProxyConstants {

  public static final String IS_QUESTION_MARK_DISPLAY = "is_question_mark_display";
  public static final String OVERRIDE_MIGRATE_ATTRIBUTE_HASHMAP = "isOverrideMigrateAttributeHashMap";
  public static final String IS_DISCOUNT = "is_discount";
  public static final String ALLOW_LOOKUP_TO_ANCESTORS = "allow_lookup_to_ancestors";
  public static final String AE_MODE = "ae_mode";
  public static final String FORCE_EXPAND = "force_expand";
  public static final String ASSERT_UATF = "assert_UATF";
  public static final String EXPAND_GO = "AE_Expand_GO";
  public static final String MIGRATE_TO_CATALOG_OPTION = "Migrate_To_Catalog_Option"; 
  
}
