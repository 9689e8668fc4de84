package net.lanmerex.utilities;

import java.util.HashMap;
import java.util.Vector;

import javax.vecmath.Vector3f;

import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.report.generalquote.GeneralQuoteFirstLevelBucket;

/**
 * Computes GSA default discounts and writes per-heading discounts into existingDiscounts. Keys are
 * single-entry maps {heading=heading}, and Vector3f.x holds the percentage.
 */
public class GsaDiscountUtilities
{

    public static float[] handleDiscountsForGSA(double nonDiscountedTotal,
        double nonDiscountedGrandTotal,
        HashMap<HashMap, Vector3f> existingDiscounts,
        Vector<TypeableEntity> allQuoteEntities)
    {
        return handleDiscountsForGSA(nonDiscountedTotal,
            nonDiscountedGrandTotal, existingDiscounts, allQuoteEntities,
            false);
    }

    /**
     * Determines if the existing discounts qualify for the GSA contract.
     * 
     * @param nonDiscountedTotalPower
     *            Total for all of the items in the parts category
     * @param nonDiscountedGrandTotal
     *            The grand total for items (parts + systems)
     * @param existingDiscounts
     *            The existing discounts hashMap
     * @param allQuoteEntities
     *            All of the entities from the quote
     * @param upgradeDefaultsToContractValue
     *            When true, will upgrade default discounts to actual contracted
     *            values.
     * @return a float[] containing
     * defaultStructureDiscount,
     * structureDiscountOverride,
     * defaultPowerDiscount,
     * powerDiscountOverride
     */
    public static float[] handleDiscountsForGSA(double nonDiscountedTotalPower,
        double nonDiscountedGrandTotal,
        HashMap<HashMap, Vector3f> existingDiscounts,
        Vector<TypeableEntity> allQuoteEntities,
        boolean upgradeDefaultsToContractValue)
    {
        // 50000 and above gives 14.36. 49999.99 gives 1.26.
        float defaultStructureDiscount = nonDiscountedGrandTotal >= 50000 ? 14.36f
            : 1.26f;
        float defaultPowerDiscount = calcLanmerexPowerGSADiscount(
            nonDiscountedTotalPower);
        HashMap<String, String> subHeadingHashMap = null;
        HashMap<String, String> headingHashMap = null;
        Vector3f subHeadingDiscount;
        int quoteItemType = 0;
        float entityDiscount = 0f;
        String subHeadingLabel = null;
        Vector3f headingDiscount;
        float powerDiscountOverride = 0.0f;
        float structureDiscountOverride = 0.0f;
        // Null entities are skipped. The override results depend on the entity order.
        for (TypeableEntity entity : allQuoteEntities)
        {
            if (entity != null)
            {
                headingHashMap = addHeading(entity.getQuoteHeading());
                subHeadingHashMap = addHeading(entity.getQuoteSubHeading());
                // HashMap equality compares contents, so a freshly built key finds the stored
                // entry.
                headingDiscount = existingDiscounts.get(headingHashMap);
                subHeadingDiscount = existingDiscounts.get(subHeadingHashMap);
                quoteItemType = entity.getQuoteItemType();

                // item type 2 is power
                entityDiscount = quoteItemType == 2
                    ? defaultPowerDiscount
                    : defaultStructureDiscount;
                // When both headings exist, their values are checked and possibly replaced.
                // Otherwise the missing ones are added with the default.
                if (headingDiscount != null && subHeadingDiscount != null)
                {

                    subHeadingLabel = entity.getQuoteSubHeading();

                    // The upgrade mutates the map's Vector3f in place, so the .x values passed
                    // below already reflect it.
                    if (upgradeDefaultsToContractValue)
                    {
                        upgradeDefaultGSADiscount(headingDiscount,
                            entityDiscount, quoteItemType);
                        upgradeDefaultGSADiscount(subHeadingDiscount,
                            entityDiscount, quoteItemType);
                    }
                    // check to see if discounts have changed.
                    float[] modifiedDiscountValues = handleExistingDiscount(
                        headingDiscount.x, subHeadingDiscount.x,
                        entityDiscount, quoteItemType, headingHashMap,
                        subHeadingHashMap, subHeadingLabel, existingDiscounts);

                    // Set a single total over-ride power discount
                    //
                    if (quoteItemType == 2)
                    {
                        // Override convention: 0 means nothing seen yet, -1 means conflicting
                        // values, and anything else is the single common value.
                        powerDiscountOverride = getOverrideDiscountValue(
                            powerDiscountOverride, modifiedDiscountValues[0],
                            subHeadingLabel, modifiedDiscountValues[1]);
                    }
                    else
                    {
                        structureDiscountOverride = getOverrideDiscountValue(
                            structureDiscountOverride,
                            modifiedDiscountValues[0], subHeadingLabel,
                            modifiedDiscountValues[1]);
                    }
                }
                else
                {
                    // I am changing the heading to entityDiscount since we need to treat everything the same,
                    // regardless of quote item type.
                    addNewDiscountHeading(headingDiscount, subHeadingDiscount,
                        headingHashMap, subHeadingHashMap, entityDiscount,
                        existingDiscounts);
                    // A newly added heading sets the running override to this entity's default,
                    // even when it was -1.
                    if (quoteItemType == 2)
                    {
                        if (powerDiscountOverride != entityDiscount)
                            powerDiscountOverride = entityDiscount;
                    }
                    else
                    {
                        if (structureDiscountOverride != entityDiscount)
                            structureDiscountOverride = entityDiscount;
                    }
                }
            }
        }

        // The "All" entry is upgraded before setAllDiscountHeading may replace it.
        if (upgradeDefaultsToContractValue)
        {
            upgradeDefaultGSAAllDiscount(existingDiscounts,
                nonDiscountedGrandTotal,
                nonDiscountedTotalPower);
        }
        setAllDiscountHeading(structureDiscountOverride, powerDiscountOverride,
            existingDiscounts);

        return new float[]
            { defaultStructureDiscount, structureDiscountOverride,
                defaultPowerDiscount, powerDiscountOverride };
    }

    /**
     * The key maps the heading to itself. A null heading gives a {null=null} key.
     */
    private static HashMap<String, String> addHeading(String heading)
    {
        HashMap<String, String> headingHashMap = new HashMap<String, String>();
        headingHashMap.put(heading, heading);
        return headingHashMap;
    }

    /**
     * I am adding the heading to both as the default discount structure will
     * treat every item in the quote the same
     * 
     * @param headingDiscount
     * @param subHeadingDiscount
     * @param headingHashMap
     * @param subHeadingHashMap
     * @param entityDiscount
     * @param existingDiscounts
     */
    private static void addNewDiscountHeading(Vector3f headingDiscount,
        Vector3f subHeadingDiscount, HashMap<String, String> headingHashMap,
        HashMap<String, String> subHeadingHashMap, float entityDiscount,
        HashMap<HashMap, Vector3f> existingDiscounts)
    {
        // Existing entries are never overwritten here.
        if (headingDiscount == null)
            existingDiscounts.put(headingHashMap, new Vector3f(entityDiscount,
                0, 0));
        if (subHeadingDiscount == null)
            existingDiscounts.put(subHeadingHashMap,
                new Vector3f(entityDiscount, 0, 0));
    }

    /**
     * Updates existing threshold discounts to the contract value
     * 
     * @param headingDiscount
     * @param subHeadingDiscount
     * @param gsaDiscount
     * @param quoteItemType
     * @param headingHashMap
     * @param subHeadingHashMap
     * @param subHeadingLabel
     * @param existingDiscounts
     * @return float[]
     * headingDiscount,
     * subHeadingDiscount
     */
    private static float[] handleExistingDiscount(float headingDiscount,
        float subHeadingDiscount, float gsaDiscount, int quoteItemType,
        HashMap<String, String> headingHashMap,
        HashMap<String, String> subHeadingHashMap, String subHeadingLabel,
        HashMap<HashMap, Vector3f> existingDiscounts)
    {
        // Returns the effective heading and subheading values after any replacement.
        float[] discountValues = new float[]
            { headingDiscount, subHeadingDiscount };

        if (changeThresholdDiscounts(headingDiscount, gsaDiscount,
            quoteItemType))
        {
            existingDiscounts.put(headingHashMap, new Vector3f(gsaDiscount, 0,
                0));
            discountValues[0] = gsaDiscount;
        }

        // The subheading entry is replaced only when its label is non-empty.
        if (subHeadingLabel != null && !subHeadingLabel.equalsIgnoreCase("")
            && changeThresholdDiscounts(subHeadingDiscount, gsaDiscount,
                quoteItemType))
        {
            existingDiscounts.put(subHeadingHashMap, new Vector3f(gsaDiscount,
                0, 0));
            discountValues[1] = gsaDiscount;
        }

        return discountValues;
    }

    private static void upgradeDefaultGSAAllDiscount(
        HashMap<HashMap, Vector3f> existingDiscounts,
        double nonDiscountedGrandTotal, double nonDiscountedTotalPower)
    {
        HashMap<String, String> allHeadingHashMap = new HashMap<String, String>();
        allHeadingHashMap.put("All", "All");
        Vector3f discountAll = existingDiscounts.get(allHeadingHashMap);
        if (discountAll != null)
        {
            // Exact float comparisons: only values stored as exactly these literals are rewritten,
            // and anything else is kept.
            if (discountAll.x == 1.27f)
                discountAll.x = 1.26f;
            else if (discountAll.x == 14.37f)
                discountAll.x = 14.36f;
        }
    }

    private static void upgradeDefaultGSADiscount(Vector3f discount,
        float gsaDiscount, int quoteItemType)
    {
        // For power, only 1.27 is replaced. Structure also replaces 14.37.
        if (quoteItemType == 2)
        {
            if (discount.x == 1.27f)
                discount.x = gsaDiscount;
        }
        else
        {
            if (discount.x == 1.27f)
                discount.x = gsaDiscount;
            else if (discount.x == 14.37f)
                discount.x = gsaDiscount;
        }
    }

    private static void setAllDiscountHeading(float structureDiscount,
        float partDiscount, HashMap<HashMap, Vector3f> existingDiscounts)
    {
        // -1 on either side means conflicting overrides, so "All" is left as it is.
        if (structureDiscount != -1 && partDiscount != -1)
        {
            HashMap<String, String> allHeadingHashMap = new HashMap<String, String>();
            allHeadingHashMap.put("All", "All");

            // Equal values, or no power override, use the structure value. Differing non-zero
            // values such as 14.36 and 3.27 leave "All" unchanged.
            if (structureDiscount == partDiscount || partDiscount == 0)
                existingDiscounts.put(allHeadingHashMap,
                    new Vector3f(structureDiscount, 0, 0));
            else if (structureDiscount == 0)
                existingDiscounts.put(allHeadingHashMap,
                    new Vector3f(partDiscount, 0, 0));
        }
    }

    private static boolean changeThresholdDiscounts(float existingDiscount,
        float gsaDiscount, int quoteType)
    {
        boolean changeRequired = false;
        // Power changes only when the existing value is one of the three tier values, so any other
        // value is kept.
        if (quoteType == 2)
        {
            if (existingDiscount != gsaDiscount
                && isValidLanmerexPowerDiscount(existingDiscount))
                changeRequired = true;
        }
        else if (existingDiscount != gsaDiscount)
        {
            // For structure, a change happens only when the existing value is the other tier. With
            // gsa 14.36, an existing 1.26 changes but 5.0 stays.
            float oppositeDiscount = (gsaDiscount == 14.36f ? 1.26f : 14.36f);
            if (existingDiscount == oppositeDiscount)
                changeRequired = true;
        }

        return changeRequired;
    }

    private static boolean isValidLanmerexPowerDiscount(float existingDiscount)
    {
        boolean isValidDiscount = false;
        // These are the three values calcLanmerexPowerGSADiscount can return.
        if (existingDiscount == 1.26f || existingDiscount == 3.27f
            || existingDiscount == 9.32f)
            isValidDiscount = true;
        return isValidDiscount;
    }

    /**
     * discountValue is the subheading label. An empty label skips the second check.
     */
    private static float getOverrideDiscountValue(
        float overrideDiscountMaybeDefault, float modifiedDiscountValue,
        String discountValue, float subHeadingDiscountDefaultValue)
    {
        float overrideDiscount = overrideDiscountMaybeDefault;
        // Once -1, the value stays -1 here. For example, 0 then 3.27 gives 3.27, and a later 9.32
        // gives -1.
        if (overrideDiscount != -1)
        {
            // check the discount against the over-ride
            if (modifiedDiscountValue != overrideDiscount)
            {
                // it looks like an over-ride; but I am updating to ensure that this is true.
                if (overrideDiscount == 0)
                    // this is the first time this item has been checked so it should pass
                    overrideDiscount = modifiedDiscountValue;
                else
                    // we have a change in discount, so there is no over-ride
                    overrideDiscount = -1;
            }

            // check the discount against the over-ride
            if (discountValue != null
                && !discountValue.equalsIgnoreCase("")
                && subHeadingDiscountDefaultValue != overrideDiscount)
            {
                // it looks like an over-ride; but I am updating to ensure that this is true.
                if (overrideDiscount == 0)
                    // this is the first time this item has been checked so it should pass
                    overrideDiscount = subHeadingDiscountDefaultValue;
                else
                    // we have a change in discount, so there is no over-ride
                    overrideDiscount = -1;
            }
        }
        return overrideDiscount;
    }

    /**
     * This method will calculate the total for items in the quote based on the
     * nonDiscountedPrice.
     * 
     * @param bucketIndex
     * @param itemType
     * @param allBuckets
     * @return
     */
    public static double calculateNonDiscountedTotal(int bucketIndex,
        int itemType, Vector<GeneralQuoteFirstLevelBucket> allBuckets)
    {
        double total = 0;
        TypeableEntity entity = null;
        for (GeneralQuoteFirstLevelBucket bucket : allBuckets)
        {
            entity = bucket.getTypeableEntity();
            // Null entities and other item types are left out of the sum.
            if (entity != null && entity.getQuoteItemType() == itemType)
                total += bucket.getBucketTotal(bucketIndex);
        }
        // Rounds to cents: 1234.5678 becomes 123456.78, rounds to 123457, and gives 1234.57.
        return (double) Math.round(total * 100) / 100;
    }

    public static double calculateNonDiscountedTotal(int bucketIndex,
        Vector<GeneralQuoteFirstLevelBucket> allBuckets)
    {
        double total = 0;
        for (GeneralQuoteFirstLevelBucket bucket : allBuckets)
        {
            total += bucket.getBucketTotal(bucketIndex);
        }
        return (double) Math.round(total * 100) / 100;
    }

    public static float calcLanmerexPowerGSADiscount(double nonDiscountedTotalPower)
    {
        // Tiers: below 20000 gives 1.26, 20000 up to below 50000 gives 3.27, and 50000 or more
        // gives 9.32. Exactly 20000.0 gives 3.27.
        float discount = 1.26f;
        // If the Lanmerex Power Quote Total ≥ $20,000 USD ≤ $49,999.99 then
        // apply 3.27% discount to all line items with item type = “POW”,
        // unless a member-specific price was agreed upon.
        if (nonDiscountedTotalPower >= 20000.0)
        {
            // If the Lanmerex Power Quote Total ≥ $50,000 USD then apply 9.32%
            // discount to all line items with item type = “POW”, unless a
            // member-specific price was agreed upon.
            discount = nonDiscountedTotalPower >= 50000.0 ? 9.32f : 3.27f;
        }

        return discount;
    }
}
