/*
 * Exercises tree traversal in NodeAspectUtilities on small hierarchies of MutableTreeNodeEntity
 * subclasses that differ only by class, so each expected count follows from how many nodes of each
 * type a tree holds. getIceEntityToTest builds a fixed three-level tree for the filtering and
 * stream tests. addBinaryAChildren builds a full binary tree for depth-limited counts, and a chain
 * built in testParentIterator checks ancestor iteration. IceEntityD extends IceEntityC, so class
 * filters on IceEntityC also count IceEntityD nodes.
 */
package Quality.core;

import com.dalmedex.icebox.icecore.aspects.IceAspect;
import com.dalmedex.icebox.icecore.aspects.utilities.EntityClassFilter;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.entity.MutableTreeNodeEntity;

import java.util.Iterator;
import java.util.stream.Stream;

import junit.framework.TestCase;

import junitx.framework.Assert;

import net.lanmerex.utilities.TypeFilter;

import org.junit.Test;

public class IceEntityIteratorTest extends TestCase
{

	/**
	 * The marker classes are public and static with default constructors, so addNodesOfType can
	 * create them through Class.newInstance without an enclosing test instance.
	 */
	public static class IceEntityA extends MutableTreeNodeEntity{
		
	}

	public static class IceEntityB extends MutableTreeNodeEntity{
		
	}
	
	public static class IceEntityC extends MutableTreeNodeEntity{
		
	}

	/**
	 * Subclass of IceEntityC, so filters on IceEntityC match these nodes too.
	 */
	public static class IceEntityD extends IceEntityC{
		
	}
	
	/**
	 * Never added to any tree, so every count filtered on it is expected to be 0.
	 */
	public static class IceEntityE extends MutableTreeNodeEntity{
		
	}

	/**
	 * Implements IceEntity directly and returns null for every aspect request, giving an entity
	 * with no node aspect at all.
	 */
	public static class IceEntityF implements IceEntity{

		@Override
		public <E extends IceAspect> E findAspect(final Class<E> aspectClass) {
			return null;
		}

		@Override
		public <E extends IceAspect> E getAspect(Class<E> aspectClass) {
			return null;
		}

	}
	
	/**
	 * Hand-written filter that matches the same nodes as an EntityClassFilter for IceEntityA;
	 * testFiltered expects both to give the same count.
	 */
	public static class IceEntityAFilter implements TypeFilter<IceEntityA>{
		@Override
		public boolean matches(final Object obj) {
			return obj instanceof IceEntityA;
		}

		@Override
		public IceEntityA get(final Object obj) {
			return (IceEntityA)obj;
		}
	}
	
	
	@Test
	public void testEntityA()
	{
		IceEntityA a = new IceEntityA();
		// addBinaryAChildren(a, 1, 4) adds two children at each of levels 1, 2 and 3, giving 2 + 4
		// + 8 = 14 = 2^4 - 2 descendants; limiting the count to depth 2 leaves 2 + 4 = 6 = 2^3 -
		// 2.
		int nAExpected = (int)(Math.pow(2.0, 4.0)-2.0);
		int nAExpectedTo2 = (int)(Math.pow(2.0, 3)-2.0);
		addBinaryAChildren(a, 1, 4);
		assertTrue("Should have 2 direct children.", NodeAspectUtilities.getChildCount(a)==2);
		// The root is an IceEntityA too but is not counted; only its descendants are.
		int nActual = NodeAspectUtilities.getFilteredChildCount(a, new EntityClassFilter(IceEntityA.class), Integer.MAX_VALUE);
		assertTrue("Should have " +nAExpected + " total recursive children.", nActual==nAExpected);
		int nActualTo2 = NodeAspectUtilities.getFilteredChildCount(a, new EntityClassFilter(IceEntityA.class), 2);
		assertTrue("Should have " +nAExpectedTo2 + " total recursive children to level + " + 2 
				+ ".", nActualTo2==nAExpectedTo2);
	}
	
	

	@Test
	public void testFiltered() throws InstantiationException, IllegalAccessException
	{
		IceEntityA a = getIceEntityToTest();

		EntityClassFilter<IceEntityA> aFilterKey = new EntityClassFilter<IceEntityA>(IceEntityA.class);
		EntityClassFilter<IceEntityB> bFilterKey = new EntityClassFilter<IceEntityB>(IceEntityB.class);
		EntityClassFilter<IceEntityC> cFilterKey = new EntityClassFilter<IceEntityC>(IceEntityC.class);
		EntityClassFilter<IceEntityD> dFilterKey = new EntityClassFilter<IceEntityD>(IceEntityD.class);

		// The tree from getIceEntityToTest has 3 children of the root, then 3 Cs under each of
		// them (9), then a C, a D and a B under each of those (27).
		int nExpectedAll = 3 + 9 + (9*3);
		assertTrue("Should have " + nExpectedAll + " recursive children.", 
				NodeAspectUtilities.getFilteredChildCount( a , new EntityClassFilter(MutableTreeNodeEntity.class)
		, Integer.MAX_VALUE)==nExpectedAll);
		// These are the root's two IceEntityA children; the root itself is excluded.
		assertTrue("Should have 2 recursive IceEntityAs.", 
			NodeAspectUtilities.getFilteredChildCount( a , aFilterKey, Integer.MAX_VALUE)==2);
		assertTrue("Should have 2 recursive IceEntityAs.", 
				NodeAspectUtilities.getFilteredChildCount( a , new IceEntityAFilter(), Integer.MAX_VALUE)==2);
		// One B on level 1, plus one under each of the nine level-2 Cs.
		assertTrue("Should have 10 recursive IceEntityBs.", 
				NodeAspectUtilities.getFilteredChildCount( a , bFilterKey, Integer.MAX_VALUE)==10);
		// The nine level-2 Cs, plus the C and the D under each of them (18), since a D is a C.
		assertTrue("Should have 27 recursive IceEntityCs and IceEntityDs.", 
				NodeAspectUtilities.getFilteredChildCount( a , cFilterKey, Integer.MAX_VALUE)==27);
		assertTrue("Should have 9 recursive IceEntityDs.", 
				NodeAspectUtilities.getFilteredChildCount( a , dFilterKey, Integer.MAX_VALUE)==9);
		// The expected result is only the nine level-2 Cs, not the Cs or Ds below them.
		assertTrue("Should have 9 recursive IceEntityCs when stopping at first found level.", 
				NodeAspectUtilities.getFilteredChildCount( a , cFilterKey, Integer.MAX_VALUE-1)==9);
		// A depth of 1 reaches only the root's direct children, which hold the single level-1 B.
		assertTrue("Should have 1 recursive IceEntityBs when stopping recursion at first level.", 
				NodeAspectUtilities.getFilteredChildCount( a , bFilterKey,  2-1)==1);
		assertTrue("Should have 0 recursive IceEntityEs.", 
				NodeAspectUtilities.getFilteredChildCount( a , new EntityClassFilter(IceEntityE.class), Integer.MAX_VALUE)==0);
		int n = 0;
		// Iterating the filtered children must visit the same 10 Bs that the count reports.
		Iterator<IceEntityB> iter = NodeAspectUtilities.getFilteredChildren( a , bFilterKey, Integer.MAX_VALUE).iterator();
		IceEntityB b = null;
		while (iter.hasNext()) {
			b = iter.next();
			n++;
		}
		assertTrue("Should have 10 recursive IceEntityBs.", n==10);

		// Removing the children that match the A filter must leave no A anywhere below the root.
		NodeAspectUtilities.removeChildren( a, aFilterKey, NodeAspectUtilities.REMOVE);
		assertTrue("After destroyChildren, should have 0 recursive IceEntityAs.", 
				NodeAspectUtilities.getFilteredChildCount( a , aFilterKey, Integer.MAX_VALUE)==0);

	}
	
	

	public IceEntityA getIceEntityToTest()
		throws InstantiationException, IllegalAccessException
	{
		IceEntityA a = new IceEntityA();
		//Level 1
		addNodesOfType( (MutableTreeNodeEntity)a, IceEntityA.class, IceEntityA.class, IceEntityB.class);
		Iterator<IceEntity> aIter;
		//Level 2
		//give each direct child of the root the children C,C,C
		aIter = NodeAspectUtilities.iterator(a);
		// Children are added to the children of the node being visited, never to the list being
		// iterated, so each iterator walks a list that does not change during its loop.
		while (aIter.hasNext()) {
			IceEntity entity = aIter.next();
			MutableTreeNodeEntity level2Child = (MutableTreeNodeEntity)entity;
			// The three Cs are added before this child's own iterator is created, so the inner
			// loop visits exactly those three.
			addNodesOfType( level2Child, IceEntityC.class, IceEntityC.class, IceEntityC.class);

			//Level 3
			//add 3 children of type C,D,B to each of these level 2 children
			Iterator<IceEntity> level2Iter = NodeAspectUtilities.iterator(entity);
			while (level2Iter.hasNext()) {
				IceEntity level3Entity = level2Iter.next();
				MutableTreeNodeEntity level3Child = (MutableTreeNodeEntity)level3Entity;
				addNodesOfType( level3Child, IceEntityC.class, IceEntityD.class, IceEntityB.class);
			}
		}
		return a;
	}
	
	@Test
	public void testFilteredStreamRecurse() throws InstantiationException, IllegalAccessException {
		IceEntityA a = getIceEntityToTest();
		// Unbounded depth collects all 10 Bs in the tree.
		Stream<IceEntityB> s = NodeAspectUtilities.getFilteredChildrenAsStream(a, new EntityClassFilter(IceEntityB.class), Integer.MAX_VALUE);
		Assert.assertEquals("Expected 10 items in stream", s.count(), 10L);
	}

	@Test
	public void testFilteredStream() throws InstantiationException, IllegalAccessException {
		IceEntityA a = getIceEntityToTest();
		// Without a depth argument, the test expects only the root's one direct B child.
		Stream<IceEntityB> s = NodeAspectUtilities.getFilteredChildrenAsStream(a, new EntityClassFilter(IceEntityB.class));
		Assert.assertEquals("Expected 10 items in stream", s.count(), 1L);
	}
	

	@Test
	public void testNoAspect()
	{
		IceEntityF noAspectE = new IceEntityF();
		// With no node aspect, both the filtered child count and the parent iterator are expected
		// to be empty rather than to fail.
		assertTrue("No aspect, should return 0." , 
			NodeAspectUtilities.getFilteredChildCount( noAspectE, new EntityClassFilter(IceEntityF.class))==0 );

		assertTrue("No aspect, should return 0." ,
			countIteratorChildren( NodeAspectUtilities.parentIterator( noAspectE))==0);

	}
	
	

	
	@Test
	public void testParentIterator()
		throws InstantiationException, IllegalAccessException
	{
		//test that the parent iterator works as expected to return only parent
		//objects and that filtering to a type object works as expected.
		MutableTreeNodeEntity a = new IceEntityA();
		MutableTreeNodeEntity b = new IceEntityC();
		a.add(b);
		MutableTreeNodeEntity c = new IceEntityB();
		b.add(c);
		MutableTreeNodeEntity d = new IceEntityB();
		c.add(d);
		MutableTreeNodeEntity e = new IceEntityC();
		d.add(e);
		MutableTreeNodeEntity f = new IceEntityD();
		e.add(f);
		MutableTreeNodeEntity g = new IceEntityB();
		f.add(g);
		IceEntityA h = new IceEntityA();
		g.add(h);
		//
		//Now h has 7 ancestors
		//
		
		assertTrue("Should have 7 entities in parental chain." ,
				countIteratorChildren( NodeAspectUtilities.parentIterator( h, new EntityClassFilter(MutableTreeNodeEntity.class)))==7 );

		assertTrue("Should have 7 entities in parental chain." ,
				countIteratorChildren( NodeAspectUtilities.parentIterator( h))==7 );
		// Only a is an IceEntityA among h's ancestors.
		assertTrue("Should have 1 IceEntityA in parental chain." ,
			countIteratorChildren( NodeAspectUtilities.parentIterator( h, new EntityClassFilter(IceEntityA.class)))==1 );
		// The ancestors c, d and g are the Bs.
		assertTrue("Should have 3 IceEntityBs in parental chain." ,
			countIteratorChildren( NodeAspectUtilities.parentIterator( h, new EntityClassFilter(IceEntityB.class)))==3 );
		// b, e and f match, because f is a D and therefore a C.
		assertTrue("Should have 3 IceEntityCs and IceEntityDs in parental chain." ,
			countIteratorChildren( NodeAspectUtilities.parentIterator( h, new EntityClassFilter(IceEntityC.class)))==3 );
		assertTrue("Should have 1 IceEntityD in parental chain." ,
			countIteratorChildren( NodeAspectUtilities.parentIterator( h, new EntityClassFilter(IceEntityD.class)))==1 );
		assertTrue("Should have 0 IceEntityE in parental chain." ,
			countIteratorChildren( NodeAspectUtilities.parentIterator( g, new EntityClassFilter(IceEntityE.class)))==0 );

		// The root has no parent, so its parent iterator is empty.
		assertTrue("Root should have 0 parents." , 
				countIteratorChildren( NodeAspectUtilities.parentIterator( a))==0);

		// test NodeAspectUtilities.getFilteredParentChain iteration
		int numberBs = 0;
		// getFilteredParentChain can be used directly in a for-each and yields the same three Bs,
		// already typed as IceEntityB.
		for (IceEntityB b2 : NodeAspectUtilities.getFilteredParentChain( h, new EntityClassFilter<IceEntityB>(IceEntityB.class))) {
			numberBs++;
		}

		assertTrue("Should have 3 IceEntityBs in parental chain." , numberBs == 3);
	}

	
	/**
	 * Creates one child per listed class, in order, through its no-argument constructor; the
	 * reflective exceptions pass through to the calling test.
	 */
	private void addNodesOfType(
		MutableTreeNodeEntity aParentEntity
		, Class<? extends MutableTreeNodeEntity>...classes
	) throws InstantiationException, IllegalAccessException
	{
		for(Class c : classes)
		{
			aParentEntity.add((MutableTreeNodeEntity)c.newInstance());
		}
	}

	/**
	 * Each call below the limit adds two A children and recurses into both, so starting at level 1
	 * with limit n gives 2^n - 2 descendants; a call at level n or above adds nothing.
	 */
	private void addBinaryAChildren(IceEntityA aRoot, int nCurrentLevel, int nLimit) {
		if (nCurrentLevel < nLimit) {
			IceEntityA terminal1 = new IceEntityA();
			aRoot.add(terminal1);
			IceEntityA terminal2 = new IceEntityA();
			aRoot.add(terminal2);
			addBinaryAChildren(terminal1, nCurrentLevel+1, nLimit);
			addBinaryAChildren(terminal2, nCurrentLevel+1, nLimit);
		}
	}

	/**
	 * Consumes the iterator, so it cannot be reused afterwards.
	 */
	private int countIteratorChildren(Iterator<?> iter){
		int n = 0;
		while (iter.hasNext()) {
			iter.next();
			n++;
		}
		return n;
	}

}
