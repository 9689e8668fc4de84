package net.lanmerex.icelib.quote;

import java.util.Vector;

import net.lanmerex.icelib.constants.IceBoxConfiguration;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.interfaces.LengthCounterInterface;
import net.dalmedex.industry.walls.extrusions.GenericExtrusion;

/**
 * Groups identical child entities into quote buckets
 */
public class ChildBucketCompiler {

    /**
     * Holds one QuoteBucket per group of equivalent entities: a QuantityQuoteBucket or a
     * LengthQuoteBucket, depending on the entity's kind.
     */
    private Vector childrenBuckets = new Vector();
    /**
     * Selects the comparison rules in checkIfExists and is passed on to each new bucket.
     */
    private int comparisonType = 0;
    private boolean requiresImages = true;

    public ChildBucketCompiler(boolean reportRequiresImages){
        requiresImages = reportRequiresImages;
    }

    public void add(TypeableEntity te) {
        // -1 means no equivalent bucket exists, so a new one is made below.
        int identicalIndex = checkIfExists(te);
        if (identicalIndex > -1) {
            //If an identical root has been found, then we can ignore this.
            if(Quote.isQuoteDebugMode) {
                System.out.println("[QuoteBucketCompiler:add] Identical entity has been found for" +
                                " " + te.getOptionId() + " Previously counted " +
                                ((QuoteBucket)childrenBuckets.elementAt(identicalIndex)).getQuantity() +
                                " of these.");
                }
            // The casts below assume the matched bucket was created for the same kind of entity,
            // quantity or length.
            if (!(te instanceof LengthCounterInterface)) {                
                ((QuantityQuoteBucket)childrenBuckets.elementAt(identicalIndex)).incCountBy(te.getCount());
                //This will cause the label for every equivalent item to be the same
                //regardless of whatever that item says
                if (comparisonType == 5) {
                    // With type 5 the entity takes the bucket's label, so every equivalent item
                    // shares one label.
                    te.setManufactureLabel(((QuantityQuoteBucket)childrenBuckets.elementAt(identicalIndex)).getManufactureLabel());
                }

            }
            else {
                LengthQuoteBucket tmp = (LengthQuoteBucket)childrenBuckets.elementAt(identicalIndex);
                // Length entities are merged by summing their total length, not by counting.
                tmp.addToTotalLength(((LengthCounterInterface)te).getTotalLength());                
                //This will cause the label for every equivalent item to be the same
                // regardless of whatever that item says
                if (comparisonType == 5) {
                    te.setManufactureLabel(tmp.getManufactureLabel());
                }
            }
        }
        else {
            if(Quote.isQuoteDebugMode) {
                System.out.println("[QuoteBucketCompiler:add] Identical entity has NOT been found for" +
                                " " + te.getOptionId() + " ");
                }

            if (te instanceof LengthCounterInterface) {
                // The bucket also keeps the manufacturer code of the first entity in its group.
                LengthQuoteBucket tmpQb = new LengthQuoteBucket((LengthCounterInterface)te, comparisonType, te.getManufacturerCode());
                childrenBuckets.add(tmpQb);
            }
            else {    
                QuantityQuoteBucket tmpQb = new QuantityQuoteBucket(te, comparisonType, te.getManufacturerCode());
                // A new bucket starts at the entity's own count, and each later merge adds its own count.
                tmpQb.setCount(te.getCount());
                childrenBuckets.add(tmpQb);
            }
        }
    }

    /**
     * Creates the XML for all children buckets
     * @param reportType 1 for the quoted items XML, 2 for the detail XML
     */
    public String getXML(String identation, int numSpacesIdeal, int reportType) {
        StringBuffer sb = new StringBuffer();
        TypeableEntity tmp = null;
        boolean requiresChildrenData = false;
        for(int i=0;i<childrenBuckets.size();i++){
            QuoteBucket qb = (QuoteBucket)childrenBuckets.get(i);
            if (reportType == 1) {
                //XML string for quoted items
                tmp = qb.getTypeableEntity();
                // The entity's own flag is saved, replaced by this compiler's flag for the XML
                // call, and restored afterwards.
                requiresChildrenData = tmp.reportRequiresImages();
                tmp.setReportRequiresImages(this.requiresImages);
                sb.append(tmp.getQuoteSubChildrenXML(numSpacesIdeal, qb.getCount()));
                tmp.setReportRequiresImages(requiresChildrenData);
            }
            // Detail XML is produced only when quote expand is enabled. Any other reportType
            // yields an empty string.
            if (reportType == 2 && IceBoxConfiguration.isEnableQuoteExpand()) {
                //XML string for detail that is quoted
                tmp = qb.getTypeableEntity();
                requiresChildrenData = tmp.reportRequiresImages();
                tmp.setReportRequiresImages(this.requiresImages);
                sb.append(tmp.getDetailXML("detail-item", qb.getBucketTotal(), numSpacesIdeal, qb.getCount()));
                tmp.setReportRequiresImages(requiresChildrenData);
            }            
        }
        return sb.toString();
    }

    //Round price to two decimal places so that compare function doesn't see 20.99 (TypeableEntity) and 20.991(QuoteBucket) as different
    private float roundPrice(float f) {
        // Example: 20.991 times 100 is 2099.1, which rounds to 2099 and gives 20.99.
        // Math.round(float) returns an int, so values above about 21474836.47 saturate.
        return (Math.round(f*100)/100f);
    }

    /**
     * Checks the childrenBuckets vector to determine if this TypeableEntity is in there
     * @param te the myObject that we're trying to compare and see if there is a similar version of
     * @return the index in the vector where this entity was found - if failure, then -1
     */
    private int checkIfExists(TypeableEntity te) {
       int compareIndex = -1;
       float tmpFloat = 0;
       float objPrice = te.getPriceForBucket(comparisonType, true);
       if (Quote.isQuoteDebugMode) System.out.println("\n[QuoteBucketCompiler:checkIfExists] " + te.getOptionId() 
               +" price for type " + comparisonType
               + " is " + objPrice);
       for(int i=0;i<childrenBuckets.size();i++){
           switch(comparisonType) {
               case 0:
               case 1:
               case 3:
               case 4:
               case 5:
                   if (te.quoteCompare(((QuoteBucket)childrenBuckets.elementAt(i)).getTypeableEntity(), comparisonType)) { //check if this child (& all of it's subchildren) are the same
                       //check to verify that they represent the same price 
                       if (!(te instanceof LengthCounterInterface)) {
                           if (Quote.isQuoteDebugMode) System.out.println("[QuoteBucketCompiler:checkIfExists] " + ((QuoteBucket)childrenBuckets.elementAt(i)).getTypeableEntity().getCurrentOption().getId() + " Passed regular quote compare ");
                           // The first bucket that passes quoteCompare decides. A price mismatch
                           // ends the search with -1 rather than trying later buckets.
                           if (MathUtilities.isSameFloat(roundPrice(objPrice), roundPrice(((QuoteBucket)childrenBuckets.elementAt(i)).getBucketPrice()),0.01f)) {
                               compareIndex = i;
                               if (Quote.isQuoteDebugMode) System.out.println("[QuoteBucketCompiler:checkIfExists] " + ((QuoteBucket)childrenBuckets.elementAt(i)).getTypeableEntity().getCurrentOption().getId() + " Passed price compare. Found at " + i);
                               break;
                           }
                           else {
                               if (Quote.isQuoteDebugMode) System.out.println("[QuoteBucketCompiler:checkIfExists] " + ((QuoteBucket)childrenBuckets.elementAt(i)).getTypeableEntity().getCurrentOption().getId() + " Did not pass price compare. Bucket price: " + roundPrice(objPrice) + "; Entity price: " + roundPrice(((QuoteBucket)childrenBuckets.elementAt(i)).getBucketPrice()));
                               break;
                           }
                       }
                       else {
                           if (Quote.isQuoteDebugMode) System.out.println("[QuoteBucketCompiler:checkIfExists] " + ((QuoteBucket)childrenBuckets.elementAt(i)).getTypeableEntity().getCurrentOption().getId() + " Passed LENGTH quote compare ");
                                // Length entities skip the price check and do not stop, so the
                                // last matching bucket wins.
                                compareIndex = i;
                       }

                   }
                    break;
               case 2:
                   try {
                        // Cutlist comparison. If either side is not a GenericExtrusion, the cast
                        // fails and that bucket counts as no match.
                        if (((GenericExtrusion)te).cutlistCompare((GenericExtrusion)((QuoteBucket)childrenBuckets.elementAt(i)).getTypeableEntity(), comparisonType)) {
                           compareIndex = i;
                        }
                   }
                   catch (ClassCastException ex) {
                       //There were extrusion buckets on the list, and this is not an extrusion.
                       if(Quote.isQuoteDebugMode) System.out.println("WARNING [QuoteBucketCompiler:checkIfExists] Item in the extrusion buckets is not an extrusion! QB: " + childrenBuckets.elementAt(i).getClass() + ", ent: " + te.getClass());
                   }
                    break;
               // Case 7 also keeps searching, so the last match wins. Any type without a case
               // always yields -1.
               case 7:
                   if (te.quoteCompare(((QuoteBucket)childrenBuckets.elementAt(i)).getTypeableEntity(), comparisonType)) { //check if this child (& all of it's subchildren) are the same
                        compareIndex = i;
                    }
           }
       }
       return compareIndex;
    }

    public Vector getAllSubChildrenVector(){
        // Returns the internal vector itself, so changes made by the caller affect this compiler.
        return this.childrenBuckets;
    }


    
    
}
