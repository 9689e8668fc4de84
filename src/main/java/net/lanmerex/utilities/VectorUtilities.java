/*
 * Static helpers over Vector and List collections: identity lookup and removal, first-match
 * searches by class or by Splitable, a reversed copy, trace logging, a stepping filtered list
 * iterator and a tolerance test for any shared point between two point lists. Each search method
 * casts every element it visits to EntityObject, so any other element type there throws
 * ClassCastException.
 */
package net.lanmerex.utilities;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.dalmedex.icecore.basemodule.interfaces.Splitable;

import org.apache.log4j.Logger;

public class VectorUtilities {
	
	private static Logger logger = Logger.getLogger(VectorUtilities.class);
	
	/**
	 * Matches by reference (==), not equals, so an equal but distinct object is not found.
	 */
	public static boolean vectorContains(Vector collection, Object obj){
		for(int i = 0; i < collection.size(); i++){
			if(obj == collection.get(i))
				return true;
		}
		return false;
	}
	/**
	 * Removes only the first element identical to obj and reports whether one was removed.
	 */
	public static boolean vectorRemove(Vector collection, Object obj){
		for(int i = 0; i < collection.size(); i++){
			if(obj == collection.get(i)){
				collection.remove(i);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * For each element in order, searches the sequence from its getBreadthFirstEnumerationIterator
	 * and returns the first hit found there; null when no element yields one.
	 */
	public static EntityObject findFirstEntityInCollectionByClass(Vector collection, Class classRequest) {
		EntityObject result = null;
		EntityObject temp = null;
		Iterator i = collection.iterator();
		while (i.hasNext()) {
			temp = getFirstEntityIncludeChildrenByClass((EntityObject)i.next(), classRequest);
			if (temp != null) {
				result = temp;
				break;				
			}
		}
		return result;		
	}
	
	public static EntityObject getFirstEntityIncludeChildrenByClass(EntityObject entity, Class classRequest) {
		EntityObject result = null;
		Iterator i = entity.getBreadthFirstEnumerationIterator();
		EntityObject obj;
		while (i.hasNext()) {
			obj = (EntityObject) i.next();
			if (classRequest.isAssignableFrom(obj.getClass())) {
				result = obj;
				break;
			}			
		}
		return result;	
	}
	
	public static EntityObject findFirstSplitableInCollection(Vector collection) {
		EntityObject result = null;
		Iterator i = collection.iterator();
		EntityObject obj;
		while (i.hasNext()) {
			obj = (EntityObject)i.next();
			if (obj instanceof Splitable) {
				result = obj;
				break;
			}
		}
		return result;
	}
	
	public static EntityObject findFirstEntityInCollection(Vector collection, Class classRequest) {
		EntityObject result = null;
		Iterator i = collection.iterator();
		EntityObject obj;
		while (i.hasNext()) {	
			obj = (EntityObject)i.next();		
			// isInstance returns false for null elements, so they are passed over rather than
			// throwing.
			if (classRequest.isInstance(obj)) {
				result = obj;
				break;
			}
		}
		return result;		
	}

	
	public static void printVector(Vector vector) {
		Object obj = null;
		
		Iterator i = vector.iterator();
		
		while (i.hasNext()) {
			obj = i.next();
			
			logger.trace("   "+obj);
		}
		
	}

	@SuppressWarnings("unchecked")
	public static Vector reverse(Vector vector) {
		Vector result = new Vector();
		for(Object object:vector){
			result.add(0, object);
		}
		return result;
	}
	
	/**
	 * Walks a list from start in steps of mod (a negative mod goes backward), skipping elements
	 * the validator rejects, and ends once the index leaves 0..size-1. Example: size 5, start 1,
	 * mod 2 visits 1 and 3, then stops at 5. A DefaultCustomIteratorValidator is used when none is
	 * given.
	 */
	public static class CustomListIterator<E> implements Iterator<E> {
		
		private E next;
		private List<E> collection;
		private int start;
		private int mod;
		private CustomIteratorValidator<E> validator;
		
		public CustomListIterator(List<E> collection, int start, int mod, CustomIteratorValidator<E> validator){
			this.collection = collection;
			this.start = start;
			this.mod = mod;
			if(validator==null)
				validator = new DefaultCustomIteratorValidator<E>();
			this.validator = validator;
			// Backing off one step lets the first iterate() call land exactly on start.
			this.start-=mod;
			iterate();
		}
		
		public CustomListIterator(List<E> collection, int start, int mod){
			this(collection,start,mod,null);
		}
		
		/**
		 * The next match is found ahead of time, so hasNext only checks the buffered element.
		 */
		public boolean hasNext() {
			return next != null;
		}

		public E next() {
			E result = next;
			if(result!=null)
				iterate();
			return result;
		}
		
		private void iterate(){
			E temp = null;
			start = start+mod;
			while(temp==null && start>=0 && start<collection.size()){
				E tempT = collection.get(start);
				if(validator.validate(tempT)){
					temp = tempT;
				}else{
					start+=mod;
				}
			}
			next = temp;
		}
		

		public void remove() {
			
		}
		
	}
	
	/**
	 * Returns true as soon as any point of the first list is within 0.03 of any point of the
	 * second by isSamePoint; false if either list is empty.
	 */
	public static boolean hasMatchedPoints( List<Point3f> vertexTupleList , List<Point3f> matchVertexTupleList) {

		Iterator i = vertexTupleList.iterator();
		Point3f aLowVertex;
		
		while (i.hasNext()) {
			aLowVertex = (Point3f) i.next();
			
			Iterator j = matchVertexTupleList.iterator();
			Point3f aHighVertex;
			
			while (j.hasNext()) {
				aHighVertex = (Point3f) j.next();
				if (MathUtilities.isSamePoint(aLowVertex, aHighVertex, .03f)) {
					return true;
				}
				
			}
			
		}
		

		return false;
	}
}
