package com.dalmedex.icebox.icecore.aspects.utilities;

import com.dalmedex.icebox.icecore.aspects.IceNodeAspect;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A breadth-first iterator over children nodes.
 * 
 *
 */
public class BreadthFirstIceEntityNodeIteration 
	implements Iterator<IceEntity>
{	
	/**
	 * Queue of child iterators. The head supplies the next entity, and each returned entity's
	 * children join the tail, which gives level order.
	 */
	private SimpleQueue<Iterator<IceEntity>> iteratorQueue = new SimpleQueue<Iterator<IceEntity>>();
	
	/**
	 * Constructs an iterator over the given parent. 
	 * 
	 * @param parent the parent
	 */
	public BreadthFirstIceEntityNodeIteration(IceEntity parent) 
	{
		List<IceEntity> rootWrapper = new ArrayList<IceEntity>(1);
		rootWrapper.add(parent);
		// The root is wrapped in a one-element iterator so that it is returned first, through the
		// same path as its descendants.
		iteratorQueue.enqueue(rootWrapper.iterator());
	}
	
	@Override
	public boolean hasNext() 
	{
		// The head is never an exhausted iterator: next dequeues it once it runs dry, and empty
		// child iterators are never enqueued.
		return (iteratorQueue.isEmpty() == false) && iteratorQueue.getFirstObject().hasNext();
	}

	@Override
	public IceEntity next() 
	{
		// Ok every time we get called we need to a) return an item and 
		// enqueue all of the children.  So how about this:  topIterator is the 
		// top-item's iterator.  If it has a next, we need children too, 
		// assuming it has them.  Children's iterator is put into the queue.
		
		Iterator<IceEntity> topIterator = iteratorQueue.getFirstObject();
		
		// get the next item (which could have children appended to queue in a second)
		IceEntity ret = topIterator.next();
		
		// whatever else, this guy needs enqueued
		IceNodeAspect nodeAspect = ret.getAspect(IceNodeAspect.class);
		Iterator<IceEntity> kidIter = nodeAspect.getChildren().iterator();
	
		// only get rid of this guy if he doesn't have anything left
		if (!topIterator.hasNext())
		{
			iteratorQueue.dequeue();
		}
		
		// only worry about kids if we have kids.
		if (kidIter.hasNext())
		{
			// Children are queued only after all earlier entities at this level, so they come out
			// after their siblings' subtrees begin.
			iteratorQueue.enqueue(kidIter);
		}
		
		return ret;
	}

	@Override
	public void remove() 
	{
		throw new UnsupportedOperationException("Breadth-first iterations cannot be removed from while iterating.");
	}
	
	
	public static Iterable<IceEntity> iterable(final IceEntity root)
	{
		return new IterableOf(root);
	}
	
	static class IterableOf implements Iterable<IceEntity>
	{
		private IceEntity root = null;

		public IterableOf(IceEntity root) 
		{
			super();
			this.root = root;
		}

		@Override
		public Iterator<IceEntity> iterator() 
		{
			return new BreadthFirstIceEntityNodeIteration(root);
		}
	}
}
