/*
 * Turns the plan lines selected in a solution into walls drawn from a typical the user picks.
 * doAction collects the selected segments, shows the tool palette, adapts the chosen typical to an
 * IceInstawallAspect and hands it to edgeWall. edgeWall steps through the segments one at a time,
 * blocking on the event queue while keyPressed, calculate and paintComponent work on the shared
 * fields currentILine, currentSnap and linesToAdjust. Enter commits the line: pending snap moves
 * are applied to existing lines and the new entity is added to the solution. doAction then
 * restores the tool, the listener and the undo state. edgeWall must set currentILine before key
 * events or calculate can use it.
 */
package com.dalmedex.icebox.icecore.drawing;

import com.dalmedex.icebox.canvas2d.utilities.DrawingSideOffset;
import com.dalmedex.icebox.icecore.aspects.ILineDrawProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.ILineDrawableAspect;
import com.dalmedex.icebox.icecore.aspects.IceInstawallAspect;
import com.dalmedex.icebox.icecore.aspects.IceModificationProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceSolveProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.utilities.EntityClassFilter;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.iceblender.importing.generic.LineData;
import com.dalmedex.icebox.icecore.iceblender.importing.utils.ICE3DModelImportUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.media.j3d.Transform3D;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.PlanHandlerable;
import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.icelib.constants.CursorConstants;
import net.lanmerex.icelib.events.Render2DEventListener;
import net.lanmerex.icelib.filehandling.UserConfigurationProperties;
import net.lanmerex.icelib.main.DXFUtilities.DXFLine;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.ILine;
import net.lanmerex.icelib.main.ILinePaintable;
import net.lanmerex.icelib.main.InstaWallUtility;
import net.lanmerex.icelib.main.LazySolution;
import net.lanmerex.icelib.main.LineEntity;
import net.lanmerex.icelib.main.SnapLine;
import net.lanmerex.icelib.main.SnappableILine;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.main.commandmodules.SimplePlanLine;
import net.lanmerex.icelib.main.commandmodules.exception.CommandException;
import net.lanmerex.icelib.undo.UndoManager;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.MeasurementUtility;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;

/**
 * One instance acts as both the command and the Render2D listener for its run, so the key and
 * paint callbacks read and write the same fields that the drawing loop in edgeWall checks.
 */
public class EdgeWallCommand extends Command implements Render2DEventListener, PlanHandlerable
{
	private Solution						solution		= null;
	private Render2D						render2D		= null;
	/**
	 * Set by cancelFromQueue; once it is true, edgeWall returns without handling the remaining
	 * segments.
	 */
	private boolean							cancelled		= false;
	/**
	 * Set by Enter in keyPressed to accept the current segment; edgeWall clears it after adding
	 * the line, so the next segment waits for its own Enter.
	 */
	private boolean							finished		= false;

	/**
	 * One start/end pair per segment, filled by compileLines; index 0 is the start and index 1 the
	 * end.
	 */
	private List<Point3d[]>					linesToEdge		= null;
	/**
	 * The i-line being placed on the current segment; keyPressed, calculate and paintComponent
	 * dereference it, so edgeWall sets it before any key can act on it.
	 */
	private ILine							currentILine	= null;
	/**
	 * The raw segment now being edged, painted under the preview as a 2-pixel black line.
	 */
	private Point3d[]						currentLineData	= null;
	/**
	 * Side chosen with the period key; it is not reset between segments, so each new segment
	 * starts on the side the user last picked.
	 */
	private int								iLineOffsetIndex= ILine.AID_A;
	/**
	 * Accepted i-lines, painted every frame; if any exist, doAction solves the solution and fires
	 * model events at the end.
	 */
	private List<ILine>						previousILines	= new ArrayList<ILine>();

	// Help text utils
	private List<SimplePlanLine>			selectedLines	= null;
	/**
	 * 1-based position shown in the help text; edgeWall starts it at 1 and increments it after
	 * every segment, skipped ones included.
	 */
	private int								currentLineIndex= 0;
	/**
	 * Number of compiled segments, shown as the "of N" part of the help text.
	 */
	private int								totalLineCount	= 0;

	/**
	 * Offsets offered by the chosen typical; more than one enables the thickness hint.
	 */
	private DrawingSideOffset[]				allDrawableOffsets = null;
	
	//Snapping Data
	private SnapResult currentSnap = null;
	/**
	 * New end points waiting to be applied to existing snappable lines, keyed by those lines'
	 * ends. Array keys use identity equals and hashCode, so lookups go through findSnapResult and
	 * the commit loop, which compare the points within 0.001.
	 */
	private Map<Point3f[], SnapResult> linesToAdjust = new HashMap<Point3f[], SnapResult>();
	/**
	 * Snappable lines of the solution, SnapLine instances excluded; rebuilt after each accepted
	 * segment because the new line can change what there is to snap to.
	 */
	private ArrayList<SnappableILine> linesWeCanSnapTo = new ArrayList<SnappableILine>();
	/**
	 * Snappable lines that existed before the first segment, by unique id; only these are redrawn
	 * right away after a snap adjustment.
	 */
	private Map<Long, SnappableILine> previouslyExistingLines = new HashMap<Long, SnappableILine>();
	
	// Help text strings
	private final String					OFFSET_HELP_TEXT         = "Press . to offset";
	private final String					THICKNESS_HELP_TEXT      = "Press / to change the thickness. Current thickness = ";
	private final String					SIDE_SWITCH_HELP_TEXT    = "Press ? to rotate 180\u00B0 to the other side of the line";		
	private final String					LINE_BREAK               = "\n";
	
	/**
	 * Reads the main panel's Render2D here, so the panel must already exist when the command is
	 * constructed.
	 */
	public EdgeWallCommand(Solution solution)
	{
		super(solution, true);
		render2D = IceBoxApp.getMainPanel().getRender2D();
		this.solution = solution;
	}

	/**
	 * Runs the whole command and always returns true; the cleanup after the main block runs on
	 * every path, including cancel and the case where setActionControl fails.
	 */
	@Override
	protected boolean doAction() throws CommandException
	{
		boolean drawnLinesTooShort = false;
		// Undo is turned off while lines are previewed and turned back on only around each real
		// addition; the value captured here is restored at the end.
		boolean isUndoOn = UndoManager.isUndoOn();
		// If any of the three panel actions is missing, nothing is set up and control falls
		// straight through to the cleanup.
		if( setActionControl(true) )
		{
			// userStillInCommand checks this same tool id, so a tool change elsewhere ends the
			// wait for the current segment.
			render2D.setTool(39);
			render2D.setCursor(CursorConstants.cursorPrecise);
			render2D.setStampableSolutionString("Edgewall: Choose a Style or Typical");
			render2D.repaint();
			render2D.addEventListener(this);
			UndoManager.setUndoOn(false);

			linesToEdge = new ArrayList<Point3d[]>();
			compileLines(solution, linesToEdge);

			if( linesToEdge != null && linesToEdge.size() > 0 )
			{
				// One-element array, so the anonymous Runnable can pass the palette's choice back
				// to this thread.
				final Solution selectedSolutionPiAssign[] = new Solution[1];

				try
				{
					// We need to be on the EDT thread to show the dialog
					SwingUtilities.invokeAndWait(new Runnable()
					{

						public void run()
						{
							final Solution selectedILineSol = InstaWallUtility.showILineToolPalette(
									IceBoxApp.getMainPanel().getMainFrame(), "Edgewall: Choose a Style or Typical");
							selectedSolutionPiAssign[0] = selectedILineSol;
						}
					});
				}
				catch( InvocationTargetException ite )
				{
					// Ignored, no typical gets selected
				}
				catch( InterruptedException ie )
				{
					// Ignored, no typical gets selected
				}

				// A null choice, such as a dismissed palette, also ends the command without a
				// message.
				if( selectedSolutionPiAssign[0] != null )
				{
					if( selectedSolutionPiAssign[0] instanceof LazySolution )
					{
						LazySolution lazySolution = (LazySolution) selectedSolutionPiAssign[0];
						if( lazySolution.isCorrupt() == false && lazySolution.isLoaded() == false )
						{
							// Only load a solution that is neither corrupt nor already loaded
							lazySolution.load();
						}
					}

					// Edits go to the object returned by clone(), not to the typical held by the
					// palette.
					Solution floatingSolution = (Solution)selectedSolutionPiAssign[0].clone();

					// Let's assume there is a single instawall item :
					IceEntity firstInstawallableEntity = NodeAspectUtilities.getChildAt(floatingSolution, 0);

					IceInstawallAspect instawallAspect = firstInstawallableEntity.findAspect(IceInstawallAspect.class);
					// A typical with no instawall aspect is adapted instead: its i-line comes from
					// an ILineDrawProvisoryAspect or, for a GeneralSnapSet, from the first
					// ILinePaintable child, and is wrapped by createAspectWrapper.
					if( instawallAspect == null )
					{
						ILinePaintable iLineToPaint = null;

						ILineDrawProvisoryAspect instawallLineProv = firstInstawallableEntity
								.findAspect(ILineDrawProvisoryAspect.class);
						if( instawallLineProv != null )
						{
							iLineToPaint = instawallLineProv.getStampableILine();
						}
						else
						{
							// The typical may also be a snap set containing the ILinePaintable
							if( firstInstawallableEntity instanceof GeneralSnapSet )
							{
								Iterator iLineCompoentIt = NodeAspectUtilities.getFilteredChildren(	firstInstawallableEntity,
										new EntityClassFilter(ILinePaintable.class)).iterator();
								if( iLineCompoentIt.hasNext() )
								{
									iLineToPaint = (ILinePaintable) iLineCompoentIt.next();
								}
							}
						}

						if( iLineToPaint != null )
						{
							instawallAspect = createAspectWrapper(iLineToPaint);
						}
					}

					// Both paths meet here; a wrapper always reports edge-wallable, so for a
					// wrapper only a missing i-line can fail below.
					if( instawallAspect != null && instawallAspect.isEdgeWallable() )
					{
						// The minimum dimension also sets the shortest segment that gets edged;
						// lineIsLongEnough skips anything shorter.
						float iLineToolWallThickness = instawallAspect.getMinDim();

						ILine aspectILine = instawallAspect.getILine();
						if( aspectILine != null)
						{
							// Refresh the screen to clear the tooltip
							render2D.repaint();

							// Returns true if any segment was skipped; edgeWall also returns this
							// flag on cancel.
							drawnLinesTooShort = edgeWall(isUndoOn, instawallAspect, iLineToolWallThickness);
						}
						else
						{
							String errorString = "There was an error retreving the i-line from the typical. Cannot perform Edgewall.";
							showError(errorString);
						}
					}
					else
					{
						String errorString = "Edgewall cannot be performed using the selected typical.";
						showError(errorString);
					}
				}
			}
			else
			{
				// Reached when nothing is selected or compileLines produced no segments.
				String errorString = "Error trying to Edgewall with the chosen lines.";
				showError(errorString);
			}
		}

		// Cleanup: clears the hint, detaches the listener, resets the tool, re-enables the panel
		// actions and restores undo.
		render2D.setStampableSolutionString("");
		render2D.removeEventListener(this);
		render2D.resetTool();
		render2D.setStampableSolutionString(null);
		setActionControl(false);
		UndoManager.setUndoOn(isUndoOn);

		// update our objects
		if( previousILines.size() > 0 )
		{
			UndoManager.setUndoOn(isUndoOn);
			// Solving and firing events only when at least one line was accepted keeps a cancelled
			// or empty run from touching the model.
			solution.solve();
			solution.fireModelEvents();
		}

		if( drawnLinesTooShort )
		{
			// A segment skipped earlier is reported even if the user cancelled later, because the
			// flag survives the cancel return.
			String errorString = "Some lines were too short for the Style/Typical that was chosen and were skipped.";
			showError(errorString);
		}

		return true;
	}

	/**
	 * Clears the list, then fills it with the SnappableILine children of every GeneralSnapSet that
	 * getFilteredChildren returns for the solution, leaving out SnapLine instances.
	 */
	@SuppressWarnings("unchecked")
	private void getAllSnappableILines(Solution solution, ArrayList<SnappableILine> list) {
		list.clear();
		for (Iterator i = (NodeAspectUtilities.getFilteredChildren(	solution, new EntityClassFilter(GeneralSnapSet.class))).iterator(); i.hasNext();)
		{
			GeneralSnapSet component = (GeneralSnapSet) i.next();
			for (Iterator j = (NodeAspectUtilities.getFilteredChildren(	component, new EntityClassFilter(SnappableILine.class))).iterator(); j.hasNext();)
			{
				Object child = j.next();
				// Ignore snap lines
				if (!(child instanceof SnapLine))
				{
					list.add((SnappableILine) child);
				}
			}
		}
	}
	
	/**
	 * Queued with invokeLater, so the caller does not wait for the dialog; several calls show
	 * their dialogs in the order they were queued.
	 */
	private void showError(final String errorString)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				JOptionPane.showMessageDialog(	IceBoxApp.getMainPanel().getMainFrame(), errorString, "Edgewall",
												JOptionPane.INFORMATION_MESSAGE);
			}
		});
	}

	/**
	 * Adapts a plain ILinePaintable to IceInstawallAspect. Before the first initNewInstwallLine,
	 * reads such as getILine, the drawing offsets, snappability and the minimum dimension go to
	 * the original line. initNewInstwallLine clones it, and every write (end points, modified
	 * flags, indicator validation, the entity to add) goes to that clone. Those write methods need
	 * initNewInstwallLine to have run first.
	 */
	public IceInstawallAspect createAspectWrapper(final ILinePaintable lineEntity)
	{
		IceInstawallAspect instawallAspect = new IceInstawallAspect()
		{

			private ILinePaintable	originalLine	= lineEntity;
			private ILinePaintable	clonedLine		= null;

			@Override
			public void initialize()
			{
			}

			@Override
			public void assignHost(IceEntity host)
			{
			}

			@Override
			public void initNewInstwallLine()
			{
				// A fresh clone for each segment, so every edged segment produces its own entity.
				clonedLine = (ILinePaintable) originalLine.clone();
			}

			@Override
			public boolean isInstaWallable()
			{
				return false;
			}

			@Override
			public ILine getILine()
			{
				// Returns the template's i-line until a clone exists, and the clone's after that.
				if( clonedLine == null )
				{
					return originalLine.getILine();
				}
				else
				{
					return clonedLine.getILine();
				}
			}

			@Override
			public DrawingSideOffset[] getDrawingOffsets()
			{
				DrawingSideOffset[] allDrawableOffsets = null;

				// Offsets always come from the original line; null when it has no
				// ILineDrawableAspect.
				ILineDrawableAspect drawableAspectProv = originalLine.findAspect(ILineDrawableAspect.class);
				if( drawableAspectProv != null )
				{
					allDrawableOffsets = drawableAspectProv.getDrawableOffsets();
				}

				return allDrawableOffsets;
			}

			@Override
			public boolean isSnappable()
			{
				return this.originalLine instanceof SnappableILine;
			}

			@Override
			public float getMinDim()
			{
				// Requires the wrapped line to be a TypeableEntity; any other type makes the cast
				// throw ClassCastException.
				return ((TypeableEntity)this.originalLine).getMinDimension();
			}

			@Override
			public void updateFromILine(ILine iLine)
			{
				// The clone rebuilds itself from its own i-line, which edgeWall has just
				// finalized.
				clonedLine.setFromILine();
			}

			@Override
			public void setModified()
			{
				// Marks the clone and its children modified; nothing happens if the clone has no
				// modification aspect.
				IceModificationProvisoryAspect modifiedProv = clonedLine
						.findAspect(IceModificationProvisoryAspect.class);
				if( modifiedProv != null )
				{
					modifiedProv.setModified(true);
					modifiedProv.setChildrenModified(true);
				}
			}

			@Override
			public void validateIndicatorsForDrawnOffset(DrawingSideOffset drawingOffset)
			{
				ILineDrawableAspect drawablePros = clonedLine.findAspect(ILineDrawableAspect.class);
				if( drawablePros != null )
				{
					// Uses the offset of the command's currentILine, which is the same one
					// edgeWall passes in.
					drawablePros.validateIndicatorsForDrawnOffset(currentILine.getDrawableOffset());
				}
			}

			@Override
			public void setStartPoint(float x, float y, float z)
			{
				clonedLine.setStartPoint(x, y, z);
			}

			@Override
			public void setEndPoint(float x, float y, float z)
			{
				clonedLine.setEndPoint(x, y, z);
			}

			@Override
			public IceEntity getEntityToAddToSolution()
			{
				return clonedLine;
			}

			@Override
			public boolean addNewEntity(Solution solution, ILine iLineTemplate, boolean isUndoOn)
			{
				// A false return makes edgeWall wrap getEntityToAddToSolution in a flat solution
				// and add that itself.
				return false;
			}

			@Override
			public boolean isCenterWallable()
			{
				return false;
			}

			@Override
			public boolean isEdgeWallable()
			{
				return true;
			}

			@Override
			public void doInstawall(Solution solution, SimplePlanLine line)
			{
				return;
			}

			@Override
			public void doCenterwall(Solution solution, Point3f p1, Point3f p2)
			{
				return;
			}
		};
		
		return instawallAspect;
	}
	
	/**
	 * Handles the segments one at a time and returns whether any was shorter than the typical's
	 * minimum dimension. For each long enough segment it prepares a fresh i-line, runs a first
	 * snap pass and waits until Enter, cancel or a tool change. On Enter it commits the snap moves
	 * and adds the entity.
	 */
	private boolean edgeWall(	boolean isUndoOn, IceInstawallAspect instawallAspect, float iLineToolWallThickness)
	{
		boolean drawnLinesTooShort = false;
		currentLineIndex = 1;
		totalLineCount = linesToEdge.size();
		
		allDrawableOffsets = instawallAspect.getDrawingOffsets();
		
		// Collect the snappable lines already in the solution
		if(IceBoxMainPanel.snapState && instawallAspect.isSnappable()) {
			// Only runs when global snapping is on and the typical can snap; otherwise
			// linesWeCanSnapTo stays empty and calculate finds no intersections.
			getAllSnappableILines(solution, linesWeCanSnapTo);
			for (Iterator<SnappableILine> it = linesWeCanSnapTo.iterator(); it.hasNext();) {
				SnappableILine line = it.next();
				if(line instanceof EntityObject) {
					EntityObject obj = (EntityObject) line;
					// Ids recorded before any segment is committed, so lines added by this command
					// are never looked up as pre-existing.
					previouslyExistingLines.put(obj.getUniqueId(),	line);
				}
			}
		}
		
		for( Point3d[] vect : linesToEdge )
		{
			// Must come before getILine so that currentILine is the new segment's own line and not
			// the previous one.
			instawallAspect.initNewInstwallLine();

			currentILine = instawallAspect.getILine();
			// Snapping to non-i-lines stays off while the segment is adjusted and is turned back
			// on once it is committed.
			currentILine.setSnapToNonILine(false);

			// Skip lines shorter than the typical's minimum dimension
			if( lineIsLongEnough(iLineToolWallThickness, vect) )
			{
				currentLineData = vect;

				// Applies the side kept from earlier segments before the end points are set.
				currentILine.setActiveLine(iLineOffsetIndex);
				updateILineEndPoints(vect);

				// First snap pass on the raw segment ends, before any key press.
				calculate();

				render2D.setCursor(CursorConstants.cursorDefault);

				refreshHelpText();
				render2D.repaint();

				// Keep waiting for a point while the user is still in
				// this command
				while( userStillInCommand() )
				{
					// Blocks on the event queue; keyPressed, calculate and paintComponent run
					// through the listener until userStillInCommand turns false.
					ICEEventQueue.waitForPoint(this);
				}

				// User cancelled, so get out of here
				if( cancelled ) { return drawnLinesTooShort; }

				// If the wait ended because of a tool change, neither flag is set: the segment is
				// not added, and every later segment's wait also ends at once while the tool stays
				// changed.
				if( finished )
				{
					if(IceBoxMainPanel.snapState) {
						//First adjust the lines
						Iterator<Point3f[]> it = linesToAdjust.keySet().iterator();
						while (it.hasNext()) {
							Point3f[] key = it.next();
							Iterator<SnappableILine> itr = linesWeCanSnapTo.iterator();
							while (itr.hasNext()) {
								SnappableILine line = itr.next();
								Point3f startPoint = line.getStartPoint3f();
								Point3f endPoint = line.getEndPoint3f();
								
								SnapResult result = linesToAdjust.get(key);
								boolean done = false;
								if (MathUtilities.isSamePoint(startPoint, key[0],
										0.001F)
										&& MathUtilities.isSamePoint(endPoint, key[1],
												0.001F)) {
									line.setStartPoint(new Point3f(result.getNewStartPoint()));
									line.setEndPoint(new Point3f(result.getNewEndPoint()));
									done = true;
								} else if (MathUtilities.isSamePoint(startPoint,
										key[1], 0.001F)
										&& MathUtilities.isSamePoint(endPoint, key[0],
												0.001F)) {
									line.setEndPoint(new Point3f(result.getNewStartPoint()));
									line.setStartPoint(new Point3f(result.getNewEndPoint()));
									done = true;
								}
								
								if (done) {
									IceModificationProvisoryAspect modifiedProv = line
											.getAspect(IceModificationProvisoryAspect.class);
									// Marks the line and every descendant EntityObject modified,
									// then asks the line's solve aspect to solve.
									modifiedProv.setModified(true);
									Iterator iterator = (NodeAspectUtilities.getFilteredChildren(line, new EntityClassFilter(EntityObject.class), Integer.MAX_VALUE))
											.iterator();
									while (iterator.hasNext()) {
										EntityObject obj = (EntityObject) iterator.next();
										IceModificationProvisoryAspect provisory = obj.getAspect(IceModificationProvisoryAspect.class);
										provisory.setModified(true);
									}
									IceSolveProvisoryAspect provisory = line.getAspect(IceSolveProvisoryAspect.class);
									provisory.solve();
									// Only lines that existed before the command are marked dirty
									// with their children and redrawn in 2D right away.
									if (line instanceof EntityObject
											&& previouslyExistingLines.get(((EntityObject) line).getUniqueId()) != null) {
										EntityObject obj = (EntityObject) line;

										line.setDirty();
										Iterator iter = (NodeAspectUtilities
												.getFilteredChildren(
														line,
														new EntityClassFilter(
																EntityObject.class),
														Integer.MAX_VALUE))
												.iterator();
										while (iter.hasNext()) {
											EntityObject pane = (EntityObject) iter.next();
											pane.setDirty();
										}
										obj.draw2D(render2D.getListenerId(), render2D.getSolution2DNode(), solution.getSolutionSetting());
									}
								}
							}
						}

						// Cleared so the commit is not repeated for the next segment; calculate
						// rebuilds the map anyway.
						linesToAdjust.clear();
					}

					// Add the current line to previous lines
					// prepare the active line for the draw, and
					// draw
					currentILine.finalizeAdjustmentLines();
					// Indicators are validated against the offset that was active when Enter was
					// pressed.
					instawallAspect.validateIndicatorsForDrawnOffset(currentILine.getDrawableOffset());
					
					// If the user flipped the line, skip the line that
					// we offset but offset the line on
					// the other side instead
					boolean inverseDrawingOrder = currentILine.userFlipped();
					// Read before finalizeFlip, because finalizing may clear the flipped state
					// that decides the end order below.
					currentILine.finalizeFlip();
					
					// Update the instawall aspect with the current
					// iLine data, which contains the moves and
					// rotations to be applied
					instawallAspect.updateFromILine(currentILine);
					
					// When the current line snapped, its committed ends are replaced by the
					// snapped ones, swapped if the user flipped the line.
					if (currentSnap != null) {
						Point3f newStartPoint = currentSnap.getNewStartPoint();
						Point3f newEndPoint = currentSnap.getNewEndPoint();
						
						if (inverseDrawingOrder) {
							instawallAspect.setStartPoint(newEndPoint.x, newEndPoint.y,
									newEndPoint.z);
							instawallAspect.setEndPoint(newStartPoint.x, newStartPoint.y,
									newStartPoint.z);
						} else {
							instawallAspect.setStartPoint(newStartPoint.x, newStartPoint.y,
									newStartPoint.z);
							instawallAspect.setEndPoint(newEndPoint.x, newEndPoint.y,
									newEndPoint.z);
						}
					}

					instawallAspect.setModified();
					// False means the aspect added nothing itself, so the entity is wrapped in a
					// new flat solution and added here.
					boolean isWrapper = instawallAspect.addNewEntity(solution, currentILine, isUndoOn);
					
					if( !isWrapper )
					{
						Solution newSolution = new Solution("EdgeWall Solution", Solution.typeObjectByName("SolutionType"));
						
						// Add the new line / region to a flat solution, so it can be used as the add-template
						NodeAspectUtilities.addEntityToParent(instawallAspect.getEntityToAddToSolution(), newSolution);
						newSolution.refreshSnappableBounds();

						// Undo is on only around this addition, so the preview edits are not
						// recorded with it.
						UndoManager.setUndoOn(isUndoOn);
						solution.addSolution(false, newSolution, new Point3f(),	false, true, true);
						UndoManager.setUndoOn(false);
					}

					currentILine.setSnapToNonILine(true);
					// Reset so that userStillInCommand waits again on the next segment.
					finished = false;
					ILine previousILine = instawallAspect.getILine();
					// The accepted line is switched to AID_C before it is kept for preview
					// painting.
					previousILine.setActiveLine(ILine.AID_C);
					previousILines.add(previousILine);
					if(IceBoxMainPanel.snapState && instawallAspect.isSnappable()) {
						//Reinit list for decision making because
						//other new lines have been created or the current line has been rotated, and we don't know how they
						//will affect other subsequent lines.
						getAllSnappableILines(solution, linesWeCanSnapTo);
					}
				}
			}
			else
			{
				// Short segments are skipped without waiting for input, but they still advance the
				// counter.
				drawnLinesTooShort = true;
			}
			currentLineIndex++;
		}
		
		return drawnLinesTooShort;
	}

	// this added in to draw text in live gesture drawing on the canvas
	private void refreshHelpText()
	{
		if( render2D != null && currentILine != null )
		{
			StringBuilder helpText = new StringBuilder();

			helpText.append(OFFSET_HELP_TEXT);

			double thickness = 0;
			DrawingSideOffset selectedOffset = null; 
			if (currentILine != null) {
				selectedOffset = currentILine.getDrawableOffset();
				if (selectedOffset != null) {
					thickness = DrawingSideOffset.getThickness(selectedOffset);
				}
			}
			
			
			if( allDrawableOffsets != null && allDrawableOffsets.length > 1 && selectedOffset != null)
			{
				helpText.append(	LINE_BREAK + THICKNESS_HELP_TEXT + MeasurementUtility.parseUnitToString(thickness));
			}
			
			if( currentILine.supportsSideSwitching() )
			{
				// Swap line sides
				helpText.append(LINE_BREAK + SIDE_SWITCH_HELP_TEXT);
			}

			helpText.append(LINE_BREAK + "Currently on line " + currentLineIndex + " of " + totalLineCount);
			render2D.setStampableSolutionString(helpText.toString());
		}
	}

	/**
	 * Compares the 3D length with the minimum; equal length passes. With a minimum of 4, segment
	 * (0,0)-(3,4) has length 5 and is kept.
	 */
	private boolean lineIsLongEnough(float iLineToolWallThickness, Point3d[] lineData)
	{
		boolean lineIsLongEnough = true;
		float compareSize = iLineToolWallThickness;
		if( lineData[0].distance(lineData[1]) < compareSize )
		{
			lineIsLongEnough = false;
		}

		return lineIsLongEnough;
	}

	/**
	 * Compile all the selected lines of the solution into the data structure
	 * 
	 * @param solution
	 * @param linesToEdge
	 */
	private void compileLines(final Solution solution, List<Point3d[]> linesToEdge)
	{
		// Each selected line goes through ICE3DModelImportUtils.addLine at one shared height, and
		// the LineData entries it stores, not the raw lines, become the segments to edge.
		selectedLines = solution.getSelectedLineEntities();

		if( selectedLines != null )
		{
			Map<Float, List<LineData>> vect_Separator_LineDatas_map_LoXYZ = new HashMap<Float, List<LineData>>();

			for( SimplePlanLine neutralModelLine : selectedLines )
			{
				// The same value is used for both z arguments of every line.
				float zHeight = 0.00001f;
				ICE3DModelImportUtils.addLine(	vect_Separator_LineDatas_map_LoXYZ, new Point3d(
						neutralModelLine.getStartPoint3f()), new Point3d(
						neutralModelLine.getEndPoint3f()), zHeight, zHeight);
			}

			// Segments are appended key by key in the map's iteration order, so the order across
			// keys is not the selection order.
			for( Iterator<Float> neutralModelPositionNaturalyIterator = vect_Separator_LineDatas_map_LoXYZ.keySet()
					.iterator(); neutralModelPositionNaturalyIterator.hasNext(); )
			{
				float zheightKey = neutralModelPositionNaturalyIterator.next();
				List<LineData> listOf2DNeutralLine = vect_Separator_LineDatas_map_LoXYZ.get(zheightKey);

				for( LineData processedNeutralLine : listOf2DNeutralLine )
				{
					// The endpoints stored in the LineData become index 0 and index 1 of each
					// segment.
					linesToEdge.add(new Point3d[] { processedNeutralLine.getP1(), processedNeutralLine.getP2() });
				}

			}
		}

		render2D.repaint();
	}

	/**
	 * Sets whether the erase, raise-height and lower-height actions may run their own child event
	 * queues. Returns false and changes nothing if any of them is null, which makes doAction skip
	 * the command.
	 */
	protected boolean setActionControl(boolean allow)
	{
		if( IceBoxMainPanel.eraseAction != null && IceBoxMainPanel.raiseHeightAction != null
				&& IceBoxMainPanel.lowerHeightAction != null )
		{
			IceBoxMainPanel.eraseAction.setSpawnedChildIceEventQueueExecAllow(allow);
			IceBoxMainPanel.raiseHeightAction.setSpawnedChildIceEventQueueExecAllow(allow);
			IceBoxMainPanel.lowerHeightAction.setSpawnedChildIceEventQueueExecAllow(allow);
			return true;
		}
		else
			return false;
	}

	@Override
	public void cancelFromQueue()
	{
		// Called from the queue; the wait loop sees the flag and edgeWall returns early.
		cancelled = true;
	}

	@Override
	public boolean continueWaitingForPoint()
	{
		// The event queue uses this to decide whether to keep waiting, so it applies the same test
		// as the loop in edgeWall.
		return userStillInCommand();
	}

	public boolean userStillInCommand()
	{
		// True while the tool is this command's id or 1 and neither cancel nor Enter has happened.
		return (render2D.getTool() == 39 || render2D.getTool() == 1) && cancelled == false
				&& finished == false;
	}

	@Override
	public void mouseReleased(Point3f p3f, MouseEvent mouseEvent)
	{
	}

	/**
	 * Draws in order: accepted lines, the raw current segment, the current i-line preview, then
	 * the pending snap moves and the current line's snapped extent in the extend/trim style. The
	 * original stroke and color are restored before returning.
	 */
	@Override
	public void paintComponent(Point3f point3f, Graphics2D g2d, Transform3D transform)
	{
		// Keep a copy of the old stroke and color
		Stroke oldStroke = g2d.getStroke();
		Color oldColor = g2d.getColor();

		for( ILine previousILine : previousILines )
		{
			previousILine.realTimeDraw(g2d, transform, false, solution, false);
		}

		// paint current line
		if( currentLineData != null )
		{
			Point3f start = new Point3f(currentLineData[0]);
			Point3f end = new Point3f(currentLineData[1]);

			// transform maps plan coordinates to screen space; the results are cut down to int
			// pixels for drawLine.
			transform.transform(start);
			transform.transform(end);

			g2d.setStroke(new BasicStroke(2f));
			g2d.setColor(Color.BLACK);
			g2d.drawLine((int) start.x, (int) start.y, (int) end.x, (int) end.y);

			g2d.setStroke(oldStroke);
			g2d.setColor(oldColor);
		}

		if( currentILine != null )
		{

			currentILine.realTimeDraw(g2d, transform, false, solution, false);
		}
		
		g2d.setStroke(ILine.extendTrimStroke);
		g2d.setColor(ILine.extendTrimColor);
		// Each pending move is drawn at its new ends, so the user sees how existing lines would be
		// extended or trimmed.
		for (Iterator<SnapResult> it = linesToAdjust.values().iterator(); it.hasNext();) {
			SnapResult result = it.next();
			Point3d start = new Point3d(result.getNewStartPoint());
			Point3d end = new Point3d(result.getNewEndPoint());
			transform.transform(start);
			transform.transform(end);
			g2d.drawLine((int)start.x, (int)start.y, (int)end.x, (int)end.y);
		}
		
		if(currentSnap != null) {
			Point3d start = new Point3d(currentSnap.getNewStartPoint());
			Point3d end = new Point3d(currentSnap.getNewEndPoint());
			transform.transform(start);
			transform.transform(end);
			g2d.drawLine((int)start.x, (int)start.y, (int)end.x, (int)end.y);
		}

		// reset old stroke
		g2d.setStroke(oldStroke);
		g2d.setColor(oldColor);
	}

	@Override
	public void actionCanceled()
	{
	}

	@Override
	public void mouseClicked(Point3f p3f, MouseEvent mouseEvent)
	{
	}

	@Override
	public void mousePressed(Point3f p3f, MouseEvent mouseEvent)
	{
	}

	/**
	 * Enter accepts, period toggles side A/B, slash cycles thickness and shift+slash cycles the
	 * side. Each edit reruns calculate so snapping and preview follow, and the help text is
	 * rebuilt after any non-null key event.
	 */
	@Override
	public void keyPressed(KeyEvent keyEvent)
	{

		if( keyEvent != null )
		{
			// forward key presses onto the current line
			if( keyEvent.getKeyCode() == KeyEvent.VK_ENTER )
			{
				finished = true;
			}
			else if( keyEvent.getKeyCode() == KeyEvent.VK_PERIOD )
			{
				toggleEdge();
			}
			else if( keyEvent.getKeyCode() == KeyEvent.VK_SLASH )
			{
				if( keyEvent.isShiftDown() )
				{
					currentILine.cycleActiveLineSide();
					calculate();					
				}
				else
				{
					currentILine.cycleActiveLineThickness();
					calculate();
				}
			}

			refreshHelpText();
		}
	}

	@Override
	public void boxSelectReleased(MouseEvent e, Rectangle2D boxSelectRect)
	{
	}

	@Override
	public void handleKeyPressedHeightChange(boolean increase)
	{
	}

	@Override
	public void mouseDragged(MouseEvent evt)
	{
	}

	@Override
	public void mouseMoved(Point3f p3f, MouseEvent mouseEvent) {
		// Keeps the default cursor during the run, since the segments are fixed and the mouse
		// places nothing.
		render2D.clearCursor();
		render2D.setCursor(CursorConstants.cursorDefault);
	}

	@Override
	public void delete()
	{
	}

	@Override
	public void confirmMove(Point3f dragPoint)
	{
	}
	
	/**
	 * Updates the line and the remembered side together, so later segments start on the same side.
	 */
	private void toggleEdge()
	{
		if( iLineOffsetIndex == ILine.AID_A )
		{
			currentILine.setActiveLine(ILine.AID_B);
			iLineOffsetIndex = ILine.AID_B;
		}
		else
		{
			currentILine.setActiveLine(ILine.AID_A);
			iLineOffsetIndex = ILine.AID_A;
		}
		// Now that the line is updated, refresh the Render2D
		calculate();
	}

	private void updateILineEndPoints(Point3d[] lineData)
	{
		// Copies the double segment ends onto currentILine as float points.
		currentILine.setStartPoint(new Point3f(lineData[0]));
		currentILine.setEndPoint(new Point3f(lineData[1]));
	}

	public void calculate()
	{
		// With snapping off, calculate only repaints; the snap fields keep their last values.
		if(IceBoxMainPanel.snapState) {
			/*
			 * 1. Extend the current line at both ends by the snap distance.
			 * 2. Extend every snappable line the same way, using the ends already moved, and intersect it with
			 *    the current line; the closest intersection within the snap distance at each end snaps that end.
			 * 3. Record the new end points of the lines that are affected.
			 */
			linesToAdjust.clear();
			currentSnap = null;
			
			DrawingSideOffset offset = currentILine.getDrawableOffset();
			// Snap reach is twice the sum of the two side offsets, scaled by the user's
			// Default_Snap_Strength: offsets 2 and 3 with strength 1.5 give (2+3)*2*1.5 = 15.
			float minDist = (float) (offset.getSideAOffset() + offset.getSideBOffset()) * 2;
			
			minDist = minDist*UserConfigurationProperties.getInstance().getFloatValue("Default_Snap_Strength");
			
			Point3f iLineStartPoint = new Point3f(currentILine.getStartPoint());
			Point3f iLineEndPoint = new Point3f(currentILine.getEndPoint());
			
			Point3f startPoint1 = new Point3f();
			Point3f endPoint1 = new Point3f();

			// startPoint1 and endPoint1 become a copy of the current line reaching minDist past
			// each end.
			createProjectedPoints(iLineStartPoint, iLineEndPoint, startPoint1, endPoint1,
					minDist);
		
			double startMinDist = Double.MAX_VALUE;
			AdjustmentCalculation startLine = null;
			double endMinDist = Double.MAX_VALUE;
			AdjustmentCalculation endLine = null;
			List<AdjustmentCalculation> otherLines = new ArrayList<AdjustmentCalculation>();
					
			for (Iterator<SnappableILine> it = linesWeCanSnapTo.iterator(); it.hasNext();) {
				SnappableILine testLine = it.next();
				
				AdjustmentCalculation otherLineAdj = null;
				
				Point3f cursorPoint1 = new Point3f(testLine.getStartPoint3f());
				Point3f cursorPoint2 = new Point3f(testLine.getEndPoint3f());
				// If linesToAdjust already holds an entry for this test line, its new ends stand
				// in for the line's own.
				SnapResult result = findSnapResult(linesToAdjust, cursorPoint1, cursorPoint2);
				if(result != null) {
					cursorPoint1 = result.getNewStartPoint();
					cursorPoint2 = result.getNewEndPoint();
				}

				Point3f otherLineEndPointA = new Point3f();
				Point3f otherLineEndPointB = new Point3f();
				
				createProjectedPoints(cursorPoint1, cursorPoint2, otherLineEndPointA, otherLineEndPointB,
				minDist);
		
				Point3f intersection = MathUtilities.getIntersectionPoint(startPoint1, endPoint1, otherLineEndPointA, otherLineEndPointB, false, 0);
				
				if (intersection != null) {
					boolean assigned = false;
					// A hit counts toward whichever end of the current line it is nearer; it wins
					// that end only if it beats earlier hits and lies within minDist. With minDist
					// 15, start (0,0), end (100,0) and a hit at (-10,0): 10 < 110 and 10 <= 15, so
					// it becomes the start candidate.
					double startDist = intersection.distance(iLineStartPoint);
					double endDist = intersection.distance(iLineEndPoint);
					
					if (startDist < endDist) {
						if (startDist < startMinDist) {
							if (startDist <= minDist) {
								startMinDist = startDist;
								startLine = new AdjustmentCalculation();
								startLine.setStart(new Point3f(cursorPoint1));
								startLine.setEnd(new Point3f(cursorPoint2));
								startLine.setIntersection(intersection);
								startLine.setSnapResult(result);
								startLine.setTestLine(testLine);
								assigned = true;
							}
						}
					} else {
						if (endDist < endMinDist) {
							if (endDist <= minDist) {
								endMinDist = endDist;
								endLine = new AdjustmentCalculation();
								endLine.setStart(new Point3f(cursorPoint1));
								endLine.setEnd(new Point3f(cursorPoint2));
								endLine.setIntersection(intersection);
								endLine.setSnapResult(result);
								endLine.setTestLine(testLine);
								assigned = true;
							}
						} 
					}
					
					// Hits that win neither end are kept so adjustForSnap can still move their own
					// ends; a candidate later displaced by a nearer one is dropped, not moved
					// here.
					if (!assigned) {
						otherLineAdj = new AdjustmentCalculation();
						otherLineAdj.setStart(new Point3f(cursorPoint1));
						otherLineAdj.setEnd(new Point3f(cursorPoint2));
						otherLineAdj.setIntersection(intersection);
						otherLineAdj.setSnapResult(result);
						otherLineAdj.setTestLine(testLine);
						otherLines.add(otherLineAdj);
					}
				}
			}
			
			// A winning candidate moves both the test line's near end and the nearer end of the
			// current line.
			if (startLine != null) {
				adjustForSnap(startLine.getSnapResult(), startLine.getStart(),
						startLine.getEnd(), startLine.getInter(), startLine.getLine(),
						minDist);
				adjustCurrentLineForSnap(startLine.getInter(), iLineStartPoint,	iLineEndPoint);
			}
			
			if (endLine != null) {
				adjustForSnap(endLine.getSnapResult(), endLine.getStart(), endLine
						.getEnd(), endLine.getInter(), endLine.getLine(), minDist);
				adjustCurrentLineForSnap(endLine.getInter(), iLineStartPoint, iLineEndPoint);
			}
			
			for (Iterator<AdjustmentCalculation> it = otherLines.iterator(); it.hasNext();) {
				AdjustmentCalculation otherLine = it.next();
				adjustForSnap(otherLine.getSnapResult(), otherLine.getStart(), otherLine
						.getEnd(), otherLine.getInter(), otherLine.getLine(), minDist);
			}
		}
		render2D.repaint();
	}
	
	/**
	 * Moves whichever end of the test line, judged by start1 and end1, lies nearer the
	 * intersection, but only if that stored end is within minDist. A SnapResult is created and
	 * registered the first time it is needed.
	 */
	private void adjustForSnap(SnapResult r, Point3f start1, Point3f end1,
			Point3f intersection, SnappableILine line, float minDist) {
		
		Point3f startPoint = line.getStartPoint3f();
		Point3f endPoint = line.getEndPoint3f();
		if(intersection.distance(start1) < intersection.distance(end1)) {
			if(intersection.distance(startPoint) <= minDist) {
				if(r == null) {
					r = buildNewSnapResult(start1, end1, line);
				}
				r.setNewStartPoint(intersection);
			}
		} else { 
			if (intersection.distance(endPoint) <= minDist) {
				if(r == null) {
					r = buildNewSnapResult(start1, end1, line);
				}
				r.setNewEndPoint(intersection);
			}
		}
	}
	
	/**
	 * The first call seeds currentSnap with the unsnapped ends, and each call replaces the end
	 * nearer the intersection, so the start and end candidates each move their own end.
	 */
	private void adjustCurrentLineForSnap(Point3f intersection, Point3f start, Point3f end) {
		if(currentSnap == null) {
			currentSnap = new SnapResult();
			currentSnap.setNewStartPoint(start);
			currentSnap.setNewEndPoint(end);
		}
		if(intersection.distance(start) < intersection.distance(end)) {
			currentSnap.setNewStartPoint(intersection);
		} else {
			currentSnap.setNewEndPoint(intersection);
		}
	}

	/**
	 * The result is keyed by the ends the line reports now; the commit loop in edgeWall matches
	 * lines against this key.
	 */
	private SnapResult buildNewSnapResult(Point3f newStart, Point3f newEnd, SnappableILine line) {
		SnapResult r = new SnapResult();
		r.setNewStartPoint(newStart);
		r.setNewEndPoint(newEnd);
		
		linesToAdjust.put(new Point3f[] {line.getStartPoint3f(), line.getEndPoint3f()}, r);		
		
		return r;
	}
	
	/**
	 * Linear scan with a 0.001 tolerance that matches only in the same direction; returns the
	 * first hit or null.
	 */
	private SnapResult findSnapResult(Map<Point3f[], SnapResult> linesToAdjust, Point3f start1, Point3f end1) {
		Iterator<Point3f[]> it = linesToAdjust.keySet().iterator();
		while (it.hasNext()) {
			Point3f[] key = it.next();
			
			if (MathUtilities.isSamePoint(start1, key[0],
					0.001F)
					&& MathUtilities.isSamePoint(end1, key[1],
							0.001F)) {
				SnapResult value = linesToAdjust.get(key);
				return value;
			}
		}
		return null;
	}
	
	/**
	 * Builds unit vectors from end to start and from start to end, passes each with f to
	 * getPointAlongVector from the matching end, and copies the results into the output points. A
	 * zero-length line gives a zero vector that normalize turns into NaN components.
	 */
	private void createProjectedPoints(Point3f iLineStartPoint, Point3f iLineEndPoint,
			Point3f projectedStart, Point3f projectedEnd, float f) {
				Vector3f line1Vector = new Vector3f(iLineStartPoint);
				line1Vector.sub(iLineEndPoint);
				line1Vector.normalize();
				
				Vector3f reverseVector = new Vector3f(iLineEndPoint);
				reverseVector.sub(iLineStartPoint);
				reverseVector.normalize();
				
				Point3f start = MathUtilities.getPointAlongVector(f, iLineStartPoint, line1Vector);
				Point3f end = MathUtilities.getPointAlongVector(f, iLineEndPoint, reverseVector);
				
				projectedStart.set(start);
				projectedEnd.set(end);
	}
	
	/**
	 * True only for a non-empty list whose every element is a DXFLine or a LineEntity; null, an
	 * empty list or any other type gives false.
	 */
	public static boolean isEdgeWallable(List<SimplePlanLine> lineEntities) {
		if (lineEntities == null || lineEntities.size() < 1)
			return false;
		
		boolean edgewallable = true;
		for (Iterator<SimplePlanLine> it = lineEntities.iterator(); it.hasNext();) {
			SimplePlanLine line = it.next();
			if (!(line instanceof DXFLine || line instanceof LineEntity)) {
				edgewallable = false;
				break;
			}
		}
		
		return edgewallable;
	}
	
	/**
	 * Holds one intersection candidate from calculate: the test line's ends as used, the
	 * intersection, any existing SnapResult and the line itself.
	 */
	public class AdjustmentCalculation
	{
		private Point3f bestStart = null;
		private Point3f bestEnd = null;
		private Point3f intersection = null;
		private SnapResult snapResult = null;
		private SnappableILine line = null;
			
		public void setStart(Point3f place) {
			this.bestStart = place;
		}
		
		public void setEnd(Point3f place) {
			this.bestEnd = place;
		}
		
		public void setIntersection(Point3f place) {
			this.intersection = place;
		}
		
		public void setSnapResult(SnapResult r) {
			this.snapResult = r;
		}
		
		public void setTestLine(SnappableILine testLine) {
			this.line = testLine;
		}
		
		public SnapResult getSnapResult() {
			return snapResult;
		}
		
		public Point3f getStart() {
			return bestStart;
		}
		
		public Point3f getEnd() {
			return bestEnd;
		}
		
		public Point3f getInter() {
			return intersection;
		}
		
		public SnappableILine getLine() {
			return line;
		}
	}
	
	/**
	 * New end points proposed for a line; the setters keep the given Point3f references without
	 * copying, so later changes to those points show through.
	 */
	public class SnapResult {
		
		private Point3f newStartPoint = null;
		private Point3f newEndPoint = null;
		
		public void setNewStartPoint(Point3f newStartPoint)
		{
			this.newStartPoint = newStartPoint;
		}

		public void setNewEndPoint(Point3f newEndPoint)
		{
			this.newEndPoint = newEndPoint;
		}
		
		public Point3f getNewStartPoint() {
			return newStartPoint;
		}
		
		public Point3f getNewEndPoint() {
			return newEndPoint;
		}
	}
}
