/*
 * Quote bucket at report level 3 for non-material entities, created by
 * GenericQuoteFirstLevelBucket. It writes one line item with the bucket's total quantity and total
 * price. Both getXML and getDescriptionForQuote use the same description rule: grade and type
 * catalog entities join their ON and OD attribute values with a space, and all other typeable
 * entities use their quote description.
 */
package net.lanmerex.icelib.report.generalquote.generic;

import net.lanmerex.icelib.main.CatalogOptionObject;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.report.ReportNode;
import net.lanmerex.icelib.report.Reportable;
import net.lanmerex.icelib.report.generalquote.GeneralQuoteSecondLevelBucket;

public class GenericQuoteSecondLevelBucket extends GeneralQuoteSecondLevelBucket {
    
    public GenericQuoteSecondLevelBucket() {
        super();
    }
    
    public GenericQuoteSecondLevelBucket(ReportNode parent, Reportable reportable) {
        super(parent, reportable);        
    }
    
    @Override
    public boolean addChildrenToReport(EntityObject child) {
        // Answers false for every child entity.
        return false;
    }
    
    @Override
    public void getXML(StringBuffer xml) {
        EntityObject originalBucket = getOriginalBucketEntity();
        // Entities that are missing or not a TypeableEntity add nothing to the XML.
        if (originalBucket != null && originalBucket instanceof TypeableEntity) {
            TypeableEntity te = (TypeableEntity) originalBucket;
            // For example, a grade entity with ON 12 and OD Red gets the description 12 Red.
            if (originalBucket.getCatalogType() == CatalogOptionObject.Type.grade || originalBucket.getCatalogType() == CatalogOptionObject.Type.type ) {
                getXML(xml, originalBucket.getAttributeValueAsString("ON") + " " + originalBucket.getAttributeValueAsString("OD"), 
                        getTotalBucketQuantity(),
                        getTotalPrice(), 
                        te.getXMLImage(false), 
                        te.getLargeQuoteImageFilename(), 
                        te.getSKU(),
                        te.getTagNameAttribute());

                } else {
                    getXML(xml, te.getQuoteDescription(),
                        getTotalBucketQuantity(),
                        getTotalPrice(), 
                        te.getXMLImage(false), 
                        te.getLargeQuoteImageFilename(), 
                        te.getSKU(),
                        te.getTagNameAttribute());
                }
        }
    }
    
    @Override
    public int getReportLevel() {
        return 3;
    }
    
    @Override
    public float getTotalPrice() {
        // Overrides only to delegate, so the total comes from the parent class.
        return super.getTotalPrice();
    }
    
    @Override
    public String getDescriptionForQuote() {
        String description;
        
        EntityObject originalBucket = getOriginalBucketEntity();
        if (originalBucket != null && originalBucket instanceof TypeableEntity) {
            TypeableEntity te = (TypeableEntity) originalBucket;
            // Keep this test in step with the one in getXML so the report line and the quote
            // description agree.
            if (originalBucket.getCatalogType() != CatalogOptionObject.Type.grade && originalBucket.getCatalogType() != CatalogOptionObject.Type.type ) {
                description = te.getQuoteDescription();
                
            } else {
                description = originalBucket.getAttributeValueAsString("ON") + " " + originalBucket.getAttributeValueAsString("OD");
            }
        } else {
            // Without a typeable entity, the parent's description is used.
            description = super.getDescriptionForQuote();
        }
        
        return description;
    }
}
