/*
 * Keeps a synchronized Vector free of duplicates by checking contains before each add. addAll
 * sends every element through that add, so repeats inside the incoming collection are skipped too.
 */
package net.lanmerex.utilities;

import java.util.Collection;
import java.util.Vector;

/**
 * A vector that prevents you from adding duplicates.
 *
 *
 */
@Deprecated
public class NoDuplicateVector<E> extends Vector<E> {
    /*========================================
    *              Public Methods
    *========================================*/
    public synchronized boolean add(E o){
        // contains uses equals, so a second element equal to one already present is rejected even
        // if it is a different object.
        if(!contains(o)){
            return super.add(o);
        }else{
            return false;
        }
    }

    public synchronized boolean addAll(Collection<? extends E> collection){
        E v;
        for(Object o : collection){
            v = (E)o;
            this.add(v);
        }
        return false;
    }

}
