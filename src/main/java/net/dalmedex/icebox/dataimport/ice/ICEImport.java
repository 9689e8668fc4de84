/*
 * Builds a Swing window for turning catalog parts into attributes. Selecting a catalog loads it on
 * a background thread, then fills a table-of-contents tree with folders and parts, each matched
 * against existing world options by catalog name and Base_SKU. Parts dragged from the tree onto a
 * list are merged, sorted and filtered by regular expressions, and the unfiltered ones go to an
 * AttributeMapper. The list model, the glass pane and the apply button are shared by the
 * listeners, and every list change ends by re-running clearList or filterList so the button state
 * stays in step. All component work happens on the event thread, which init is queued onto by the
 * constructor.
 */
package net.dalmedex.icebox.dataimport.ice;

import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;

import net.lanmerex.icelib.main.Catalog;
import net.lanmerex.icelib.main.CoreDataGroup;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TableOfContents;
import net.lanmerex.icelib.ui.dataEditor.DataEditorMainFrame;
import net.lanmerex.icelib.ui.dataEditor.DataEditorViewable;
import net.lanmerex.icelib.ui.dataEditor.DnD.DnDTree;
import net.lanmerex.icelib.ui.dataEditor.DnD.SIFImportableTransferableTreeNode;
import net.lanmerex.icelib.ui.dataEditor.graph.DataEditorGraph;
import net.dalmedex.common.ui.GlassPane;
import net.dalmedex.icebox.utilities.CatalogSelector;
import net.dalmedex.icebox.utilities.ImagePool;
import net.dalmedex.icebox.utilities.Path;

import org.apache.log4j.Logger;

public class ICEImport {
	

	private JFrame frame;
	private JTabbedPane tabPane;
	/**
	 * Glass pane shown over the frame during long operations; each operation's callback is
	 * responsible for hiding it again.
	 */
	private GlassPane progress;
	private DataEditorGraph graph;
	private DnDTree tocTree;
	private DefaultMutableTreeNode tocRoot;
	private JList attList;
	/**
	 * Holds either the single "Drag on Me" placeholder string or SIFPart entries only, so every
	 * walk over it checks instanceof before casting.
	 */
	private DefaultListModel attOptions;
	/**
	 * Null until setCatalog stores a selection; createPartMap and the updateTOC methods
	 * dereference it, so they must only run after a non-null catalog is set.
	 */
	private Catalog catalog;
	private JLabel catalogName, manufacturerName, createdDate;
	private JButton apply;
	private AttributeFilterPane filterPanel;
	private DataEditorViewable viewable;
	private CoreDataGroup colourOverrides;
	
	private static Logger logger = Logger.getLogger(ICEImport.class);
	private static final Color BACKGROUND_COLOR = Color.decode("#C3D4E8");
	
	public ICEImport() {
		// Opens the window without a prebuilt graph; with a null viewable the graph starts empty.
		this(null,null);
	}
	
	/**
	 * The frame and every component field stay null until init has run, which may be after this
	 * constructor returns when it is called off the event thread.
	 */
	public ICEImport(DataEditorViewable viewable, CoreDataGroup colourOverrides) {
		this.viewable = viewable;
		this.colourOverrides = colourOverrides;
		
		Runnable r = new Runnable() {
			public void run() {
				ICEImport.this.init();
			}
		};
		
		// Swing components must be built on the event dispatch thread, so init runs directly when
		// already there and is queued otherwise.
		if(EventQueue.isDispatchThread()) {
			r.run();
		} else {
			SwingUtilities.invokeLater(r);
		}
	}
	
	/**
	 * Builds the menu bar, the Catalog and Table of Contents tabs in the top half of a vertical
	 * split, and a bottom half that the View menu swaps between the graph panel and the attribute
	 * panel; the graph panel is shown first.
	 */
	private void init() {
		frame = new JFrame("ICEMaker CE");
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.setSize(1024,768);
		
		try {
			// A missing icon only logs a warning; the window still opens without it.
			frame.setIconImage(ImagePool.getImagePool().getImage(new File(Path.PATH_ICEBOX_ICON_PNG), false));
		} catch(IOException e) {
			logger.warn("Cannot find image icon for ICEMaker. (resources/ice2dicons/icebox_icon.png)");
		}
		
		progress = new GlassPane("Loading Databases");
		frame.setGlassPane(progress);
		
		apply = new JButton("Create Attributes");
		
		JMenuBar bar = new JMenuBar();
		JMenu view = new JMenu("View");
		JMenuItem gItem = new JMenuItem("Graph");
		view.add(gItem);
		
		JMenuItem aItem = new JMenuItem("Attribute");
		view.add(aItem);

		bar.add(view);
		
		JMenu tools = new JMenu("Tools");
		JMenuItem sItem = new JMenuItem("Patch SIF");
		sItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Acts on the DataEditorMainFrame's current view, not on the graph inside this
				// window.
				DataEditorMainFrame.getInstance().patchSifOption(DataEditorMainFrame.getInstance().getCurrentView());
			}
		});
		tools.add(sItem);
		
		bar.add(tools);
		frame.setJMenuBar(bar);
		
		// This one constraints object is reused for every add; GridBagLayout copies it on each
		// add, but values carry over between blocks, so rows 1 and 2 inherit the NORTHWEST anchor
		// and width 5 set for row 0.
		GridBagConstraints con = new GridBagConstraints();
		JSplitPane split = new JSplitPane();
		split.setOrientation(JSplitPane.VERTICAL_SPLIT);
		split.setDividerLocation(200);
		split.setDividerSize(3);
		

		tabPane = new JTabbedPane();
		JPanel catalog = new JPanel();
		catalog.setBackground(Color.white);
		catalog.setLayout(new GridBagLayout());
		
		
		manufacturerName = new JLabel("Manufacturer Name: ");
		con.gridy = 0;
		con.gridx = 0;
		con.anchor = GridBagConstraints.NORTHWEST;
		con.fill = GridBagConstraints.NONE;
		con.gridwidth = 5;
		con.gridheight = 1;
		con.weightx = 0;
		con.weighty = 0;
		catalog.add(manufacturerName, con);

		catalogName = new JLabel("Product Name: ");
		con.gridy = 1;
		catalog.add(catalogName, con);
		
		createdDate = new JLabel("Creation Date: ");
		con.gridy = 2;
		catalog.add(createdDate, con);
		
		JButton selectButton = new JButton("Select Catalog");
		selectButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				progress.setMessage("Selecting Catalog...");
				progress.setMax(100);
				progress.setValue(-1);
				progress.setVisible(true);
				
				// The selector reports back through action commands: "Catalog Selected" starts
				// loading and "Closed" hides the glass pane; any other command leaves the pane
				// showing.
				new CatalogSelector(frame, new AbstractAction("Select Catalog") {
					public void actionPerformed(ActionEvent e) {
						CatalogSelector temp = (CatalogSelector)e.getSource();
						if(e.getActionCommand().equals("Catalog Selected")) {
							// The selection is read on a separate thread, and the catalog is then
							// set on the event thread. The pane is hidden when loading finishes.
							new Thread("Catalog.Changer") {
								public void run() {
									final Catalog selected = temp.getSelectedCatalog();
									SwingUtilities.invokeLater(new Runnable() {
										public void run() {
											setCatalog(selected);
											progress.setVisible(false);
										}
									});
								}
							}.start();
							temp.destroy();
						} else if(e.getActionCommand().equals("Closed")) {
							progress.setVisible(false);
						}
					}
				});
			}
		});
		// The select button's 0.5 weights give its row the spare space, and with a SOUTHWEST
		// anchor the three labels stay packed at the top.
		con.gridy = 3;
		con.weightx = 0.5;
		con.weighty = 0.5;
		con.anchor = GridBagConstraints.SOUTHWEST;
		catalog.add(selectButton, con);
		
		tabPane.addTab("Catalog", catalog);

		
		
		
		// Placeholder root, hidden by setRootVisible(false) so only its folders show; setCatalog
		// renames it to the product name.
		tocRoot = new DefaultMutableTreeNode("Empty");
		tocTree = new DnDTree(tocRoot);
		tocTree.setCellRenderer(new CellRenderer());
		tocTree.setRootVisible(false);
		tocTree.addMouseListener(new MouseListener() {
			public void mouseClicked(MouseEvent e) {
			}

			public void mouseEntered(MouseEvent e) {
			}

			public void mouseExited(MouseEvent e) {
			}

			public void mousePressed(MouseEvent e) {
			}

			public void mouseReleased(MouseEvent e) {
				// On a right-button release, the row nearest the pointer is selected first so the
				// popup acts on that row; only Folder nodes get a popup, and SIFPart leaves get
				// none.
				if(e.getButton() == e.BUTTON3) {
					tocTree.setSelectionPath(tocTree.getClosestPathForLocation(e.getX(), e.getY()));
					Object selected = tocTree.getLastSelectedPathComponent();
					if(selected instanceof Folder) {
						final Folder folder = (Folder)selected;
						
						JPopupMenu popup = new JPopupMenu();
						JMenuItem autoItem = new JMenuItem("Auto Import");
						autoItem.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								progress.setMessage("Importing Data...");
								progress.setMax(50);
								progress.setValue(-1);
								progress.setVisible(true);
								
								// The callback only hides the glass pane; the importer receives
								// the right-clicked folder.
								new AutoImporter(frame, folder, new AbstractAction("Auto Import") {
									public void actionPerformed(ActionEvent e) {
										progress.setVisible(false);
									}
								});
							}
						});
						popup.add(autoItem);
						// Searches the entire catalog when started rather than
						// just searching the selected branch
						JMenuItem searchItem = new JMenuItem("Search");
						searchItem.addActionListener(new SearchAction(tocRoot, tocTree));
						popup.add(searchItem);
						popup.show(e.getComponent(), e.getX(), e.getY());
					}
				}
				
			}
			
		});
		
		tabPane.addTab("Table of Contents", new JScrollPane(tocTree));
		// Tab index 1 is the table of contents; it stays disabled until setCatalog receives a
		// non-null catalog.
		tabPane.setEnabledAt(1, false);
		
		split.setTopComponent(tabPane);
		
		
		
		
		
		final JLayeredPane graphPanel = new JLayeredPane();
		gItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Replacing the bottom component can move the divider, so its position is saved
				// and restored to keep the top pane's size.
				int location = split.getDividerLocation();
				split.setBottomComponent(graphPanel);
				split.setDividerLocation(location);
			}
		});
		graphPanel.setBackground(BACKGROUND_COLOR);
		graph = new DataEditorGraph(colourOverrides);
		// The handler gets the tree's drag source and the glass pane, so drops from the tree onto
		// the graph can be processed with progress shown.
		graph.addDataEditorGraphListener(new ImportHandler(tocTree.getTreeDragSource(),progress));
		graph.setBackground(BACKGROUND_COLOR);
		// JLayeredPane has no layout manager, so children need explicit bounds; the panel is still
		// unsized here, and the resize listener below stretches the graph to fill it once it is
		// laid out.
		graph.setBounds(0, 0, graphPanel.getWidth(), graphPanel.getHeight());
		// The graph is only built when a viewable was supplied, with options and lightweight types
		// shown to match the two checkboxes' initial checked state.
		if(viewable != null) {
			graph.setOptionsVisible(true);
			graph.setLightWeightTypesVisible(true);
			graph.buildGraph(viewable, 1);
			graph.resetView();
		}

		graphPanel.add(graph, JLayeredPane.DEFAULT_LAYER);
		graphPanel.addComponentListener(new ComponentListener() {
			public void componentHidden(ComponentEvent e) {}
			public void componentMoved(ComponentEvent e) {}
			public void componentResized(ComponentEvent e) {
				graph.setBounds(0, 0, graphPanel.getWidth(), graphPanel.getHeight());
			}
			public void componentShown(ComponentEvent e) {}
		});
		
		// Toggling either checkbox changes one graph visibility flag and rebuilds the graph so the
		// change takes effect.
		final JCheckBox options = new JCheckBox("Options", true);
		options.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JCheckBox temp = (JCheckBox)e.getSource();
				graph.setOptionsVisible(temp.isSelected());
				graph.rebuildGraph();
			}
		});
		options.setOpaque(false);
		// PALETTE_LAYER sits above DEFAULT_LAYER, so these controls float over the graph's
		// top-left corner, stacked at y = 0, 20 and 40.
		options.setBounds(0,0,100,20);
		graphPanel.add(options, JLayeredPane.PALETTE_LAYER);
		
		final JCheckBox lw = new JCheckBox("LW Types", true);
		lw.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JCheckBox temp = (JCheckBox)e.getSource();
				graph.setLightWeightTypesVisible(temp.isSelected());
				graph.rebuildGraph();
			}
		});
		lw.setOpaque(false);
		lw.setBounds(0,20,100,20);
		graphPanel.add(lw, JLayeredPane.PALETTE_LAYER);
		
		JButton refresh = new JButton("Refresh");
		refresh.setOpaque(false);
		refresh.setBounds(0, 40, 70, 20);
		graphPanel.add(refresh, JLayeredPane.PALETTE_LAYER);
		split.setBottomComponent(graphPanel);
		
		
		JPanel attPanel = new JPanel();
		attPanel.setBackground(Color.white);
		attPanel.setLayout(new GridBagLayout());
		
		aItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int location = split.getDividerLocation();
				split.setBottomComponent(attPanel);
				split.setDividerLocation(location);
			}
		});
		
		attOptions = new DefaultListModel();
		// The placeholder entry marks an empty list; the drop listener and clearList keep it as
		// the only non-part element.
		attOptions.add(0, "Drag on Me");
		
		attList = new JList(attOptions);
		apply.setEnabled(false);
		
		
		attList.setCellRenderer(new ListRenderer());
		// Makes the list accept drops through listDropListener; that field's initializer has
		// already run, because instance initializers run before any constructor body.
		new DropTarget(attList, listDropListener);
		
		con.gridy = 0;
		con.gridx = 0;
		con.anchor = GridBagConstraints.NORTHWEST;
		con.fill = GridBagConstraints.BOTH;
		con.gridwidth = 20;
		con.gridheight = 20;
		con.weightx = 1;
		con.weighty = 1;
		// The list spans 20 by 20 cells with full weight, so it takes all spare space, and the
		// Clear and Remove buttons sit in row 20 below it.
		attPanel.add(new JScrollPane(attList), con);
		
		JButton clear = new JButton("Clear");
		clear.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				clearList();
			}
		});
		con.gridy = 20;
		con.gridx = 0;
		con.anchor = GridBagConstraints.NORTHWEST;
		con.fill = GridBagConstraints.NONE;
		con.gridwidth = 2;
		con.gridheight = 1;
		con.weightx = 0;
		con.weighty = 0;
		attPanel.add(clear, con);
		
		JButton remove = new JButton("Remove");
		remove.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Each selected value is removed by equality; if nothing is left, clearList
				// restores the placeholder and disables the apply button.
				List<Object> temp = new LinkedList<Object>();
				Object[] selected = attList.getSelectedValues();
				for(Object o : selected) {
					temp.add(o);
				}
				for(Object o : temp) {
					attOptions.removeElement(o);
				}
				if(attOptions.size() == 0) {
					clearList();
				} else {
					attList.setModel(attOptions);
				}
			}
		});
		con.gridx = 2;
		attPanel.add(remove, con);
		
		JPanel rPanel = new JPanel();
		rPanel.setBackground(Color.white);
		rPanel.setLayout(new GridBagLayout());
		
		

		filterPanel = new AttributeFilterPane();
		filterPanel.setBorder(new TitledBorder("Filters"));
		filterPanel.setBackground(Color.white);
		filterPanel.setLayout(new GridBagLayout());
		// The filter pane fires this whenever its filters change, so list marks and the apply
		// button are recomputed immediately.
		filterPanel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				filterList();
			}
		});
		
		con.gridy = 0;
		con.gridx = 0;
		con.anchor = GridBagConstraints.NORTHWEST;
		con.fill = GridBagConstraints.BOTH;
		con.gridwidth = 20;
		con.gridheight = 10;
		con.weightx = 1;
		con.weighty = 1;
		rPanel.add(new JScrollPane(filterPanel), con);
		
		apply.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				progress.setMessage("Creating Attributes...");
				progress.setMax(100);
				progress.setValue(-1);
				progress.setVisible(true);
				
				// The mapper receives only parts that the current filters leave unfiltered, in
				// list order; the glass pane is hidden when the mapper window is closed.
				AttributeMapper mapper = new AttributeMapper(frame, getUnfilteredParts());
				mapper.setVisible(true);
				mapper.addWindowListener(new WindowListener() {

					public void windowActivated(WindowEvent e) {
					}

					public void windowClosed(WindowEvent e) {
						progress.setVisible(false);
						
					}

					public void windowClosing(WindowEvent e) {
					}

					public void windowDeactivated(WindowEvent e) {
					}

					public void windowDeiconified(WindowEvent e) {
					}

					public void windowIconified(WindowEvent e) {
					}

					public void windowOpened(WindowEvent e) {
					}
					
				});
				
				
			}
		});
		con.gridy = 20;
		con.gridx = 0;
		con.anchor = GridBagConstraints.SOUTHWEST;
		con.fill = GridBagConstraints.NONE;
		con.gridwidth = 2;
		con.gridheight = 1;
		con.weightx = 0;
		con.weighty = 0;
		rPanel.add(apply, con);
		
		
		con.gridy = 0;
		con.gridx = 20;
		con.anchor = GridBagConstraints.NORTHWEST;
		con.fill = GridBagConstraints.BOTH;
		con.gridwidth = 20;
		// Spanning 21 rows lines this right-hand panel up with the list's 20 rows plus the button
		// row at index 20.
		con.gridheight = 21;
		con.weightx = 1;
		con.weighty = 1;
		attPanel.add(rPanel, con);
		
		frame.getContentPane().add(split);
		frame.setVisible(true);
	}
	
	
	private void setCatalog(Catalog catalog) {
		// Clearing first drops parts that belong to the previously selected catalog.
		clearList();
		this.catalog = catalog;
		tabPane.setEnabledAt(1, catalog != null);
		if(catalog != null) {
			tocRoot.setUserObject(catalog.getProductName());
			catalogName.setText("Product Name: " + catalog.getProductName() + " (" + catalog.getProduceCode() + ")");
			manufacturerName.setText("Manufacturer Name: " + catalog.getManufacturerName() + " (" + catalog.getManufacturerCode() + ")");
			// The pattern prints the full month name, a two-digit day and a four-digit year.
			SimpleDateFormat sdf = new SimpleDateFormat("MMMMM dd, yyyy");
			createdDate.setText("Creation Date: " + sdf.format(catalog.getVersion()));
			// The part map is built before the tree so each SIFPart created in updateTOC can look
			// up its matching option.
			updateTOC(createPartMap());
		} else {
			tocRoot.setUserObject("Empty");
			catalogName.setText("Product Name: ");
			manufacturerName.setText("Manufacturer Name: ");
			createdDate.setText("Creation Date: ");
		}
		
		
		
	}
	
	private void updateTOC(Map<String, OptionObject> parts) {
		// Children are rebuilt on the existing root, and a fresh DefaultTreeModel is installed so
		// the tree redisplays the new structure.
		tocRoot.removeAllChildren();
		
		
		for(TableOfContents toc : catalog.getTableOfContents()) {
			updateTOC(toc, tocRoot, parts);
		}


		tocTree.setModel(new DefaultTreeModel(tocRoot));
		
	}
	
	/**
	 * Recursively adds a Folder for the entry and returns the number of part items in its subtree;
	 * a folder is attached only when that count is above zero. For example, an entry with no parts
	 * of its own and one child holding 3 parts returns 0 + 3 = 3 and is attached. An entry whose
	 * children are all partless returns 0 and is dropped. Sub-folders are added before the part
	 * leaves, so they are listed first.
	 */
	private int updateTOC(TableOfContents toc, DefaultMutableTreeNode parent, Map<String, OptionObject> parts) {
		int childCount = 0;
		if(toc.getChildren().size() != 0 || toc.getPartItems().size() != 0) {
			Folder folder = new Folder(toc.getDescription());
			
			childCount = toc.getPartItems().size();
			for(TableOfContents child : toc.getChildren()) {
				childCount += updateTOC(child, folder, parts);
			}
			
			for(TableOfContents.PartItem part : toc.getPartItems()) {
				folder.add(new SIFPart(catalog,part.getPartName(), part.getDescription(), parts));
			}
			
		
			if(childCount > 0) {
				parent.add(folder);
			}
		}
		return childCount;
	}
	
	/**
	 * Maps "databaseName:skuName" to each world option that has a local Base_SKU attribute and
	 * whose Catalog_Name equals the current catalog's database name. Options without a
	 * Catalog_Name are skipped. When two options share a key, whichever the values collection
	 * yields later replaces the earlier one. This needs a non-null catalog.
	 */
	public Map<String, OptionObject> createPartMap() {
		Map<String, OptionObject> parts = new HashMap<String, OptionObject>();
		Collection<OptionObject> options = Solution.getWorldOptions().values();
		
		for(OptionObject o : options) {
			if(o.hasLocalAttribute("Base_SKU")) {
				String skuName = o.getAttributeValueAsString("Base_SKU");
				String databaseName = o.getAttributeValueAsString("Catalog_Name");
				if(databaseName != null) {
					if(databaseName.equals(catalog.getDatabaseName())) {
						parts.put(databaseName + ":" + skuName, o);
					}
				}
			}
		}
		
		return parts;
	}
	
	private DropTargetListener listDropListener = new DropTargetListener() {
		public void dragEnter(DropTargetDragEvent dtde) {
			// The drag cursor is enabled only while the dragged data offers the SIF-importable
			// flavor.
			if(dtde.getTransferable().isDataFlavorSupported(SIFImportableTransferableTreeNode.SIF_IMPORTABLE)) {
				tocTree.getTreeDragSource().setDragCursorEnabled(true);
			} else {
				tocTree.getTreeDragSource().setDragCursorEnabled(false);
			}
		}

		public void dragExit(DropTargetEvent dte) {
			tocTree.getTreeDragSource().setDragCursorEnabled(false);
		}

		public void dragOver(DropTargetDragEvent dtde) {}

		public void drop(DropTargetDropEvent dtde) {
			try {
				Transferable t = dtde.getTransferable();
				
				if(t.isDataFlavorSupported(SIFImportableTransferableTreeNode.SIF_IMPORTABLE)) {
					 // Only a Vector payload yields parts. SIFPart entries are taken as they are,
					 // and a Folder contributes its child parts; other elements, or a non-Vector
					 // payload, give an empty list. A successful drop returns early, so the
					 // rejectDrop below is reached only for unsupported flavors or transfer
					 // exceptions.
					 dtde.acceptDrop(dtde.getDropAction());
					 
					 Object drop = t.getTransferData(SIFImportableTransferableTreeNode.SIF_IMPORTABLE);
					 List<SIFPart> parts = new LinkedList<SIFPart>();
					 if(drop instanceof Vector) {
						 for(Object o : (Vector) drop) {
							 if(o instanceof SIFPart) {
								 parts.add((SIFPart)o);
							 } else if(o instanceof Folder) {
								 parts.addAll(((Folder)o).getChildParts());
							 }
						 }
					 }
					 addAttributeTargets(parts);
					 dtde.dropComplete(true);
					 return;
				}
			} catch(IOException io) {
				ICEImport.logger.warn("Drag & Drop attribute import failed to complete successfully.", io);
			} catch(UnsupportedFlavorException ufe) {
				ICEImport.logger.warn("Drag & Drop attribute import failed to complete successfully.", ufe);
			}
			dtde.rejectDrop();
		}

		public void dropActionChanged(DropTargetDragEvent dtde) {}
	};
	
	
	/**
	 * Merges the current list and the new parts through a TreeSet, so the result follows SIFPart's
	 * natural ordering, and any parts that compare equal collapse into one entry. New parts
	 * without an option are skipped; entries already in the list are kept as they are. For
	 * example, a list holding A and C, receiving B, C and an option-less D, becomes A, B, C.
	 * filterList then re-marks the parts and sets the apply button.
	 */
	private void addAttributeTargets(List<SIFPart> parts) {
		// Fill Sorts
		TreeSet<SIFPart> temp = new TreeSet<SIFPart>();
		
		Enumeration e = attOptions.elements();
		while(e.hasMoreElements()) {
			Object o = e.nextElement();
			if(o instanceof SIFPart) {
				temp.add((SIFPart)o);
			}
		}
		
		attOptions.clear();
		
		for(SIFPart part : parts) {
			if(part.getOption() != null) {
				temp.add(part);
			}
		}
		
		for(SIFPart part : temp) {
			attOptions.addElement(part);
		}
		
		if(attOptions.size() == 0) {
			clearList();
		} else {
			attList.setModel(attOptions);
		}
		
		filterList();
	}
	
	/**
	 * Restores the placeholder-only state and disables apply, since no part remains to map.
	 */
	private void clearList() {
		attOptions.clear();
		attOptions.add(0, "Drag on Me");
		attList.setModel(attOptions);
		apply.setEnabled(false);
	}
	
	/**
	 * Collects the unfiltered parts in list order; the placeholder never appears because it is not
	 * a SIFPart.
	 */
	private List<SIFPart> getUnfilteredParts() {
		List<SIFPart> parts = new LinkedList<SIFPart>();
		
		Enumeration e = attOptions.elements();
		while(e.hasMoreElements()) {
			Object o = e.nextElement();
			if(o instanceof SIFPart) {
				if(!((SIFPart)o).isFiltered()) {
					parts.add((SIFPart)o);
				}
			}
		}
		
		
		return parts;
	}
	
	/**
	 * Resets every part to unfiltered, then applies the filters in panel order. An include filter
	 * unmarks matching parts, and an exclude filter marks them, so for a part matching several
	 * filters the last one wins. For example, exclude ".*X.*" and then include "AX.*": id "AX1"
	 * ends unfiltered, "BX2" stays filtered. An include filter never hides parts that do not match
	 * it.
	 */
	private void filterList() {
		Enumeration e;
		
		e = attOptions.elements();
		while(e.hasMoreElements()) {
			Object o = e.nextElement();
			if(o instanceof SIFPart) {
				((SIFPart) o).setFiltered(false);
			}
		}
		
		List<AttributeFilter> filters = filterPanel.getFilters();
		for(AttributeFilter filter : filters) {
			String test = filter.getRegexp();
			// An empty pattern would match only empty text, so blank filters are ignored rather
			// than applied.
			if(test.length() == 0) {
				continue;
			}
			
			boolean include;
			if(filter.getFilterType() == AttributeFilter.FilterType.include) {
				include = true;
			} else {
				include = false;
			}
			
			e = attOptions.elements();
			while(e.hasMoreElements()) {
				Object o = e.nextElement();
				if(o instanceof SIFPart) {
					SIFPart part = (SIFPart)o;
					String data;
					if(filter.getData() == AttributeFilter.DataType.sku) {
						data = part.getId();
					} else {
						data = part.getDescription();
					}
					
					// String.matches must match the whole id or description, not a substring, and
					// an invalid pattern throws PatternSyntaxException out of this method.
					if(data.matches(filter.getRegexp())) {
						part.setFiltered(!include);
					}
				}
			}
		}
		
		// Apply is enabled only when at least one part is unfiltered; the repaint lets
		// ListRenderer grey out newly filtered entries.
		boolean enabled = false;
		e = attOptions.elements();
		while(e.hasMoreElements()) {
			Object o = e.nextElement();
			if(o instanceof SIFPart) {
				SIFPart part = (SIFPart)o;
				if(!part.isFiltered()) {
					enabled = true;
					break;
				}
			}
		}
		apply.setEnabled(enabled);
		attList.repaint();
	}
	
	
	/**
	 * Reuses one opaque JLabel for every row. Selected rows get a pale blue background, and parts
	 * whose option was found in the part map are drawn in green; the folder and leaf icons come
	 * from the current look and feel at construction.
	 */
	private class CellRenderer implements TreeCellRenderer {
		private JLabel renderer;
		
		private Icon openIcon = UIManager.getIcon("Tree.openIcon");
		private Icon closedIcon = UIManager.getIcon("Tree.closedIcon");
		private Icon leafIcon = UIManager.getIcon("Tree.leafIcon");
		
		public CellRenderer() {
			renderer = new JLabel();
			renderer.setOpaque(true);
		}
		
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {

			renderer.setText(value.toString());
			renderer.setForeground(Color.black);
			renderer.setBackground(sel ? new Color(222, 222, 254) : Color.white);
			
			
			if(leaf) {
				renderer.setIcon(leafIcon);
			} else {
				if(expanded) {
					renderer.setIcon(openIcon);
				} else {
					renderer.setIcon(closedIcon);
				}
			}
			
			if(value instanceof SIFPart) {
				SIFPart part = (SIFPart)value;
				if(part.getOption() != null) {
					renderer.setForeground(new Color(11,143,42));
				}
			}
			
			return renderer;
		}
	}
	
	/**
	 * Reuses one opaque JLabel; filtered parts are drawn light gray, and the placeholder string is
	 * shown through its toString.
	 */
	private class ListRenderer implements ListCellRenderer {
		private JLabel renderer;
		
		public ListRenderer() {
			renderer = new JLabel();
			renderer.setOpaque(true);
		}

		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {

			renderer.setText(value.toString());
			renderer.setForeground(Color.black);
			renderer.setBackground(isSelected ? new Color(222, 222, 254) : Color.white);
			
			if(value instanceof SIFPart) {
				SIFPart part = (SIFPart)value;
				if(part.isFiltered()) {
					renderer.setForeground(Color.LIGHT_GRAY);
				}
			}
			
			return renderer;
		}
	}
	
	/**
	 * Opens the catalog search frame over the given tree.
	 */
	private class SearchAction implements ActionListener{
		private DefaultMutableTreeNode rootNode;
		private JTree orignalTree;
		
		public SearchAction(DefaultMutableTreeNode rootNode, JTree orignalTree){
			this.rootNode = rootNode;
			this.orignalTree = orignalTree;
		}
		
		/**
		 * Each click passes the full tree root and the tree to newSearch on the frame that
		 * getCatalogImportSearchFrame returns, then shows that frame.
		 */
		public void actionPerformed(ActionEvent ae) {
			CatalogImportSearchFrame cisf = CatalogImportSearchFrame.getCatalogImportSearchFrame();
			cisf.newSearch(rootNode, orignalTree);
			cisf.setVisible(true);
		}
	}
}
