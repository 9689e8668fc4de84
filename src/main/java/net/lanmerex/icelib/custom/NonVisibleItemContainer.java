/*
 * Contract for a mergeable container that holds non-visible items, adds entities to its tree and
 * finds children by class.
 */
package net.lanmerex.icelib.custom;

import java.util.Iterator;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.MergableContainer;

public interface NonVisibleItemContainer extends MergableContainer {

    public Iterator<NonVisibleItem> getChildren();

    public void addToTree(EntityObject in);

    public <E> E getFirstChildByClass(Class<E> type, boolean b);
}
