package net.lanmerex.icebox.canvas2d;
import com.dalmedex.icebox.canvas2d.utilities.DrawingSideOffset;
import com.dalmedex.icebox.icecore.aspects.ILineDrawProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceCloneProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceEditableNodeAspect;
import com.dalmedex.icebox.icecore.aspects.IceNodeAspect;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import java.awt.RenderingHints;
import java.awt.event.ComponentListener;
import java.awt.event.WindowListener;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import javax.media.j3d.Transform3D;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icebox.ice2dViewer.Ice2dPanel;
import net.lanmerex.icelib.constants.CursorConstants;
import net.lanmerex.icelib.events.DataModelListener;
import net.lanmerex.icelib.events.LayerPropertiesListener;
import net.lanmerex.icelib.events.SelectionListener;
import net.lanmerex.icelib.events.StatusGuiInterface;
import net.lanmerex.icelib.main.DrawMode;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.ILine;
import net.lanmerex.icelib.main.ILinePaintable;
import net.lanmerex.icelib.main.ISquare;
import net.lanmerex.icelib.main.ISquarePaintable;
import net.lanmerex.icelib.main.PolyILinePaintable;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TextEntity;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.main.commandmodules.CommandModuleStateListener;
import net.lanmerex.icelib.main.commandmodules.PasteCommand;
import net.lanmerex.icelib.main.interactive.InteractiveIntent;
import net.lanmerex.icelib.main.interactive.InteractiveIntentClient;
import net.lanmerex.icelib.main.snapping.SnapSetEntity;
import net.lanmerex.icelib.main.snapping.simple.SimpleSnapController;
import net.lanmerex.icelib.ui.userpreferences.PropertyChangedListener;
import net.lanmerex.icelib.undo.UndoManager;
import net.lanmerex.utilities.IEExpertUtilities;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.Ray;
import net.dalmedex.icebox.palette.ui.Ice2dProductPalette;
import net.dalmedex.icecore.basemodule.baseclasses.Basic3DILine;
import net.dalmedex.icecore.basemodule.baseclasses.exceptions.NonEntityObjectException;
import net.dalmedex.icecore.basemodule.interfaces.ILineInterface;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;
import net.dalmedex.icecore.move.moveaids.snap.BasicSnapController;
import net.dalmedex.vecmath.MathLibraryConversions;
import org.openmali.spatial.bodies.Plane;

/**
 * Render2D is the panel that draws a solution in a 2D view.
 *
 */
public class Render2D extends JPanel implements DataModelListener, CursorConstants, WindowListener, Printable,
		Render2DInterface, ComponentListener, SelectionListener, CommandModuleStateListener, PropertyChangedListener,
		StatusGuiInterface, LayerPropertiesListener
{
	/**
	 * This key is passed to setNotDirty and draw2D, so each listener tracks its own dirty state.
	 */
	private int		listenerId;										// Id of this panel being listener
	// Scene Graph

	private Solution solution;
	private Solution stampableSolution;
	/**
	 * Static, so it is shared by every Render2D instance.
	 */
	public static Solution snappableSolution;
	private Solution originalStampableSolution;					// Copy of the template given to
																	// createStampableSolutionWithCopy
	private Ice2DRootNode stampable2DNode;
	private Ice2DRootNode snappable2DNode;

	private float panX = 300f;
	private float panY = 300f;
	private float scale;
	private Point3f cursorWorld = new Point3f();
	private boolean gridVisible = false;
	/**
	 * Static, so the instance setter below changes it for all panels.
	 */
	private static boolean basicDebug = false;
	private boolean isAntiAlias = false;
	private ILine iLine;
	private ILinePaintable iLineEntity;
	private Solution tempILineSolution;
	private TextEntity textEntity;
	private ISquare iSquare;

	private InteractiveIntentClient interactiveIntentClient;
	private InteractiveIntent interactiveIntent;
	private PolyILinePaintable polyILine;

	private Transform3D	viewTransformInverse;
	
	private float				current3DLineHeight	= 0;
	
	private boolean userCameraMovementLocked = false;
	
	// Printing Controllers
	PrintPreview preview = null;

	private Object	currentRenderQuality	= RenderingHints.VALUE_INTERPOLATION_BILINEAR;

	public static Ice2dPanel ice2dPanel;
	public static PageFormat pageFormat;
	private PrinterJob printJob;

	/**
	 * View rays always point along +Z before the view transform is applied.
	 */
	public static final Vector3f	VIEW_POSITIVE_RAY_DIRECTION	= new Vector3f(0, 0, 1f);

	private Vector cursorText = new Vector();

	private BasicSnapController snapPreviewController;
	
	private boolean lockMouseMoves = false;
	
	private float heightWheelIncrement = 1f;
	
	private boolean drawZoomThumbnail = false;
	
	private Transform3D zoomTransform = null;
	private Point3f zoomLocation = null;
	private Point3f zoomLocationScreen = null;
	private ArrayList<Preview> previews = new ArrayList<Preview>();

	
	/**
	 * Uses the given solution itself as the stamp, with no clone. It is cleaned, unselected and
	 * moved so its geometric center sits at the origin. Example: a center at (10,4,0) is moved by
	 * (-10,-4,0).
	 */
	public void setStampableSolutionNoClone(Solution stampableNoClone, boolean forceDraw, BasicSnapController snapPreviewController)
	{
		// clean up the paste solution before using it as stamp
		PasteCommand.cleanUpPasteSolution(stampableNoClone);
		
		stampableNoClone.unSelectAll();
		
		Point3f point = IEExpertUtilities.getGeometricSolutionCenter(stampableNoClone);
		IEExpertUtilities.moveSolution(stampableNoClone, MathUtilities
				.getPoint3fSubtract(new Point3f(), point));
		
		// Mouse moves are ignored while the stamp and snap state are rebuilt. The flag is cleared
		// only at the end of this method.
		lockMouseMoves = true;
		setTool(5);
		
		// Clears the old stamp node and nulls snapPreviewController, so this must run before the
		// new stamp is assigned.
		resetStampableSolution();
		stampableSolution = stampableNoClone;
		
		if(stampableSolution.hasOnlyZMoveablesFirstLevel())
		{
			// For stamps with only Z-moveable first-level children, the height restarts at 0 and
			// the wheel step comes from the second value of the default pair.
			current3DLineHeight = 0;
			heightWheelIncrement = ((Float)stampableSolution.getDefaultDrawHeightAndHeightIncrementValue().second).floatValue();
		}
		
		stampableSolution.solve();
		stampableSolution.solveAllSnapSetsInternalCoincidences();
	
		if(stampableSolution.hasSnappableChildren() && IceBoxMainPanel.snapState)
		{
			setSnappableFromStampable();
			snappableSolution.solveAllSnapSetsInternalCoincidences();
			
			destroyPreviews();
			
			previews = collectPreviews(snappableSolution);
			
			snappableSolution.setIsTempTypicalSolution(false);
			snappableSolution.setMainSolution(false);
			
		} else
		{
			resetSnappableSolution();

			boolean foundPotentialSnaps = false;
			if(IceBoxMainPanel.snapState)
			{
				snapPreviewController.initialize(solution, stampableSolution, false, false);

				if(snapPreviewController.hasSnappables())
				{
					foundPotentialSnaps = true;
				}
			}
			// A snappable clone is built only when the probe found snaps, when the stamp has
			// previews, or when forceDraw is set. Otherwise snappableSolution stays null after the
			// reset.
			if(foundPotentialSnaps || hasPreviews(stampableSolution) || forceDraw)
			{
				snappableSolution = (Solution) stampableSolution.clone();

				prepareAndDrawSnappableSolution();
				
				if(IceBoxMainPanel.snapState)
				{
					// The controller was first probed against the stamp with (false, false). It is
					// cleared and re-initialized against the clone with (true, true) before being
					// kept.
					snapPreviewController.clearSnappables();
					snapPreviewController.clearTargets();
					
					snapPreviewController.initialize(solution, snappableSolution, true, true);
					this.snapPreviewController = snapPreviewController;
				}
			}
		}
		
		// Marks the stamp not dirty for this listener, then forces a full redraw into the stamp
		// node.
		stampableSolution.setNotDirty(listenerId);
		stampableSolution.setDirtyForSolutionRedraw();
		stampableSolution.draw2D(listenerId, stampable2DNode);
		pseudoMoveStampableSolution();
		calculatePreviews();
		
		repaint();
		
		lockMouseMoves = false;
	}

	private void prepareAndDrawSnappableSolution()
	{
		
		destroyPreviews();
		previews = collectPreviews(snappableSolution);
		
		snappableSolution.setIsTempTypicalSolution(false);
		snappableSolution.setMainSolution(false);
		snappableSolution.solve();
		snappableSolution.setDirtyForSolutionRedraw();
		snappableSolution.draw2D(listenerId, snappable2DNode);
	}


	/**
	 * Previews are collected into a local list and destroyed at once. Only whether any exist
	 * matters.
	 */
	private boolean hasPreviews(Solution stampableNoClone)
	{
		ArrayList<Preview> previews = new ArrayList<Preview>();
		stampableNoClone.collectPreviews(previews, this, getIce2dPanel().getMainPanel().getRender3D());
		
		for (Preview preview : previews)
		{
			preview.destroy();
		}
		
		return previews.size() > 0;
		
	}


	/**
	 * Undo is switched off while resetting and restored to its prior state, not simply switched
	 * back on.
	 */
	private void resetStampableSolution()
	{
		
		boolean undoWasOn = UndoManager.isUndoOn();
		
		UndoManager.setUndoOn(false);
		
		if(stampable2DNode != null)
			stampable2DNode.removeAll();
		
		if(stampableSolution != null)
		{
			stampableSolution = null;
		}
		
		snapPreviewController = null;
		
		UndoManager.setUndoOn(undoWasOn);
	}

	private void resetSnappableSolution()
	{
		boolean undoWasOn = UndoManager.isUndoOn();
		
		UndoManager.setUndoOn(false);
		
		
		if(snappable2DNode != null)
			snappable2DNode.removeAll();
		
		if(snappableSolution != null)
		{
			// Under this flag, every rule of the first snap set is re-enabled before the solution
			// is cleared and dropped.
			if(IceBoxApp.ALLOW_USER_ENHANCED_INTERACTIVE_SNAP)
			{
				SnapSetEntity theSet = snappableSolution.getFirstSnapSetEntity();
				if(theSet != null)
					theSet.setAllRulesActive(true);
			}
			
			snappableSolution.clearSolution();
			
			snappableSolution = null;
		}
		UndoManager.setUndoOn(undoWasOn);
	}
	
	/**
	 * Keeps a clone of the template, destroying the children of any earlier copy first. The
	 * insertion type defaults to the first valid one, but the current draw mode wins when it is
	 * also listed.
	 */
	public void createStampableSolutionWithCopy(Solution template)
	{
		
		if(originalStampableSolution != null)
			originalStampableSolution.destroyChildren();
		
		originalStampableSolution = (Solution) template.clone();
		setStampableSolution(template);
		
		DrawMode [] validDrawTypes = template.getInsertionTypes();
		DrawMode targetDrawType = validDrawTypes[0];
		if(validDrawTypes != null && validDrawTypes.length > 1)
		{
			DrawMode currentDrawMode = ice2dPanel.getDrawMode();
			for(int i = 0; i < validDrawTypes.length; i++)
			{
				if(validDrawTypes[i].equals(currentDrawMode))
				{
					targetDrawType = validDrawTypes[i];
					break;
				}
			}
		}
		
		resetDrawState(targetDrawType);
	}

	/**
	 * Stampable solution is set uses to stamp the same shape over and over
	 * 
	 * @param template
	 *            the template for stamping
	 */
	public void setStampableSolution(Solution template)
	{
		setStampableSolution(template, true);
	}
	
	/**
	 * Recenters the passed template itself at the origin before any clone is made.
	 */
	public void setStampableSolution(Solution template, boolean tryDefaultHeight)
	{
		boolean undoWasOn = UndoManager.isUndoOn();
		
		UndoManager.setUndoOn(false);
		
		Point3f point = IEExpertUtilities.getGeometricSolutionCenter(template);
		IEExpertUtilities.moveSolution(template, MathUtilities
				.getPoint3fSubtract(new Point3f(), point));
		
		setCursor(cursorDefault);
		
		resetSnappableSolution();
		
		// When the same solution is passed again, it is kept and only its node is emptied, so no
		// new clone is made at the next step.
		if(template != stampableSolution)
			resetStampableSolution();
		else 
			stampable2DNode.removeAll();
		
		if (template != null)
		{
			if(template != stampableSolution)
			{
				stampableSolution = (Solution) template.clone();
			}
			
			// keep the drawing offset of the previous iLine for the new one
			DrawingSideOffset origOffset = null;
			if(iLine != null)
			{
				origOffset = iLine.getDrawableOffset();
			}
			
			iLine = null;
			
			iSquare = null;
			
			removeInteractiveIntent();
			
			// Only the first child of the stamp decides the tool and the iLine.
			if(stampableSolution.getChildCount() > 0)
			{
				Iterator childrenIter = stampableSolution.getAspect(IceNodeAspect.class).getChildren().iterator();
				IceEntity child = (IceEntity)childrenIter.next();
				
				if(child instanceof InteractiveIntentClient)
				{
					// The client is cloned, and its intent depends on the current draw mode. A
					// non-null intent takes priority over every other path.
					interactiveIntentClient = (InteractiveIntentClient) ((EntityObject) child).clone();
					interactiveIntent = interactiveIntentClient.getInteractiveIntent(getDrawMode());
				}
				
				if(interactiveIntent != null)
				{
					setTool(43);
				} else if(!isSpecialStampableSolution(child))
				{
					IceEntity child_nous;
					
					ILinePaintable stampableILine = null;
					
					if(child instanceof EntityObject)
					{
						child_nous = (IceEntity) ((EntityObject) child).clone();
						stampableILine = ((EntityObject)child_nous).getStampableILine();
					} else
					{
						child_nous = child.getAspect(IceCloneProvisoryAspect.class).clone();
						stampableILine = child_nous.getAspect(ILineDrawProvisoryAspect.class).getStampableILine();
					}
					
					
					
					// In DRAW mode an iLine stamp gets tool 6. Otherwise it gets tool 5 and the
					// palette is switched to STAMP.
					int newTool;
					if(stampableILine != null)
					{
						DrawMode stampableSolutionDrawMode = getDrawMode();
						
						if(stampableSolutionDrawMode == DrawMode.DRAW)
						{
							DrawMode [] possibleDrawTypes = stampableSolution.getInsertionTypes();
							
							newTool = 6;
							updatePalette(possibleDrawTypes, DrawMode.DRAW);
						}else
						{
							DrawMode [] possibleDrawTypes = stampableSolution.getInsertionTypes();
							
							newTool = 5;
							updatePalette(possibleDrawTypes, DrawMode.STAMP);
						}
						
						iLineEntity = stampableILine;
						iLine = stampableILine.getILine();
						
						iLine.setCurrentDrawingOffset(origOffset);
						
						
						// tempILineSolution is rebuilt in this order: it is cleared, the stamp's
						// searchable attributes are copied, reflective defaults are copied from
						// the main solution, the cloned child is added, and then the defaults are
						// applied.
						HashMap timeAsHistoryPairs = stampableSolution.getSearchableAttsToSave();
						
						tempILineSolution.clearSolution();
						
						tempILineSolution.saveSearchableAtts(timeAsHistoryPairs);
						
						tempILineSolution.copyReflectiveDefaultAttributes(getSolution());
						
						if(child_nous instanceof EntityObject)
							tempILineSolution.addEntity(((EntityObject) child_nous).getEntityForILineSolution(iLineEntity));
						else
						{
							tempILineSolution.getAspect(IceEditableNodeAspect.class).addChild(child_nous);
						}
						tempILineSolution.handleReflectiveDefaults(false);
						
						if(iLineEntity instanceof ILineInterface)
							((ILineInterface)iLineEntity).unhardCodeSegmentsLength();
					} else
					{
						newTool = 5;
						updatePalette(new DrawMode[]{DrawMode.DRAW, DrawMode.STAMP}, DrawMode.STAMP);
					}
					
					// Tool 6 goes through setStampingILineSolution, which may switch to 41 or 42
					// instead.
					if(newTool == 6)
					{
						setStampingILineSolution(stampableILine, tryDefaultHeight);
					}
					else
					{
						// Other threads read cursorText, so it is cleared under its own lock.
						synchronized (cursorText)
						{
							cursorText.clear(); // Clear the cursor text! 
						}
						
						regularStamp();
					}
				}
			}
		}
		
		repaint();
		
		// Restores the undo state captured on entry.
		UndoManager.setUndoOn(undoWasOn);
	}
	
	private boolean isSpecialStampableSolution(IceEntity child)
	{
		if(child instanceof EntityObject) {
			return ((EntityObject) child).setSpecialStampableSolution(stampableSolution);
		}
		return false;
	}

	/**
	 * The palette update is posted to the Swing event thread. It is skipped when there is no
	 * palette.
	 */
	private void updatePalette(final DrawMode[] possibleDrawTypes, final DrawMode defaultTypeToBeSet)
	{
		final Ice2dProductPalette ppalette = getIce2dPanel().getIce2dProductPalette();

		if(ppalette != null)
		{
			SwingUtilities.invokeLater(new Runnable() {
				public void run()
				{
					ppalette.reflectInsertTypeOnProductPanel(possibleDrawTypes, defaultTypeToBeSet);
				}
			});
		}
	}

	/**
	 * With snapping on and no snappable children, a throwaway controller probes for snaps. Only if
	 * some are found is a clone drawn and paired with a new (true, true) controller.
	 */
	public void regularStamp()
	{
		setTool(5);
		stampableSolution.solve();
		stampableSolution.draw2D(listenerId, stampable2DNode);
		if(stampableSolution.hasOnlyZMoveablesFirstLevel())
		{
			current3DLineHeight = 0;
		}
		
		if(stampableSolution.hasSnappableChildren() && IceBoxMainPanel.snapState)
		{
			setSnappableFromStampable();
		}else if(IceBoxMainPanel.snapState)
		{
			SimpleSnapController snapController = new SimpleSnapController(solution, stampableSolution, false, false);
			
			if(snapController.hasSnappables())
			{
				snappableSolution = (Solution) stampableSolution.clone();
				snappableSolution.solve();
				snappableSolution.setDirtyForSolutionRedraw();
				snappableSolution.draw2D(listenerId, snappable2DNode);
				snapPreviewController = new SimpleSnapController(solution, snappableSolution, true, true);
			}
		}

	}
	
	public void setStampingPLineSolution(PolyILinePaintable paintable)
	{
		setTool(19);
		setCursor(cursorPrecise);
		
		paintable.clearPoints();
		
		polyILine = paintable;
	}	

	public void setStampingAngularPLineSolution(PolyILinePaintable paintable)
	{
		setTool(34);
		setCursor(cursorPrecise);
		
		paintable.clearPoints();
		
		polyILine = paintable;
	}	

	/**
	 * Tool 41 is used for lines drawable at several heights. It also takes the wheel increment
	 * and, only when tryDefaultHeight is set, the default height. Otherwise tool 42 is used for
	 * snapping 3D lines and tool 6 for the rest.
	 */
	private void setStampingILineSolution(ILinePaintable paintable, boolean tryDefaultHeight)
	{
		if(paintable instanceof Basic3DILine)
		{
			Basic3DILine line3D = (Basic3DILine) paintable;
			if(line3D.ableToBeDrawnAtDifferentHeights())
			{
				setTool(41);
				heightWheelIncrement = line3D.getHeightIncrementValue();
				if(tryDefaultHeight)
				{
					current3DLineHeight = line3D.getDefaultDrawHeight();
				}
			}else
			{
				if(((Basic3DILine)paintable).should3DILineSnap()) {
					setTool(42);
				} else {
					setTool(6);
				}
			}
		}else{
			setTool(6);
		}
		
		setCursor(cursorPencil);
	}
	
	public void setStampingISquareSolution(ISquarePaintable paintable)
	{
		iSquare = paintable.getISquare();
		
		setTool(12);
		setCursor(cursorPencil); 
	}
	
	/**
	 * A clone of the text is stored. A null text clears it and returns to tool 0.
	 */
	public void setStartingText(TextEntity textEntity)
	{
		if(textEntity != null)
		{
			this.textEntity = (TextEntity) textEntity.clone();
		
			setTool(10);
			setCursor(cursorPrecise);
		}else
		{
			this.textEntity = null;
			setTool(0);
		}
	}

	/**
	 * Replaces the snappable solution with a snappable clone of the stampable solution and draws it.
	 */
	private void setSnappableFromStampable()
	{
		boolean undoWasOn = UndoManager.isUndoOn();
		
		UndoManager.setUndoOn(false);
		
		resetSnappableSolution();
		
		
		snappableSolution = (Solution) stampableSolution.clone();
	
		snappableSolution.setIsSnappable(true);
		
		snappableSolution.refreshSnappableBounds();
		
		snappableSolution.setNotDirty(listenerId);
		snappableSolution.setDirtyForSolutionRedraw();
		snappableSolution.solve();
		snappableSolution.draw2D(listenerId, snappable2DNode);
		
		UndoManager.setUndoOn(undoWasOn);
	}
	
	public void setSnappableFromSelected()
	{
		setSnappableFromSelected(new SimpleSnapController());
	}
	
	/**
	 * Every selected item must be an EntityObject, or NonEntityObjectException is thrown. The same
	 * set serves as both snappables and targets for the first probe.
	 */
	public void setSnappableFromSelected(BasicSnapController snapPreviewController_temp)
	{
		resetSnappableSolution();
		snappableSolution = IEExpertUtilities.copySnappables(solution);
		
		
		destroyPreviews();
		
		previews = collectPreviews(snappableSolution);
		
		snappableSolution.setIsTempTypicalSolution(false);
		snappableSolution.setMainSolution(false);
		
		snappableSolution.setIsSnappable(true);
		
		if(snappableSolution.hasSnappableChildren() && IceBoxMainPanel.snapState)
		{
			IEExpertUtilities.setSnapHideSelected(solution, true);
			
			snappableSolution.setNotDirty(listenerId);
			snappableSolution.setDirtyForSolutionRedraw();
			snappableSolution.draw2D(listenerId, snappable2DNode);
			
			snappableSolution.solveAllSnapSetsInternalCoincidences();
		}
		else
		{
			Vector selectedVector = solution.getSelectedEntities();
			Iterator selected = selectedVector.iterator();
			
			HashSet testSet = new HashSet();
			Selectable current;
			
			while(selected.hasNext())
			{
				current = (Selectable) selected.next();
				
				if(current instanceof EntityObject)
					testSet.add((EntityObject)current);
				else
					throw new NonEntityObjectException();
			}
			
			snapPreviewController_temp.initialize(solution, testSet, testSet);
			
			if(IceBoxMainPanel.snapState && snapPreviewController_temp.hasPotentialSnaps())
			{
				snappableSolution = IEExpertUtilities.cut(solution, false);
				
				prepareAndDrawSnappableSolution();
				
				snapPreviewController_temp.clearSnappables();
				snapPreviewController_temp.clearTargets();
				
				snapPreviewController_temp.initialize(solution, testSet, snappableSolution);
				snapPreviewController = snapPreviewController_temp;
				
				Selectable entity;
				Iterator entityIter = testSet.iterator();
				
				// Marks each originally selected entity selected again in the main solution after
				// the cut.
				while(entityIter.hasNext())
				{
					entity = (Selectable) entityIter.next();
					entity.setSelected(true, solution);
				}
			}
		}
	}
	
	public Object getCurrentRenderQuality()
	{
		return currentRenderQuality;
	}
	
	public boolean isGridVisible()
	{
		return gridVisible;
	}
	
	public void setGridVisible(boolean gridVisible)
	{
		this.gridVisible = gridVisible;
		repaint();
	}

	public static boolean isBasicDebug() {
		return basicDebug;
	}
	
	public void setBasicDebug(boolean isBasicDebug) {
		basicDebug = isBasicDebug;
	}
	
	public CommandModule getCommandModule()
	{
		return CommandModule.getInstance(solution);
	}
	
	public PageFormat getPageFormat()
	{
		return pageFormat;
	}
	
	public PrinterJob getPrintJob()
	{
		return printJob;
	}
	
	public float getScale()
	{
		return scale;
	}
	
	public float getPanX()
	{
		return panX;
	}
	
	public float getPanY()
	{
		return panY;
	}

	public Solution getSnappableSolution()
	{
		return snappableSolution;
	}

	public void setAntiAlias(boolean isAntiAlias)
	{
		this.isAntiAlias = isAntiAlias;
	}

	public boolean isAntiAlias()
	{
		return isAntiAlias;
	}

	/**
	 * Casts a ray from screen point (x, y) along +Z through the inverse view transform and
	 * intersects it with the plane. When clip is set and the zoom thumbnail is active, the result
	 * is instead zoomLocation plus the cursor's offset from the thumbnail's screen position,
	 * measured in zoomed world space.
	 */
	public Point3f getRayIntersectionToPlane(float x, float y, float sign, Plane plane, boolean clip)
    {
	    Point3f intersection = new Point3f();
	    
	    Ray viewRay = new Ray(x, y, sign, VIEW_POSITIVE_RAY_DIRECTION).transform(viewTransformInverse);
	    MathLibraryConversions.rayIntersectionParametric(plane, viewRay.getBasePoint(), viewRay.getDirection(), intersection);
	    
	    if (!clip || !drawZoomThumbnail || zoomTransform == null)
	    	return intersection;
	    
	    Point3f zoomPoint = new Point3f(zoomLocation);
	    Point3f intersectPoint = null;
	    Point3f intersectionZoomed = null;
	    Ray worldToScreenRay = new Ray(zoomLocationScreen.x, zoomLocationScreen.y, sign, VIEW_POSITIVE_RAY_DIRECTION);
	    Ray screenToWorldRay = new Ray(x, y, sign, VIEW_POSITIVE_RAY_DIRECTION);
	    
	    worldToScreenRay = worldToScreenRay.transform(zoomTransform);
	    screenToWorldRay = screenToWorldRay.transform(zoomTransform);
	    
	    intersectPoint = new Point3f();
	    intersectionZoomed = new Point3f();
	    
	    // Both zoom rays reuse the view ray's direction. Only their base points differ, so the
	    // difference of the two hits is the cursor offset inside the thumbnail.
	    MathLibraryConversions.rayIntersectionParametric(plane, worldToScreenRay.getBasePoint(), viewRay.getDirection(), intersectPoint);
	    MathLibraryConversions.rayIntersectionParametric(plane, screenToWorldRay.getBasePoint(), viewRay.getDirection(), intersectionZoomed);
	    
	    intersectionZoomed.sub(intersectPoint);
	    zoomPoint.add(intersectionZoomed);
	    
	    return zoomPoint;
	    
    }

	public Point3f getCursorWorld()
    {
	    return cursorWorld;
    }
	
	
	/**
	 * Does nothing while camera movement is locked. Otherwise it uses the smaller of the two
	 * ratios so the whole box fits. Example: a panel of 800x600, a box of 100x50 and a scale of 2
	 * give xRatio 800/200=4 and yRatio 600/100=6, so the new scale is 8 and the box fills the
	 * width exactly.
	 */
	public void setScaleFromBox(Rectangle2D.Float bounds)
	{
		if(!userCameraMovementLocked)
		{
			Point3f averagePoint = new Point3f(bounds.x + bounds.width / 2,
			bounds.y + bounds.height / 2, 0);
			
			// A zero box width or height makes this float ratio infinite, so the other axis
			// decides. If both are zero, the scale becomes infinite.
			float xRatio = (float) getWidth() / (bounds.width * scale);
			float yRatio = (float) getHeight() / (bounds.height * scale);
			
			if(xRatio < yRatio)
			{
				setScaleWithCenterPoint(xRatio * scale, averagePoint);
			}else
			{
				setScaleWithCenterPoint(yRatio * scale, averagePoint);
			}
		}
	}
	
	
	public void setScaleWithCenterPoint(float scaleFactor, Point3f fixedPoint)
	{
		// The pan and the view transform change only when setScale accepts the factor. The repaint
		// happens either way.
		if(setScale(scaleFactor))
		{
			// Pans so fixedPoint lands at the panel center, with Y added because world Y runs
			// opposite to screen Y. Example: point (10,5), scale 4 and a panel of 800x600 give
			// panX=-40+400=360 and panY=20+300=320. The half sizes use integer division.
			panX = -fixedPoint.x * scale + getWidth() / 2;
			panY = +fixedPoint.y * scale + getHeight() / 2;
			
			setPanVector(panX, panY);
			
			calcViewTransform();
		}
		
		repaint();
	}
}
