/*
 * Builds pack items from quote entities. Each world option whose own attributes include Pack_Item
 * entries becomes a pack candidate; those entries map a referenced option to the quantity a pack
 * needs. compilePacks collects the first-level buckets by option, keeps candidates where every
 * qualifier has some matching option in the quote, then gathers the matching entities into
 * PackBuckets grouped by compare-tree shape. Each PackBucket repeatedly creates a QuotePackEntity,
 * adds it to the report root and moves the consumed entities from their report nodes into the
 * pack. The option-extension cache is static and shared by all packs.
 */
package net.lanmerex.icelib.report.generalquote;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.QuotePackEntity;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.AttributeKey;
import net.lanmerex.icelib.report.ReportNode;
import net.lanmerex.icelib.report.compare.CompareNode;
import net.lanmerex.icelib.undo.iceobjects.AttributeHashMapWithUndo;

public class QuotePack {

    /**
     * The pack's own option, which is also the option of every QuotePackEntity created for this
     * pack.
     */
    private OptionObject option;
    /**
     * Holds one PackBucket per distinct child compare-tree shape.
     */
    private Vector<PackBucket> buckets = new Vector();
    /**
     * Maps each qualifier option to the quantity one pack needs, as read from the Pack_Item
     * attributes.
     */
    private HashMap<OptionObject, Integer> qualifiers;

    /**
     * Makes doBucketing run at most once per pack.
     */
    private boolean doneBucketing = false;

    private QuotePack(OptionObject option, HashMap<OptionObject, Integer> qualifiers) {
        this.option = option;
        this.qualifiers = qualifiers;
    }

    /**
     * Maps a qualifier to the set of world options that extend it. This class never clears it, so
     * each entry reflects the world options at the time that qualifier was first looked up.
     */
    private static HashMap<OptionObject, HashSet<OptionObject>> extendingOptionsCache =
            new HashMap<OptionObject, HashSet<OptionObject>>();

    private void addEntity(TypeableEntity entity, GeneralQuoteReportNode node) {
        // The grouping key is the node's compare tree with its values cleared, so entities whose
        // children have the same structure share a bucket.
        CompareNode childCompareNode = buildChildLevelCompareNode(node);

        PackBucket bucket;
        for(Iterator i = buckets.iterator(); i.hasNext();) {
            bucket = (PackBucket)i.next();
            // The first matching bucket wins, and a new bucket is created only when none matches.
            if( compareNodesEqual(childCompareNode, bucket.compareTree) ) {
                bucket.addEntity(entity, node);
                return;
            }
        }

        bucket = new PackBucket(childCompareNode, qualifiers);
        bucket.addEntity(entity, node);
        buckets.add(bucket);
    }

    private static boolean compareNodesEqual(CompareNode n1, CompareNode n2) {
        // A null on either side counts as a match. An entity with no child tree therefore joins
        // the first existing bucket, and an existing bucket with no tree accepts any entity.
        if( n1 == null || n2 == null ) {
            return true;
        }

        if( n1 == n2 ) {
            return true;
        }

        return n1 != null && n2 != null && n1.compareTo(n2);
    }

    private CompareNode buildChildLevelCompareNode(GeneralQuoteReportNode node) {
        CompareNode tree = node.getCompareTree();
        // A missing tree, or one with no children, gives null, which matches every bucket.
        if( tree == null || tree.getChildCount() <= 0 ) {
            return null;
        }

        // The tree is cloned before its values are cleared, so the node's own tree keeps its
        // values.
        CompareNode compareNode = tree.cloneTree();
        compareNode.clearCompareValues();
        return compareNode;
    }

    public void doBucketing(GeneralQuoteRoot root) {
        if(!doneBucketing) {
            for(Iterator i = buckets.iterator(); i.hasNext();) {
                ((PackBucket)i.next()).doBucketing(root);
            }
        }

        // The flag is set even when there were no buckets, so a later call does nothing.
        doneBucketing = true;
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("Quote Pack for: " + option);
        buffer.append("\n");
        return buffer.toString();
    }

    /**
     * Copies clones of all of the parent's attributes into the target, replacing any with the same
     * key. Nothing happens when either map is null.
     */
    private static void mergeAttributes(EntityObject parent, EntityObject target) {
        AttributeHashMapWithUndo parentAttributes = parent.getAttributeHashMap();
        AttributeHashMapWithUndo targetAttributes = target.getAttributeHashMap();
        if( parentAttributes != null && targetAttributes != null ) {
            Attribute attr;
            for(Iterator i = parentAttributes.values().iterator(); i.hasNext();) {
                attr = (Attribute)i.next();
                targetAttributes.put(attr.getKey(), (Attribute)attr.clone());
            }
        }
    }

    public static void compilePacks(GeneralQuoteRoot root) {
        HashMap<OptionObject, Collection<GeneralQuoteFirstLevelBucket>> bucketsToOptions = new HashMap();
        // Fills the map from each option in use to the first-level buckets that hold it.
        root.collectFirstLevelBuckets(bucketsToOptions);

        Collection<QuotePack> packs = new Vector();
        setupPacks(packs, bucketsToOptions);

        // Packs are filled and bucketed one at a time, in the order setupPacks produced them.
        for(QuotePack pack: packs ) {
            pack.createPackBuckets(bucketsToOptions);
            pack.doBucketing(root);
        }
    }

    private void createPackBuckets(Map<OptionObject, Collection<GeneralQuoteFirstLevelBucket>> bucketsToOptions) {
        HashSet<OptionObject> extendedOptions;

        TypeableEntity entity;
        Collection<GeneralQuoteFirstLevelBucket> buckets;
        for(OptionObject qualifier: qualifiers.keySet()) {
            // Entities whose option is the qualifier or extends it are collected.
            // PackBucket.addEntity then decides which qualifier each one counts toward.
            extendedOptions = getAllExtendingOptions(qualifier);
            for(OptionObject currentOption: extendedOptions) {
                buckets = bucketsToOptions.get(currentOption);
                if( buckets != null) {
                    for(GeneralQuoteFirstLevelBucket bucket: buckets) {
                        for(EntityObject obj:  bucket.getItems()) {
                            // Items that are not TypeableEntity cannot be packed and are skipped.
                            if( obj instanceof TypeableEntity ) {
                                entity = (TypeableEntity) obj;
                                addEntity(entity, bucket);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Creates a fresh type whose only possible option is the given one, and gives the new pack
     * entity that option's id.
     */
    private static QuotePackEntity getNewQuotePackEntity(OptionObject option) {
        TypeObject packType = new TypeObject();
        packType.setEntityClass(QuotePackEntity.class);
        // The type's possible options are reset to empty before the single option is added.
        packType.setPossibleOptions( new OptionObject[] {}, new Vector<Float>());
        packType.addPossibleOption(option);
        return new QuotePackEntity(option.getId(), packType, option);
    }

    public static QuotePackEntity convertToQuotePackEntity(TypeableEntity entity) {
        QuotePackEntity packEntity = getNewQuotePackEntity( entity.getCurrentOption() );
        EntityObject child;
        // Every child returned by the lookup is moved under the new pack entity of the source
        // entity's current option.
        for(Iterator i = entity.getChildrenByClass(EntityObject.class, false, true).iterator(); i.hasNext(); ) {
            child = (EntityObject)i.next();
            packEntity.add(child);
        }
        return packEntity;
    }

    private static void setupPacks(Collection<QuotePack> packs, Map<OptionObject, Collection<GeneralQuoteFirstLevelBucket>> bucketsToOptions) {
        HashMap<OptionObject, Integer> qualifiers;

        OptionObject object;
        // Every world option is tried. Only options that have Pack_Item qualifiers and pass
        // isPotentialPack become packs.
        for(Iterator i = Solution.getWorldOptions().values().iterator(); i.hasNext(); ) {
            object = (OptionObject)i.next();
            qualifiers = getPackQualfiers(object);
            if(qualifiers != null && isPotentialPack(qualifiers, bucketsToOptions)) {
                packs.add(new QuotePack(object, qualifiers));
            }
        }
    }

    /**
     * Example: with qualifiers {A:2, B:1}, a quote that uses only a sub-option of A fails on B and
     * returns false. An empty qualifier map also returns false.
     */
    private static boolean isPotentialPack(HashMap<OptionObject, Integer> qualifiers, Map<OptionObject, Collection<GeneralQuoteFirstLevelBucket>> bucketsToOptions) {
        // Make sure that all qualifiers have an option that is used in the quote
        HashSet<OptionObject> extendingOptions;
        for(OptionObject qualifier: qualifiers.keySet()) {
            boolean found = false;
            extendingOptions = getAllExtendingOptions(qualifier);
            for(OptionObject currentOption: extendingOptions) {
                if( bucketsToOptions.containsKey(currentOption) ) {
                    found = true;
                    break;
                }
            }

            // This qualifier has no option in the quote, so no pack can be made
            if( !found )
            {
                return false;
            }
        }

        return qualifiers.size() > 0;
    }

    /**
     * Returns the options whose super-option chain reaches the qualifier, including the qualifier
     * itself. For example, if C extends B and B extends A, qualifier A gives {A, B, C}.
     */
    private static HashSet<OptionObject> getAllExtendingOptions(OptionObject qualifier) {
        HashSet<OptionObject> extendingOptions = extendingOptionsCache.get(qualifier);
        if( extendingOptions == null) {
            extendingOptions = new HashSet();
            // The set is cached before it is filled, and the same instance is then filled in
            // place.
            extendingOptionsCache.put(qualifier, extendingOptions);

            OptionObject currentOption;
            for(OptionObject option: Solution.getWorldOptions().values() ) {
                currentOption = option;
                // The walk goes on past a match to the top of the chain. Adding the same option
                // again to the set has no effect.
                while(currentOption != null) {
                    if( currentOption == qualifier) {
                        extendingOptions.add(option);
                    }

                    currentOption = currentOption.getSuperOption();
                }
            }
        }
        return extendingOptions;
    }

    private static HashMap<OptionObject,Integer> getPackQualfiers(OptionObject option) {
        HashMap<OptionObject,Integer> qualifiers = null;
        HashMap<AttributeKey,Attribute> attributes = option.getLookUpOwnAttributeList();
        AttributeKey attrKey;
        Attribute attr;
        for( Iterator i = attributes.keySet().iterator(); i.hasNext(); ) {
            attrKey = (AttributeKey) i.next();
            // Only attributes with the id Pack_Item count. The key's referenced option id names
            // the qualifier and the value is its count. A value that is not numeric makes
            // Integer.parseInt throw NumberFormatException. If there are no such attributes the
            // method returns null.
            if( "Pack_Item".equals(attrKey.getAttributeId()) ) {
                if(qualifiers==null) {
                    qualifiers = new HashMap();
                }

                attr = attributes.get(attrKey);
                qualifiers.put(Solution.optionObjectByName(attrKey.getRefOptionId()), Integer.parseInt(attr.getValueAsString()));
            }
        }

        return qualifiers;
    }

    /**
     * Holds the entities of one compare-tree shape, with each one filed under the qualifier it
     * satisfies.
     */
    class PackBucket {

        private CompareNode compareTree = null;
        private HashMap<OptionObject, Qualifier> qualifiers;

        PackBucket(CompareNode compareNode, HashMap<OptionObject, Integer> qualifiers) {
            this.compareTree = compareNode;
            this.qualifiers = new HashMap();

            Qualifier qualifier;
            for(OptionObject qualifierOption: qualifiers.keySet() ) {
                int count = (qualifiers.get(qualifierOption)).intValue();
                // A qualifier becomes a remainder qualifier when it is the pack's own option. If
                // the pack option has NeedsRemainderPack set to "true", every qualifier becomes
                // one.
                if( option == qualifierOption || "true".equals(option.getAttributeValueAsString("NeedsRemainderPack")) ) {
                    qualifier = new RemainderQualifier(count);
                } else {
                    qualifier = new Qualifier(count);
                }

                this.qualifiers.put(qualifierOption, qualifier);
            }
        }

        public void doBucketing(GeneralQuoteRoot root) {
            QuotePackEntity quotePackItem;
            // The loop runs while every qualifier can still supply entities. If a pack entity
            // cannot be placed, the failure is printed to stderr and the loop stops. Example:
            // qualifiers A:2 and B:1 with five A and two B entities give two packs, and the single
            // A entity left over stops the third.
            while(canMakeBuckets()) {
                quotePackItem = createQuoteBucket(root);
                if(quotePackItem == null) {
                    System.err.println("Could not create pack for: " + option);
                    break;
                }

                for(Qualifier qualifier: qualifiers.values()) {
                    qualifier.removeEntitiesForOneBucket(quotePackItem);
                }
            }
        }

        public void addEntity(TypeableEntity entity, GeneralQuoteReportNode node) {
            // Walks up from the entity's current option, so the most specific qualifier wins. If
            // no qualifier is found, a message goes to stderr and the entity is not stored.
            OptionObject currentOption = entity.getCurrentOption();
            while(currentOption != null) {
                Qualifier qualifier = qualifiers.get(currentOption);
                if( qualifier != null) {
                    qualifier.addEntity(entity, node);
                    return;
                }

                currentOption = currentOption.getSuperOption();
            }

            System.err.println("bad shit is happening!");
        }

        /**
         * Every qualifier must qualify, and all must report the same referenced-copy count, taken
         * from any one of their entities.
         */
        protected boolean canMakeBuckets() {
            Integer referencedCopyCount = null;
            for(Qualifier qualifier: qualifiers.values() ) {
                if(!qualifier.qualifies()) {
                    return false;
                }

                if( referencedCopyCount == null) {
                    referencedCopyCount = qualifier.getAReferenceCopyCount();
                } else if (referencedCopyCount.intValue() != qualifier.getAReferenceCopyCount()) {
                    return false;
                }
            }

            return true;
        }

        private QuotePackEntity createQuoteBucket(GeneralQuoteRoot root) {
            TypeableEntity child;

            QuotePackEntity packEntity = getNewQuotePackEntity( option );
            if( packEntity instanceof TypeableEntity ) {
                // The first entity of the first qualifier, in HashMap order, is the template. Its
                // attributes are copied into the pack, and the pack is attached under it only
                // while it is being set up and solved.
                child = qualifiers.values().iterator().next().entities.keySet().iterator().next();

                mergeAttributes(child, packEntity);

                child.add(packEntity);
                packEntity.handleCatalogPart();
                packEntity.validateChildTypes();
                packEntity.solve();
                packEntity.removeFromParent();
            }

            // The root places the pack in a report bucket. A null result makes this method return
            // null, which ends doBucketing.
            ReportNode bucket = root.getBucketAndAddToIt(packEntity, true);
            if(bucket != null) {
                return packEntity;
            }

            return null;
        }

        class RemainderQualifier extends Qualifier {

            RemainderQualifier(int neededQuantity) {
                super(neededQuantity);
            }

            @Override
            public boolean qualifies() {
                // Any non-empty set qualifies, but removal still takes at most neededQuantity
                // entities per pack.
                return entities.size() > 0 && hasSameNumberOfReferecedCopies();
            }
        }

        class Qualifier {
            int neededQuantity;
            /**
             * Maps each entity to the report node it came from, so the entity can be removed from
             * that node when it is packed.
             */
            HashMap<TypeableEntity, GeneralQuoteReportNode> entities = new HashMap();

            Qualifier(int neededQuantity) {
                this.neededQuantity = neededQuantity;
            }

            public void removeEntitiesForOneBucket(QuotePackEntity quotePackItem) {
                TypeableEntity entity;
                // Takes up to neededQuantity entities in HashMap order, or fewer if the set runs
                // out. Each one is removed from its node and added to the pack.
                for(int i=0; i < neededQuantity && entities.size() > 0; i++) {
                    entity = entities.keySet().iterator().next();
                    entities.remove(entity).removeItem(entity);
                    quotePackItem.addPackItem(entity);
                }
            }

            public boolean qualifies() {
                return entities.size() >= neededQuantity && hasSameNumberOfReferecedCopies();
            }

            public void addEntity(TypeableEntity entity, GeneralQuoteReportNode node) {
                entities.put(entity, node);
            }

            /**
             * Returns true when all stored entities share one getReferencedCopyExtendedCount
             * value, and also when there are none.
             */
            boolean hasSameNumberOfReferecedCopies() {
                Integer referencedCopyCount = null;
                for(Iterator i = entities.keySet().iterator(); i.hasNext(); ) {
                    TypeableEntity entity = (TypeableEntity)i.next();

                    if( referencedCopyCount == null ) {
                        referencedCopyCount = entity.getReferencedCopyExtendedCount();
                    } else if (referencedCopyCount.intValue() != entity.getReferencedCopyExtendedCount()) {
                        return false;
                    }
                }

                return true;
            }

            /**
             * Returns the count of whichever entity the iteration yields first, or 0 when the set
             * is empty.
             */
            int getAReferenceCopyCount() {
                for(Iterator i = entities.keySet().iterator(); i.hasNext(); ) {
                    TypeableEntity entity = (TypeableEntity)i.next();
                    return entity.getReferencedCopyExtendedCount();
                }

                return 0;
            }
        }
    }
}
