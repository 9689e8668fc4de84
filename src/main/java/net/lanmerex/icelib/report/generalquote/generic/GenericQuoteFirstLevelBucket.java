/*
 * First-level bucket of the generic quote. It routes each entity below it either to an existing
 * matching bucket or to a new material or second-level bucket. It can also write its own entity as
 * a single discounted line item.
 */
package net.lanmerex.icelib.report.generalquote.generic;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.report.ReportNode;
import net.lanmerex.icelib.report.Reportable;
import net.lanmerex.icelib.report.generalquote.DiscountFullWarningsNonVisibleQuoteXMLGetter;
import net.lanmerex.icelib.report.generalquote.GeneralQuoteFirstLevelBucket;
import net.lanmerex.icelib.report.generalquote.GeneralQuoteXMLGetter;

public class GenericQuoteFirstLevelBucket extends GeneralQuoteFirstLevelBucket{

    public GenericQuoteFirstLevelBucket() {
        super();
    }
    
    public GenericQuoteFirstLevelBucket(ReportNode parent, Reportable reportable) {
        super(parent, reportable);
    }
    
    @Override
    protected GeneralQuoteXMLGetter createMyXMLGetter() {
        return new DiscountFullWarningsNonVisibleQuoteXMLGetter(this);
    }
    
    @Override
    public void fakeSelfToSecondLevelBucketXML(StringBuffer xml) {
        EntityObject originalBucket = getOriginalBucketEntity();
        // Writes nothing when the bucket's entity is missing or is not a TypeableEntity; otherwise
        // it writes one line with quantity 1.
        if (originalBucket != null && originalBucket instanceof TypeableEntity) {
            TypeableEntity te = (TypeableEntity) originalBucket;
            getXML(xml, originalBucket.getDescription(), 1,
                    getDiscountedPrice(), 
                    te.getXMLImage(false), 
                    te.getLargeQuoteImageFilename(), 
                    te.getSKU(),
                    te.getTagNameAttribute());
        }
    }

    private float getDiscountedPrice() {
        float price = -1;
        EntityObject originalBucket = getOriginalBucketEntity();
        if (originalBucket != null && originalBucket instanceof TypeableEntity) {
            price = originalBucket.getAttributeValueAsFloat("P1");
            // Reduces P1 by the discount fraction, so P1 200 with discount 0.1 gives 180. The
            // value stays -1 when the entity is missing or not typeable.
            price = price - price * getDiscount();
        }
        return price;
    }
    
    @Override
    public ReportNode getBucketForEntity(EntityObject entity) {
        // An entity that matches an existing bucket reuses it. Only unmatched entities get a new
        // bucket with this one as parent: material entities get a GenericQuoteMaterialBucket, and
        // all others get a second-level bucket.
        ReportNode destinationBucket = findMatchingBucket(entity);
        
        if ( destinationBucket == null ) {
            if (isMaterial(entity)) {
                destinationBucket = new GenericQuoteMaterialBucket(this, entity);
            } else {
                destinationBucket = new GenericQuoteSecondLevelBucket(this, entity);
            }
        }
        
        return destinationBucket;
    }
}
