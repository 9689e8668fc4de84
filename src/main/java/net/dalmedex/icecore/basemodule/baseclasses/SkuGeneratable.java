package net.dalmedex.icecore.basemodule.baseclasses;

import net.lanmerex.icelib.main.TypeableEntity;

/**
 * Base interface for all SKU generatable entities
 */
public interface SkuGeneratable
{
  /**
   * take a system entity and create an sku for catalog import 
   */
  public String generateSKU( TypeableEntity obj );
  
  /**
   * Allow objects to notify that they should be relinked
   */
  public boolean shouldRelinkCatalogPart();
  
  /**
   * method implementation to perform the catalog relink
   */
  public void relinkCatalogPart( String origSKU, TypeableEntity obj );
}
