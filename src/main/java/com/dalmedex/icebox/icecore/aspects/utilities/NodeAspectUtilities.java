/*
 * Static helpers over the entity tree held in node aspects: adding children, counting and indexing
 * them, walking up parent chains, iterating children through filters to a chosen depth, searching
 * by id, and removing or destroying selected children. Many reads locate IceNodeAspect with
 * findAspect and return empty, zero, -1 or null when it is absent, while edits go through
 * IceEditableNodeAspect. Filtered traversal is delegated to FilteredIterator, FilteredIterable and
 * their parent-chain counterparts. TypeFilter, Class and TypeObject arguments are wrapped into
 * IceEntityFilter adapters first. Removal gathers matching children before removing any of them.
 */
package com.dalmedex.icebox.icecore.aspects.utilities;

import com.dalmedex.icebox.icecore.aspects.IceDestroyProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceEditableNodeAspect;
import com.dalmedex.icebox.icecore.aspects.IceIdAspect;
import com.dalmedex.icebox.icecore.aspects.IceNodeAspect;
import com.dalmedex.icebox.icecore.aspects.IceTypedProvisoryAspect;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Optional;
import java.util.Spliterator;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.utilities.TypeFilter;

public class NodeAspectUtilities {

	/**
	 * Depth value used by the recursive callers to traverse the whole subtree rather than only
	 * direct children.
	 */
	public static final int RECURSE_FULL_TREE = Integer.MAX_VALUE;
	
	// Depth sentinel just below RECURSE_FULL_TREE
	public static final int STOP_AT_FIRST_FOUND_LEVEL = Integer.MAX_VALUE-1;
	
	/**
	 * Strategy for detaching one child from its container; it receives the container's editable
	 * node aspect, which can be null when the container has none.
	 */
	public static interface RemoveOperation {
		public void remove(IceEditableNodeAspect nodeAspect, IceEntity child);
	}
	
	public static class DefaultRemoveOperation implements RemoveOperation {

		public void remove(IceEditableNodeAspect nodeAspect, IceEntity child) {
			if (nodeAspect != null) nodeAspect.removeChild(child);
		}
	}
	
	/**
	 * Calls destroy() on the child's destroy aspect when it has one; only children without such an
	 * aspect are removed from the container directly, as DefaultRemoveOperation does.
	 */
	public static class DefaultDestroyOperation implements RemoveOperation {

		public void remove(IceEditableNodeAspect nodeAspect, IceEntity child) {
			
			IceDestroyProvisoryAspect dpaspect = child.findAspect(IceDestroyProvisoryAspect.class);
			if (dpaspect != null) {
				dpaspect.destroy();
			} else {
				if (nodeAspect != null) nodeAspect.removeChild(child);
			}
		}
	}
	/**
	 * Shared stateless instances intended as the op argument of removeChildren and
	 * optionallyRemoveChildren.
	 */
	public static final DefaultRemoveOperation REMOVE = new DefaultRemoveOperation();
	public static final DefaultDestroyOperation DESTROY = new DefaultDestroyOperation();
	
	/**
	 * Both arguments must be non-null, otherwise IllegalArgumentException is thrown before the
	 * tree is touched.
	 */
	public static void addEntityToParent(IceEntity entity, IceEntity parent) {
		if (entity == null) {
			throw new IllegalArgumentException(
					"NodeAspectUtilities::addEntityToParent expects the entity not to be null.");
		}

		if (parent == null) {
			throw new IllegalArgumentException(
					"NodeAspectUtilities::addEntityToParent expects the parent not to be null.");
		}
		// When both sides are EntityObjects the insertion is handed entirely to addToTree.
		// Otherwise the child is added through the parent's editable aspect, then given inherited
		// attributes if typed, then checked for selection.
		if (parent instanceof EntityObject && entity instanceof EntityObject) 
		{
			((EntityObject)parent).addToTree((EntityObject)entity);
		}
		else 
		{
			parent.getAspect(IceEditableNodeAspect.class).addChild(entity);
			// Inheritance runs after addChild, so the entity already sits under its parent when
			// handleAttributeInheritance is called.
			IceTypedProvisoryAspect typedAspect = entity.findAspect(IceTypedProvisoryAspect.class);
			if (typedAspect!=null)
				typedAspect.handleAttributeInheritance();
			SelectionAspectUtilities.checkAddedEntitySelection(entity); 
		}
	}
	
	/**
	 * Returns null when the container has no node aspect; how an out-of-range index behaves is up
	 * to IceNodeAspect.getChildAt.
	 */
	public static final IceEntity getChildAt(IceEntity container, int index) {
		IceEntity entity = null;

		IceNodeAspect nodeAspect = container.findAspect(IceNodeAspect.class);
		if (nodeAspect != null) {
			entity = nodeAspect.getChildAt(index);
		}

		return entity;
	}
	
	/**
	 * Linear scan comparing by identity (==), not equals, returning the zero-based position. For
	 * example, children [a, b, c] and entity c give 2; a non-child, or a container without a node
	 * aspect, gives -1.
	 */
	public static final int getChildIndex(IceEntity container, IceEntity entity) {
		int index = 0;
		IceNodeAspect nodeAspect = container.findAspect(IceNodeAspect.class);
		if (nodeAspect != null) {
			for (IceEntity child : nodeAspect.getChildren()) {
				if(child == entity)
					return index;
				index++;
			}
		}
		return -1;
	}
	
	public static final int getChildCount(IceEntity container) {
		int children = 0;
		
		IceNodeAspect nodeAspect = container.findAspect(IceNodeAspect.class);
		if (nodeAspect != null) {
			children = getChildCount(nodeAspect);
		}
		
		return children;
	}
		
	/**
	 * Counts by walking the iterable, since only an Iterable is available, so the cost grows with
	 * the number of children.
	 */
	public static final int getChildCount(IceNodeAspect nodeAspect) {
		int children = 0;

		for (IceEntity child : nodeAspect.getChildren()) {
			children++;
		}
		return children;
	}
	
	/**
	 * Falls back to an immutable empty list when no node aspect is returned.
	 */
	public static final Iterable<IceEntity> getChildren(IceEntity container) {
		IceNodeAspect nodeAspect = container.getAspect(IceNodeAspect.class);
		if(nodeAspect != null)
			return nodeAspect.getChildren();
		
		return Collections.emptyList();
	}

	/**
	 * Counts the entity itself plus every ancestor, so a root has depth 1 and null gives 0; for
	 * root > group > leaf, leaf gives 3.
	 */
	public static final int getDepth(IceEntity entity) {
		int depth = 0;
		
		while(entity != null) {
			depth++;
			entity = getParent(entity);
		}
		
		return depth;
	}

	/**
	 * The depth is handed to FilteredIterable together with the direct children as the starting
	 * level.
	 */
	public static final <T extends IceEntity> Iterable<T> getFilteredChildren(IceEntity container, IceEntityFilter<T> filter, int depth) {
		IceNodeAspect nodeAspect = container.getAspect(IceNodeAspect.class);
		if(nodeAspect != null) {
			return new FilteredIterable<T>(nodeAspect.getChildren(), filter, depth);
		}
		
		return Collections.<T>emptyList();
	}
	
	/**
	 * Restricts the result to direct children (depth 1) after adapting the TypeFilter to an
	 * IceEntityFilter.
	 */
	public static final <T extends IceEntity> Iterable<T> getFilteredChildren(IceEntity container, TypeFilter<T> filter) {
		return getFilteredChildren(container, new TypeFilterFilter(filter), 1);
	}
	
	public static final <T extends IceEntity> Iterable<T> getFilteredChildren(IceEntity container, TypeFilter<T> filter, int depth) {
		return getFilteredChildren(container, new TypeFilterFilter(filter), depth);
	}
	
	/**
	 * No depth is passed here, so FilteredIterable's two-argument constructor decides how deep it
	 * goes.
	 */
	public static final <T extends IceEntity> Iterable<T> getFilteredChildren(IceEntity container, IceEntityFilter<T> filter) {
		IceNodeAspect nodeAspect = container.getAspect(IceNodeAspect.class);
		if(nodeAspect != null) {
			return new FilteredIterable<T>(nodeAspect.getChildren(), filter);
		}
		
		return Collections.<T>emptyList();
	}
	
	/**
	 * With no stop filter the walk can continue up to the root.
	 */
	public static final <E> E getParent(IceEntity entity, TypeFilter<E> filter) {
		return getParent(entity, filter, null);
	}
	
	/**
	 * Recursive upward walk that never tests entity itself. The first ancestor accepted by filter
	 * is converted with filter.get and returned. When an ancestor fails filter but matches
	 * filterStop, the walk ends with null, which bounds the search.
	 */
	@SuppressWarnings("unchecked")
	public static final <E> E getParent(IceEntity entity, TypeFilter<E> filter, TypeFilter<?> filterStop) {
		if(filter == null) {
			throw new NullPointerException("Filter cannot be null");
		}
		
		Object returnValue = null;
		
		IceNodeAspect nodeAspect = entity.findAspect(IceNodeAspect.class);
		if(null != nodeAspect) {
			IceEntity parent = nodeAspect.getParent();
			if(null != parent) {
				// A filter match is checked first, so an ancestor matching both filter and
				// filterStop is still returned.
				if(filter.matches(parent)) {
					returnValue = filter.get(parent);
				} else {
					// Recursively find parent if type doesn't match
					if(filterStop == null || !filterStop.matches(parent)) {
						returnValue = getParent(parent, filter, filterStop);
					}
				}
			}
		}
		
		return (E) returnValue;
	}
	
	public static final <T extends IceEntity> T getParent(IceEntity entity, IceEntityFilter<T> filter) {
		for(T parent : getFilteredParentChain(entity, filter)) {
			return parent;
		}
		
		return null;
	}

	/**
	 * Immediate parent only; null for a root or for an entity without a node aspect.
	 */
	public static final IceEntity getParent(IceEntity entity) {
		IceEntity returnValue = null;
		
		IceNodeAspect nodeAspect = entity.findAspect(IceNodeAspect.class);
		if(nodeAspect != null)
			returnValue = nodeAspect.getParent();
		
		return returnValue;
	}

	/**
	 * Recurses upward to the nearest ancestor that is a Solution and returns null if the chain
	 * ends first. The entity itself is not checked, even when it is a Solution.
	 */
	public static final Solution getSolution(IceEntity entity) {
		Solution returnValue = null;
		
		IceNodeAspect nodeAspect = entity.findAspect(IceNodeAspect.class);
		if(null != nodeAspect) {
			IceEntity parent = nodeAspect.getParent();
			if(parent instanceof Solution) {
				returnValue = (Solution) parent;
			} else {
				if(null != parent) {
					returnValue = getSolution(parent);
				}
			} 
		}
		
		return returnValue;
	}

	

	/**
	 * Callback invoked for each visited child; returning false stops the iteration.
	 */
	public static interface IceEntityCallback<E> {
        
		public boolean callback(E e);
    }

	@Deprecated
	public static <E extends IceEntity> void forEachChildByType(IceEntity entity, TypeFilter<E> filter, 
					IceEntityCallback<E> callback) {
				
		forEachChildByType(entity, filter, callback, false);
	}
	
	/**
	 * Visits lazily, direct children only or the whole subtree when recurse is true. It returns
	 * false as soon as a callback returns false, and true once every matching child has been
	 * accepted.
	 */
	@Deprecated
	public static <E extends IceEntity> boolean forEachChildByType(IceEntity entity, TypeFilter<E> filter, 
					IceEntityCallback<E> callback, boolean recurse) {
		
	    Iterator<E> it = NodeAspectUtilities.iterator(entity, new TypeFilterFilter(filter), 
	    				recurse ? RECURSE_FULL_TREE : 1);
	    
	    while(it.hasNext()) {
	        E child = it.next();
	        boolean result = callback.callback(child);
	        
	        if (!result) {
	            return false;
	        }
	    }
	    
	    return true;
	}
	
	@Deprecated
	public static <E extends IceEntity> void forEachChildByClass(IceEntity entity, Class<E> rClass, 
			IceEntityCallback<E> callback) {
		
		forEachChildByClass(entity, rClass, callback, false, false);
	}
	
	@Deprecated
	public static <E extends IceEntity> void forEachChildByClass(IceEntity entity, Class<E> rClass, 
			IceEntityCallback<E> callback, boolean recurse) {
		
		forEachChildByClass(entity, rClass, callback, recurse, false);
	}
	/**
	 * Same early-exit contract as forEachChildByType, with children matched by an
	 * EntityClassFilter built from rClass.
	 */
	@Deprecated
	public static <E extends IceEntity> boolean forEachChildByClass(IceEntity entity, 
		Class<E> rClass, IceEntityCallback<E> callback, boolean recurse, boolean abstractClass) {
		
        Iterator<E> it = NodeAspectUtilities.iterator(entity, new EntityClassFilter(rClass), 
				recurse ? RECURSE_FULL_TREE : 1);
		
		while(it.hasNext()) {
			E child = it.next();
			boolean result = callback.callback(child);
			
			if(!result) {
				return false;
			}
		}
		
		return true;
	}
	
	@Deprecated
    public static void forEachChildByType(IceEntity entity, 
    	TypeObject rType, IceEntityCallback<IceEntity> cb) 
    {
    	forEachChildByType(entity,rType,cb,false);
    }

	
	/**
	 * Same early-exit contract, with children matched by a TypeObjectFilter built from rType.
	 */
	@SuppressWarnings("unchecked")
	@Deprecated
    public static boolean forEachChildByType(IceEntity entity, 
    	TypeObject rType, IceEntityCallback<IceEntity> cb, boolean recurse) 
    {
        Iterator<IceEntity> it = NodeAspectUtilities.iterator(entity, new TypeObjectFilter(rType),
        		recurse ? RECURSE_FULL_TREE : 1);
        
        while (it.hasNext()) { 
            IceEntity child = it.next(); 

            boolean result = cb.callback(child);
            
            if (!result) {
            	return false;
            }
        }
        
        return true;
    }
	
	
	/**
	 * Plain direct-child iterator; without a node aspect it falls back to a FilteredIterator built
	 * with a null source and filter.
	 */
	public static Iterator<IceEntity> iterator(IceEntity container) {
		IceNodeAspect nodeAspect = container.findAspect(IceNodeAspect.class);
		if (nodeAspect != null) {
			return nodeAspect.getChildren().iterator();
		}
		
		return new FilteredIterator<IceEntity>(null, null, 1);
	}
   
	public static <T extends IceEntity> Iterator<T> iterator(IceEntity container, TypeFilter<T> filter,
		int depth) {
		return iterator(container, new TypeFilterFilter(filter), depth);
	}
	
	/**
	 * The filtered iterator overloads end up here. The non-recursive callers pass depth 1, and the
	 * recursive ones pass RECURSE_FULL_TREE.
	 */
	public static <T extends IceEntity> Iterator<T> iterator(IceEntity container, 
		IceEntityFilter<T> filter, int depth) {
		IceNodeAspect nodeAspect = container.findAspect(IceNodeAspect.class);
		
		if (nodeAspect != null) {
			return new FilteredIterator<T>(nodeAspect.getChildren().iterator(), filter, depth);
		}
		
		return new FilteredIterator<T>(null, null, 1);
	}
	
	public static <T extends IceEntity> Iterator<T> iterator(IceEntity container, IceEntityFilter<T> filter) {
		return iterator(container, filter, 1);
	}
	
	/**
	 * Only asks the iterator for a first element, so the cost does not grow with the number of
	 * children.
	 */
	public static boolean hasChildren(IceEntity container) {
		IceNodeAspect nodeAspect = container.findAspect(IceNodeAspect.class);
		if(nodeAspect != null) {
			Iterator<IceEntity> it = nodeAspect.getChildren().iterator();
			if(it.hasNext()) {
				return true;
			}
		}
		
		return false;
	}
	
	public static <T extends IceEntity> Iterator<T> iterator(IceEntity container, TypeFilter<T> filter) {
		return iterator(container, new TypeFilterFilter(filter), 1);
	}
	
   
    /**
     * The parent iterator starts from container only when it has a node aspect; otherwise it is
     * built from null.
     */
    public static <T extends IceEntity> Iterator<T> parentIterator(IceEntity container, IceEntityFilter<T> filter) {
    	IceNodeAspect nodeAspect = container.findAspect(IceNodeAspect.class);

    	if(nodeAspect != null) {
    		return new FilteredParentIterator<T>(container, filter);
    	}
    	
    	return new FilteredParentIterator<T>(null, null);
    }
    
    public static <T extends IceEntity> Iterator<T> parentIterator(IceEntity container, TypeFilter<T> filter) {
    	return parentIterator(container, new TypeFilterFilter(filter));
    }
    
    /**
     * Unfiltered parent walk, expressed as a filter on the IceEntity class.
     */
    public static Iterator<IceEntity> parentIterator(IceEntity container) {
    	return parentIterator(container, new EntityClassFilter<IceEntity>(IceEntity.class));
    }
    
    public static Iterable<IceEntity> getParentChain(IceEntity entity) {
    	return new FilteredParentIterable<IceEntity>(entity, new EntityClassFilter<IceEntity>(IceEntity.class));
    }
    
    public static <T extends IceEntity> Iterable<T> getFilteredParentChain(IceEntity entity, 
    	IceEntityFilter<T> filter) {
    	return new FilteredParentIterable<T>(entity, filter);
    }
    
    public static <T extends IceEntity> Iterable<T> getFilteredParentChain(IceEntity entity, 
        	TypeFilter<T> filter) {
    	return new FilteredParentIterable<T>(entity, new TypeFilterFilter<T>(filter));
    }
	
	/**
	 * Counts by exhausting the filtered iterator, so with RECURSE_FULL_TREE it visits the whole
	 * subtree. An entity without a node aspect gives zero without building an iterator.
	 */
	public static final <T extends IceEntity> int getFilteredChildCount(IceEntity entity, 
			IceEntityFilter<T> filter, int depth) {
		int count = 0;
		
		IceNodeAspect nodeAspect = entity.findAspect(IceNodeAspect.class);
		if(nodeAspect != null) {
			Iterator<T> it = iterator(entity, filter, depth);
			while(it.hasNext()) {
				it.next();
				count++;
			}
		}
		
		return count;
	}
	
	public static final <T extends IceEntity> int getFilteredChildCount(IceEntity entity, 
			TypeFilter<T> filter, int depth) {
		return getFilteredChildCount(entity, new TypeFilterFilter(filter), depth);
	}
	
	public static final <T extends IceEntity> int getFilteredChildCount(IceEntity entity, 
			TypeFilter<T> filter) {
		return getFilteredChildCount(entity, new TypeFilterFilter(filter), 1);
	}
	
	public static final <T extends IceEntity> int getFilteredChildCount(IceEntity entity, 
			IceEntityFilter<T> filter) {
		return getFilteredChildCount(entity, filter, 1);
	}
	
	/**
	 * Creates a persistent list of the children of the entity and returns them. This avoids
	 * any ConcurrentModificationException
	 */
	public static Iterable<IceEntity> getCopiedIterableOfChildren(IceEntity entity) {
		ArrayList<IceEntity> entities = new ArrayList<IceEntity>();
		
		for(IceEntity child : getChildren(entity)) {
			entities.add(child);
		}
		
		return entities;
	}
	
	public static interface ShouldRemoveChildCallBack<E> {

		public boolean queryDestroyChild(E child);
	}

	/**
	 * Accepts every child; removeChildren uses it to make removal unconditional.
	 */
	public static class ALWAYS<E> implements ShouldRemoveChildCallBack<E> {

		public boolean queryDestroyChild(E test) {

			return true;
		}
	}

	public static <T extends IceEntity> void optionallyRemoveChildren(IceEntity container, IceEntityFilter<T> filter,
			ShouldRemoveChildCallBack<T> callBack, RemoveOperation op) {

		optionallyRemoveChildren(container, NodeAspectUtilities.iterator(container, filter), callBack, op);
	}

	public static <T extends IceEntity> void optionallyRemoveChildren(IceEntity container, TypeFilter<T> filter,
			ShouldRemoveChildCallBack<T> callBack, RemoveOperation op) {

		optionallyRemoveChildren(container, NodeAspectUtilities.iterator(container, filter), callBack, op);
		
	}
	
	/**
	 * Runs in two passes: matches are collected first, and the op runs only after the iterator is
	 * exhausted. This keeps the container's children unchanged while that iterator, possibly over
	 * them, is still in use.
	 */
	public static <T extends IceEntity> void optionallyRemoveChildren(IceEntity container, Iterator<T> iterator, 
		ShouldRemoveChildCallBack<T> callBack, RemoveOperation op) {
		ArrayList<T> toRemove = new ArrayList<T>();

		for (Iterator<T> it = iterator; it.hasNext(); ) {
			T child = it.next();
			if (callBack.queryDestroyChild(child)) {

				toRemove.add(child);

			}
		}

		// May be null, and each op handles that. Both defaults then skip plain removal, but
		// DESTROY still destroys children that have a destroy aspect.
		IceEditableNodeAspect editableNodeAspect = container.findAspect(IceEditableNodeAspect.class);

		for (T child : toRemove) {
			op.remove(editableNodeAspect, child);
		}
	}

	public static <T extends IceEntity> void removeChildren(IceEntity container, IceEntityFilter<T> filter, RemoveOperation op) {

		removeChildren(container, iterator(container, filter), op);
	}

	public static <T extends IceEntity> void removeChildren(IceEntity container, TypeFilter<T> filter, RemoveOperation op) {

		removeChildren(container, new TypeFilterFilter(filter), op);
	}

	/**
	 * Removes every direct child through op, using the same collect-then-remove path.
	 */
	public static <T extends IceEntity> void removeChildren(IceEntity container, RemoveOperation op) {

		removeChildren(container, getChildren(container).iterator(), op);
	}
	
	
	public static <T extends IceEntity> void removeChildren(IceEntity container, Iterator<T> iterator, RemoveOperation op) {

		optionallyRemoveChildren(container, iterator, new ALWAYS<T>(), op);
	}


	public static IceEntity findEntityById(IceEntity entity, String id, Class<?> filterClass, int depth) {
		return findEntityById(entity, id, filterClass, depth, false);
	}
	
	
	public static IceEntity findEntityById(IceEntity entity, String id, Class<?> filterClass, int depth, boolean allowSubclasses) {
		return findEntityById(entity, id, -1, filterClass, depth, allowSubclasses);
	}

    public static IceEntity findEntityById(IceEntity entity,  long uniqueId) {
        return findEntityById(entity, null, uniqueId, null, Integer.MAX_VALUE, false);
    }

	/**
	 * Depth-first search that tests entity before its children and returns the first hit in child
	 * order, or null. An entity qualifies when filterClass is null, equals its exact class, or
	 * (with allowSubclasses) is a supertype of it. A non-null id is matched against getId and
	 * uniqueId is then ignored. With a null id, uniqueId is matched unless it is -1, which the
	 * string-id overloads pass to turn it off.
	 */
	public static IceEntity findEntityById(IceEntity entity, String id, long uniqueId, Class<?> filterClass, int depth, boolean allowSubclasses) {
		if ((filterClass == null) || (entity.getClass().equals(filterClass)) || (allowSubclasses && filterClass.isAssignableFrom(entity.getClass()))) {
			IceIdAspect idAspect = entity.findAspect(IceIdAspect.class);
			if (idAspect != null) {
			    if (id != null) {
	                if (idAspect.getId().equals(id)) {
	                    return entity;
	                }
			    } else  if (uniqueId != -1 && idAspect.getUniqueId() == uniqueId) {
			        return entity; 
			    }
			}
		}
		
		// Each level passes depth - 1, so depth 0 checks only entity itself and Integer.MAX_VALUE
		// covers any practical tree.
		if (depth > 0) {
			for (IceEntity child : getChildren(entity)) {
				IceEntity searchResults = findEntityById(child,  id, uniqueId, filterClass, depth - 1, allowSubclasses);
				if (searchResults != null) {
					return searchResults;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Prefers the id aspect, then EntityObject.getId, then the class's simple name; for example,
	 * an entity of class Foo with neither source yields "Foo".
	 */
	public static String getDisplayableId(IceEntity entity) {
		String id;
		IceIdAspect iaspect = entity.findAspect(IceIdAspect.class);
		if (iaspect != null) {
			id = iaspect.getId();
		} else if (entity instanceof EntityObject) {
		 	id = ((EntityObject) entity).getId();
		} else {
		    id = entity.getClass().getSimpleName();
		}
		
		return id;
	}
	
	/**
	 * When typeName resolves to no TypeObject, nothing is created or added and null is returned.
	 * Otherwise the entity is built with the type's default option, gets its lw type only when
	 * lwTypeName is non-null, and is attached under entity through addEntityToParent.
	 */
	public static TypeableEntity createTypeableEntityAndAdd(IceEntity entity,String nodeName,String typeName,String lwTypeName)
	{
		TypeableEntity typeableEntity = null;
		TypeObject type = Solution.typeObjectByName(typeName);
		if (type!=null)
		{
			typeableEntity = (TypeableEntity) EntityObject.createNewEntity(nodeName,type,type.getDefaultOption());
			if (lwTypeName!=null)
			{
				typeableEntity.setLwTypeCreatedFrom(Solution.lwTypeObjectByName(lwTypeName));
			}
			NodeAspectUtilities.addEntityToParent(typeableEntity, entity);
		}
		return typeableEntity;
	}
	
	/**
	 * Sequential stream over the filtered parent chain; findFirst short-circuits, so the walk
	 * stops at the first match, and the Optional is empty when none passes.
	 */
	public static <T extends IceEntity> Optional<T> getFirstFilteredParent(IceEntity entity, IceEntityFilter<T> filter) {
		Iterable<T> filteredParents = new FilteredParentIterable(entity, filter);
		
		Spliterator<T> spliterator = filteredParents.spliterator();
		return StreamSupport.stream(spliterator, false).findFirst();
	}
	
	/**
	 * Uses the getFilteredChildren overload without a depth, so how far it searches is left to
	 * FilteredIterable's default.
	 */
	public static <T extends IceEntity> Optional<T> getFirstFilteredChild(IceEntity entity, IceEntityFilter<T> filter) {
		Iterable<T> filteredParents = getFilteredChildren(entity, filter);
		
		Spliterator<T> spliterator = filteredParents.spliterator();
		return StreamSupport.stream(spliterator, false).findFirst();
	}
	
    /**
     * Searches from parent's children through the whole subtree and returns the first entity whose
     * id aspect carries uid, or null. Entities without an id aspect never match.
     */
    public static IceEntity findChildByUniqueId(IceEntity parent, long uid) {
        for (IceEntity child : NodeAspectUtilities.getFilteredChildren(parent, new IceEntityFilter<IceEntity>() {

            public boolean passes(IceEntity obj) {
                IceIdAspect idAspect = obj.findAspect(IceIdAspect.class);
                if (idAspect != null) {
                    if (idAspect.getUniqueId() == uid) {
                        return true;
                    }
                }
                return false;
            } 
        }, RECURSE_FULL_TREE)) {
            return child;
        }
        return null;
    }
    
    /**
     * Adapts the filtered child iterator into a Stream through StreamUtilities, with the same
     * default depth as getFilteredChildren without a depth.
     */
    public static final <T extends IceEntity> Stream<T> getFilteredChildrenAsStream(IceEntity container, IceEntityFilter<T> filter) {
    	return StreamUtilities.getStreamFromIterator(getFilteredChildren(container, filter).iterator());
    	
    }
    
    public static final <T extends IceEntity> Stream<T> getFilteredChildrenAsStream(IceEntity container, IceEntityFilter<T> filter, int depth) {
    	return StreamUtilities.getStreamFromIterator(getFilteredChildren(container, filter, depth).iterator());
    }
}
