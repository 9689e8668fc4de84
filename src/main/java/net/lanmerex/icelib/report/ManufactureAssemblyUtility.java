package net.lanmerex.icelib.report;

import java.util.Iterator;
import java.util.Vector;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.TypeableEntity;

/**
 * Utility functions for ensuring uniqueness of manufacture assembly tags
 */
public class ManufactureAssemblyUtility {

    private ManufactureAssemblyUtility() {
        // to prevent instantiation, this class is a utility class
    }

    /**
     * Add to MA TYPE buckets
     *
     * @param maBuckets maBuckets
     * @param object    object
     */
    public static void addToBuckets(Vector maBuckets, EntityObject object) {
        // Each bucket is a Vector of entities sharing an initial MA type tag, and its first
        // element is the one compared. The object must be a TypeableEntity or the cast throws
        // ClassCastException.
        boolean hasBucket = false;
        EntityObject check = null;
        Vector bucket = null;

        String maBucketPrefix = ((TypeableEntity) object).getIntialMATypeTag();

        for (Iterator i = maBuckets.iterator(); i.hasNext(); ) {
            bucket = (Vector) i.next();
            // Buckets are created holding one element, so firstElement() always has something to
            // return.
            check = (EntityObject) bucket.firstElement();

            if (object.hasSameInitialMATypeTag(check)) {
                hasBucket = true;
                break;
            }
        }

        if (hasBucket) {
            boolean foundSame = false;
            for (Iterator i = bucket.iterator(); i.hasNext(); ) {
                check = (EntityObject) i.next();
                if (object.isSameMATypeEntity(check)) {
                    foundSame = true;
                    break;
                }
            }

            // An equivalent entity already bucketed shares its tag, so identical parts get
            // identical tags.
            if (foundSame) {
                // if there is one already in the bucket then use it's tag
                object.setManufactureassemblyTypeTag(check.getManufactureAssemblyTypeTag());
            } else {
                // else add to the bucket
                bucket.add(object);

                // append ordinal position of item in bucket to type tag
                object.setManufactureassemblyTypeTag(new ManufactureAssemblyTypeTag(maBucketPrefix + bucket.size()));
            }
        } else {
            // create a new bucket
            bucket = new Vector();
            // A new bucket starts with this object, so its tag ends in 1.
            maBuckets.add(bucket);
            bucket.add(object);

            // append ordinal position of item in bucket to type tag
            object.setManufactureassemblyTypeTag(new ManufactureAssemblyTypeTag(maBucketPrefix + bucket.size()));
        }
    }
}
