/*
 * Keeps a single always-on-top Swing window that mirrors the selection of every registered
 * Solution as a small tree: the chosen entity's parent at the root, its siblings below it, and the
 * chosen entity's own children below that. registerSolution attaches the window as data-model and
 * selection listener, and each notification reaches updateTreeBasedOnSelection. That method reads
 * the model under the solution's read lock on the ICE event queue, builds detached nodes, and
 * hands them to the Swing thread to refill the combo box and tree. Picking an entity in the combo
 * box or the tree writes the choice back to the solution, which fires events that refresh the view
 * again. Right-clicking the chosen node opens a menu whose destroy and change-type actions run as
 * commands on the event queue.
 */
package net.dalmedex.catalogs.authoring.tools;

import com.dalmedex.icebox.icecore.aspects.IceDestroyProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceEditableNodeAspect;
import com.dalmedex.icebox.icecore.aspects.IceIntentAspect;
import com.dalmedex.icebox.icecore.aspects.IceModificationProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceNodeAspect;
import com.dalmedex.icebox.icecore.aspects.IceSelectionProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceTypedProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.utilities.IdAspectUtilities;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.aspects.utilities.TypedAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import net.lanmerex.IceApp;
import net.lanmerex.appviews.AppView;
import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icelib.events.DataModelChangedEvent;
import net.lanmerex.icelib.events.DataModelListener;
import net.lanmerex.icelib.events.SelectionEvent;
import net.lanmerex.icelib.events.SelectionListener;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.HangableHostInterface;
import net.lanmerex.icelib.main.MaterialAreaEntity;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.RequiredChildTypeContainer;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.main.commandmodules.exception.CommandException;
import net.lanmerex.icelib.ui.dataEditor.DataEditorMainFrame;
import net.lanmerex.icelib.ui.dataEditor.searchview.SearchView;
import net.lanmerex.icelib.ui.dataEditor.searchview.TypeSearchView;
import net.lanmerex.menus.Menus;
import net.lanmerex.utilities.SnapshotVector;

public class SelectionEnhancerTool extends JFrame implements WindowListener, 
ComponentListener, SelectionListener, TreeSelectionListener, KeyListener, DataModelListener {

	/**
	 * Base window title; setUserChoice appends the chosen entity's option name to it.
	 */
	private static final String DIALOG_TITLE = "Selection Enhancement";
	
	private JScrollPane scrollPane;
	private JTree tree;
	/**
	 * Model root installed by the last non-empty refresh, or the placeholder built in buildUI.
	 */
	private SelectableEntityNode root;
	/**
	 * Solutions this window listens to; registerSolution checks contains first, so each solution
	 * appears at most once.
	 */
	private ArrayList<Solution> solutions = new ArrayList<Solution>();
	private javax.swing.tree.DefaultTreeModel treeModel;
	private boolean controlDown;
	/**
	 * Set around code that changes the combo box or tree itself, so that actionPerformed and
	 * valueChanged do not treat those changes as user picks and write them back to the solution.
	 */
	private boolean ignoreSelectionEvent = false;
	private JComboBox selectedEntitiesChoice;
	/**
	 * Lazily created by createInstance; every static entry point goes through this one window.
	 */
	private static SelectionEnhancerTool instance = null;
	/**
	 * Entity whose parent, siblings and children the tree shows; null when nothing is selected or
	 * when the previous choice has dropped out of the selection.
	 */
	IceEntity userChoice = null;
	private int listenerId;

	/**
	 * Shared renderer that returns each node's own EntityLabel instead of the default label. The
	 * label is drawn as selected when the entity is selected in the model, through its selection
	 * aspect or EntityObject.isSelected. It is red for the tree's selected row and darker red
	 * otherwise, so model selection and tree selection are shown separately.
	 */
	public static javax.swing.tree.TreeCellRenderer renderer = new DefaultTreeCellRenderer() {
		
		@Override
		public Component getTreeCellRendererComponent(JTree tree,
				Object value, boolean sel, boolean expanded, boolean leaf, int row,
				boolean hasFocus) {
			SelectableEntityNode node = (SelectableEntityNode) value;
			EntityLabel component = node.component;

			// The placeholder node has no user object, so select stays null and the label is drawn
			// unselected.
			IceEntity nodeObjectChecked = (IceEntity) node.getUserObject();
			
			IceSelectionProvisoryAspect select = null;
			
			if (nodeObjectChecked != null) {
				select = nodeObjectChecked.findAspect(IceSelectionProvisoryAspect.class);
			}
			
			if (sel) {
				
				if (nodeObjectChecked != null && ((select != null && select.isSelected()) || 
						((nodeObjectChecked instanceof EntityObject) && ((EntityObject) nodeObjectChecked).isSelected()))) {
					component.setSelected(true);
					component.setSelectedColor(Color.red);
				} else {
					component.setSelected(false);
				}
				
			} else {
				
				if (nodeObjectChecked != null && ((select != null && select.isSelected()) || 
						((nodeObjectChecked instanceof EntityObject) && ((EntityObject) nodeObjectChecked).isSelected()))) {
					component.setSelected(true);
					component.setSelectedColor(Color.red.darker());	
				} else {
					component.setSelected(false);
				}
				
			}
			
			return component;
		}
		
	};
	
	/**
	 * Private so that only createInstance builds the window.
	 */
	private SelectionEnhancerTool() {
	}
	
	/**
	 * Does nothing before the window exists, while it is hidden, or when it already has focus.
	 */
	public static void bringToFront() {

		if (instance != null && instance.isVisible() && ! instance.isActive()) {
			instance.toFront();
		}
	}

	/**
	 * Creates the window first so the listeners have a target even before open is called;
	 * registering the same solution twice does nothing.
	 */
	public static void registerSolution (Solution solution) {
		
		createInstance();		
		if ( ! instance.solutions.contains(solution)) {
			instance.solutions.add(solution);
			solution.addDataModelListener(instance);
			solution.addSelectionListener(instance);
		}
	}
	
	/**
	 * Removing a solution that was never registered does nothing, but this still creates the
	 * window.
	 */
	public static void unregisterSolution (Solution solution) {
		
		createInstance();		
		if (instance.solutions.contains(solution)) {
			instance.solutions.remove(solution);
			solution.removeDataModelListener(instance);
			solution.removeSelectionListener(instance);
		}
	}
	
	/**
	 * buildUI runs once, when the single instance is first created.
	 */
	private static void createInstance () {
		
		if (instance == null) {
			instance = new SelectionEnhancerTool();
			instance.buildUI();
		}
		
	}

	/**
	 * Showing the window does not refresh it; the tree is filled only by the next selection or
	 * model event, because both listeners skip work while the window is hidden.
	 */
	public static SelectionEnhancerTool open () {

		createInstance ();
		instance.setVisible(true);
		return instance;
	}

	/**
	 * Called from event-queue tasks and from Swing listeners, so the title change is posted to the
	 * Swing thread. Example: an entity whose option description is "Shelf" gives "Selection
	 * Enhancement : Shelf selected".
	 */
	private void setUserChoice (IceEntity userChoice) {
		
		this.userChoice = userChoice;
		
		String title = DIALOG_TITLE;
		
		if (this.userChoice != null) {
			
			String name = getOptionName(this.userChoice);
			title = DIALOG_TITLE + " : " + name + " selected";
		}

		final String newTitle = title;
		SwingUtilities.invokeLater(new Runnable() {
			
			@Override
			public void run() {
				setTitle(newTitle);				
			}
		});
	}
	
	/**
	 * Selection events that arrive while the window is hidden are dropped.
	 */
	@Override
	public void selectionChanged(SelectionEvent event) {
		
		if (instance != null && instance.isVisible()) {
			updateTreeBasedOnSelection(event.getSolution());			
		}
	}

	/**
	 * Runs in two phases. The first reads the model on the event queue under the read lock and
	 * builds nodes; the second applies them to the widgets on the Swing thread, so the model is
	 * never read from Swing code here.
	 */
	private void updateTreeBasedOnSelection(final Solution sol) {
		
		assert (sol != null);
		
		if (instance != null && instance.isVisible()) {

			ICEEventQueue.scheduleEvent(new IceQueueExecutable("update Selection") {
				
			SelectedState selectionState;
				
			@Override
				public void executeTask() {

					// Filled off the Swing thread and only read by the Runnable posted afterwards.
					final ArrayList<SelectableEntityNode> choiceNodes =new ArrayList<SelectableEntityNode>();
					final ArrayList<SelectableEntityNode> parentsChildren = new ArrayList<SelectableEntityNode>();
					final ArrayList<SelectableEntityNode> chosenChildren = new ArrayList<SelectableEntityNode>();
				
					SelectableEntityNode chosenCandidate = null;
					SelectableEntityNode parentCandidate = null;
					boolean hasChosenChildren = false;
				
					try {
						// Released in the finally block, so an exception while building nodes does
						// not leave the solution locked.
						sol.getReadLock();
						
					SnapshotVector<IceEntity> selectedEntities = sol.getSelectedIceEntities();
						selectionState = SelectedState.NONE;
					
					if (selectedEntities == null || selectedEntities.size() == 0) {
						selectionState = SelectedState.NONE;
						setUserChoice(null);
					}
						
					if (selectedEntities != null && selectedEntities.size() > 0) {
						boolean userChoiceIsOne = false;
						// Each selected entity gets a fresh node. The node matching the current
						// choice is flagged so the combo box can preselect it.
						for (IceEntity entity : selectedEntities) {
							SelectableEntityNode node = getNodeFromEntity(entity);
								choiceNodes.add(node);
								
								if (userChoice == entity) {
									node.setSelected(true);
									userChoiceIsOne = true;
								}
							}
								
							// The previous choice is no longer selected, so it is cleared and the
							// rules below pick a new one.
							if (! userChoiceIsOne) {
								setUserChoice(null);
							}
								
							if (selectedEntities.size() == 1) {
								selectionState = SelectedState.ONE;
							} else {
								selectionState = SelectedState.MANY;	
							}
						}
						
						// one object selected, use it
					if (selectedEntities != null && selectedEntities.size() == 1) {
							// A single selected entity always becomes the choice, replacing any
							// earlier one.
							setUserChoice(selectedEntities.get(0));
					}
						
						// many objects selected, use the first
					if (selectedEntities != null && selectedEntities.size() > 1 && userChoice == null) {
							// With several selected, the first is used only if no earlier choice
							// survived. Example: choice B with selection [A, B] keeps B; selection
							// [A, C] clears B, then picks A.
							setUserChoice(selectedEntities.get(0));
						}
					
					
					if (selectedEntities != null && selectedEntities.size() > 0 && userChoice != null) {

							// show the parent of the user choice with its children, and the children of the user choice
							IceEntity candidate = userChoice;

							IceEntity parent = candidate.getAspect(IceNodeAspect.class).getParent();
							
							// An entity without a parent is treated as its own parent. The root is
							// then the entity itself and its children form the first level.
							if (parent != null) {
								parentCandidate = getNodeFromEntity(parent);								
							} else {
								parent = candidate;
								parentCandidate = getNodeFromEntity(parent);
							}

							// Lists the parent's children, which include the candidate; the
							// candidate's node becomes chosenCandidate so its children can hang
							// under it.
							for (IceEntity child : parent.getAspect(IceNodeAspect.class).getChildren()) {
								 SelectableEntityNode node = getNodeFromEntity(child);
								parentsChildren.add(node);
								 if (child == candidate) {
									 chosenCandidate = node;									 
							 	}
							}
						
							// When the candidate is the root, no child in the loop above matches
							// it, so the chosen node is the root itself.
							if (parent == candidate) {
								chosenCandidate = parentCandidate;
							}

							// Only a non-root candidate gets a separate level for its children. In
							// the root case its children are already listed as parentsChildren,
							// and this check keeps them from being added twice.
							if (parent != candidate) {
								hasChosenChildren = true;
								for (IceEntity child : candidate.getAspect(IceNodeAspect.class).getChildren()) {
								SelectableEntityNode node = getNodeFromEntity(child);
								chosenChildren.add(node);
							}
						}
						
					}

					} finally {
						sol.releaseReadLock();
					}

					// Final copies so the Runnable can read the results after the lock is
					// released.
					final SelectableEntityNode chosenNode = chosenCandidate;
					final SelectableEntityNode parentNode = parentCandidate;
					final boolean doChosen = hasChosenChildren;
					
					// update root and children
					
					if ( selectionState == SelectedState.NONE) {

						// remove all old children, set root to "nothing selected"
						
						SwingUtilities.invokeLater(new Runnable() {
							
							@Override
							public void run() {

								// The model root is swapped for a fresh placeholder; the nodes
								// cleared here belong to the previous root.
								root.removeAllChildren();
								SelectableEntityNode node = new SelectableEntityNode("Nothing selected.", null, null, 0, null, null, null, null, null, null);	
								treeModel.setRoot(node);
								
								treeModel.reload();

								// Removing items can fire combo action events, so the flag keeps
								// them from reaching setUserChoice.
								ignoreSelectionEvent = true;
								selectedEntitiesChoice.removeAllItems();
								ignoreSelectionEvent = false;
								tree.repaint();
								
							}
						});
						
					} else {
						
					SwingUtilities.invokeLater(new Runnable() {
						
						@Override
						public void run() {
							
								// Filling an empty combo box fires action events and can select
								// the first item, so the flag stays on until all items are added.
								ignoreSelectionEvent = true;
								
								boolean selectionOk = false;
								
								selectedEntitiesChoice.removeAllItems();

								// The combo box holds the nodes built for the selection, which are
								// separate objects from the tree nodes, because getNodeFromEntity
								// builds a new node on every call.
								for (SelectableEntityNode node : choiceNodes) {
									selectedEntitiesChoice.addItem(node);

									if (node.isSelected()) {
										selectedEntitiesChoice.setSelectedItem(node);
										selectionOk = true;
									}
								}
								
								if (! selectionOk) {
									selectedEntitiesChoice.setSelectedItem((Integer) 0);
								}
								
								ignoreSelectionEvent = false;

								// Nodes are inserted before parentNode becomes the model root; the
								// reload after setRoot redraws the whole tree from the new
								// structure.
								for (SelectableEntityNode node : parentsChildren) {
									treeModel.insertNodeInto(node, parentNode, parentNode.getChildCount());
								}
								
								if (doChosen && chosenNode != null) {
									for (SelectableEntityNode node : chosenChildren) {
										treeModel.insertNodeInto(node, chosenNode, chosenNode.getChildCount());
									}
								}

								// The field and the model root are kept pointing at the same node.
								treeModel.setRoot(parentNode);
								root = parentNode;
							treeModel.reload();
							
							// setSelectionPath fires valueChanged; without the flag it would
							// unselect everything in the solution and select only the chosen
							// entity.
							ignoreSelectionEvent = true;

								TreeNode[] nodes = treeModel.getPathToRoot(chosenNode);
							tree.setSelectionPath(new javax.swing.tree.TreePath(nodes));

							ignoreSelectionEvent = false;

							// getRowCount grows as rows expand, so the loop also reaches rows
							// revealed by earlier expansions.
							for (int i = 0; i < tree.getRowCount(); i++) {
								tree.expandRow(i);
							}
							
							tree.repaint();
						}
					});
				}					
			}
		});
	}
}

	/**
	 * Builds a new detached node for each call, with the entity as user object, so nodes are never
	 * reused between refreshes.
	 */
	private SelectableEntityNode getNodeFromEntity(IceEntity entity) {

		int childCount = NodeAspectUtilities.getChildCount(entity);

		String label = getOptionName(entity);
		String entityId = getEntityId(entity);
		String className = entity.getClass().getSimpleName();
		String uniqueId = IdAspectUtilities.getEntityUniqueIdAsString(entity);
		String intentName = null;
		IceIntentAspect intent = entity.findAspect(IceIntentAspect.class);
		if (intent != null) {
			intentName = intent.getName();				
		}
			
		SelectableEntityNode node = new SelectableEntityNode(label, entityId, className, childCount, 
				null, TypedAspectUtilities.getOptionId(entity), TypedAspectUtilities.getTypeId(entity), 
				entityId, uniqueId, intentName);
		
		node.setUserObject(entity);
		
		return node;
	}

	/**
	 * A non-null entity without an id is labelled by its hash code, for example hash 12345 gives
	 * "hc:12345".
	 */
	static String getEntityId(IceEntity entity) {
		
		// fall back to the hash code when the entity has no id
		String entityId = IdAspectUtilities.getEntityId(entity);
		if (entityId == null && entity != null) {
			entityId = "hc:" + String.valueOf(entity.hashCode());
		}
		
		return entityId;
	}

	/**
	 * Uses the option description, then the option id when the description is null or empty, then
	 * the class's simple name; a null entity gives "Nothing selected.". Example: description ""
	 * and id "opt-7" give "opt-7".
	 */
	static String getOptionName(IceEntity entity) {

		String label = null;
		
		if (entity != null) {
			IceTypedProvisoryAspect typedAspect = entity.findAspect(IceTypedProvisoryAspect.class);
			
			if (typedAspect != null) {
				OptionObject option = typedAspect.getOption();
				
				if (option != null) {
					label = option.getDescription();
					if (label == null || label.length() == 0) {
						label = option.getId();
					}
					return label;
				}
			}
		} else {
			label = "Nothing selected.";
		}
		
		// Only a non-null entity reaches this point with a null label, because the null case set
		// the label above.
		if (label == null) {
			label = entity.getClass().getSimpleName();
		}
		
		return label;
	}
	
	/**
	 * Uses a null layout, so both components are placed only by the resize methods.
	 * DO_NOTHING_ON_CLOSE leaves closing to windowClosing.
	 */
	private void buildUI() {
		
		setTitle(DIALOG_TITLE);
		Dimension dim = new Dimension(500, 300);
		setSize(dim.width, dim.height);
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		setAlwaysOnTop(true);
		getContentPane().setPreferredSize(dim);
		getContentPane().setLayout(null);
		getContentPane().setBounds(0,0, dim.width, dim.height);
		
		selectedEntitiesChoice = new JComboBox();
		// The content pane has no size yet at this point, so the real width comes from the first
		// componentResized call.
		resizeSelectedEntitiesChoice();
		selectedEntitiesChoice.setFont(ARIAL_13);
		selectedEntitiesChoice.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// A user pick becomes the choice, and the tree is rebuilt from the choice's
				// solution. With no item selected (index -1) the current choice is kept and still
				// refreshed.
				if (ignoreSelectionEvent == false) {
					JComboBox combo = (JComboBox) arg0.getSource();
					if (combo.getSelectedIndex() != -1) {
						SelectableEntityNode selectableEntityNode = (SelectableEntityNode) combo.getSelectedItem();
						IceEntity entity = (IceEntity) selectableEntityNode.getUserObject();
						setUserChoice(entity);
					}
					Solution sol = NodeAspectUtilities.getSolution(userChoice);
					updateTreeBasedOnSelection(sol);
				}
			}
		});
		getContentPane().add(selectedEntitiesChoice);
		
		// Placeholder root shown until the first non-empty refresh.
		root = new SelectableEntityNode("Nothing selected.", null, null, 0, null, null, null, null, null, null);
		
		treeModel = new javax.swing.tree.DefaultTreeModel(root);
		tree = new JTree(treeModel);
		tree.addTreeSelectionListener(this);
		tree.setCellRenderer(renderer);
		// On each mouse move, every visible row's hover flag is cleared and then set only on the
		// row under the pointer, and the whole tree is repainted.
		tree.addMouseMotionListener(new MouseMotionListener() {
			
			@Override
			public void mouseMoved(MouseEvent arg0) {

				for (int i = 0; i < tree.getRowCount(); i++) {
					TreePath tp = tree.getPathForRow(i);
					if (tp != null) {
						Object obj = tp.getLastPathComponent();
						if (obj != null) {
							SelectableEntityNode component = (SelectableEntityNode) obj;
							component.component.setMouseInside(false);
						}
					}
				}
				
				TreePath path = tree.getPathForLocation(arg0.getX(), arg0.getY());
				if (path != null) {
					Object obj = path.getLastPathComponent();
					if (obj != null) {
						SelectableEntityNode component = (SelectableEntityNode) obj;
						component.component.setMouseInside(true);
					}
				}

				tree.repaint();
			}
			
			@Override
			public void mouseDragged(MouseEvent arg0) {
			}
		});
		// A menu appears only when the right button is released over a node whose entity is both
		// selected in the model and the current choice.
		tree.addMouseListener(new MouseListener() {
			
			@Override
			public void mouseReleased(MouseEvent arg0) {
				
				if (arg0.getButton() == MouseEvent.BUTTON3) {
					TreePath path = tree.getPathForLocation(arg0.getX(), arg0.getY());
					if (path != null) {
						Object obj = path.getLastPathComponent();
						if (obj != null) {
							
							SelectableEntityNode node = (SelectableEntityNode) obj; 
							final IceEntity entity = (IceEntity) node.getUserObject();
							
							if (entity != null && entity.getAspect(IceSelectionProvisoryAspect.class).isSelected() &&
									entity == userChoice) {
								
								JPopupMenu menu = new JPopupMenu();

								// Hosts and material areas get the structural edit items, which
								// cast the entity to EntityObject.
								boolean canDo = entity instanceof HangableHostInterface || entity instanceof MaterialAreaEntity;
								
								if (canDo) {

									final EntityObject object = (EntityObject) entity;
									
									final ArrayList<EntityObject> objects = new ArrayList<EntityObject>();
									objects.add(object);
									
									JMenuItem addPartToEntity = new JMenuItem("Add Part as child Entity");
									menu.add(addPartToEntity);
									addPartToEntity.addActionListener(new ActionListener() {
										
										@Override
										public void actionPerformed(ActionEvent arg0) {
											AssignPartDialog.open(objects, object.getSolution());
										}
									});
									
									menu.addSeparator();
									
									// Scans the current option's required child types for one
									// whose type id equals the entity's id. The first match is
									// kept for removal; it enables "Remove as a required child"
									// and disables destroy and change type.
									boolean haveRequiredParent = false;
									final Vector<RequiredChildTypeContainer> typeList = new Vector<RequiredChildTypeContainer>();
									JMenuItem removeAsRequiredChild = new JMenuItem("Remove as a required child");
									menu.add(removeAsRequiredChild);
									removeAsRequiredChild.setEnabled(false);
									// The parent is read while the menu is built and used later by
									// the item actions.
									final IceEntity parent = object.getAspect(IceNodeAspect.class).getParent();
									for (RequiredChildTypeContainer container : object.getCurrentOption().getTypeKeyList()) {
										if (container.getType().getId().equals(object.getId())) {
											removeAsRequiredChild.setEnabled(true);
											haveRequiredParent = true;
											typeList.add(container);
											break;
										}
									}
									removeAsRequiredChild.addActionListener(new ActionListener() {
										
										@Override
										public void actionPerformed(ActionEvent arg0) {
											// Removing the required type from the option is
											// followed by destroying the entity under the same
											// parent.
											if (object.getCurrentOption() != null) {
												object.getCurrentOption().deleteRequiredTypeFromEditor(typeList);
												destroyEntityTaskAndCommand(object, parent);
											}
										}
									});
									
									JMenuItem destroyEntity = new JMenuItem("Destroy Entity");
									menu.add(destroyEntity);
									destroyEntity.setEnabled(!haveRequiredParent);
									destroyEntity.addActionListener(new ActionListener() {
										
										@Override
										public void actionPerformed(ActionEvent arg0) {
											destroyEntityTaskAndCommand(object, parent);
										}
									});
									
									menu.addSeparator();
									
									JMenuItem changeType = new JMenuItem("Change Type of Hanging Entity");
									menu.add(changeType);
									changeType.setEnabled(!haveRequiredParent);
									changeType.addActionListener(new ActionListener() {
										
										@Override
										public void actionPerformed(ActionEvent arg0) {
											changeEntityTypeTaskAndCommand(object, parent);
										}
									});
								
								}

								if (entity instanceof TypeableEntity) {
									final TypeableEntity typeable = (TypeableEntity) entity;

									JMenuItem openView = new JMenuItem("Open in Ice Sculptor");
									
									menu.add(openView);
									
									openView.addActionListener(new ActionListener() {
										
										@Override
										public void actionPerformed(ActionEvent e) {
											DataEditorMainFrame frame = DataEditorMainFrame.getInstance(NodeAspectUtilities.getSolution(entity));
											OptionObject option = typeable.getCurrentOption();
											frame.openView(option);
										}
									});
									
								}

								// The properties item is added only when an app view exists.
								AppView view = IceApp.findAppView();
								if (view != null) {
									JMenuItem pro = new JMenuItem(Menus.getInstance().propertiesV3.getIceSwingAction(view));
									menu.addSeparator();
									menu.add(pro);
								}

								// EntityObjects can add their own items to the same menu.
								if (entity instanceof EntityObject) {
									EntityObject obj2 = (EntityObject) entity;
									obj2.gatherRightClickActions(NodeAspectUtilities.getSolution(entity), menu);
								}

								// The menu is anchored to the component under the click, at the
								// click point.
								menu.setInvoker(tree.getComponentAt(arg0.getX(), arg0.getY()));
								menu.show(tree.getComponentAt(arg0.getX(), arg0.getY()), arg0.getX(), arg0.getY());
								
							}
							
						}
					}
				}
				
			}
			
			@Override
			public void mousePressed(MouseEvent arg0) {
			}
			
			@Override
			public void mouseExited(MouseEvent arg0) {
			}
			
			@Override
			public void mouseEntered(MouseEvent arg0) {
			}
			
			@Override
			public void mouseClicked(MouseEvent arg0) {
			}
		});

		scrollPane = new JScrollPane(tree);
		resizeScrollPane();
		getContentPane().add(scrollPane);

		addKeyListener(this);
		addComponentListener(this);
		addWindowListener(this);
	}
	
	/**
	 * Runs on the event queue as a command on the parent's solution. It destroys the entity, marks
	 * the parent modified, then solves and fires model events, which reach dataModelChanged and
	 * rebuild the tree. scheduleExecuteAndWait keeps this task until the command finishes.
	 */
	private static void destroyEntityTaskAndCommand(final IceEntity destroyedIceEntity, final IceEntity parent) {
		
		ICEEventQueue.scheduleEvent(new IceQueueExecutable("Destroy " + destroyedIceEntity.hashCode()) {
			
			@Override
			public void executeTask() {
				Command command = new Command(NodeAspectUtilities.getSolution(parent), true) {
					
					@Override
					protected boolean doAction() throws CommandException {

						IceEntity child = destroyedIceEntity;
						
						child.getAspect(IceDestroyProvisoryAspect.class).destroy();
						parent.getAspect(IceModificationProvisoryAspect.class).setModified(true);
						
						getSolution().solve();
						getSolution().fireModelEvents();

						return true;
					}
				};

				command.scheduleExecuteAndWait(CommandModule.getIceConsole());
			}
			
		});
	}

	/**
	 * Lets the user pick a new type, builds a new entity with that type's default option, copies
	 * the old entity's children into it, then puts it in the old entity's place. If no type is
	 * picked, the command returns true without changing anything.
	 */
	private static void changeEntityTypeTaskAndCommand(final IceEntity destroyedIceEntity, final IceEntity parent) {
		
		ICEEventQueue.scheduleEvent(new IceQueueExecutable("Change Type " + destroyedIceEntity.hashCode()) {
			
			@Override
			public void executeTask() {
				Command command = new Command(NodeAspectUtilities.getSolution(parent), true) {
					
					TypeObject newType = null;
					
					@Override
					protected boolean doAction() throws CommandException {
						TypeSearchView typePicked = new TypeSearchView() {
							
							@Override
							public void typePicked(TypeObject type) {
								newType = type;
								
							}
						};
						// newType is read right after this call, so a type counts only if
						// typePicked has run by the time showView returns.
						SearchView.showView(typePicked, "Select Type: ", "*", SelectionEnhancerTool.instance);
						
						if (newType!= null) {
							EntityObject newEntity = EntityObject.createNewEntity("", newType, newType.getDefaultOption());
							if (newEntity != null &&
									destroyedIceEntity instanceof EntityObject) {
								EntityObject oldEntity = (EntityObject) destroyedIceEntity;
								
								oldEntity.cloneChildren(newEntity);
								// Fuller state is copied only when the new entity's class is the
								// old class or a subclass of it. An EntityObject replaced by a
								// subclass qualifies; a subclass replaced by a plain EntityObject
								// does not.
								if (destroyedIceEntity.getClass().isAssignableFrom(newEntity.getClass())) {
									EntityObject oldObject = (EntityObject) destroyedIceEntity.getClass().cast(destroyedIceEntity);
									EntityObject newObject = newEntity.getClass().cast(newEntity);
									oldObject.buildClone(newObject);
								}

								// A hanging host swaps by type: the old type's hanging entity is
								// removed and the new entity added.
								if (parent instanceof HangableHostInterface) {
									HangableHostInterface hanger = (HangableHostInterface) parent;
									
									if (destroyedIceEntity instanceof TypeableEntity) {
										TypeableEntity typeable = (TypeableEntity) destroyedIceEntity;
										TypeObject oldType = typeable.getCurrentType();
										hanger.removeHangingEntity(oldType);						
									}
			
									hanger.addHangingEntity(newEntity);
									
								} else {
									// Other parents get the old entity destroyed and the new one
									// added as a child. If the parent is neither an EntityObject
									// nor has an editable node aspect, the new entity is not
									// attached.
									IceDestroyProvisoryAspect destroy = destroyedIceEntity.findAspect(IceDestroyProvisoryAspect.class);
									if (destroy != null) {
										destroy.destroy();
									}
									
									if (parent instanceof EntityObject) {
										EntityObject nodeParent = (EntityObject) parent;
										nodeParent.addToTree(newEntity);
									} else {
										IceEditableNodeAspect nodeable = parent.findAspect(IceEditableNodeAspect.class);
										if (nodeable != null) {
											nodeable.addChild(newEntity);
										}
									}
									
									IceModificationProvisoryAspect modify = destroyedIceEntity.findAspect(IceModificationProvisoryAspect.class);
									if (modify != null) {
										modify.setModified(true);
									}
								}
								
								// The solution is solved and events are fired only when a new
								// entity was created.
								getSolution().solve();
								getSolution().fireModelEvents();
							}
						}

						return true;
					}
				};

				command.scheduleExecuteAndWait(CommandModule.getIceConsole());
			}
			
		});
	}
	
	@Override
	public void windowOpened(WindowEvent arg0) {
	}

	@Override
	public void windowClosing(WindowEvent arg0) {
		// The instance field still points at this frame, so open shows the same window, listeners
		// included.
		dispose();
		setVisible(false);
	}

	@Override
	public void windowClosed(WindowEvent arg0) {
	}

	@Override
	public void windowIconified(WindowEvent arg0) {
	}

	@Override
	public void windowDeiconified(WindowEvent arg0) {
	}

	@Override
	public void windowActivated(WindowEvent arg0) {
	}

	@Override
	public void windowDeactivated(WindowEvent arg0) {
	}

	/**
	 * The combo box is placed first because the scroll pane's position and height are taken from
	 * it.
	 */
	@Override
	public void componentResized(ComponentEvent arg0) {
		resizeSelectedEntitiesChoice();
		resizeScrollPane();
	}

	private void resizeScrollPane() {
		
		// Example: a 484×262 content pane gives a 484×20 combo box at y 0 and a 484×242 scroll
		// pane at y 20.
		Dimension dim = new Dimension(getContentPane().getWidth(), getContentPane().getHeight() - selectedEntitiesChoice.getHeight());
		scrollPane.setBounds(0, selectedEntitiesChoice.getY() + selectedEntitiesChoice.getHeight(), dim.width, dim.height);
		scrollPane.setPreferredSize(dim);
	}

	private void resizeSelectedEntitiesChoice() {
		Dimension dim = new Dimension(getContentPane().getWidth(), 20);
		selectedEntitiesChoice.setBounds(0, 0, dim.width, dim.height);
		selectedEntitiesChoice.setPreferredSize(dim);
	}
	
	@Override
	public void componentMoved(ComponentEvent arg0) {
	}

	@Override
	public void componentShown(ComponentEvent arg0) {
	}

	@Override
	public void componentHidden(ComponentEvent arg0) {
	}

	/**
	 * A user click in the tree replaces the solution's whole selection with the clicked entity.
	 */
	@Override
	public void valueChanged(TreeSelectionEvent arg0) {
		
		if (ignoreSelectionEvent == false) {
			SelectableEntityNode node = (SelectableEntityNode) tree.getLastSelectedPathComponent();
			if (node == null) {
				return;
			}
			
			Object obj = node.getUserObject();
			
			if (obj instanceof IceEntity) {
				IceEntity entity = (IceEntity) obj;
				
				Solution sol = NodeAspectUtilities.getSolution(entity);
				
				if (sol != null) {
					// Everything is unselected before the entity is selected, so the clicked
					// entity ends up as the only selection.
					sol.unSelectAll();
				}
					
				entity.getAspect(IceSelectionProvisoryAspect.class).setSelected(true);
				
				setUserChoice(entity);
				
				if (sol != null) {
					// These events come back through selectionChanged and rebuild the tree around
					// the clicked entity.
					sol.fireSelectionEvents();
				}
				
				tree.repaint();
			}
		}
	}
	
	@Override
	public void keyTyped(KeyEvent arg0) {
	}

	@Override
	public void keyPressed(KeyEvent arg0) {
				
		if (arg0.getKeyCode() == KeyEvent.VK_CONTROL) {
			controlDown = true;
		}
		
	}

	@Override
	public void keyReleased(KeyEvent arg0) {
		
		if (arg0.getKeyCode() == KeyEvent.VK_CONTROL) {
			controlDown = false;
		}
		
	}
	
	@Override
	public void dataModelChanged(DataModelChangedEvent event) {
		// The event's root is used as the solution to refresh from.
		updateTreeBasedOnSelection(event.getRoot());			
	}

	private static Font ARIAL_13 = new Font("Arial", Font.BOLD, 13);
	private static Font ARIAL_10 = new Font("Arial", Font.ITALIC, 10);
	private static FontMetrics fmetrics;
	private static FontMetrics fmetrics10;
	static {
		BufferedImage bi = new BufferedImage(256, 256, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = (Graphics2D)bi.getGraphics();
		fmetrics = g2d.getFontMetrics(ARIAL_13);
		fmetrics10 = g2d.getFontMetrics(ARIAL_10);
	}
	
	/**
	 * NONE leads to the placeholder branch; ONE and MANY both take the rebuild branch.
	 */
	private enum SelectedState {
		NONE,ONE,MANY
	}

	@Override
	public void setListenerId(int id) {
		listenerId = id;
	}

	@Override
	public int getListenerId() {
		return listenerId;
	}	

	@Override
	public int getStage() {
		return 2;
	}

	/**
	 * Tree and combo node that carries the entity as its user object, the display text shown in
	 * the combo through toString, and the EntityLabel the renderer returns.
	 */
	public static class SelectableEntityNode extends DefaultMutableTreeNode {

		EntityLabel component;		
		String text;

		public SelectableEntityNode (
				String commandName, 
				String entityId,
				String className,
				int childCount,
				String label,
				String optionId,
				String typeId,
				String uuid,
				String value,
				String intentName) {

			// Example: 3 children, name "Shelf", id "hc:12345", class "EntityObject" give "[3]
			// Shelf (hc:12345 EntityObject)"; with zero children the count prefix is left out.
			text = (childCount > 0 ? "[" + childCount + "]   " : "") + commandName;
			String name = commandName;
			
			if (entityId != null && className != null) {
				text += " (" + entityId + " " + className + ")";
			}
		
	 		// Appended with no separator; both callers in this class pass null here.
	 		if (label != null) {
	 			text += label;
		}
			
				
			// The label gets the bare name, not the composed combo text.
			component = new EntityLabel(name, childCount, label, optionId, typeId, className, uuid, value, intentName, false);
		}
		
		public String toString() {
			return text;
		}
		
		/**
		 * Set only during a refresh, on the node that matches the earlier choice, so that the
		 * combo box can preselect it.
		 */
		private boolean isSelected;

		boolean isSelected() {
			return isSelected;
		}

		void setSelected(boolean isSelected) {
			this.isSelected = isSelected;
		}

	}
}
