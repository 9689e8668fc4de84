/*
 * Tests how OptionObject links an option to its parent through setSuperOption, and how it answers
 * ancestor and valid-parent questions. Each test starts from five fresh options created in setUp,
 * and most first call setupTree to make A the parent of B and C and B the parent of D, leaving
 * OptionNew unattached.
 */
package Quality.core;

import junit.framework.TestCase;

import net.lanmerex.icelib.main.OptionObject;

public class InheritanceTest extends TestCase
{

	OptionObject optionA , optionB , optionC , optionD , optionNew;
	
	public InheritanceTest( String name )
	{
		super( name );
	}

	@Override
	public void setUp() throws Exception
	{
		super.setUp();
		optionA = new OptionObject("OptionA");
		optionB = new OptionObject("OptionB");
		optionC = new OptionObject("OptionC");
		optionD= new OptionObject("OptionD");
		optionNew= new OptionObject("OptionNew");
	}

	@Override
	public void tearDown() throws Exception
	{
		super.tearDown();
	}

	/**
	 * A has no parent; B and C are its children and D sits under B, so A is D's grandparent.
	 */
	public void setupTree() {
		//set up a tree of options A-B-D - C
		optionB.setSuperOption(optionA);
		optionC.setSuperOption(optionA);
		optionD.setSuperOption(optionB);
	}
	
	public void testSetSuperOption() {
		optionB.setSuperOption(optionA);
		assertTrue("A is super of B", optionB.getSuperOption() == optionA);
	}

	public void testSetSuperOptionTree() {
		setupTree();
		assertTrue("A is super of B", optionB.getSuperOption() == optionA);
		assertTrue("A is super of C", optionC.getSuperOption() == optionA);
		assertTrue("B is super of D", optionD.getSuperOption() == optionB);
	}
	
	/**
	 * Test isAncestorOption
	 */
	
	public void testIsAncestorOptionTrue() {
		// isAncestorOption is called on the descendant with the candidate ancestor as the
		// argument; these cases cover direct parents only.
		setupTree();	
		assertTrue("A is ancestor of B", optionB.isAncestorOption(optionA));
		assertTrue("A is ancestor of C", optionC.isAncestorOption(optionA));
		assertTrue("B is ancestor of D", optionD.isAncestorOption(optionB));
	}

	public void testIsAncestorOptionFalse() {
		setupTree();
		// An option is not its own ancestor and the relation does not run in reverse. Siblings B
		// and C, and options on separate branches such as D under B and C under A, are not
		// ancestors of each other.
		assertFalse("A is not ancestor of A", optionA.isAncestorOption(optionA));
		assertFalse("A is not ancestor of B", optionA.isAncestorOption(optionB));
		assertFalse("A is not ancestor of C", optionA.isAncestorOption(optionC));
		assertFalse("B is not ancestor of C", optionC.isAncestorOption(optionB));	
		assertFalse("D is not ancestor of C", optionC.isAncestorOption(optionD));
	}
	
	/**
	 * Test isValidSuperOption
	 */
	
	public void testIsValidSuperOptionTrue() {
		setupTree();
		// OptionNew has no place in the tree yet, so any of the four linked options may become its
		// parent.
		assertTrue("A is valid super for OptionNew", optionNew.isValidSuperOption(optionA));
		assertTrue("B is valid super for OptionNew", optionNew.isValidSuperOption(optionB));	
		assertTrue("C is valid super for OptionNew", optionNew.isValidSuperOption(optionC));
		assertTrue("D is valid super for OptionNew", optionNew.isValidSuperOption(optionD));	
	}
	
	

	public void testIsValidSuperOptionFalse() {
		setupTree();
		// An option cannot become its own parent, and neither can one of its descendants, since
		// that would close a loop: B and D descend from A, and D descends from B.
		assertFalse("A is not valid super for A", optionA.isValidSuperOption(optionA));	
		assertFalse("B is not valid super for A", optionA.isValidSuperOption(optionB));	
		assertFalse("D is not valid super for A", optionA.isValidSuperOption(optionD));	
		assertFalse("D is not valid super for B", optionB.isValidSuperOption(optionD));
		assertFalse("OptionNew is not valid super for OptionNew", optionNew.isValidSuperOption(optionNew));	
	}

}
