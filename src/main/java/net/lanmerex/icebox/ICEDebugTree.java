/*
 * Builds a Swing debugging window, either a frame or a modal dialog, that shows the entity tree
 * under one root EntityObject, together with detail panels for the selected node. Loaded model
 * classes become ClassObject records. Each record lists the reflected fields of its class as
 * checkboxes, and the checked fields decide the label text in the non-simple tree view; those
 * choices are restored from and written back to DebugSolutionState. Data-model and selection
 * events from the solution, and several menu actions, all go through scheduleTreeUpdate. That
 * method waits 200 ms after the last request and then rebuilds the tree on the event thread,
 * keeping the selection, expansion and scroll position. A filter text field applies its filter
 * through a one-shot Swing Timer.
 */
package net.lanmerex.icebox;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.vecmath.Point3f;

import junitx.util.PrivateAccessor;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icelib.events.DataModelChangedEvent;
import net.lanmerex.icelib.events.DataModelListener;
import net.lanmerex.icelib.events.SelectionEvent;
import net.lanmerex.icelib.events.SelectionListener;
import net.lanmerex.icelib.filehandling.FileNameConstants;
import net.lanmerex.icelib.main.Catalog;
import net.lanmerex.icelib.main.CatalogOptionObject;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.report.Report;
import net.lanmerex.icelib.report.ReportNode;
import net.lanmerex.icelib.ui.dataEditor.DataEditorMainFrame;
import net.lanmerex.icelib.ui.dataEditor.GenericTable;
import net.lanmerex.icelib.ui.dataEditor.indicator.IndicatorRootNode;
import net.lanmerex.icelib.ui.dataEditor.optionview.entity.EntityAttributesTable;
import net.lanmerex.icelib.warnings.WarningReason;
import net.lanmerex.menus.actions.CommandIceEvent;
import net.lanmerex.propertyfiles.DebugSolutionState;
import net.lanmerex.propertyfiles.SavableState;
import net.lanmerex.utilities.GuiUtilities;
import net.lanmerex.utilities.IceDialog;
import net.lanmerex.utilities.IceFileUtilities;
import net.lanmerex.utilities.ReflectionsUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.material.BasicMaterialEntity;
import net.dalmedex.icecore.basemodule.util.EntityReplicator;
import net.dalmedex.icecore.basemodule.util.SizeOf;
import net.dalmedex.icecore.basemodule.util.TreeViewer;
import net.dalmedex.icecore.plugin.util.PluginUtilities;

import org.apache.log4j.Logger;
import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.table.TableColumnExt;

public class ICEDebugTree implements SavableState, WindowListener, DataModelListener, SelectionListener
{
	/**
	 * Header names of columns hidden in the "Entity Attributes" table built by
	 * getDebugGuiForEntityObject; a name the table does not have is skipped there.
	 */
	private static final String[] ENTITY_OBJECT_HIDE_COLUMNS = new String[]{ "Owner", "isNULL", "EditedByUser", "Confirmed", "wantToInherit", "LikeToInherited", "wantToReflect" };

	/**
	 * These public static colours are read by CustomDefaultRenderer.getTextColor on every paint,
	 * so changing one takes effect at the next repaint of the tree.
	 */
	public static Color DEBUG_SELECTED_COLOR = Color.BLUE;
	public static Color SELECTED_COLOR = Color.RED;
	public static Color BOTH_SELECTED_COLOR = new Color(255, 215, 0);
	public static Color DEBUG_GRADE_SELECTED_COLOR = Color.GREEN;
	public static Color DEBUG_TYPE_SELECTED_COLOR = Color.BLUE;
	public static Color DEBUG_FINISH_SELECTED_COLOR = Color.MAGENTA;

	private static Logger logger = Logger.getLogger(ICEDebugTree.class);

	Vector classes;
	/**
	 * These field initializers run before the constructor body, so both strip lists are ready when
	 * initClassObjects builds ClassObjects that use them.
	 */
	Vector stripableFieldsByClass = getStripableClassFields();
	Vector stripableFieldsByNames = getStripableNameFields();
	JPanel pnlEntityFields = new JPanel();
	JPanel pnlTypeable;
	JList lstFieldList;
	JTree entityTree;
	JMenu mnuHelp;
	public JFrame treeFrame;
	public IceDialog treeDialog;
	private Window treeWindow;
	public JTree solutionTree;
	public Solution solution;
	public ClassObject[] classObjects;
	private EntityObject rootEntity;
	private Thread updateThread;
	/**
	 * Quiet period for scheduleTreeUpdate; waitTime is shared between callers, which reset it to
	 * 0, and the update thread, which counts it up in 50 ms steps.
	 */
	long millisecondWaitForUpdate = 200;
	long waitTime;

	/**
	 * Read by the renderer: true shows class names or typeable debug strings, false shows the
	 * checked field values from getDisplayString.
	 */
	boolean useSimpleView = true;
	JCheckBox simpleViewCheckBox = new JCheckBox("Use Simple View", useSimpleView);

	private JTextField filter;
	private final FilteredTreeModel filteredTreeModel;

	/**
	 * One instance serves every document listener, so its waiting flag spans all edits to the
	 * filter field.
	 */
	private FilterTaskPerformer filterTaskPerformer = new FilterTaskPerformer();

	/**
	 * Opens the quick tips frame from the "Tips" menu.
	 */
	public AbstractAction helpAction = new AbstractAction("New Features")
	{
		@Override
		public void actionPerformed(ActionEvent e)
		{
			GuiUtilities.getQuickTipFrame(FileNameConstants.QUICK_TIPS_FILE);
		}
	};

	private int dataModelListenerId;

	/**
	 * will create a JDialog or JFrame depending on whether a dialog was
	 * requested.
	 * 
	 * @param parent
	 * @param title
	 * @param rootEntity
	 * @param asDialog
	 */
	public ICEDebugTree(final JFrame parent, String title, EntityObject rootEntity, boolean asDialog)
	{
		// treeWindow is assigned in both branches before any other step uses it; initPnlTypeable
		// sizes its panel from treeWindow's width, so setSize must come before that call.
		if (asDialog)
		{
			this.treeDialog = new IceDialog(parent);
			this.treeWindow = treeDialog;
		}
		else
		{
			this.treeFrame = new JFrame();
			this.treeWindow = treeFrame;
		}
		this.rootEntity = rootEntity;
		solutionTree = new JTree();
		// The tree always displays through a FilteredTreeModel wrapping a DefaultTreeModel rooted
		// at rootEntity; applyFilter and UpdateTree reach the inner model through getTreeModel.
		this.filteredTreeModel = new FilteredTreeModel(new DefaultTreeModel(rootEntity));
		solutionTree.setModel(filteredTreeModel);
		solutionTree.addMouseListener(ml);
		JScrollPane scrPane = new JScrollPane(solutionTree);
		scrPane.setBorder(null);

		solution = rootEntity.getSolution();
		// classObjects must exist before createEntityTree and before the renderer calls
		// getDisplayString, so class loading and initClassObjects come this early.
		classes = loadAllClasses();
		initClassObjects();
		Dimension dim = treeWindow.getToolkit().getScreenSize();
		treeWindow.setSize(dim.width - 300, dim.height - 100);

		mnuHelp = new JMenu("Tips");
		mnuHelp.add(helpAction);

		JMenuBar menu = new JMenuBar();
		menu.add(mnuHelp);

		pnlTypeable = new JPanel();
		pnlTypeable.setLayout(new GridLayout(1, 3));
		pnlTypeable.setBorder(new TitledBorder("Data for currently selected Entity"));

		// Row 0 is the root entity, so the detail panel first shows the root;
		// DebugSelectionListener replaces this content once a row is selected below.
		initPnlTypeable(solutionTree.getPathForRow(0).getPathComponent(0));

		// lstFieldList must be created before the entity class tree gets a selection, because
		// MySelectionListener calls ClassObject.updateFieldList, which fills this list.
		lstFieldList = new ListOfCheckBoxes();
		entityTree = createEntityTree();
		entityTree.addTreeSelectionListener(new MySelectionListener());
		// Selecting row 0 fires MySelectionListener at once, so the field list starts with the
		// checkboxes of the root class, EntityObject.
		entityTree.setSelectionPath(entityTree.getPathForRow(0));
		JScrollPane scrPaneEntity = new JScrollPane(entityTree);
		pnlEntityFields.add(scrPaneEntity);
		JScrollPane scrPaneFields = new JScrollPane(lstFieldList);
		pnlEntityFields.add(scrPaneFields);
		pnlEntityFields.setLayout(new GridLayout(2, 1));

		JPanel jPanel1 = new JPanel();
		jPanel1.setLayout(new BorderLayout());
		jPanel1.add(scrPane, BorderLayout.CENTER);
		jPanel1.add(pnlEntityFields, BorderLayout.EAST);
		jPanel1.add(pnlTypeable, BorderLayout.SOUTH);
		// createControls creates the filter field, which applyFilter later reads.
		createControls(jPanel1, solutionTree);
		// The listener is added before row 0 is selected, so that selection rebuilds pnlTypeable
		// through initPnlTypeable.
		solutionTree.addTreeSelectionListener(new DebugSelectionListener());
		solutionTree.setCellRenderer(new CustomDefaultRenderer());
		solutionTree.setSelectionPath(solutionTree.getPathForRow(0));

		if (asDialog)
		{
			// Because the dialog is modal, the setVisible(true) call at the end of the constructor
			// blocks until the dialog is closed.
			treeDialog.setModal(true);
			treeDialog.setJMenuBar(menu);
			treeDialog.setTitle(title + "");
			treeDialog.getContentPane().add(jPanel1);
			treeDialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		}
		else
		{
			treeFrame.setJMenuBar(menu);
			treeFrame.setTitle(title + "");
			treeFrame.getContentPane().add(jPanel1);
			treeFrame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		}
		treeWindow.addWindowListener(this);
		// The solution may be null; in that case no model or selection events reach this window,
		// and windowClosed has nothing to unregister.
		if (solution != null)
		{
			solution.addDataModelListener(this);
			solution.addSelectionListener(this);
		}
		// Shown last, after all content and listeners are in place.
		treeWindow.setVisible(true);
	}

	public void createControls(JPanel jPanel1, JTree tree)
	{
		addButtons(jPanel1, tree);
	}

	/**
	 * Loads all classes named in the solution's class listing
	 */
	private Vector loadAllClasses()
	{
		// Names that cannot be loaded are skipped, so the result, and with it classObjects, can be
		// shorter than the listing; later steps index only what did load.
		Vector classes = new Vector();
		Vector strings = Solution.getClassListing();
		for (String className : (Vector<String>) strings)
		{
			try
			{
				classes.add(Class.forName(className));
			}
			catch (ClassNotFoundException e)
			{
				continue;
			}
		}
		return classes;
	}

	/**
	 * Given the strings of the fields create checkboxes
	 */
	public MyJCheckBox[] getCheckboxes(String[] displayNames, ClassObject cO)
	{
		// boxes[i] belongs to the field at index i of the list passed to getDisplayNames;
		// ClassObject.updateSelectedFields depends on that index match with classFields.
		MyJCheckBox[] boxes = new MyJCheckBox[displayNames.length];
		for (int i = 0; i < boxes.length; i++)
		{
			boxes[i] = createCheckBox(displayNames[i], cO);
		}
		return boxes;
	}

	/**
	 * Given vector of Fields, acquire Display Names
	 */
	public String[] getDisplayNames(Vector fieldList)
	{
		// Only the bare field name is kept, so two fields with the same name in different classes
		// give the same display name.
		String[] displayNames = new String[fieldList.size()];
		for (int i = 0; i < displayNames.length; i++)
		{
			displayNames[i] = ((Field) fieldList.get(i)).getName();
		}

		return displayNames;
	}

	/**
	 * Given a string, create a checkbox
	 */
	public MyJCheckBox createCheckBox(String string, ClassObject cO)
	{
		MyJCheckBox box = new MyJCheckBox(cO, string);
		box.setSelected(false);
		// Only the "id" box starts checked; initState may check more boxes afterwards from saved
		// state, but it never unchecks one.
		if (string.equals("id"))
		{
			box.setSelected(true);
		}
		return box;
	}

	/**
	 * Given the class this method will look for the object in the class array
	 */
	public ClassObject findObject(Class clazz)
	{
		// Exact class match only: a subclass does not match its superclass's entry.
		for (int i = 0; i < classObjects.length; i++)
		{
			if (classObjects[i].isSameClass(clazz))
			{
				return classObjects[i];
			}
		}
		// Having no ClassObject for the class is reported as a NullPointerException rather than a
		// null return; createEntityTree depends on EntityObject being found.
		throw new NullPointerException();
	}

	/**
	 * Whenever a field of one of these types is found it will get stripped
	 */
	public Vector getStripableClassFields()
	{
		Vector classes = new Vector();
		// The classes load in order; if one fails, the classes after it are not added and the list
		// stays shorter.
		try
		{
			classes.add(Class.forName("javax.swing.tree.DefaultMutableTreeNode"));
			classes.add(Class.forName("java.util.HashMap"));
			classes.add(Class.forName("java.util.Vector"));
			classes.add(Class.forName("org.w3c.dom.DOMImplementation"));
			classes.add(Class.forName("javax.xml.parsers.DocumentBuilder"));

		}
		catch (ClassNotFoundException e)
		{
			System.err.println("Variable is e : Exception is ClassNotFoundException");
			e.printStackTrace();
		}
		return classes;
	}

	/**
	 * Whenever a field of one of these names are found it will get stripped
	 */
	public Vector getStripableNameFields()
	{
		// Fields with exactly these names are removed from every class's field list before
		// checkboxes are made.
		Vector vector = new Vector();
		vector.add("version");
		vector.add("class$0");
		vector.add("class$1");
		vector.add("class$2");
		return vector;
	}

	/**
	 * Schedules for refreshing the tree data in about 200 millis; if an update
	 * is already waiting, its wait is restarted.
	 */
	protected synchronized void scheduleTreeUpdate()
	{
		// A thread that is not alive, whether finished or never started, is joined and dropped
		// here so that a fresh thread is built below. A thread that is sleeping or running is
		// kept, and its wait is restarted at the bottom of this method.
		if (updateThread != null)
		{
			Thread.State state = updateThread.getState();
			if (state != Thread.State.RUNNABLE)
			{
				//If the update thread has finished, drop it so a new one gets made
				if (!updateThread.isAlive())
				{

					Thread temp = updateThread;
					updateThread = null;
					try
					{
						temp.join();
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}

				}
			}
		}
		if (updateThread == null)
		{
			// The thread first clears the filter and hides the tree on the event thread. It then
			// waits, and finally queues UpdateTree, which shows the tree again.
			updateThread = new Thread("ICEDebugTree.scheduleUpdateTree")
			{
				public void run()
				{
					GuiUtilities.runInEventDispatchThread(new Runnable()
					{
						public void run()
						{
							filteredTreeModel.setFilter("");
							solutionTree.setVisible(false);

						}
					});
					try
					{
						//Wait for a set amount of time before updating the tree
						waitTime = 0;
						// Each loop pass adds 50 ms, so the tree updates about 200 ms after the
						// last call. Example: a call at t=0 and another at t=120 resets waitTime,
						// and UpdateTree is queued near t=320.
						while (waitTime < millisecondWaitForUpdate)
						{
							sleep(50);
							waitTime += 50;
						}
					}
					catch (InterruptedException ie)
					{
						// An interrupt ends the thread without queuing UpdateTree.
						return;
					}
					SwingUtilities.invokeLater(new UpdateTree());

				}
			};
		}
		// Resetting waitTime pushes back the pending refresh instead of starting a second thread,
		// which collapses a burst of events into one rebuild.
		if (updateThread.isAlive())
		{
			waitTime = 0;
		}
		else
		{
			updateThread.start();
		}

	}

	/**
	 * Update the tree data.
	 */

	private class UpdateTree implements Runnable
	{

		public void run()
		{
			//Save the selection paths, so the selection doesn't dissapear.
			TreePath[] selectionPaths = solutionTree.getSelectionPaths();
			FilteredTreeModel filteredTreeModel2 = (FilteredTreeModel) solutionTree.getModel();
			// Expanded paths and the visible rectangle are captured before nodeStructureChanged,
			// because that call redraws the whole subtree collapsed.
			Enumeration expandedDescendants = solutionTree.getExpandedDescendants(new TreePath(filteredTreeModel2.getRoot()));
			Rectangle visibleRect = solutionTree.getVisibleRect();
			((DefaultTreeModel) filteredTreeModel2.getTreeModel()).nodeStructureChanged(rootEntity);

			//Set the selection paths to the old ones, so the selection doesn't disappear -
			solutionTree.setSelectionPaths(selectionPaths);
			// Paths captured before the rebuild are expanded again one by one, so open branches
			// stay open.
			while (expandedDescendants != null && expandedDescendants.hasMoreElements())
			{
				TreePath expandedElement = (TreePath) expandedDescendants.nextElement();
				solutionTree.expandPath(expandedElement);
			}
			try
			{
				// Blocks the event dispatch thread for 100 ms before the scroll position is
				// restored.
				Thread.sleep(100);
			}
			catch (InterruptedException ie)
			{
				ie.printStackTrace();
			}
			if (visibleRect != null)
			{
				solutionTree.scrollRectToVisible(visibleRect);
			}

			solutionTree.repaint();
			// Clearing updateThread lets the next scheduleTreeUpdate call build a new thread
			// instead of resetting the old one's wait.
			if (updateThread != null)
			{
				updateThread = null;
			}
			// Undoes the setVisible(false) done by the update thread before its wait.
			solutionTree.setVisible(true);
		}

	}

	public void initPnlTypeable(Object objectForTree)
	{
		// The panel grid holds one cell per call: the entity panel always, and the type and option
		// panels only for a TypeableEntity. Callers that rebuild the panel must call removeAll
		// first, as DebugSelectionListener does.
		pnlTypeable.add(getDebugGuiForEntityObject(objectForTree));
		if (objectForTree instanceof TypeableEntity)
		{
			TypeableEntity typeable = (TypeableEntity) objectForTree;
			pnlTypeable.add(getDebugGuiForTypeObject(typeable.getCurrentType()));
			pnlTypeable.add(getDebugGuiForOptionObject(typeable.getCurrentOption()));
		}
		// Maximum, minimum and preferred sizes are all pinned to the window width by 400 pixels,
		// so the south panel keeps that height.
		pnlTypeable.setMaximumSize(new Dimension(treeWindow.getWidth(), 400));
		pnlTypeable.setMinimumSize(new Dimension(treeWindow.getWidth(), 400));
		pnlTypeable.setPreferredSize(new Dimension(treeWindow.getWidth(), 400));
	}

	public void initClassObjects()
	{
		// Called before the ClassObjects are created, because each ClassObject constructor reads
		// DebugSolutionState in initState.
		DebugSolutionState.reset();
		classObjects = new ClassObject[classes.size()];
		for (int i = 0; i < classObjects.length; i++)
		{
			classObjects[i] = new ClassObject((Class) classes.get(i));
		}

	}

	public String getDisplayString(Object obj)
	{
		// Every ClassObject whose class the object is an instance of contributes its text, so an
		// entity shows the checked fields of its own class and of every loaded superclass, in the
		// order of the classes vector.
		String toReturn = "";
		for (int i = 0; i < classObjects.length; i++)
		{
			if (classObjects[i].myClass.isInstance(obj))
			{
				toReturn += classObjects[i].getToString(obj);
			}
		}
		return toReturn;
	}

	public JTree createEntityTree()
	{
		try
		{
			// Builds the class hierarchy tree rooted at EntityObject. Each outer pass walks the
			// current tree breadth-first and moves every remaining class whose direct superclass
			// is a node's class under that node; the outer counter stops once it reaches the
			// shrinking count of unplaced classes.
			Vector classObjectVector = new Vector(Arrays.asList(classObjects));
			ClassObject head = findObject(Class.forName(EntityObject.class.getName()));
			classObjectVector.remove(head);
			DefaultMutableTreeNode root = new DefaultMutableTreeNode(head);
			DefaultMutableTreeNode startRoot = root;
			for (int mainLoop = 0; mainLoop < classObjectVector.size(); mainLoop++)
			{
				for (Enumeration enumeration = root.breadthFirstEnumeration(); enumeration.hasMoreElements();)
				{
					DefaultMutableTreeNode node = (DefaultMutableTreeNode) enumeration.nextElement();

					for (int subLoop = 0; subLoop < classObjectVector.size(); subLoop++)
					{
						ClassObject templ = (ClassObject) classObjectVector.get(subLoop);
						// Only direct superclasses are matched, so a class whose parent was not
						// loaded is never placed in the tree.
						if (((ClassObject) node.getUserObject()).isSameClass(templ.myClass.getSuperclass()))
						{

							node.add(new DefaultMutableTreeNode(templ));
							// subLoop is decremented after the removal so the element that shifted
							// into this index is not skipped.
							classObjectVector.remove(subLoop);
							subLoop--;
						}
					}
				}

			}
			return new JTree(startRoot);
		}
		catch (ClassNotFoundException e)
		{
			e.printStackTrace();
			throw new NullPointerException();
		}
	}

	public void saveState()
	{
		// Only checked boxes are written. Each ClassObject appends property strings to one shared
		// list, which is saved to a single file.
		Vector propertyFiles = new Vector();
		for (int i = 0; i < classObjects.length; i++)
		{
			classObjects[i].saveState(propertyFiles);
		}

		IceFileUtilities.saveToPropertyFile(getPropsFileName(), propertyFiles);
	}

	public String getPropsFileName()
	{
		return "Property_Files//debug_solution_state.properties";
	}

	public void setVisible(boolean b)
	{
		treeWindow.setVisible(b);

	}

	class ClassObject
	{
		public Class myClass;
		public String className = "not initialized";
		public Vector classFields;
		public MyJCheckBox[] cboFields;
		public Vector selectedFields;
		public Vector allMySelectedFields;
		public boolean changed = true;

		public ClassObject(Class c)
		{
			// className must be set before getCheckboxes runs, because each MyJCheckBox builds its
			// property name from the ClassObject's toString, which returns className.
			myClass = c;
			className = getSimpleClassName(myClass);
			Field[] fieldArray = ReflectionsUtilities.retrieveFieldsInClass(c);
			// Fields are filtered in three stages: by type against stripableFieldsByClass, by name
			// against stripableFieldsByNames, and then by constants, through ReflectionsUtilities.
			classFields = ReflectionsUtilities.stripFieldsByClass(stripableFieldsByClass, fieldArray);
			classFields = ReflectionsUtilities.stripFieldsbyName(stripableFieldsByNames, classFields);
			classFields = ReflectionsUtilities.stripFieldsWithConstants(classFields);

			cboFields = getCheckboxes(getDisplayNames(classFields), this);

			// Saved selections are applied before selectedFields is computed, so the first display
			// already uses them.
			initState();
			updateSelectedFields();

		}

		public boolean isSameClass(Class c)
		{
			if (myClass.equals(c))
			{
				return true;
			}
			return false;
		}

		/**
		 * Called when a checkbox changes the field selection, this refreshes selectedFields and
		 * then schedules a debounced tree rebuild so labels show the new fields.
		 */
		public void update()
		{
			updateSelectedFields();
			scheduleTreeUpdate();
		}

		public String getSimpleClassName(Class c)
		{
			// This keeps what follows the last dot, so "net.lanmerex.icelib.main.EntityObject" gives
			// "EntityObject". A name with no dot is kept whole, since lastIndexOf returns -1.
			String name = c.getName();
			int result = name.lastIndexOf('.');
			name = name.substring(result + 1, name.length());
			return name;
		}

		public void updateSelectedFields()
		{
			// Built from the parallel arrays cboFields and classFields, which have the same order
			// and length.
			selectedFields = new Vector();
			for (int i = 0; i < cboFields.length; i++)
			{
				if (cboFields[i].isSelected())
				{
					selectedFields.add(classFields.get(i));
				}
			}
		}

		public String getToString(Object o)
		{
			//the selected fields are read through private field access
			Field[] fields = o.getClass().getDeclaredFields();
			Vector fieldsVector = new Vector(Arrays.asList(fields));

			// Each non-null field adds "  NAME: value;". For example, checked fields id=42 and
			// name=null give "  ID: 42;". A field that cannot be read is logged and skipped.
			String result = "";
			String wrongValue = "Wrong value";
			for (int i = 0; i < selectedFields.size(); i++)
			{
				try
				{
					String field = ((Field) selectedFields.get(i)).getName();
					Object ob = PrivateAccessor.getField(o, field);
					if (ob != null)
					{
						result += "  " + field.toUpperCase() + ": " + ob + ";";
					}
				}
				catch (Exception e)
				{
					System.out.println("Automatically Generated Exception Log(" + "ICEDebugTree" + ".java," + 543 + ")[" + e.getClass() + "]: " + e.getMessage());
				}
			}
			return result;
		}

		public void initState()
		{
			for (int i = 0; i < cboFields.length; i++)
			{
				// A box is checked only when the stored value for its property name is the string
				// "true".
				if (DebugSolutionState.getString(cboFields[i].getPropertyName()).equals("true"))
				{
					cboFields[i].setSelected(true);
				}
			}
		}

		public void saveState(Vector vec)
		{
			for (int i = 0; i < cboFields.length; i++)
			{
				if (cboFields[i].isSelected())
				{
					vec.add(cboFields[i].getPropertyString());
				}
			}
		}

		public void updateFieldList()
		{
			// Shows this class's checkbox objects in the shared field list, then forces an
			// immediate repaint of the window.
			lstFieldList.setListData(cboFields);
			lstFieldList.repaint();
			treeWindow.paintComponents(treeWindow.getGraphics());
		}

		public String toString()
		{
			return className;
		}

	}

	class MyJCheckBox extends JCheckBox
	{
		ClassObject myClassObject;
		String propertyName;

		public MyJCheckBox(ClassObject c, String text)
		{
			super(text);
			myClassObject = c;
			// Property names take the form class simple name, dot, field name; for example,
			// "EntityObject.id". This ties a stored value to one checkbox across sessions.
			propertyName = myClassObject.toString() + "." + this.getText();
		}

		public String getPropertyName()
		{
			return propertyName;
		}

		public String getPropertyString()
		{
			return IceFileUtilities.createProperty(false, propertyName, isSelected() + "");
		}

		public boolean isMyPropertyName(String newProperty)
		{
			if (propertyName.equals(newProperty))
			{
				return true;
			}
			return false;
		}
	}

	class DebugSelectionListener implements TreeSelectionListener
	{
		/**
		 * Rebuilds the south detail panel for the newly selected node. An empty selection leaves
		 * the panel as it is.
		 */
		public void valueChanged(TreeSelectionEvent e)
		{
			JTree tree = (JTree) e.getSource();
			Object node = null;
			if (tree != null && tree.getSelectionPath() != null)
			{
				node = tree.getSelectionPath().getLastPathComponent();
			}
			if (node != null)
			{
				pnlTypeable.removeAll();
				initPnlTypeable(node);
				pnlTypeable.validate();
			}

		}
	}

	public class MySelectionListener implements TreeSelectionListener
	{

		public void valueChanged(TreeSelectionEvent e)
		{
			// Every node in the entity class tree wraps a ClassObject, so the cast holds for that
			// tree.
			ClassObject object = (ClassObject) ((DefaultMutableTreeNode) e.getPath().getLastPathComponent()).getUserObject();
			object.updateFieldList();
		}

	}

	public void windowOpened(WindowEvent e)
	{
	}

	public void windowClosing(WindowEvent e)
	{

	}

	public void windowClosed(WindowEvent e)
	{
		// Unregisters from the solution so that it stops sending model and selection events to
		// this closed window.
		if (solution != null)
		{
			solution.removeDataModelListener(this);
			solution.removeSelectionListener(this);
		}
	}

	public void windowIconified(WindowEvent e)
	{
	}

	public void windowDeiconified(WindowEvent e)
	{

	}

	public void windowActivated(WindowEvent e)
	{
	}

	public void windowDeactivated(WindowEvent e)
	{
		// Checkbox choices are saved each time the window loses focus, not only on close.
		saveState();
	}

	@Override
	public String toString()
	{
		return "ICEDebugTree[" + hashCode() + "]";
	}

	public class CustomDefaultRenderer extends DefaultTreeCellRenderer
	{
		public Color color = Color.blue;

		public IceEntity entity;

		public String getText()
		{
			return super.getText();
		}

		public Color getBackgroundSelectionColor()
		{
			return Color.cyan;
		}

		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus)
		{

			Component component = super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
			// Every value in the solution tree is treated as an IceEntity.
			entity = (IceEntity) value;
			component.setForeground(getTextColor(entity));
			String toSet;
			// The checkbox listener only flips useSimpleView, so the new label style appears at
			// the next repaint of each row.
			if (useSimpleView)
			{
				toSet = "<html><b>" + entity.getClass().getSimpleName() + "</b></html>";
				if (entity instanceof TypeableEntity)
				{
					toSet = ((TypeableEntity) entity).getDebugTreeString();
				}
			}
			else
			{
				toSet = getDisplayString(entity);
			}
			setText(toSet);
			return component;

		}

		public Color getTextColor(IceEntity entity)
		{
			// Catalog type colours are checked first. For example, a BasicMaterialEntity of grade
			// type is shown green, even when it is also selected.
			if (entity instanceof BasicMaterialEntity)
			{

				CatalogOptionObject.Type type = ((BasicMaterialEntity) entity).getCatalogType();
				if (type != null)
				{
					if (type.getId().equals(CatalogOptionObject.Type.finish.getId()) || type.getId().equals(CatalogOptionObject.Type.com.getId()))
					{
						return DEBUG_FINISH_SELECTED_COLOR;
					}
					if (type.getId().equals(CatalogOptionObject.Type.grade.getId()))
					{
						return DEBUG_GRADE_SELECTED_COLOR;
					}
					if (type.getId().equals(CatalogOptionObject.Type.type.getId()))
					{
						return DEBUG_TYPE_SELECTED_COLOR;
					}
				}
			}
			if (entity instanceof TypeableEntity)
			{
				TypeableEntity typeable = (TypeableEntity) entity;
				// Both flags together take precedence over either one alone: selected plus
				// debug-selected gives gold, selected alone red, debug-selected alone blue,
				// otherwise black.
				if (typeable.isSelected() && typeable.isDebugSelected())
				{
					return BOTH_SELECTED_COLOR;
				}
				if (typeable.isSelected())
				{
					return SELECTED_COLOR;
				}
				if (typeable.isDebugSelected())
				{
					return DEBUG_SELECTED_COLOR;
				}
			}

			return Color.BLACK;
		}
	}

	public void dataModelChanged(DataModelChangedEvent event)
	{
		scheduleTreeUpdate();
	}

	public void selectionChanged(SelectionEvent e)
	{
		updateTreeSelection();
	}

	private void updateTreeSelection()
	{
		scheduleTreeUpdate();
	}

	public void setListenerId(int listenerId)
	{
		this.dataModelListenerId = listenerId;
	}

	public int getListenerId()
	{
		return dataModelListenerId;
	}

	public void setExpandsSelectedPaths(boolean selectionvisible)
	{
		solutionTree.setExpandsSelectedPaths(selectionvisible);
	}

	public int getStage()
	{
		return 1;
	}

	MouseListener ml = new MouseAdapter(){
		public void mouseClicked(MouseEvent e)
		{
			// Acts only on right-clicks over a row. The popup is built afresh for each click, for
			// the entity under the cursor, which need not be the selected one.
			final TreePath treePath = solutionTree.getPathForLocation(e.getX(), e.getY());
			if(treePath != null){
			Object selectedObjectEntity = treePath.getLastPathComponent();
			
				//Check if right-click
	            if (e.getButton() == MouseEvent.BUTTON3) 
	            {
					JPopupMenu popup = new JPopupMenu();
					if (selectedObjectEntity instanceof TypeableEntity)
					{
					    final TypeableEntity ent = (TypeableEntity) selectedObjectEntity;
					    final CatalogOptionObject.Type type = ent.getCatalogType();
					    JMenu attributeMenu = new JMenu("ViewAttributes");
					    // One submenu entry per String key of the attribute map; each entry opens
					    // the inheritance viewer for that attribute name.
					    Set set = ent.getAttributeHashMap().keySet();
					    for (Iterator it = set.iterator(); it.hasNext();)
					    {
					        Object keyObject = it.next();
					        if (keyObject instanceof String)
					        {
					            final String txt = (String)keyObject;
					            Action viewAction = new AbstractAction(txt)
					            {
					                public void actionPerformed(ActionEvent e)
					                {
					                    AttributeInheritanceViewer.show(ent,txt);
					                }
					            };
					            attributeMenu.add(viewAction);
					        }
					    }
					    popup.add(attributeMenu);
						// Offered only when the entity has a catalog type that is not already
						// finish.
						if (type != null && !type.equals(CatalogOptionObject.Type.finish))
						{
							AbstractAction action = new AbstractAction(
									"Make Finish")
							{
								public void actionPerformed(ActionEvent e)
								{
									OptionObject catOption = ent
											.getCurrentOption();
									Catalog catalog = catOption
											.getCatalogPart().getCatalog();
									Catalog.setMaterialType(
											catalog,
											CatalogOptionObject.Type.finish,
											1,
											ent.getCurrentType()
													.getDescription(), ".*");
									// The delete and insert statements are only built and printed
									// to standard error; this action does not execute them.
									String deleteStatement = "Delete from type_association where type_description = '"
											+ ent.getCurrentType().getDescription()
											+ "' and name = '"
											+ catalog.getDatabaseName()
											+ "' and created = '01/01/01';";
									System.err.println(deleteStatement);
									String insertStatement = "insert into type_association values('"
											+ ent.getCurrentType()
													.getDescription()
											+ "', 'finish' , '"
											+ catalog.getDatabaseName()
											+ "', '01/01/01', null, '.*', 1);";
									System.err.println(insertStatement);

								}

								// The entry is disabled when the current option has no catalog
								// part, since actionPerformed dereferences that part.
								public boolean isEnabled()
								{
									return ent.getCurrentOption()
											.getCatalogPart() != null;
								}
							};
							popup.add(action);
						}
						// Same as "Make Finish", with the grade type.
						if (type != null && !type.equals(CatalogOptionObject.Type.grade))
						{
							AbstractAction action = new AbstractAction(
									"Make Grade")
							{
								public void actionPerformed(ActionEvent e)
								{
									OptionObject catOption = ent
											.getCurrentOption();
									Catalog catalog = catOption
											.getCatalogPart().getCatalog();
									Catalog.setMaterialType(
											catalog,
											CatalogOptionObject.Type.grade,
											1,
											ent.getCurrentType()
													.getDescription(), ".*");
									String deleteStatement = "Delete from type_association where type_description = '"
											+ ent.getCurrentType().getDescription()
											+ "' and name = '"
											+ catalog.getDatabaseName()
											+ "' and created = '01/01/01';";
									System.err.println(deleteStatement);
									String insertStatement = "insert into type_association values('"
											+ ent.getCurrentType()
													.getDescription()
											+ "', 'grade' , '"
											+ catalog.getDatabaseName()
											+ "', '01/01/01', null, '.*', 1);";
									System.err.println(insertStatement);

								}

								public boolean isEnabled()
								{
									return ent.getCurrentOption()
											.getCatalogPart() != null;
								}
							};
							popup.add(action);
						}
						popup.add(new AbstractAction("Open in Ice Sculptor")
						{

							public void actionPerformed(ActionEvent e)
							{
								// Opens the entity's current option in the data editor instance
								// tied to this solution.
								DataEditorMainFrame.getInstance(solution).openView(ent.getCurrentOption());
								
							}
						});					    
							popup.add(new AbstractAction("Set Selected")
							{
	
								public void actionPerformed(ActionEvent e)
								{
									// fireSelectionEvents also reaches this window's
									// selectionChanged, which schedules a tree refresh.
									ent.setSelected(true);
									if (solution != null)
									{
										solution.fireSelectionEvents();
									}
									
								}
							});					    
							popup.add(new AbstractAction("Set Modified")
							{
	
								public void actionPerformed(ActionEvent e)
								{
									ent.setModified(true);
									
								}
							});

							addResolveMenu(popup);
						    // Marks this entity and its children modified before solve, and then
						    // schedules a tree refresh.
						    Action resolveAction = new CommandIceEvent(solution,"Resolve Just this entity")
						    {
						        public boolean commandActionPerformed(ActionEvent e)
						        {
						            if (solution != null)
						            {
		                                ent.setModified(true);
						                ent.setChildrenModified(true);
		                                ent.solve();
		                                
		                                ICEDebugTree.this.scheduleTreeUpdate();
						            }
					                return false;
						        }
						    };
						    
							popup.add(resolveAction);					    
							
							popup.add(new AbstractAction("Replicate for all valid options")
							{
								public void actionPerformed(ActionEvent e)
								{
									if (solution != null)
									{
										final IceBoxMainPanel appView = IceBoxApp.getMainPanel();
										if(appView != null){
											// The work is queued on ICEEventQueue, which runs the
											// point prompts.
											ICEEventQueue.scheduleEvent(new IceQueueExecutable(){

												public void executeTask()
												{
										            // Cancelling the first prompt does nothing. The
										            // return location may be null, and the replicator is
										            // given it as is.
										            Point3f p = appView.getPlanInteractor().getPoint("Select location");
										            if (p != null)
										            {
										                Point3f returnPoint = appView.getPlanInteractor().getPoint("Select return location (cancel for none)");
										                Vector entities = new Vector();
										                entities.add(ent);
										                EntityReplicator r = new EntityReplicator(appView.getSolution(), entities, p, returnPoint);
										                r.scheduleExecute(null);
										            }
													
												}});
										}
									}
									
								}
							});
							
							popup.add(new AbstractAction("List Warnings")
							{

								public void actionPerformed(ActionEvent e)
								{
									String NONE = "No Warnings";
									String out = NONE;
									// Shows "No Warnings" only when the solution reports no
									// visible warning child. If that check passes but the first
									// such child is null, the message has no text.
									if (solution.hasVisibleWarningChildEntity())
									{
										out = "";
										if(solution.getFirstVisibleWarningChildEntity() != null)
										{
											StringBuffer strBuff = new StringBuffer();
											Vector<EntityObject> entities = solution.getWarningChildEntities();
											
											//This stuff gets all the short descriptions for every issue in the solution
											//and counts how many times it occurs
											Vector<String> printVector = new Vector<String>();
											HashMap<String, Integer> debugHashMap = new HashMap<String, Integer>();
											// Counts each short description across all warning
											// entities. For example, "Gap" found on three entities
											// gives the line "Gap (3 times)". Line order follows
											// HashMap order.
											for(int i = 0; i < entities.size(); i++)
											{
												Vector<String> shortDescs = entities.elementAt(i).getWarning().getVisibleShortDescriptions();
												for(int j = 0; j < shortDescs.size(); j++)
												{
													//try to get the short desc
													Object temp = debugHashMap.get(shortDescs.elementAt(j));
													//if it is null, then we know we haven't seen this warning before,
													//so we want to put it into the hashMap
													if(temp == null)
													{
														debugHashMap.put(shortDescs.elementAt(j), 1);
													}
													else
													{
														//else we know it has appeared before
														int val = ((Integer)temp).intValue() + 1;
														debugHashMap.put(shortDescs.elementAt(j), val);
													}
												}
												
											}
											
											//Now that we have all the warnings, iterate over it
											Set<String> shortDescs = debugHashMap.keySet();
											for(String s : shortDescs)
											{
												//we want to add the short description, then get the count
												String temp2 = s + " (" + debugHashMap.get(s) + " times)\n";
												strBuff.append(temp2);
											}
											out = strBuff.toString();
										}
									}
						            
						            IceApp.showLogMessage(treeFrame, out);
									
								}
							});
							
							popup.add(new AbstractAction("List Warnings For This Entity"){

								public void actionPerformed(ActionEvent e)
								{
									String out = "";
									StringBuffer strBuff = new StringBuffer();
									// Prints one reason per line; null entries in the warning list
									// are skipped.
									for(WarningReason i : ent.getWarning().getWarnings())
									{
										if(i != null)
										{
											String dec = i.getReason();
											strBuff.append(dec + "\n");
										}
									}
									
									out = strBuff.toString();
									
									IceApp.showLogMessage(treeFrame, out);
									
								}
								  
							});
							
							popup.add(new AbstractAction("List ReportNode Pointers"){

								public void actionPerformed(ActionEvent e)
								{
									String out = "";
									StringBuffer strBuff = new StringBuffer();
									// Only the first finish report is checked. "None" is shown
									// when there is no such report.
									Report finishReport = PluginUtilities.getFirstFinishReport(ent.getSolution());
									if(finishReport != null){
										ReportNode bucketInReport = ent.getBucketInReport(finishReport);
										strBuff.append(bucketInReport + "\n");
									}
									
									out = strBuff.toString();
									if (out.equals("")){
										out = "None";
									}

									IceApp.showLogMessage(treeFrame, out);
								}
								  
							});	
							
							popup.add(new AbstractAction("Regular Indicators")
							{
								private static final long serialVersionUID = 1L;

								public void actionPerformed(ActionEvent e)
								{
									// Opens an 800 by 800 viewer of the entity's indicator tree,
									// titled with the entity id.
									TreeViewer tv = new TreeViewer();
									tv.setSize(800, 800);
									tv.setTitle("Regular Indicators" + " - " + ent.getId());
									tv.openView(new IndicatorRootNode(ent));

									
								}
							});							
					}
					else
					{
					    // For a node that is not a TypeableEntity, the popup offers only "Resolve"
					    // and "Expand All".
					    addResolveMenu(popup);
					}
				// "Expand All" is added to every popup, typeable or not.
				addExpandAllMenu(popup);
	            popup.show(e.getComponent(), e.getX(), e.getY());
	            }
			}
        }

        private void addExpandAllMenu(JPopupMenu popup)
        {


            popup.add(new AbstractAction("Expand All")
            {
                private static final long serialVersionUID = -2238264536362034353L;

                public void actionPerformed(ActionEvent e)
                {
                    // This works on the selected rows, not the row that was right-clicked.
                    TreePath[] selectionPaths = solutionTree.getSelectionPaths();
                    if (selectionPaths == null)
                    {
                        return;
                    }
                    for (TreePath treePath : selectionPaths)
                    {
                        if( treePath != null) expandNodes((DefaultMutableTreeNode) treePath.getLastPathComponent());
                    }
                }

                // Each child's subtree is expanded before the child itself, so every descendant
                // ends up expanded.
                private void expandNodes(
                        DefaultMutableTreeNode parentNode)
                {
                    Enumeration children = parentNode.children();
                    while (children.hasMoreElements())
                    {
                        DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) children.nextElement();
                        this.expandNodes(childNode);
                        solutionTree.expandPath(new TreePath(childNode.getPath()));
                    }
                }
            });
        }
	};

	private void addResolveMenu(JPopupMenu popup)
    {
        // Re-solves the whole solution and then schedules a tree refresh.
        Action resolveAction = new CommandIceEvent(solution,"Resolve")
	    {
	        public boolean commandActionPerformed(ActionEvent e)
	        {
	            if (solution != null)
	            {
	                solution.reSolveSolution();
	                ICEDebugTree.this.scheduleTreeUpdate();
	                
	            }
                return false;
	        }
	    };
	    
		popup.add(resolveAction);
        
    }
	
	public void applyFilter()
	{
		// This runs on the event thread, from the Swing Timer. The wait cursors stay set while the
		// model is reloaded and every row is expanded.
		filter.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		solutionTree.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		FilteredTreeModel model = (FilteredTreeModel) solutionTree.getModel();
		model.setFilter(filter.getText());
		((DefaultTreeModel) model.getTreeModel()).reload();
		expandTree(solutionTree);
		solutionTree.setCursor(Cursor.getDefaultCursor());
		filter.setCursor(Cursor.getDefaultCursor());
	}

	private DocumentListener createDocumentListener(JTree tree, JTextField textField)
	{
		return new DocumentListener()
		{
			// A one-shot 700 ms timer. Only the first edit of a burst starts it, and later edits
			// while it waits do not restart it. For example, keys at 0, 300 and 900 ms give filter
			// runs at 700 and 1600 ms.
			Timer timer = new Timer(700, filterTaskPerformer);

			public void insertUpdate(javax.swing.event.DocumentEvent e)
			{
				initiateSearch();
			}

			private void initiateSearch()
			{
				//only create a new task if one isent waiting
				if (!filterTaskPerformer.isWaiting())
				{
					// The flag is set before the timer starts; FilterTaskPerformer clears it when
					// the timer fires, which lets the next edit start a new wait.
					filterTaskPerformer.setWaiting(true);
					timer.setRepeats(false);
					timer.restart();
				}
			}

			public void removeUpdate(javax.swing.event.DocumentEvent e)
			{
				initiateSearch();
			}

			public void changedUpdate(javax.swing.event.DocumentEvent e)
			{
				initiateSearch();
			}
		};
	}
	
	private static void expandTree(JTree tree)
	{
		// getRowCount grows as rows expand, so this single pass reaches the new rows too and
		// expands the whole tree.
		for (int i = 0; i < tree.getRowCount(); i++)
			tree.expandRow(i);
	}

	private class FilterTaskPerformer implements ActionListener
	{
		private boolean isWaiting = false;

		/**
		 * The waiting flag is cleared before filtering, so an edit made during applyFilter starts
		 * a new timer.
		 */
		public void actionPerformed(ActionEvent e)
		{
			isWaiting = false;
			applyFilter();
		}

		public boolean isWaiting()
		{
			return isWaiting;
		}

		public void setWaiting(boolean isWaiting)
		{
			this.isWaiting = isWaiting;
		}

	}

	public void addButtons(JPanel jPanel1, final JTree tree)
	{

		//Create the panel that the buttons will go in
		JPanel buttonPanel = new JPanel()
		{
			// The 100 pixel right inset keeps the buttons clear of the panel's right edge.
			public Insets getInsets()
			{
				return new Insets(0, 0, 0, 100);
			}
		};

		buttonPanel.setLayout(new FlowLayout());
		jPanel1.add(buttonPanel, BorderLayout.NORTH);

		buttonPanel.add(new JLabel("Filter:"));
		filter = new JTextField(20);
		filter.getDocument().addDocumentListener(createDocumentListener(tree, filter));
		buttonPanel.add(filter);

		JButton btnExpandAll = new JButton("Expand all");
		btnExpandAll.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				expandTree(tree);
			}
		});
		buttonPanel.add(btnExpandAll);

		JButton btnCollapseAll = new JButton("Collapse all");
		btnCollapseAll.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				// Rows are collapsed from the bottom up so that the indexes still to be visited
				// keep pointing at the same rows.
				for (int i = tree.getRowCount() - 1; i >= 0; --i)
					tree.collapseRow(i);
			}
		});
		buttonPanel.add(btnCollapseAll);

		JButton btnShowSelected = new JButton("Add to Debug Selected");
		btnShowSelected.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				// Only the debug flag of each selected row's entity is set; this listener does not
				// request a repaint or a tree update.
				int[] selected = tree.getSelectionRows();
				if (selected == null)
				{
					return;
				}
				for (int i = 0; i < selected.length; i++)
				{
					Object selectedNode = ((DefaultMutableTreeNode) tree.getPathForRow(selected[i]).getLastPathComponent());
					((EntityObject) selectedNode).setDebugSelected(true);
				}
			}
		});
		buttonPanel.add(btnShowSelected);

		JButton btnRemoveAll = new JButton("Remove all Debug Selected");
		btnRemoveAll.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				// Covers only visible rows; entities inside collapsed branches keep their debug
				// flag.
				for (int i = tree.getRowCount() - 1; i >= 0; --i)
					((EntityObject) ((DefaultMutableTreeNode) tree.getPathForRow(i).getLastPathComponent())).setDebugSelected(false);
			}
		});
		buttonPanel.add(btnRemoveAll);

		JButton btnParent = new JButton("Jump to parent");
		btnParent.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				// Re-roots the tree at the parent of the current root. The new model is not stored
				// in filteredTreeModel, and rootEntity keeps the original root, while applyFilter
				// and UpdateTree read the tree's current model.
				EntityObject rootEntity = ((EntityObject) tree.getPathForRow(0).getLastPathComponent()).getParentEntity();
				if (rootEntity != null)
				{
					DefaultTreeModel model = new DefaultTreeModel(rootEntity);
					tree.setModel(new FilteredTreeModel(model));
					tree.repaint();
				}
			}
		});
		buttonPanel.add(btnParent);

		JButton sizeOfButton = new JButton("Output Size Of");
		sizeOfButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				TreePath treePath = tree.getSelectionPath();
				if (treePath == null)
				{
					return;
				}
				Object selectedNode = treePath.getLastPathComponent();
				if (selectedNode == null)
				{
					return;
				}
				EntityObject selectedEntity = (EntityObject) selectedNode;
				SizeOf.sizeof(selectedEntity, true);
			}
		});
		buttonPanel.add(sizeOfButton);
		simpleViewCheckBox.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				// Only stores the flag; rows pick up the new style when they are next painted.
				useSimpleView = simpleViewCheckBox.isSelected();
			}
		});
		buttonPanel.add(simpleViewCheckBox);
	}


    public Component getDebugGuiForTypeObject(TypeObject typeObject){
        Object[] columnNames = {"Field", "Value"};
        // Five rows; "NULL" is shown when the type has no default option.
        Object rows[][] = {
                {"ID",typeObject.getId()},
                {"DESCRIPTION",typeObject.getDescription()},
                {"POSSIBLE OPTIONS",getPossibleOptionsIDs(typeObject.getPossibleOptionVector())},
                {"DEFAULT OPTION",typeObject.getDefaultOption() != null ? typeObject.getDefaultOption().getId() : "NULL"},
                {"ENTITY CLASS",typeObject.getEntityClass().toString()}
        };

        JTable table = GuiUtilities.getJTableWithComponentRenderer(rows,columnNames);
        JScrollPane scrPane = new JScrollPane(table);
        scrPane.setBorder(new TitledBorder("Type Data"));
        return(scrPane);

    }

    /**
     * Reduces the possible options to their ids for display.
     */
    private Vector<String> getPossibleOptionsIDs(Collection<OptionObject> collection) {
        Vector<String> temp = new Vector<String>();
        for (Iterator iterator = collection.iterator(); iterator.hasNext();) {
            OptionObject optionObject = (OptionObject) iterator.next();
            temp.add(optionObject.getId());
        }
        return temp;
    }

    public Component getDebugGuiForEntityObject(Object entity)
	{
		Object[] columnNames = { "Field", "Value" };
        Object[][] rows = null;
        String nameOfDebugGui = "Entity";
        JScrollPane jScrollAttributeTable = null;
		
		
        // An EntityObject gets its debug rows plus an attributes table. Any other object gets its
        // class name, toString and hashCode, and no second table.
        if(entity instanceof EntityObject)
        {
            EntityObject entityObj = (EntityObject)entity;
            rows 	= entityObj.getRowValuesForDebugGui();
            
            EntityAttributesTable attTable	= new EntityAttributesTable(entityObj);
            JXTable table = new GenericTable(attTable);
            // getColumnExt returns null for a header the table lacks, so missing names are
            // skipped.
            for (String toHideColumnName : ENTITY_OBJECT_HIDE_COLUMNS)
            {
                TableColumnExt columnExt = table.getColumnExt(toHideColumnName);
                if(columnExt != null) columnExt.setVisible(false);
                
            }
                        
            jScrollAttributeTable = new JScrollPane(table);
            jScrollAttributeTable.setBorder(new TitledBorder("Entity Attributes"));
        }else
        {	
            nameOfDebugGui = "Object";
            Object newRows[][] = {
                    {"Class Type"	, entity.getClass().getName()				},
                    {  "toString"	, entity.toString() 						},
                    {  "hashCode" 	, entity.hashCode() +""						}
            };
            rows = newRows;
        }
        JTable table 	= GuiUtilities.getJTableWithComponentRenderer(rows, columnNames);
        JScrollPane jScrollTable 	= new JScrollPane(table);	
		jScrollTable.setBorder(new TitledBorder(nameOfDebugGui));
        JPanel jPanelEntity1	= new JPanel();
        jPanelEntity1.setLayout(new GridLayout(2,1));
        jPanelEntity1.setBorder(new TitledBorder(nameOfDebugGui.concat(" Data")));
        jPanelEntity1.add(jScrollTable);
        if(jScrollAttributeTable != null)
        {
        	jPanelEntity1.add(jScrollAttributeTable);
        }
		return jPanelEntity1;
	}

    public Component getDebugGuiForOptionObject(OptionObject optionObject){
        Object[] columnNames = {"Field", "Value"};
        Object newRows[][] = null;
        
        // Snap data rows are added only when snap data exists: eight rows with it, five without.
        if(optionObject.getSnapData() != null)
        {   
	        newRows	= new Object[][]{
	                {"ID",optionObject.getId()},
	                {"DESCRIPTION" , optionObject.getDescription()},
	                {"TYPE LIST" , optionObject.getTypeList()},  
	                {"TYPE KEY LIST" , optionObject.getTypeKeyList()},
	                {"SNAP DATA GROUPS" , optionObject.getSnapDataGroup()},
	                {"SNAPPING EDGES" , optionObject.getSnapData().getSnappingEdges()},
	                {"SNAPPING POINTS" , optionObject.getSnapData().getSnappingPoints()},
	                {"SNAPPING RULES" , optionObject.getSnapData().getSnappingRules()}
	                
	        };
        }else
        {
	        newRows	= new Object[][]{
	                {"ID",optionObject.getId()},
	                {"DESCRIPTION" , optionObject.getDescription()},
	                {"TYPE LIST" , optionObject.getTypeList()},   
	                {"TYPE KEY LIST" , optionObject.getTypeKeyList()},
	                {"SNAP DATA GROUPS" , optionObject.getSnapDataGroup()}
	        };
        }

        JTable table 	= GuiUtilities.getJTableWithComponentRenderer(newRows, columnNames);
        JScrollPane jScrollTable 	= new JScrollPane(table);	
		jScrollTable.setBorder(new TitledBorder("Option"));
		
        // The second table lists only the option's own attributes, using the attribute column
        // headers.
        Object[][] rows2 					= optionObject.getAttributeRowData(optionObject.getOwnAttributeList());
        JTable table2 						= GuiUtilities.getJTableWithComponentRenderer(rows2, Attribute.ColumnHeaders2);
        JScrollPane jScrollpnlEntityFields2 = new JScrollPane(table2);		
        jScrollpnlEntityFields2.setBorder(new TitledBorder("Option's Attributes"));
        JPanel jPanelEntity1	= new JPanel();
        jPanelEntity1.setLayout(new GridLayout(2,1));
        jPanelEntity1.setBorder(new TitledBorder("Option Data"));
        jPanelEntity1.add(jScrollTable);
        jPanelEntity1.add(jScrollpnlEntityFields2);
		return jPanelEntity1;
    }

}
