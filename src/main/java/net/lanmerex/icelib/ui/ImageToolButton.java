/*
 * Shows one palette entry (a solution, a lazily loaded solution or a solution set) as an icon
 * toggle button. Its rounded border is coloured by auto-cable, hover and selection state. Mouse
 * presses and clicks both go through doSelectAction. For a solution, a non-right click makes this
 * button the stamp tool of the shared Ice2dPanel and of the 3D renderer when present, and a right
 * click opens an edit popup. For a set, a right click either offers deletion or, like any other
 * click, moves the tree selection to that set. The delete actions remove typical files on disk
 * before changing the library in memory.
 */
package net.lanmerex.icelib.ui;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.util.Enumeration;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceBoxConstants;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icebox.ice2dViewer.Ice2dPanel;
import net.lanmerex.icelib.custom.CatalogItemEditor;
import net.lanmerex.icelib.custom.NonVisibleCatalogItemContainer;
import net.lanmerex.icelib.custom.NonVisibleEntity;
import net.lanmerex.icelib.main.LazySolution;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSet;
import net.lanmerex.icelib.main.VisibleSolutionInterface;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.main.commandmodules.IceActionNode;
import net.lanmerex.utilities.IceFileUtilities;
import net.lanmerex.utilities.IceOptionPane;
import net.dalmedex.catalogs.cableSystem.utils.AutoCableStampAssistant;
import net.dalmedex.catalogs.cableSystem.utils.CableStampAssistant;
import net.dalmedex.icebox.palette.CoreFrameFactory;
import net.dalmedex.icecore.plugin.PluginManager;
import net.dalmedex.icecore.plugin.systemInterfaces.IceBoxPaletteAdapter;

/**
 * ImageToolButton represents a solution as a toggle button with an icon label
 * and description text.
 * 
 * 
 */
public class ImageToolButton extends JToggleButton implements MouseListener, FocusListener, MouseMotionListener {

	/**
	 * The entry shown. The actions cast it to Solution or SolutionSet, so each action relies on
	 * which kind this button holds.
	 */
	private VisibleSolutionInterface solInterface;
	private Ice2dPanel ice2DPanel = null;
	private boolean selected = false;
	/**
	 * Set by mouseEntered and mouseExited, and read by paintComponent to pick the hover colour.
	 */
	private boolean isMouseOver = false;

	/**
	 * Creates a new image tool button for the given solution.
	 * 
	 * @param solInterface
	 *        the solution or solution set represented by the button.
	 */
	public ImageToolButton(VisibleSolutionInterface solInterface, Ice2dPanel ice2DPanel) {
		super();
		this.solInterface = solInterface;
		this.ice2DPanel = ice2DPanel;
		// setAction also copies the text and icon from the action, and the calls below then
		// overwrite them with the solution's own.
		if(solInterface instanceof IceActionNode) {
			setAction(((IceActionNode)solInterface).getIceBoxMainPanelAction(ice2DPanel.getMainPanel()));
		}
		addMouseListener(this);

		setIcon(this.solInterface.getIcon());
		setToolTipText(this.solInterface.getDescription());
		setFont(new Font("Arial", Font.PLAIN, 10));
		// The html wrapper lets Swing wrap long names, and underscores become spaces, so
		// "Pipe_Run" shows as "Pipe Run".
		setText("<html>" + this.solInterface.getDisplayDescription().replace('_', ' ') + "</html>");
		// Width is a rough estimate that counts the tags too: "<html>Pipe Run</html>" has 21
		// characters, which gives 48 px. ImageToolPanel.setGridLayout reads this width before any
		// layout runs, to size its columns.
		setSize((int) (getText().length() * 2.3), 0);
		setVerticalTextPosition(JLabel.BOTTOM);
		setHorizontalTextPosition(JLabel.CENTER);
		addFocusListener(this);
		// With no border, no focus ring and no filled background, paintComponent supplies the only
		// visible frame.
		setBorderPainted(false);
		setFocusPainted(false);
		setContentAreaFilled(false);
	}

	public void mouseReleased(MouseEvent event) {
		this.repaint();
		if(solInterface instanceof DefaultMutableTreeNode) {
			String id = solInterface.getId();
			SolutionSet ssParent = solInterface.getParentSolutionSet();
			while(ssParent != null && ssParent instanceof DefaultMutableTreeNode) {
				SolutionSet ssGrandParent = ssParent.getParentSolutionSet();
				if(ssGrandParent != null) id = ssParent.getId() + "/" + id;
				ssParent = ssGrandParent;
			}
		}
	}

	/**
	 * Fills white, draws a rounded outline and then lets the button paint the icon and text on
	 * top. The outline colour is picked in priority order: red for the active auto-cable solution,
	 * then the hover blue, then the selected blue. Otherwise the colour stays white and the
	 * outline blends into the fill. A disabled button gets neither fill nor outline.
	 */
	protected void paintComponent(Graphics g) {
		Graphics2D g2d = (Graphics2D) g;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		if(this.isEnabled()) {
			g2d.setColor(Color.white);
			g2d.fillRect(0, 0, getWidth(), getHeight());

			if(IceBoxMainPanel.autoCableState && (solInterface == AutoCableStampAssistant.getAutoCableSolution())) {
				g2d.setColor(Color.RED);
			} else if(isMouseOver) {
				g2d.setColor(IceBoxConstants.ICE_BLUE);
			} else if(this.isSelected()) {
				g2d.setColor(IceBoxConstants.FOREVER_BLUE);
			}

			g2d.setStroke(IceBoxConstants.BASIC_STROKE);
			// Inset by 3 px on each side so the stroke and the 30 px corners stay inside the
			// bounds.
			g2d.drawRoundRect(3, 3, getWidth() - 6, getHeight() - 6, 30, 30);
		}
		super.paintComponent(g);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
	 */
	public void mouseClicked(MouseEvent e) {
		// A full click reaches doSelectAction twice, first from mousePressed and then here.
		// Entries with non-visible children are selected only on this MOUSE_CLICKED pass.
		doSelectAction(e);
		this.repaint();
	}

	public void doSelectAction(MouseEvent e) {
		if(e.getButton() == MouseEvent.BUTTON3) {
			Solution editAsSol = null;
			if(solInterface.isSolution()) {
				editAsSol = (Solution)solInterface;
			}

			// A lazy solution is loaded on first use. A corrupt one ends the whole method, so it
			// can be neither edited nor selected.
			if(solInterface instanceof LazySolution) {
				LazySolution lazySol = (LazySolution)solInterface;
				if(!lazySol.isLoaded()) {
					lazySol.load();
				}
				if((lazySol).isCorrupt()) {
					return;
				}
				editAsSol = (lazySol).getSolution();
			}

			if(editAsSol != null) {
				final Solution stampSol = editAsSol;
				JPopupMenu popMenu = new JPopupMenu("Edit Popup");
				if(IceBoxApp.ALLOW_AUTO_CABLE && CableStampAssistant.isCableSolution(stampSol)) {
					// Offers the opposite of the current state. Both actions change the static
					// auto-cable state that paintComponent reads, and notify the main panel when
					// one exists.
					if(IceBoxMainPanel.autoCableState && (stampSol == AutoCableStampAssistant.getAutoCableSolution())) {
						popMenu.add(new AbstractAction("Remove as Auto Cable") {
							public void actionPerformed(ActionEvent e) {
								IceBoxMainPanel.autoCableState = false;
								AutoCableStampAssistant.setAutoCableSolution(null);
								if(IceBoxApp.getMainPanel() != null) IceBoxApp.getMainPanel().handleAutoCableSwitch();
							}
						});
					} else {
						popMenu.add(new AbstractAction("Set as Auto Cable") {
							public void actionPerformed(ActionEvent e) {
								IceBoxMainPanel.autoCableState = true;
								AutoCableStampAssistant.setAutoCableSolution(stampSol);
								if(IceBoxApp.getMainPanel() != null) IceBoxApp.getMainPanel().handleAutoCableSwitch();
							}
						});
					}
				}

				if(editAsSol.isTypicalSolution() && editAsSol.isDeleteableTypical()) popMenu.add(deleteStampableSolution);

				if((IceBoxApp.isLANMEREXVisible() || IceApp.TURN_ON_ONE_ICE) && solInterface instanceof Solution
						&& ((Solution) solInterface).shouldShowStyleUsage()) {
					popMenu.add(showStyleUsage);
				}

				// The separator only divides earlier entries from the search entry, so it is
				// skipped while the menu is still empty.
				if(popMenu.getComponentCount() > 0) {
					popMenu.addSeparator();
				}
				popMenu.add(searchAttributeAction);

				// Plugins append their own entries after the built-in ones.
				for(IceBoxPaletteAdapter adapter : PluginManager.getIceBoxMainPanelCustomizer()
						.getIceBoxPaletteAdapters()) {
					adapter.populateRightClickMenu(popMenu, solInterface);
				}

				popMenu.show(e.getComponent(), e.getX(), e.getY());
			}
		}

		if(solInterface.isSolution() || solInterface instanceof LazySolution) {

			if(e.getButton() != MouseEvent.BUTTON3) {
				VisibleSolutionInterface vsi = solInterface;

				NonVisibleEntity nve = solInterface.getFirstChildByClass(NonVisibleEntity.class, true);

				// entities with non-visible children are only selected as a tool on a click
				boolean toolSelected = true;
				if(nve != null) {
					if(e.getID() != MouseEvent.MOUSE_CLICKED) {
						toolSelected = false;
					}
				}

				if(toolSelected) {
					// The previous tool button is deselected before this one is registered with
					// the 2D panel and, when present, the 3D renderer.
					if(ice2DPanel.getToolButton() != null) {
						ice2DPanel.getToolButton().setSelected(false);
					}

					ice2DPanel.setStampableSolution(this);
					if(ice2DPanel.getMainPanel().getRender3D() != null) {
						ice2DPanel.getMainPanel().getRender3D().setStampableSolution(this);
					}
					setSelected(true);
				}
				solInterface = vsi;
			}
		} else {
			// Any case other than a right click on a deletable set, including a right click on a
			// set that is not deletable, selects the set's node in the tree.
			if(allowDeleteOfSolutionSet(solInterface) && e.getButton() == MouseEvent.BUTTON3) {
				JPopupMenu popMenu = new JPopupMenu("Delete Popup");
				popMenu.add(deleteSolutionSet);
				popMenu.show(e.getComponent(), e.getX(), e.getY());
			} else {
				TreePath path = new TreePath(solInterface.getPath());
				if(IceBoxApp.getMainPanel() != null) {
					IceBoxApp.getMainPanel().getRender2D().getIce2dPanel().setTreeSelectionPath(path);
				}
			}
		}
	}

	/**
	 * The answer comes from the first child that is a Solution or a SolutionSet. A solution
	 * answers with isDeleteableTypical, a set is checked recursively, and later children are never
	 * looked at. A set with no such child gives false.
	 */
	private boolean allowDeleteOfSolutionSet(VisibleSolutionInterface vsi) {
		boolean allowDeleteOfSolutionSet = false;
		for(int i = 0; i < vsi.getChildCount(); i++) {
			Object child = vsi.getChildAt(i);
			if(child instanceof Solution) {
				return ((Solution) child).isDeleteableTypical();
			} else if(child instanceof net.lanmerex.icelib.main.SolutionSet) {
				return allowDeleteOfSolutionSet((SolutionSet) vsi.getChildEntityAt(i));
			}
		}
		return allowDeleteOfSolutionSet;
	}

	private boolean validateEntity(VisibleSolutionInterface solInterface, Class type) {
		boolean singleChild = (solInterface.getChildCount() == 1 ? true : false);
		boolean isDeletable = false;
		try {
			if(singleChild) {
				isDeletable = type.isAssignableFrom(solInterface.getChildEntityAt(0).getClass());
			}
		} catch(ClassCastException cce) {

		}
		if(singleChild && (!solInterface.getChildEntityAt(0).handleNonVisible())) {
			isDeletable = false;
		}
		return (singleChild && isDeletable);
	}

	public AbstractAction showStyleUsage = new AbstractAction("Set All Instances Selected") {
		public void actionPerformed(ActionEvent e) {
			showStyleUsage();
		}
	};

	public AbstractAction searchAttributeAction = new AbstractAction("Add/Delete Search Attribute") {
		public void actionPerformed(ActionEvent e) {
			getSearchAttributeAction();
		}
	};

	public AbstractAction deleteSolutionSet = new AbstractAction("Delete User Typical") {
		public void actionPerformed(ActionEvent e) {
			// The cast assumes this button represents a SolutionSet, as in the set branch of
			// doSelectAction.
			SolutionSet solutionSet = (SolutionSet) solInterface;
			SolutionSet presentSolutionSet = solutionSet;
			SolutionSet SSParent = presentSolutionSet.getParentSolutionSet();
			String id = "";
			// Builds the relative path from this set up to, but not including, the root set. For
			// root R > A > B and set B, id becomes A\B\.
			while(SSParent != null) {
				id = presentSolutionSet.getId() + "\\" + id;
				presentSolutionSet = SSParent;
				SSParent = presentSolutionSet.getParentSolutionSet();
			}
			String filesPath = IceApp.getUserTypicalDir() + "\\World\\" + id;
			File file = new File(filesPath);
			// When the folder is absent, nothing changes in memory either.
			if(file.exists()) {
				IceFileUtilities.recursiveDeleteFile(file);
				solutionSet.removeFromParent();
				solutionSet.destroy();
				ice2DPanel.libraryChanged();
			}
		}
	};

	private void addNonVisibleCatalogItem(NonVisibleEntity nve) {
		NonVisibleCatalogItemContainer nvcic = NonVisibleCatalogItemContainer.getContainerForEntity(nve);
		if(nvcic != null) CatalogItemEditor.addCatalogItem(ice2DPanel.getSolution(), nvcic);
	}

	/**
	 * Only solutions have search attributes, so for a set this does nothing.
	 */
	public void getSearchAttributeAction() {
		if(solInterface.isSolution()) {
			CommandModule cm = CommandModule.getInstance((Solution) solInterface);
			cm.executeSearchAttributeCommand((Solution) solInterface, this);
		}
	}

	/**
	 * A same-session typical counts as deleted even without a file. For a file on disk the user is
	 * asked first: Yes deletes the file and its icon, Cancel stops with no change, and any other
	 * answer keeps the file but still allows the same-session removal.
	 */
	public AbstractAction deleteStampableSolution = new AbstractAction("Delete") {
		public void actionPerformed(ActionEvent e) {
			Solution solution = (Solution)solInterface;
			boolean deleted = false;
			if(solution.isSameSessionTypical()) {
				deleted = true;
			}
			if(solution.getIceFilePath() != null) {
				File fileToDelete = new File(solution.getIceFilePath());
				if(fileToDelete.exists()) {
					int result = IceOptionPane.showConfirmDialog(IceApp.getAAppFrame(), "Delete for all sessions of ICE?");
					// Yes goes on to delete the file. Cancel abandons all. Any other answer keeps
					// the file but still allows the same-session removal below.
					if(result == IceOptionPane.YES_OPTION) {
						int timesTried = 0;
						// A failed delete is retried after 200 ms pauses, five times at most when
						// not interrupted, so about one second and six attempts in all.
						while(!fileToDelete.delete() && timesTried < 5) {
							try {
								Thread.sleep(200);
								timesTried++;
							} catch(InterruptedException e1) {
								IceApp.showLogError("Error Deleting typical");
								e1.printStackTrace();
							}
						}
						// The icon goes only once the typical file is really gone.
						if(!fileToDelete.exists()) {
							deleted = true;
							File file = new File(solution.getTypicalSolutionIconFileName());
							if(file.exists()) {
								file.delete();
							}
						} else {
							IceOptionPane.showMessageDialog(IceBoxApp.getMainPanel(), "Unable to delete typical", "Failed Delete", JOptionPane.ERROR_MESSAGE, null);
						}
					} else if(result == IceOptionPane.CANCEL_OPTION) {
						return;
					}
				}
			}
			if(deleted) {
				// Taken before destroy, so the ancestor walk starts from the original parent.
				SolutionSet ssParent = solInterface.getParentSolutionSet();
				// destroy typical content
				solution.destroy();
				// Structure may have changed, so recheck
				while(ssParent != null) {
					boolean existsSol = false;
					// Stop at the first parent set that still contains a solution
					for(Enumeration en = ssParent.depthFirstEnumeration(); en.hasMoreElements(); ) {
						Object o = en.nextElement();
						if(o instanceof Solution){
							existsSol = true;
							break;
						}
					}
					// Each ancestor left with no solution anywhere below it is flagged as a
					// catalog element, and the walk moves up. The first ancestor that still holds
					// a solution ends the walk.
					if(!existsSol) {
						ssParent.setCatalogElement(true);
						ssParent = ssParent.getParentSolutionSet();
					} else {
						ssParent = null;
					}
				}
				CoreFrameFactory.fireLibraryChangedEvents();
			}
		}
	};

	/**
	 * Resets the active 2D tool first, then has the current solution select every instance that
	 * uses this entry's id.
	 */
	public void showStyleUsage() {
		ice2DPanel.getMainPanel().getRender2D().resetTool(true);
		ice2DPanel.getSolution().showStyleUsage(solInterface.getId());
	}

	public void mousePressed(MouseEvent e) {
		doSelectAction(e);
		this.repaint();
	}

	public void mouseEntered(MouseEvent e) {
		isMouseOver = true;
		this.repaint();
	}

	public void mouseExited(MouseEvent e) {
		isMouseOver = false;
		this.repaint();
	}

	private static String toFilePath(TreePath path) {
		String s = path.toString().substring(1);
		String noBrack = s.substring(0, s.length() - 1);
		StringTokenizer st = new StringTokenizer(noBrack, ",");
		String result = "";
		while(st.hasMoreTokens()) {
			String tok = st.nextToken();
			result += tok.trim() + "\\";
		}
		return result;
	}

	@Override
	public void mouseDragged(MouseEvent arg0) {
		repaint();
	}

	@Override
	public void mouseMoved(MouseEvent arg0) {
		repaint();
	}

	@Override
	public void focusGained(FocusEvent arg0) {
		repaint();
	}

	@Override
	public void focusLost(FocusEvent arg0) {
		// The panel's active tool button keeps its selection when focus leaves. Any other button
		// is cleared.
		if(ice2DPanel.getToolButton() != this) this.setSelected(false);
		repaint();
	}

	@Override
	public void setSelected(boolean arg0) {
		super.setSelected(arg0);
		selected = arg0;
	}

	public VisibleSolutionInterface getSolInterface() {
		return solInterface;
	}

}
