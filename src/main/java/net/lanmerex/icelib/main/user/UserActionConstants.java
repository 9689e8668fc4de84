package net.lanmerex.icelib.main.user;

import java.util.HashSet;
import java.util.Set;

import net.dalmedex.icebox.utilities.Path;

/**
 * Action names passed to the recorder, plus test-framework property keys and paths. Renaming a
 * value changes what gets recorded and what is matched against it.
 */
public final class UserActionConstants {

	public static final String ICE_TEST_FRAMEWORK_EXTENSION = ".test";
	/**
	 * Built with Path.SLASH, giving tests, Quality, framework joined by the platform separator.
	 */
	public static final String ICE_TEST_FRAMEWORK_ROOT = "tests" + Path.SLASH + "Quality" + Path.SLASH + "framework";
	public static final String ICE_TEST_FILETREE_LINK = "framework" + Path.SLASH + "fileTreeLink.txt";
	public static final String PROPERTY_RESULTS_FILE = "Results_File";
	public static final String PROPERTY_NAME = "Test_Name";
	public static final String PROPERTY_TESTS_NOT_READY = "Tests_Not_Ready";
	public static final String PROPERTY_TEST_FILES_PATH = "Test_Files_Path";
	public static final String PROPERTY_TEMPLATE_FILE_NAME = "Template_File_Name";
	public static final String PROPERTY_JUNIT_PATH = "JUnit_Path";

	/**
	 * Action to clear out the Solution
	 */
	public static final String ACTION_CLEAR_SOLUTION = "clearSolution";

	/**
	 * Action to select all elements
	 */
	public static final String ACTION_SELECT_ALL = "selectAll";

	/**
	 * Action to perform a Mouse Click
	 */
	public static final String ACTION_MOUSE_CLICKED = "mouseClicked";

	/**
	 * Action to perform a Mouse Press
	 */
	public static final String ACTION_MOUSE_PRESSED = "mousePressed";

	/**
	 * Action to perform a Mouse Release
	 */
	public static final String ACTION_MOUSE_RELEASED = "mouseReleased";
	
	/**
	 * Action to perform a Mouse Drag
	 */
	public static final String ACTION_MOUSE_DRAGGED = "mouseDragged";
	
	/**
	 * Filled by the static block below with the drag and move actions. The set is a plain HashSet,
	 * so any code can still add to it.
	 */
	public static final Set<String> UPDATABLE_ACTIONS = new HashSet<String>();
	
	/**
	 * Action to perform a Mouse Move
	 */
	public static final String ACTION_MOUSE_MOVED = "mouseMoved";

	/**
	 * Action to perform a Mouse Wheel move
	 */
	public static final String ACTION_MOUSE_WHEEL = "mouseWheelMoved";
	
	/**
	 * Action to perform a 2D to 3D switch, or 3D to 2D Switch
	 */
	public static final String ACTION_SWITCH_DRAW_MODE = "switchDrawMode";
	
	/**
	 * Action to perform a Property Change Event
	 */
	public static final String ACTION_PROPERTY_CHANGED = "propertyChanged";
	
	/**
	 * Action to perform an Assert value
	 */
	public static final String ACTION_ASSERT_VALUE = "assertValue";
	
	/**
	 * Action to perform an Assert child count
	 */
	public static final String ACTION_ASSERT_CHILD_COUNT = "assertChildCount";
	
	public static final String ACTION_PERFORM_ACTION = "performAction";
	
	public static final String ACTION_ROTATE_STAMPABLE = "rotateStampable";
	
	public static final String ACTION_HANDLE_AE_ACTION = "handleAEAction";
	
	public static final String ACTION_TRANSLATE_STAMPABLE = "translateStampableSolution";
	public  static final String ACTION_ASSERT_ARM_PULLBACK = "assertArmPullback";
	
	public static final String ACTION_LOAD_FILE = "loadFile";
	
	public static final String ACTION_FETCH_SELECTED = "fetchSelected";
	
	public static final String ACTION_SELECT_STAMP = "selectStamp";
	
	public static final String ACTION_RENDER_2D = "render2D";
	
	public static final String ACTION_SWITCH_SIDES = "switchSides";

	public static final String	ACTION_OPEN_ATTRIBUTE_EXPLORER	= "openAttributeExplorer";
	
	public static final String	ACTION_CLOSE_ATTRIBUTE_EXPLORER	= "closeAttributeExplorer";

	
	
	static {
		// This block must stay after the UPDATABLE_ACTIONS initializer. Run earlier, the set would
		// still be null and add would throw.
		UPDATABLE_ACTIONS.add(ACTION_MOUSE_DRAGGED);
		UPDATABLE_ACTIONS.add(ACTION_MOUSE_MOVED);
	}
	
	/**
	 * Derived from ICE_TEST_FRAMEWORK_ROOT, which is declared earlier and so is initialized first.
	 */
	public static final String PARAM_EDITOR_CONFIGURATION = 
		ICE_TEST_FRAMEWORK_ROOT + Path.SLASH + "parameterEditor.xml";
}
