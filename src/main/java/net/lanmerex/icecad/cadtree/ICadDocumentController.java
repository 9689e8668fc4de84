/*
 * Bridges an open CAD drawing and the ICE solution model. It stamps ICE styles and iLines at
 * points picked in CAD, tags CAD objects with ICE extended data, and stores the whole ICE file
 * inside the drawing's dictionaries as chunked xrecords, plus a signature record and records of
 * ICE entity handles. Saving runs saveIntoDWG, then saveIntoDWGCompressed (clear old records,
 * write the .ice file, encode and chunk it), then saveIceHandleRecords; opening runs
 * openFileCleanUp, then openFileCleanUpCont, then loadFromDWG, which picks a decoder from the
 * record names it finds. CAD edits reported through handleModifiedId fill pasteList and copyList,
 * which handleModifiedIceEntsForCopyAndPaste later applies to the solution and clearResolvingLists
 * empties.
 */
package net.lanmerex.icecad.cadtree;

import com.inzoom.comjni.ComJniException;
import com.inzoom.comjni.IDispatch;
import com.inzoom.comjni.SafeArray;
import com.inzoom.comjni.Variant;

import java.awt.Cursor;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.vecmath.Point3f;

import jcw.AecXArchBase.AecWall;
import jcw.AecXArchBase.IAecWall;
import jcw.AutoCAD.Acad3DPolyline;
import jcw.AutoCAD.AcadArc;
import jcw.AutoCAD.AcadBlock;
import jcw.AutoCAD.AcadBlocks;
import jcw.AutoCAD.AcadDictionaries;
import jcw.AutoCAD.AcadDictionary;
import jcw.AutoCAD.AcadDocument;
import jcw.AutoCAD.AcadLWPolyline;
import jcw.AutoCAD.AcadMText;
import jcw.AutoCAD.AcadObject;
import jcw.AutoCAD.AcadPoint;
import jcw.AutoCAD.AcadSelectionSet;
import jcw.AutoCAD.AcadSolid;
import jcw.AutoCAD.AcadXRecord;
import jcw.AutoCAD.IAcadArc;
import jcw.AutoCAD.IAcadBlock;
import jcw.AutoCAD.IAcadBlockReference;
import jcw.AutoCAD.IAcadCircle;
import jcw.AutoCAD.IAcadDimAligned;
import jcw.AutoCAD.IAcadEntity;
import jcw.AutoCAD.IAcadLine;
import jcw.AutoCAD.IAcadObject;
import jcw.AutoCAD.IAcadTable;
import jcw.AutoCAD.IAcadText;
import jcw.AutoCAD.jcw.IAcadArcJCW;
import jcw.AutoCAD.jcw.IAcadBlockReferenceJCW;
import jcw.AutoCAD.jcw.IAcadCircleJCW;
import jcw.AutoCAD.jcw.IAcadEntityJCW;
import jcw.AutoCAD.jcw.IAcadLineJCW;

import net.lanmerex.IceApp;
import net.lanmerex.appviews.PlanInteractor;
import net.lanmerex.appviews.pointrenders.PointRenderer;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icebox.canvas2d.ILineDrawUtility;
import net.lanmerex.icelib.archwall.ArchWallSet;
import net.lanmerex.icelib.main.ArcEntity;
import net.lanmerex.icelib.main.CircleEntity;
import net.lanmerex.icelib.main.DimensionEntity;
import net.lanmerex.icelib.main.DumbSolution;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.FloorSnapSet;
import net.lanmerex.icelib.main.ILine;
import net.lanmerex.icelib.main.ILinePaintable;
import net.lanmerex.icelib.main.LazySolution;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TextEditorPanel;
import net.lanmerex.icelib.main.TextEntity;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.VisibleSolutionInterface;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.main.commandmodules.CommandModuleWork;
import net.lanmerex.icelib.main.commandmodules.PasteCommand;
import net.lanmerex.icelib.main.commandmodules.SimplePlanLine;
import net.lanmerex.icelib.undo.TurnManager;
import net.lanmerex.utilities.ConversionUtilities;
import net.lanmerex.utilities.EnumerationIterator;
import net.lanmerex.utilities.IEExpertUtilities;
import net.lanmerex.utilities.IceFileUtilities;
import net.lanmerex.utilities.IceOptionPane;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icebox.utilities.FileSignature;
import net.dalmedex.icebox.utilities.IceProgressManager;
import net.dalmedex.icecore.basemodule.baseclasses.BasicILine;
import net.dalmedex.icecore.basemodule.baseclasses.BasicOverhead;
import net.dalmedex.icecore.basemodule.baseclasses.BasicWorksurface;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.intent.BasicWireIntent;
import net.dalmedex.icecore.basemodule.interfaces.ILineInterface;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.CADPaintable;
import net.dalmedex.icecore.basemodule.util.ArbitraryMirror;
import net.dalmedex.icecore.basemodule.util.Mirror;
import net.dalmedex.industry.walls.AbstractWallSegment;

import org.apache.log4j.Logger;

public class ICadDocumentController implements PlanInteractor
{
	private static Logger logger = Logger.getLogger(ICadDocumentController.class);

	/**
	 * Name of the drawing dictionary that holds the ICE records; getIceAcadDictionary looks it up,
	 * and creates it when saving.
	 */
	private static final String ICE_FILE_DICTIONARY = "IEBS_ICE_FILE_DICTIONARY";
	/**
	 * Prefix of the current ICE data records; saveXRecord appends a six-digit record number, e.g.
	 * IEBS_IceXRecord000003.
	 */
	private static final String ICE_FILE_XRECORD_KEY = "IEBS_IceXRecord";
	/**
	 * Prefix of older ICE data records, still accepted by isIceFileXRecord when loading.
	 */
	private static final String OLD_ICE_FILE_XRECORD_KEY = "IceXRecord";
	/**
	 * Exact name, compared ignoring case, of the record that holds the tokenized FileSignature of
	 * the saved .ice file.
	 */
	private static final String ICE_FILE_SIGNATURE_KEY = "IceXSignature";
	/**
	 * Prefix of the records holding '*'-separated CAD handles of ICE entities; with its six-digit
	 * suffix the full name is 16 characters long, which isIceHandleCheckLengthXRecord requires.
	 */
	private static final String ICE_HANDLE_KEY = "IceXHandle";

	/**
	 * Main ICE solution of this drawing; snapping, copy targets and the ADT wall sync all work
	 * against it.
	 */
	private Solution solution = null;
	/**
	 * Private clone of the style chosen for stamping, set by the setStampableSolution overloads
	 * and read by addILine and handleStamp.
	 */
	private Solution stampableSolution = null;
	/**
	 * The iLine being drawn; setStampingILineSolution replaces it with the iLine of the first
	 * ILinePaintable found in iLineStampSolution.
	 */
	private ILine iLine = new ILine();
	private ILinePaintable iLineEntity = null;
	private ICadIceDocumentListener docListener = null;
	private ICadRootNode rootNode = null;
	private boolean debug = true;
	private String currentStyle = "Style_1";
	private boolean stampingLoop = false;
	private String stampingBlockName = null;
	private String stampLoopCommand = null;
	public static Solution pasteSol = null;
	/**
	 * Type given to the scratch solution below; the lookup runs when the controller is built.
	 */
	TypeObject type = Solution.typeObjectByName("SolutionType");
	/**
	 * Scratch solution rebuilt on every addILine call to hold one copy of the current style; its
	 * content is what gets added to solution.
	 */
	private Solution iLineStampSolution = new Solution("TempILineSol", "TempILineSol", type);
	//Copy and Paste
	private ArrayList<ICadTransHolder> pasteList = new ArrayList<ICadTransHolder>();
	/**
	 * Holders for CAD edits waiting to be applied: pasteList for entities of the paste solution,
	 * copyList for entities of this solution. Both are filled by handleModifiedId and emptied by
	 * clearResolvingLists.
	 */
	private ArrayList<ICadTransHolder> copyList = new ArrayList<ICadTransHolder>();

	/**
	 * Handles of model space entities and of block definitions gathered by oldFashionCleanUp; the
	 * entities are deleted there, the blocks later in openFileCleanUpCont.
	 */
	private ArrayList listOfEntityHandles = new ArrayList();
	private ArrayList listOfBlockHandles = new ArrayList();
	/**
	 * Handles parsed from the handle records by getListOfIceHandles; each call appends to it
	 * rather than replacing it.
	 */
	private ArrayList<String> listOfIceHandles = new ArrayList<String>();

	/**
	 * Entities that openFileCleanUpCont deletes instead of the block handles when this list is not
	 * empty; openFileCleanUp resets it to a fresh list before falling back to a full search.
	 */
	private ArrayList<IAcadEntity> listOfEntStillToRemove = new ArrayList<IAcadEntity>();

	/**
	 * Keeps the three collaborators and tries to load the default Style_1 as the stampable style.
	 * A NullPointerException thrown during that lookup is swallowed, so construction still
	 * completes and a later setStampableSolution call can supply a style.
	 */
	public ICadDocumentController(Solution solution, ICadIceDocumentListener listener, ICadRootNode rootNode){
		this.solution = solution;
		this.docListener = listener;
		this.rootNode = rootNode;

		try{
			setStampableSolution(currentStyle);
		}catch(NullPointerException npe){
		}
	}

	/*
	 * Picks the start and end point of an iLine in CAD and adds the
	 * current iLine style between them.
	 */
	public void addILine(){

		Point3f sp = null;
		Point3f ep = null;
		// quit is set when a pick throws, so the second pick and the commit are skipped; a
		// cancelled pick returns null and stops the same way through the null checks.
		boolean quit = false;

		// setStampingILineSolution fills iLineStampSolution from the current style and points
		// iLine at its iLine; a style without an ILinePaintable cannot be drawn, so a message is
		// shown instead.
		if (setStampingILineSolution(stampableSolution)){
			// 1st point picked in CAD
			double[] startPoint = null;
			try{
				// pickAPoint returns null instead of throwing when the user cancels, so sp stays
				// null.
				startPoint =  pickAPoint("iLine start point");
				if (startPoint != null){
					sp = ConversionUtilities.getIcePoint(startPoint);
				}
			}catch(Exception e){
				logger.error("Automatically Generated Exception Log(ICadDocumentController.java,173)["+e.getClass()+"]: " + e.getMessage()); e.printStackTrace();
				quit = true;
			}

			// 2nd point picked in CAD
			double[] endPoint = null;
			if (!quit && sp != null){
				try{
					// The start point is converted back to CAD coordinates and passed as the base
					// of the second pick.
					endPoint =  pickNextPoint(ConversionUtilities.getCADPoint(sp),"iLine end point");
					if (endPoint != null){
						ep = ConversionUtilities.getIcePoint(endPoint);
					}
				}catch(Exception e){
					logger.error("Automatically Generated Exception Log(ICadDocumentController.java,189)["+e.getClass()+"]: " + e.getMessage()); e.printStackTrace();
					quit = true;
				}
			}

			if (!quit && sp != null && ep != null){

				// Check for length of iLine with user before committing to it
				float defaultMaxLength = 2000f;
				// Distance between the two picked points after conversion, taken before any
				// snapping; it drives both the confirmation dialog and the min/max check below.
				float assignedLength = sp.distance(ep);

				int answer = JOptionPane.YES_OPTION;
				// Lines within the limit count as Yes and skip the question.
				if (assignedLength > defaultMaxLength){
					// e.g. picks 2500 apart prompt the user: Yes commits, No skips this line but
					// keeps the drawing loop going, and Cancel ends it. Focus is handed back to
					// the CAD window afterwards.
					answer = IceOptionPane.showConfirmDialog(docListener.getMainWindow(), "Line length will be " + assignedLength + " inches are you sure ? "
							, "Line Length",JOptionPane.YES_NO_CANCEL_OPTION);
					ICadWinAPICalls.switchToThisWindow(ICadHub.cadAppHWND);
				}

				if (answer == JOptionPane.YES_OPTION){
					// When snapping is on, the snap is recalculated after each end point is set
					// and once more before the length check.
					iLine.setStartPoint(sp);
					if (IceBoxMainPanel.snapState){
						iLine.calculateSnap(solution, true, true, true, true, false, 10f, false, false, false, 1f);
					}
					iLine.setEndPoint(ep);
					if (IceBoxMainPanel.snapState){
						iLine.calculateSnap(solution, true, true, true, true, false, 10f, false, false, false, 1f);
					}
					IceProgressManager.displayStatusMessage("Preparing iLine...",IceProgressManager.ICEProgressStatusOwnerID.CAD_ILINE_PREP);

					if(IceBoxMainPanel.snapState)
					{
						iLine.calculateSnap(solution, true, true, true, true, false, 10f, false, false, false, 1f);
					}

					boolean isValidLength = false;
					//Check to see if ILine length is valid.
					float actualMinLength = ((TypeableEntity)iLine.getILinePaintable()).getMinDimension();
					float actualMaxLength = ((TypeableEntity)iLine.getILinePaintable()).getMaxDimension();
					//Adjust the minimum length by the start and end pull back.
					if(iLine.getILinePaintable() instanceof ILineInterface)
					{
						actualMinLength += ((ILineInterface)iLine.getILinePaintable()).getStartAndEndPullBack();
					}
					MathUtilities.calculateLength(iLine.getEndPoint(),iLine.getStartPoint());
					if (assignedLength >= actualMinLength && assignedLength <= actualMaxLength){
						isValidLength = true;
					}

					// The paintable is rebuilt from the possibly snapped iLine and the scratch
					// solution is solved; the file is marked modified even when the length turns
					// out to be invalid.
					iLine.getILinePaintable().setFromILine();
					iLineStampSolution.solve();

					solution.setIceFileModified(true);

					IceProgressManager.hideStatusWindow(IceProgressManager.ICEProgressStatusOwnerID.CAD_ILINE_PREP);

					// Only a valid length is added to solution, inside a new undo turn, and then
					// passed to ILineDrawUtility.handleILineMerge.
					if (isValidLength){
						if (!(iLineStampSolution.getChildAt(0) instanceof FloorSnapSet)){
						}
						iLineStampSolution.setSnapping(true);
						iLineStampSolution.calculateSnap(solution);
						//Create cad sol stamp
						CommandModuleWork.addSolutionDoAction(solution, iLineStampSolution, new Point3f(), true, true);
						TurnManager.getInstance().startNewTurn("HACK addILine() Turn");
						ILineDrawUtility.handleILineMerge(iLine, docListener);
					}
				} else if (answer == JOptionPane.NO_OPTION){
					Point3f restartPoint = sp;
				}
				//continue drawing from the last end point
				if (answer != JOptionPane.CANCEL_OPTION){
					String stampCommand;
					try{
						// Restarts the ICEILINE command in CAD at the previous end point, e.g.
						// "ICEILINE 120.0,48.0,0.0 ", so the next segment starts where this one
						// ended; the trailing space submits the command.
						Point3f assignLastPoint = ILineDrawUtility.getPreviousEndPoint(iLine,false);
						double[] newIlinePoint = ConversionUtilities.getCADPoint(assignLastPoint);
						stampCommand = "ICEILINE "+ newIlinePoint[0] + ","+ newIlinePoint[1] +"," +  newIlinePoint[2];
						docListener.getACadDocument().sendCommand(stampCommand + " ");
					} catch(Exception sce){
						logger.error("Automatically Generated Exception Log(ICadDocumentController.java,287)["+sce.getClass()+"]: " + sce.getMessage()); sce.printStackTrace();
						logger.error(sce);
					}
				}
			}
		} else{
			// Reached when the current style holds no ILinePaintable.
			JOptionPane.showMessageDialog(docListener.getMainWindow(),"Current Style is not valid. Please select a valid ILine Style");
		}
	}


	/**
	 * Accepts any visible solution: plain solutions are used directly, lazy ones are loaded first
	 * and ignored if corrupt, and DumbSolution wrappers are unwrapped. The clone, not the source,
	 * becomes stampableSolution; it is marked not dirty for the root node's listener and then
	 * marked dirty.
	 */
	public void setStampableSolution(VisibleSolutionInterface myStampableSolution){
		Solution mySol = null;
		if (myStampableSolution.isSolution()){
			mySol = (Solution)myStampableSolution;
		}


		if (myStampableSolution instanceof LazySolution){
			LazySolution lazy = (LazySolution)myStampableSolution;
			if (!lazy.isLoaded()){
				lazy.load();
			}
			// A corrupt lazy solution returns early and leaves the previous stampableSolution in
			// place.
			if (lazy.isCorrupt()){
				return;
			}
		}


		if (myStampableSolution instanceof DumbSolution){
			mySol = ((DumbSolution)myStampableSolution).getSolution();

		}
		if(mySol!=null)
		{
			stampableSolution = (Solution)mySol.clone();
			stampableSolution.setNotDirty(rootNode.getListenerId());
			stampableSolution.setDirty();


			// Styles without an ILinePaintable are treated as symbols: the CAD block file path is
			// resolved and passed to cadStamp, which does nothing with it.
			if (!iterateAllSearchForILinePaintable()){

				//We have a symbol.  We should be able to find its parent path, file, etc...
				String blockName = iterateAllSearchForBlockName();
				cadStamp(blockName);

			} else{
				// When the first child does not take over special stamping, a door wall segment is
				// searched for; if one is found, the clone is reduced to that segment, fixed to
				// the door's size and detached from the wallset length.
				if (!stampableSolution.getChildEntityAt(0).setSpecialStampableSolution(stampableSolution)){


					//We have a door.
					AbstractWallSegment wallSeg = getPossibleDoorSegment(stampableSolution);
					if (wallSeg!=null)
					{
						stampableSolution.clearSolution();
						wallSeg.applyChangesForAttribute("DWL_FixedSegmentLength", wallSeg.getDoorSizeForAttHACK()+"");
						wallSeg.applyChangesForAttribute("DWL_UseWallsetLength", "false");
						stampableSolution.addEntity(wallSeg);
					}
				}
			}

			// Focus moves to the CAD window only when the application option allows it.
			if (IceApp.CAD_GRABS_FOCUS){
				docListener.grabFocus();
			}
		}
	}

	/**
	 * Same flow, selected by solution id; an unknown id leaves the current style unchanged. Unlike
	 * the other overload, this one skips the setSpecialStampableSolution check, always looks for a
	 * door segment when an ILinePaintable exists, and does not move focus.
	 */
	public void setStampableSolution(String stampableSolId){
		Solution mySol = Solution.getSolutionById(stampableSolId);

		if (mySol!=null)
		{
			if (mySol instanceof LazySolution){
				LazySolution lazy = (LazySolution)mySol;
				if (!lazy.isLoaded()){
					lazy.load();
				}
				if (lazy.isCorrupt()){
					return;
				}
			}


			stampableSolution = (Solution)mySol.clone();
			stampableSolution.setNotDirty(rootNode.getListenerId());
			stampableSolution.setDirty();
			if (!iterateAllSearchForILinePaintable()){

				//We have a symbol.  We should be able to find its parent path, file, etc...
				String blockName = iterateAllSearchForBlockName();
				cadStamp(blockName);
			} else{
				AbstractWallSegment wallSeg = getPossibleDoorSegment(stampableSolution);
				if (wallSeg != null)
				{
					stampableSolution.clearSolution();
					wallSeg.applyChangesForAttribute("DWL_FixedSegmentLength", wallSeg.getDoorSizeForAttHACK()+"");
					wallSeg.applyChangesForAttribute("DWL_UseWallsetLength", "false");
					stampableSolution.addEntity(wallSeg);
				}
			}
		}
	}

	/**
	 * Sets the style directly, with no cloning, loading or door handling.
	 */
	public void setStampableSolution(Solution stampable){
		stampableSolution = stampable;
	}

	/**
	 * Breadth-first search returning the first AbstractWallSegment that reports itself a door, or
	 * null, so a door nearer the root wins over deeper ones.
	 */
	public static AbstractWallSegment getPossibleDoorSegment(EntityObject myStampableSolution)
	{
		Enumeration en = myStampableSolution.breadthFirstEnumeration();

		while(en.hasMoreElements())
		{
			Object nextElem = en.nextElement();
			if (nextElem instanceof AbstractWallSegment && ((AbstractWallSegment) nextElem).isDoor())
			{
				return (AbstractWallSegment) nextElem;
			}
		}

		return null;
	}


	/*
	 *Now we will handle Dropping ILine Symbols on a Solution
	 */
	private boolean setStampingILineSolution(Solution sourceSolution) {

		// Builds iLineStampSolution from sourceSolution. If the first child does not claim special
		// stamping, only its stampable iLine clone is added, together with the source's searchable
		// attributes; otherwise, or when there are no children, a clone of the whole source is
		// nested. The first ILinePaintable found breadth-first then becomes iLineEntity and iLine,
		// and the return value tells whether one was found.
		boolean isAValidILine = false;

		boolean execProblem = false;
		if (sourceSolution.getChildCount() > 0){
			EntityObject child = sourceSolution.getChildEntityAt(0);
			// addILine passes stampableSolution here, so both solutions named in this check are
			// the same object on that path.
			if (!child.setSpecialStampableSolution(stampableSolution)){
				EntityObject iLineClone = (EntityObject)child.clone();
				ILinePaintable iLineStampClone = iLineClone.getStampableILine();

				if (iLine != null){

					HashMap searchableAtts = new HashMap();
					searchableAtts = sourceSolution.getSearchableAttsToSave();
					iLineStampSolution.clearSolution();
					iLineStampSolution.saveSearchableAtts(searchableAtts);

					EntityObject stampableILineClone = iLineClone.getEntityForILineSolution(iLineStampClone);
					iLineStampSolution.addEntity(stampableILineClone);

					// Records that the stamp solution was built from the single child, so the
					// fallback below is skipped.
					execProblem = true;
				}
			}
		}
		if (!execProblem)
		{
			iLineStampSolution.clearSolution();
			iLineStampSolution.addSolution((Solution)sourceSolution.clone());
		}
		ILinePaintable mainIlinePaint = null;
		// The search is breadth-first, so a top-level iLine is found before nested ones.
		Iterator selIt = new EnumerationIterator(iLineStampSolution.breadthFirstEnumeration());
		while(selIt.hasNext())
		{
			EntityObject ent = (EntityObject)selIt.next();
			if (ent instanceof ILinePaintable){
				mainIlinePaint = (ILinePaintable)ent;
				break;
			}
		}

		if (mainIlinePaint != null){
			iLineEntity = mainIlinePaint;
			iLine = iLineEntity.getILine();
			isAValidILine = true;
		}

		return isAValidILine;
	}

	/**
	 * Asks CAD for one point with the given prompt and returns its raw coordinate array; any
	 * exception (logged as a cancelled pick) and any Error both give null.
	 */
	public double[] pickAPoint(String prompt) {
		double[] point = null;

		try {

				rootNode.getCadUtility().initializeUserInput(32);
				rootNode.getCadUtility().prompt(prompt);
	    		Variant pointVariant = rootNode.getCadUtility().getPoint();
	    		SafeArray mySafeA = pointVariant.getSafeArray();
	    		point = mySafeA.getDoubleArray();

		} catch (Exception e) {
			logger.error("Automatically Generated Exception Log(ICadDocumentController.java,700)["+e.getClass()+"]: " + e.getMessage()); e.printStackTrace();
			logger.error("Canceled picking point");
		}  catch (Error err){

			err.printStackTrace();
		}

		return point;
	}

	/**
	 * Like pickAPoint, but passes firstPoint as the base point of the pick; any failure gives
	 * null.
	 */
	public double[] pickNextPoint(double[] firstPoint, String prompt){


		double[] point = null;

		try {
			rootNode.getCadUtility().initializeUserInput(32);

			//instantiate a SafeArray with the firstpoint
			SafeArray fPSA = new SafeArray(firstPoint);

	    	com.inzoom.comjni.Variant vFirstPoint = new com.inzoom.comjni.Variant(fPSA,true);
			Variant pointVariant = rootNode.getCadUtility().getPoint(vFirstPoint,new Variant(prompt));

			SafeArray mySafeA = pointVariant.getSafeArray();


			point = mySafeA.getDoubleArray();


		} catch (Exception e) {
			logger.error("Automatically Generated Exception Log(ICadDocumentController.java,725)["+e.getClass()+"]: " + e.getMessage()); e.printStackTrace();
			logger.error("Canceled picking point");
		}

		return point;

	}


	// Writes the ice application xdata onto every matching CAD object type.
	public static void setXData(Object object, String value){

		// The same two-item type and value arrays are built once and passed to every matching
		// setXData call. The instanceof checks are independent, so an object matching several
		// interfaces is written once per match with identical data; a failure on one type is
		// logged and the next check still runs. Walls are tried only when ICadHub reports ADT.
		try{
			
			// Separate Types and Values
			short types[] = prepareXDataTypes();
			Variant values[] = prepareXDataValues(value);
			
			SafeArray safeTypes = new SafeArray(types);
			SafeArray safeValues = new SafeArray(values);

			Variant vTypes = new Variant(safeTypes,true);
			Variant vValues = new Variant(safeValues,true);
			
			if (object instanceof IAcadBlock){
				try{
					((IAcadBlock)object).setXData(vTypes,vValues);
				}catch(Exception e){
					logger.error("Automatically Generated Exception Log(ICadDocumentController.java,749)["+e.getClass()+"]: " + e.getMessage()); e.printStackTrace();
					logger.error(e);
				}
			}
			if (object instanceof IAcadBlockReference){
				try{
					((IAcadBlockReference)object).setXData(vTypes,vValues);
				}catch(Exception e){
					logger.error("Automatically Generated Exception Log(ICadDocumentController.java,761)["+e.getClass()+"]: " + e.getMessage()); e.printStackTrace();
					logger.error(e);
				}
			}
			if (object instanceof IAcadEntity){
				try{
					((IAcadEntity)object).setXData(vTypes,vValues);
				}catch(Exception e){
					logger.error("Automatically Generated Exception Log(ICadDocumentController.java,773)["+e.getClass()+"]: " + e.getMessage()); e.printStackTrace();
					logger.error(e);
				}
			}
			if (object instanceof IAcadLine){
				try{
					((IAcadLine)object).setXData(vTypes,vValues);
				}catch(Exception e){
					logger.error("Automatically Generated Exception Log(ICadDocumentController.java,785)["+e.getClass()+"]: " + e.getMessage()); e.printStackTrace();
					logger.error(e);
				}
			}
			if (object instanceof AcadArc){
				try{
					((AcadArc)object).setXData(vTypes,vValues);
				}catch(Exception e){
					logger.error("Automatically Generated Exception Log(ICadDocumentController.java,797)["+e.getClass()+"]: " + e.getMessage()); e.printStackTrace();
					logger.error(e);
				}
			}
			if (object instanceof IAcadDimAligned){
				try{
					((IAcadDimAligned)object).setXData(vTypes,vValues);
				}catch(Exception e){
					logger.error("Automatically Generated Exception Log(ICadDocumentController.java,809)["+e.getClass()+"]: " + e.getMessage()); e.printStackTrace();
					logger.error(e);
				}
	
			}
			if (object instanceof AcadMText){
				try{
					((AcadMText)object).setXData(vTypes,vValues);
				}catch(Exception e){
					logger.error("Automatically Generated Exception Log(ICadDocumentController.java,820)["+e.getClass()+"]: " + e.getMessage()); e.printStackTrace();
					logger.error(e);
				}
	
			}
			if (object instanceof AcadPoint){
				try{
					((AcadPoint)object).setXData(vTypes,vValues);
				}catch(Exception e){
					logger.error("Automatically Generated Exception Log(ICadDocumentController.java,831)["+e.getClass()+"]: " + e.getMessage()); e.printStackTrace();
					logger.error(e);
				}
			}
			if (object instanceof AcadLWPolyline){
				try{
					((AcadLWPolyline)object).setXData(vTypes,vValues);
				}catch(Exception e){
					logger.error("Automatically Generated Exception Log(ICadDocumentController.java,842)["+e.getClass()+"]: " + e.getMessage()); e.printStackTrace();
					logger.error(e);
				}
			}
			if (object instanceof Acad3DPolyline){
				try{
					((Acad3DPolyline)object).setXData(vTypes,vValues);
				}catch(Exception e){
					logger.error("Automatically Generated Exception Log(ICadDocumentController.java,850)["+e.getClass()+"]: " + e.getMessage()); e.printStackTrace();
					logger.error(e);
				}
			}
			if (object instanceof AcadSolid){
				try{
					((AcadSolid)object).setXData(vTypes,vValues);
				}catch(Exception e){
					logger.error("Automatically Generated Exception Log(ICadDocumentController.java,853)["+e.getClass()+"]: " + e.getMessage()); e.printStackTrace();
					logger.error(e);
				}
			}
			if (object instanceof IAcadText){
				try{
					((IAcadText)object).setXData(vTypes,vValues);
				}catch(Exception e){
					logger.error("Automatically Generated Exception Log(ICadDocumentController.java,864)["+e.getClass()+"]: " + e.getMessage()); e.printStackTrace();
					logger.error(e);
				}
			}
			if (object instanceof IAcadCircle){
				try{
					((IAcadCircle)object).setXData(vTypes,vValues);
				}catch(Exception e){
					logger.error("Automatically Generated Exception Log(ICadDocumentController.java,875)["+e.getClass()+"]: " + e.getMessage()); e.printStackTrace();
					logger.error(e);
				}
	
			}
			if (object instanceof IAcadTable){
				try{
					((IAcadTable)object).setXData(vTypes,vValues);
				}catch(Exception e){
					logger.error("Automatically Generated Exception Log(ICadDocumentController.java,886)["+e.getClass()+"]: " + e.getMessage()); e.printStackTrace();
					logger.error(e);
				}
			}
			
			if (ICadHub.isADT() && object instanceof IAecWall){
				try{
					((IAecWall)object).setXData(vTypes,vValues);
				}catch(Exception e){
					logger.error("Automatically Generated Exception Log(ICadDocumentController.java,899)["+e.getClass()+"]: " + e.getMessage()); e.printStackTrace();
					logger.error(e);
				}
			}
		} catch(Exception e){
			logger.error("Automatically Generated Exception Log(ICadDocumentController.java,906)["+e.getClass()+"]: " + e.getMessage()); e.printStackTrace();
		}
	}

	
	/**
	 * Group codes in the order the CAD xdata layout expects: the registered application name comes
	 * first, followed by the string payload.
	 */
	public static short[] prepareXDataTypes() {
		
		short[] acadDataTypes = new short[2];
		// registered application name, then ascii string
		acadDataTypes[0] = 1001;
		acadDataTypes[1] = 1000;
		return acadDataTypes;
	}

	/**
	 * Values that line up with prepareXDataTypes: index 0 is the application name Ice_Application,
	 * index 1 is the payload, which getIceXDataForAppName reads back from index 1.
	 */
	public static Variant[] prepareXDataValues(String value) {
		Variant[] acadDataValues = new Variant[2];
		try{
			acadDataValues[0] = new Variant("Ice_Application");
			acadDataValues[1] = new Variant(value);
		}catch(Exception e){
			logger.error("Automatically Generated Exception Log(ICadDocumentController.java,928)["+e.getClass()+"]: " + e.getMessage()); e.printStackTrace();
			logger.error(e);
		}

		return acadDataValues;
	}

	/**
	 * Reads the payload stored under each of the two application names and wraps both; either
	 * string is null when absent.
	 */
	public ICadEntityXData getIceXData(Object object){

		String icexdata = getIceXDataForAppName(object, "Ice_Application");
		String cadxdata = getIceXDataForAppName(object, "IEBS_ICEcad");
		return new ICadEntityXData(icexdata, cadxdata);
	}

	/**
	 * Fills one-element out arrays through the COM getXData call and returns value index 1, since
	 * index 0 holds the application name written by prepareXDataValues. Only blocks, entities and
	 * block references are queried; any other object, or a value variant whose type code is not
	 * 8204, gives null.
	 */
	private String getIceXDataForAppName(Object object, String applicationName)
	{
		String xDataString = null;
		try{
				Variant[] tmpArr = new Variant[]{new Variant()};
				Variant[] tmpValArr = new Variant[]{new Variant()};

				if (object instanceof AcadBlock){
					((AcadBlock)object).getXData(applicationName,tmpArr,tmpValArr);
				}else if (object instanceof IAcadEntity){
					((IAcadEntity)object).getXData(applicationName,tmpArr,tmpValArr);
				}else if (object instanceof IAcadBlockReference){
					((IAcadBlockReference)object).getXData(applicationName,tmpArr,tmpValArr);
				}

				//These variants should each be an array.
				Variant vTypes = tmpArr[0];
				Variant vValues = tmpValArr[0];

				if(vValues.getVt() == 8204)
				{
					xDataString = vValues.getSafeArray().getVariantArray()[1].getString();
				}
				
		} catch (ComJniException e)
		{
			logger.error("Error occured while getting X Data from Cad Entity ["+object +" - " +object.getClass()+"]",e);
			
			// A COM failure while reading the undo block makes the listener reset that block.
			if ((docListener != null) && (object == docListener.getUndoBlock()))
			{

				docListener.resetUndoBlock();
			}
		}
		
		
		return xDataString;
	}

	/**
	 * Advances the undo counter only when the listener's undo block already carries ICE data, then
	 * writes IceUndoBlock_<counter> to block, e.g. counter 3 gives IceUndoBlock_3. The check reads
	 * the listener's undo block even when a different block is passed in.
	 */
	public void incrementUndoBlockData(IAcadBlock block)
	{
		ICadEntityXData undooData = getIceXData(docListener.getUndoBlock());
		String currentUndoCounterStr = undooData.getLanmerexType();
		if (currentUndoCounterStr != null)
		{
			docListener.incrementUndoCounter();
			logger.debug("Incrementing UNDO block to " + docListener.getUndoCounter());
	
			setXData(block, "IceUndoBlock_"+docListener.getUndoCounter());
		}
	}
	
	public void incrementUndoBlockData()
	{
		incrementUndoBlockData(docListener.getUndoBlock());
	}
	
	//Parses out the current undo block count, e.g. IceUndoBlock_3
	public int parseOutCurrentUndoCount(String undoLanmerex)
	{
		// Takes the digits after the last underscore, e.g. IceUndoBlock_12 gives 12; a string
		// without a numeric tail throws NumberFormatException.
		return Integer.valueOf(undoLanmerex.substring(undoLanmerex.lastIndexOf("_")+1));
	}


	 @Override
	 public Point3f getPoint(String prompt) {

			// Converts the raw CAD point to ICE coordinates; a cancelled pick gives null.
			double[] nativCadPoint = pickAPoint(prompt);
			if(nativCadPoint != null)
				return ConversionUtilities.getIcePoint(nativCadPoint);

			return null;
		}

		@Override
		public Point3f getNextPoint(String prompt, Point3f firstPoint){
			// firstPoint goes to CAD coordinates as the base point, and the picked result comes
			// back in ICE coordinates; null on cancel.
			double[] nativCadPoint = pickNextPoint(ConversionUtilities.getCADPoint(firstPoint),prompt);
			if(nativCadPoint != null)
				return ConversionUtilities.getIcePoint(nativCadPoint);

			return null;
		}

		//The cursor is ignored
		@Override
		public Point3f getPoint(String prompt, Cursor mar) {
			return getPoint(prompt);
		}

		//The point renderer is ignored
		@Override
		public Point3f getPoint(String prompt, PointRenderer pRend) {
			return getPoint(prompt);
		}


	/*
	 * Loads the ice file embedded in the dwg, depending on how it was encoded.
	 */
	public void loadFromDWG(){

		// ICE and ICE_LEGACY share one path, where loadCompressed chooses between the '*'-encoded
		// byte reader and the plain XML reader. syncADTItems runs afterwards for every type,
		// including NONE.
		switch (getDocumentType()) {
			case ICE_BINARY:
				loadFromDWGBinary();
				break;
			case ICE:
			case ICE_LEGACY:
				if(loadCompressed())
				{
					loadFromDWGCompressed();
				}
				else
				{
					loadFromDWGNoCompression();
				}
			default:
		}

		syncADTItems();
	}

	/**
	 * Checks the formats in a fixed order (binary, then current string records, then legacy), so a
	 * drawing holding several kinds is loaded as the first match.
	 */
	private DocumentType getDocumentType()
	{
		DocumentType documentType = DocumentType.NONE;
		if(isIceBinaryDocument())
		{
			documentType = DocumentType.ICE_BINARY;			
		}
		else if(isIceStringEncodedDocument())
		{
			documentType = DocumentType.ICE;
		}
		else if (isIceLegacyDocument())
		{
			documentType =  DocumentType.ICE_LEGACY;
		}
		
		return documentType;
	}
	
	/**
	 * Looks for a record name starting with the binary key in the ICE dictionary, or in the first
	 * dictionary when there is none; a COM error counts as not binary.
	 */
	private boolean isIceBinaryDocument()
	{
		boolean isBinaryFormat = false;
		try
		{
			AcadDictionary iceDict = getIceAcadDictionary(SAVE_LOAD.LOAD);
			isBinaryFormat = dictionaryContains(iceDict, XRecordKeys.ICE_FILE_BINARY_ENCODED_XRECORD_KEY);		
		}
		catch (ComJniException e)
		{
			logger.error("Cannot determine encoded ICE file format. (Not binary)");
		}
		return isBinaryFormat;

	}

	/**
	 * Same test for the current string-encoded key; a COM error counts as absent.
	 */
	private boolean isIceStringEncodedDocument()
	{
		boolean isStringEncodedFormat = false;
		try
		{
			AcadDictionary iceDict = getIceAcadDictionary(SAVE_LOAD.LOAD);
			isStringEncodedFormat = dictionaryContains(iceDict, XRecordKeys.ICE_FILE_STRING_ENCODED_XRECORD_KEY);		
		}
		catch (ComJniException e)
		{
			logger.error("Cannot determine encoded ICE file format. (Not string encoded)");
		}
		return isStringEncodedFormat;

	}

	/**
	 * Same test for the legacy key; a COM error counts as absent.
	 */
	private boolean isIceLegacyDocument()
	{
		boolean isLegacyFormat = false;
		try
		{
			AcadDictionary iceDict = getIceAcadDictionary(SAVE_LOAD.LOAD);
			isLegacyFormat = dictionaryContains(iceDict, XRecordKeys.LEGACY_ICE_FILE_XRECORD_KEY);		
		}
		catch (ComJniException e)
		{
			logger.error("Cannot determine encoded ICE file format. (Not legacy format)");
		}
		return isLegacyFormat;
		
	}

	
	/**
	 * Linear scan by prefix, e.g. the key IEBS_IceXRecord matches IEBS_IceXRecord000000. A COM
	 * failure on any item propagates to the caller, which then treats the key as absent.
	 */
	private boolean dictionaryContains(AcadDictionary dictionary, String key) throws ComJniException
	{
		boolean dictionaryContainsKey = false;
		int iceDictCount = dictionary.getCount(); 

		for(int i = 0; i < iceDictCount; i++)
		{
			IAcadObject xr = dictionary.item(new Variant(i));
			AcadXRecord rec = AcadXRecord.getAcadXRecordFromComPtr(xr.getPtr());			

			if(rec.getName().startsWith(key))
			{
				dictionaryContainsKey = true;
				break;
			}
		}
		
		return dictionaryContainsKey;
	}
	
	
	// Returns false when the first ice data record holds plain XML (no compression).
	public boolean loadCompressed()
	{

		// Defaults to true, meaning the '*'-encoded reader. Only the first ICE data record holding
		// data is inspected, and a leading XML declaration with a Solution root switches the
		// result to false; any error also leaves it true.
		boolean isUncompressableData = true;
		try
		{
			AcadDictionary iceDict = getIceAcadDictionary(SAVE_LOAD.LOAD);
			int iceDictCount = iceDict.getCount(); 

			for(int i = 0; i < iceDictCount; i++)
			{
				IAcadObject xr = iceDict.item(new Variant(i));
				AcadXRecord rec = AcadXRecord.getAcadXRecordFromComPtr(xr.getPtr());
				if(isIceFileXRecord(rec.getName()))
				{
					Variant[] tmpArr = new Variant[]{new Variant()};
					Variant[] tmpValArr = new Variant[]{new Variant()};
					rec.getXRecordData(tmpArr, tmpValArr);
					Variant vTypes = tmpArr[0];
					Variant vValues = tmpValArr[0];

					if(vValues.getVt() == 8204)
					{
						String firstValue = vValues.getSafeArray().getVariantArray()[0].getString();
						if (firstValue.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?><net.lanmerex.icelib.main.Solution>")){
							isUncompressableData = false;
						} else{
							isUncompressableData = true;
						}
						break;
					}
				}
			}
		}
		catch (Exception e)
		{
			logger.error("Automatically Generated Exception Log(ICadDocumentController.java,1113)["+e.getClass()+"]: " + e.getMessage()); e.printStackTrace();
			logger.error(e);
			isUncompressableData = true;
		}


		return isUncompressableData;
	}

	/**
	 * Dumps all binary chunks into a fresh temp .ice file and opens it. The stream is closed
	 * before opening so the data is on disk; an IOException skips the open.
	 */
	public void loadFromDWGBinary() {

		BufferedOutputStream outStream = null;
		try {
			File rawIceData = File.createTempFile("extracted", ".ice");
			outStream = new BufferedOutputStream(new FileOutputStream(rawIceData));
			extractIceBinaryData(outStream);
			outStream.close();
			openIceFile(rawIceData);
		}catch(IOException ioe) {
			logger.error("Error writing ICE file data to disk.", ioe);

		} 
	}

	/**
	 * Reads the single binary record by name. Its value array holds one variant per chunk, each a
	 * byte SafeArray written in array order; COM and I/O errors are logged and leave whatever was
	 * already written.
	 */
	private void extractIceBinaryData(OutputStream stream)
	{
		try {
			AcadDictionary serialBinaryDict = getIceAcadDictionary(SAVE_LOAD.LOAD);
			IAcadObject xr = serialBinaryDict.item(new Variant(XRecordKeys.ICE_FILE_BINARY_ENCODED_XRECORD_KEY));
			AcadXRecord acadXRecord = AcadXRecord.getAcadXRecordFromComPtr(xr.getPtr());

			Variant[] tmpArr = new Variant[]{new Variant()};
			Variant[] tmpValArr = new Variant[]{new Variant()};
			acadXRecord.getXRecordData(tmpArr, tmpValArr);

			Variant vTypes = tmpArr[0];
			Variant vValues = tmpValArr[0];

			Object[] myvalues = (Object[])vValues.getSafeArray().getVariantArray();

			for (Object bufferElement : myvalues) {
				stream.write(((Variant)bufferElement).getSafeArray().getByteArray());
			}

		} catch (ComJniException comJniException) {
			logger.error("Error extracting ICE file data from DWG.", comJniException);
			
		} catch (IOException ioException) {
			logger.error("Error reading ICE file data.", ioException);
		}

	}
	
	public void loadFromDWGCompressed(){

		try{
			/*
			 * The ice data records hold the bytes of the ice file separated by *'s.
			 * They are written to loadbytes.tmp, decoded back into bytes,
			 * written to iceload.tmp and that file is opened.
			 */
			File guid = new File("loadbytes.tmp");
			// Stale temp files from earlier loads are removed first; both names are fixed and
			// relative to the working directory.
			guid.delete();
			guid = new File("iceload.tmp");
			guid.delete();

			FileOutputStream fos = new FileOutputStream("loadbytes.tmp");
			long total3 = System.currentTimeMillis();
			// Writes every ICE data record, in dictionary order, to loadbytes.tmp and returns the
			// stored signature, or null.
			String signature = getIceXRecordData(fos);
			total3 = System.currentTimeMillis() - total3;
			fos.close();
			FileReader fr = new FileReader("loadbytes.tmp");
			BufferedReader brLoad = new BufferedReader(fr);
			String line = null;
			String delims = "*";
			ByteBuffer buffer;
			FileOutputStream fosFile;
			line = brLoad.readLine();// is the only line

			if(line!=null){
				StringTokenizer st = new StringTokenizer(line,delims);
				String tmp = null;
				ArrayList holder = new ArrayList(line.length());

				while(st.hasMoreElements()){

					tmp = (String)st.nextElement();
					holder.add(new Byte(tmp));
				}

				byte[] bytes = new byte[holder.size()];

				for(int u=0;u < holder.size();u++){

					bytes[u] = ((Byte)holder.get(u)).byteValue();
				}

				buffer = ByteBuffer.allocate(bytes.length);

				buffer.put(bytes);
				buffer.flip();

				fosFile = new FileOutputStream("iceload.tmp");
				fosFile.getChannel().write(buffer);
				fosFile.close();
				File fileGet = new File("iceload.tmp");

				if(fileGet != null){
					if(fileGet.length()!=0){
						// With a stored signature, the rebuilt file must match it or it is not
						// opened; without one, it is opened unchecked. An empty rebuilt file is
						// never opened.
						if((signature != null) && !(new FileSignature(signature)).isSame(fileGet) )
						{
							IceApp.showLogError("Problem occured loading ICE data from dwg.\n\nThis file will not be linked back to ICE.\n\nThe ICE data in this file does not match the last saved file signature.");
							logger.error("Failed to load ice file from DWG. Saved file signature does not match loaded data. " + signature);
						}
						else
						{
							openIceFile(fileGet);
						}
					}
				}
			}
		} catch(Exception e){
			// Any failure, such as a token that is not a valid byte value, reports the data as
			// possibly corrupted.
			IceApp.showLogError("Problem occured loading ICE data from dwg.\n\nThis file will not be linked back to ICE.\n\nThe ICE data in this file may be corrupted.");
			logger.error("Automatically Generated Exception Log(ICadDocumentController.java,1182)["+e.getClass()+"]: " + e.getMessage()); e.printStackTrace();
			logger.error(e);
		}
	}


	/**
	 * Plain XML path: record values are written as text to dwgtoice.tmp, which is opened only when
	 * it is not empty.
	 */
	public void loadFromDWGNoCompression(){

		long total = 0;
		try{

			File file = new File("dwgtoice.tmp");
			if(file.exists()){
				file.delete();
			}
			FileWriter fwriter = new FileWriter("dwgtoice.tmp");
			BufferedWriter bwriter = new BufferedWriter(fwriter);
			total = System.currentTimeMillis();
			getIceXRecordData(bwriter);
			total = System.currentTimeMillis()-total;
			file = new File("dwgtoice.tmp");
			bwriter.flush();
			fwriter.flush();
			bwriter.close();
			fwriter.close();
			long codeForSureSafety = file.length();
			if(codeForSureSafety != 0){
				openIceFile(file);
			}
		} catch(Exception e){
			logger.error("Automatically Generated Exception Log(ICadDocumentController.java,1221)["+e.getClass()+"]: " + e.getMessage()); e.printStackTrace();
			logger.error(e);
		}
	}


	/*
	 * Method returns true if the name passed in represents an ICE file XRECORD
	 */
	private boolean isIceFileXRecord(String xRecordName)
	{
		//legacy and current record names
		return xRecordName.startsWith(OLD_ICE_FILE_XRECORD_KEY) || xRecordName.startsWith(ICE_FILE_XRECORD_KEY);
	}

	
	
	
	/*
	 * Method returns true if the name passed in represents an ICE file Signature
	 */
	private boolean isIceFileSignatureXRecord(String xRecordName)
	{
		return xRecordName.equalsIgnoreCase(ICE_FILE_SIGNATURE_KEY);
	}
	
	/*
	 * Method returns true if the name passed in represents an ICE handle XRECORD
	 */
	private boolean isIceHandleXRecord(String xRecordName)
	{
		return xRecordName.startsWith(ICE_HANDLE_KEY);
	}

	/**
	 * e.g. IceXHandle000004 has 16 characters and passes; longer or shorter names with the same
	 * prefix are skipped by getListOfIceHandles.
	 */
	private boolean isIceHandleCheckLengthXRecord(String xRecordName)
	{
		return isIceHandleXRecord(xRecordName) && (xRecordName.length() == 16);
	}
	
	/**
	 * Matches every record kind removeExistingXRecords clears except binary records, which that
	 * method checks separately.
	 */
	private boolean isIceXRecord(String xRecordName)
	{
		return isIceFileXRecord(xRecordName) || isIceFileSignatureXRecord(xRecordName) || isIceHandleXRecord(xRecordName);
	}
	
	/*
	 * Writes the ice file data of all ice xrecords to the writer.
	 */
	public void getIceXRecordData(BufferedWriter bw){

		// Scans every dictionary of the drawing, not only the ICE one, and writes value index 0 of
		// each ICE data record. With CAD_SINGLE_DICTIONARY set, finding ICE records in a second
		// dictionary stops the scan, so only data from the first dictionary is written.
		try{

			int ledAcadDic = getAcadDocument().getDictionaries().getCount();
			int singleDictIndex = -1;
			for(int i = 0; i < ledAcadDic; i++){

				AcadDictionary dic = AcadDictionary.getAcadDictionaryFromComPtr(getAcadDocument().getDictionaries().item(new Variant(i)).getPtr());

				int ledXrec = dic.getCount();
				for(int h = 0; h < ledXrec; h++){

					AcadXRecord tmpXrec = AcadXRecord.getAcadXRecordFromComPtr(dic.item(new Variant(h)).getPtr());
					if(isIceFileXRecord(tmpXrec.getName()))
					{

						//If we are looking for one dictionary, make sure we do not have more
						if (IceApp.CAD_SINGLE_DICTIONARY)
						{
							if (singleDictIndex == -1){
								singleDictIndex = i;
							}else if (singleDictIndex!=i)
							{

								logger.trace(" Warning ICE data is found in multiple dictionaries... will load first file");
								return;
							}
						}

						Variant[] tmpArr = new Variant[]{new Variant()};
						Variant[] tmpValArr = new Variant[]{new Variant()};
						tmpXrec.getXRecordData(tmpArr, tmpValArr);
						Variant vTypes = tmpArr[0];
						Variant vValues = tmpValArr[0];

						String mynewValue = null;

						//if there is data in this XRecord
						if(vValues.getVt() == 8204)
						{
							mynewValue = vValues.getSafeArray().getVariantArray()[0].getString();
							bw.write(mynewValue);
							if (debug && mynewValue.length()>45)
							{
							}
						}

					}
				}
			}
		} catch(Exception e){
			logger.error("Automatically Generated Exception Log(ICadDocumentController.java,1300)["+e.getClass()+"]: " + e.getMessage()); e.printStackTrace();
			logger.error(e);
		}
	}

	/**
	 * Byte-stream counterpart of the writer version that also picks up the signature record.
	 * Dictionaries and records that fail over COM are skipped with a log message instead of ending
	 * the scan, and the signature found so far is returned even when the single-dictionary rule
	 * stops the scan early.
	 */
	public String getIceXRecordData(FileOutputStream fos){

		String signature = null;

		try{

			int ledAcadDic = getAcadDocument().getDictionaries().getCount();
			int singleDictIndex = -1;
			for(int i = 0; i < ledAcadDic; i++){

				int ledXrec = 0; // in case we have problem to get records here - add 0 to size - next iteration;
				AcadDictionary dic = null;
				try {
				  dic = AcadDictionary.getAcadDictionaryFromComPtr(getAcadDocument().getDictionaries().item(new Variant(i)).getPtr());
				  ledXrec = dic.getCount();
				}
				catch (ComJniException cjie){
				logger.trace("ICadDocumentController.getIceXRecordData() can't get the count of dictionary items, potentially custom Arx object");
				}


				for(int h = 0; h < ledXrec; h++){

					try {
						AcadXRecord tmpXrec = AcadXRecord.getAcadXRecordFromComPtr(dic.item(new Variant(h)).getPtr());
						String recName = tmpXrec.getName();

						if(isIceFileXRecord(recName))
						{

							//If we are looking for one dictionary, make sure we do not have more
							if (IceApp.CAD_SINGLE_DICTIONARY)
							{
								if (singleDictIndex == -1){
									singleDictIndex = i;
								}else if (singleDictIndex!=i)
								{

									logger.trace(" Warning ICE data is found in multiple dictionaries... will load first file");
									return signature;
								}
							}

							// debug is set to true in this class and never changed, so every
							// record name is logged at error level.
							if (debug){
								logger.error("[Get Ice X Record] -> getIceXRecordData: xRec Name : " + recName);
							}

							Variant[] tmpArr = new Variant[]{new Variant()};
							Variant[] tmpValArr = new Variant[]{new Variant()};

							tmpXrec.getXRecordData(tmpArr, tmpValArr);
							Variant vTypes = tmpArr[0];
							Variant vValues = tmpValArr[0];

							String mynewValue = null;

							//if there is data in this XRecord
							if(vValues.getVt() == 8204)
							{
								mynewValue = vValues.getSafeArray().getVariantArray()[0].getString();

								//Write Bytes Out to File Here
								byte[] tmpWriteBuffer = mynewValue.getBytes();
								ByteBuffer buf = ByteBuffer.allocate(tmpWriteBuffer.length);
								buf.put(tmpWriteBuffer);
								buf.flip();
								fos.getChannel().write(buf);

								if (debug && mynewValue.length()>45)
								{
								}
							}
						}
						else if (isIceFileSignatureXRecord(recName))
						{
							Variant[] tmpValArr = new Variant[]{new Variant()};
							tmpXrec.getXRecordData(new Variant[]{new Variant()}, tmpValArr);
							Variant vValues = tmpValArr[0];

							if(vValues.getVt() == 8204)
							{
								signature = vValues.getSafeArray().getVariantArray()[0].getString();
							}
						}
					}
					catch(ComJniException cjie) {
						//Some X Objects will not return xRecords like some Arx Objects.
						logger.error("ICadDocumentController.getIceXRecordData() problem accessing xRecord, potentially contains custom Arx objects");
					}
				}
			}
		} catch(Exception e){
			logger.error("Automatically Generated Exception Log(ICadDocumentController.java,1404)["+e.getClass()+"]: " + e.getMessage()); e.printStackTrace();
			logger.error(e);
		}

		return signature;
	}

	/**
	 * Hands the file to the command module of the listener's solution, which schedules it for
	 * opening.
	 */
	public void openIceFile(File file){
		CommandModule cm = getCommandModule();
		cm.scheduleOpenCommand(docListener, docListener.getMainWindow(), file);
	}

	public CommandModule getCommandModule(){
		return CommandModule.getInstance(docListener.getSolution());
	}

	/*
	 * Gain access to the ACADDoc
	 * via the IceCad listener.
	 */

	private AcadDocument getAcadDocument(){
		if(docListener!=null){
			return docListener.getACadDocument();
		}else{
			return null;
		}
	}

	//Cleans up the old ice entities and blocks of the drawing.
	public void openFileCleanUp(){


		// Fast path: deletes the entity behind each stored ICE handle. As soon as one handle
		// resolves to a non-ICE entity or cannot be read as an entity, the list is abandoned and
		// oldFashionCleanUp searches the whole drawing; handles that handleToObject cannot resolve
		// are only logged. Without any stored handles, the full search runs directly.
		try {

			//This will return the ice handles as a list.
			getListOfIceHandles();

			if(listOfIceHandles.size() > 0){
				// Layers are unlocked so entities on locked layers can be deleted, and locked
				// again after the loop.
				rootNode.unlockLayers();

		    	for(String handle: listOfIceHandles){

		    		// Empty tokens are skipped.
		    		if(!handle.equalsIgnoreCase("")){

			    			try{
			    				IDispatch dObj = docListener.getACadDocument().handleToObject(handle);
			    				IAcadEntity adObjEnt=null;

			    				try{
			    					adObjEnt = IAcadEntityJCW.getIAcadEntityFromComPtr(dObj.getPtr());

			    					ICadEntityXData xData = getIceXData(adObjEnt);
			    					if(xData.isIceEntityOrNewIceCadEntity()){

			    						adObjEnt.delete();
			    						adObjEnt.release();
			    					}else{
			    						//The handle does not belong to an ice entity, fall back to searching the whole drawing.
			    						listOfEntStillToRemove = new ArrayList<IAcadEntity>();
			    						oldFashionCleanUp();
			    						return;
			    					}
			    				}catch(Exception e){
			    					logger.error("Automatically Generated Exception Log(ICadDocumentController.java,1500)["+e.getClass()+"]: " + e.getMessage()); e.printStackTrace();
			    					listOfEntStillToRemove = new ArrayList<IAcadEntity>();
			    					oldFashionCleanUp();
			    					return;
			    				}
			    			}catch(Exception e){

				    			logger.error("Automatically Generated Exception Log(ICadDocumentController.java,1512)["+e.getClass()+"]: " + e.getMessage()); e.printStackTrace();
				    			logger.error("Problem cleaning up object with handle: " + handle);

			    			}

		    		}

				}

		    	rootNode.lockLayers();
			}else{
				oldFashionCleanUp();
			}
		} catch (ComJniException cje) {
			logger.error(cje);
		}

	}


	/**
	 * Full search: collects model space entities that are side markers or carry ICE xdata, then
	 * ICE block definitions, and then deletes only the entities, with layers unlocked. The block
	 * handles wait for openFileCleanUpCont; each entity's failure is logged and the loop
	 * continues.
	 */
	private void oldFashionCleanUp() throws ComJniException  {

		int numMSObjs = docListener.getMyModelSpace().getCount();


		//This will be a clean up of any entities that might be associated to this symbol
		for(int i = 0; i < numMSObjs;i++){
			ICadEntityXData enXData = null;
			try{
				String entHandle;

				Variant index = new Variant(i);


				IAcadEntity adoRef = docListener.getMyModelSpace().item(index);
				entHandle = adoRef.getHandle();

				enXData = getIceXData(adoRef);

				// 7 is a block reference
				if(adoRef.getEntityType() == 7){

					IAcadBlockReference adoBRef = IAcadBlockReferenceJCW.getIAcadBlockReferenceFromComPtr(adoRef.getPtr());

					String myDefName = adoBRef.getName();

					if(myDefName.startsWith("BSideMarker") || myDefName.startsWith("ASideMarker")){
						listOfEntityHandles.add(entHandle);

					}else{
						if(enXData.isIceEntityOrNewIceCadEntity()){
							// Removing before adding keeps each handle in the list once; a handle
							// seen again moves to the end instead of appearing twice.
							listOfEntityHandles.remove(entHandle);
							listOfEntityHandles.add(entHandle);

						}
					}
				}else{
					if(enXData.isIceEntityOrNewIceCadEntity()){
						listOfEntityHandles.remove(entHandle);
						listOfEntityHandles.add(entHandle);

					}
				}

			}catch(Exception e){
				logger.error("Automatically Generated Exception Log(ICadDocumentController.java,1581)["+e.getClass()+"]: " + e.getMessage()); e.printStackTrace();
				logger.error(" ICadDocumentController.oldFashionCleanUp, can't get entity type, ent xData is: " + enXData);
			}

		}


		//We need to get Blocks
		AcadBlocks colObjs = docListener.getACadDocument().getBlocks();

		numMSObjs = colObjs.getCount();

		for(int i = 0; i < numMSObjs;i++){

			AcadBlock adoRef = colObjs.item(new Variant(i));

			ICadEntityXData enXData = getIceXData(adoRef);

			String handle = adoRef.getHandle();

			// A block is listed for its ICE xdata (undo blocks excluded) or for a name starting
			// with Ice or ICE_BLOCK_; a block meeting both conditions is listed twice.
			if(enXData.isIceEntityOrNewIceCadEntity() && (enXData.getLanmerexType()!=null) && (!enXData.getLanmerexType().startsWith("IceUndo"))){

				listOfBlockHandles.add(handle);
			}

			//if is an ice block
			String curBlockName = adoRef.getName();
			if((curBlockName!=null) && (curBlockName.startsWith("Ice") || curBlockName.startsWith("ICE_BLOCK_"))){
				listOfBlockHandles.add(handle);
			}
		}


		//Now the real cleanup will begin

		rootNode.unlockLayers();

		for(String handle: (ArrayList<String>)listOfEntityHandles){

			IDispatch dObj = docListener.getACadDocument().handleToObject(handle);
			try{

				IAcadEntity adObjEnt = IAcadEntityJCW.getIAcadEntityFromComPtr(dObj.getPtr());

						adObjEnt.delete();
						adObjEnt.release();

			}catch(Exception e){

				logger.error("Automatically Generated Exception Log(ICadDocumentController.java,1624)["+e.getClass()+"]: " + e.getMessage()); e.printStackTrace();
				logger.error(e);

			}

		}

		rootNode.lockLayers();

	}

	/**
	 * Runs only with ADT. It selects every ArchWallSet in solution and deletes them through the
	 * command module, then rebuilds them from model space entities whose ICE type starts with
	 * Ice_ArchWall, so solution follows the walls now in the drawing. Entities without an ICE type
	 * are skipped, and a COM error stops the collecting while the walls found so far are still
	 * added.
	 */
	public void syncADTItems(){
		if(ICadHub.isADT()){

			Solution intDualDB = solution;
			Enumeration ened = intDualDB.breadthFirstEnumeration();
			while(ened.hasMoreElements()){
				EntityObject entObj = (EntityObject)ened.nextElement();
				if(entObj instanceof ArchWallSet){
					((ArchWallSet)entObj).setSelected(true);
				}
			}

			CommandModule.getInstance().executeDeleteCommand(intDualDB);

			// Now we must re - create the ADT Objects on the solution dual db
			// Collect the ADT objects
			ArrayList<AecWall> walls = new ArrayList<AecWall>();

			try{
			int numMSObjs = docListener.getMyModelSpace().getCount();

			String tmpType;


			for(int i = 0; i < numMSObjs;i++){

				Variant index = null;

				index = new Variant(i);



				IAcadEntity adoRef = docListener.getMyModelSpace().item(index);

				ICadEntityXData enXData;




				enXData = getIceXData(adoRef);
				tmpType = enXData.getLanmerexType();

				if(tmpType!= null) //for half made ice stamps
				{
					if(tmpType.startsWith("Ice_ArchWall")){
						walls.add(AecWall.getAecWallFromComPtr(adoRef.getPtr()));
					}

				}

			}
			}catch(Exception e)
			{
				logger.error("Automatically Generated Exception Log(ICadDocumentController.java,3255)["+e.getClass()+"]: " + e.getMessage()); e.printStackTrace();
				logger.error(e);
			}

			//Now we must re-add them
			CommandModule.getInstance().executeCADADTWallCommand(intDualDB,walls);

		}
	}


	/*
	 * Gets the Lanmerex Dictionary
	 * @throws ComJniException
	 */
	private AcadDictionary getIceAcadDictionary(SAVE_LOAD saveOrLoad) throws ComJniException{

		AcadDictionaries dict = getAcadDocument().getDictionaries();

		//Without an ice dictionary, loading uses the first dictionary and saving creates the ice dictionary
		IAcadObject iceCustomDictionary = null;

		try {
			iceCustomDictionary = dict.item(new Variant(ICE_FILE_DICTIONARY));
		}
		catch (ComJniException cjie) {
			if (SAVE_LOAD.LOAD == saveOrLoad) {
				iceCustomDictionary = getAcadDocument().getDictionaries().item(new Variant(0));
			}
			else if (SAVE_LOAD.SAVE == saveOrLoad) {
				dict.add(ICE_FILE_DICTIONARY);
				iceCustomDictionary = dict.item(new Variant(ICE_FILE_DICTIONARY));
			}

		}

		return AcadDictionary.getAcadDictionaryFromComPtr(iceCustomDictionary.getPtr());
	}

	/**
	 * Reads the handle records with 16-character names from the ICE dictionary, joins their values
	 * in dictionary order and splits on '*'. e.g. the records A1*B2*C and 3* join to A1*B2*C3* and
	 * give A1, B2 and C3, so a handle cut at a record boundary is rebuilt. Results are appended to
	 * listOfIceHandles.
	 */
	public void getListOfIceHandles(){
		Vector<String> retIceHandles = new Vector<String>();

		try{

			AcadDictionary customDic = getIceAcadDictionary(SAVE_LOAD.LOAD);

			int canStillBeIceRecords = customDic.getCount();

			for(int i = 0; i < canStillBeIceRecords; i++)
			{

				IAcadObject xr = customDic.item(new Variant(i));
				AcadXRecord arec = AcadXRecord.getAcadXRecordFromComPtr(xr.getPtr());

				String retStr = arec.getName();
				if (isIceHandleCheckLengthXRecord(retStr)) {

					Variant[] tmpArr = new Variant[]{new Variant()};
					Variant[] tmpValArr = new Variant[]{new Variant()};
					arec.getXRecordData(tmpArr, tmpValArr);
					Variant vTypes = tmpArr[0];
					Variant vValues = tmpValArr[0];

					String iceHandle;

					if(vValues.getVt() == 8204)
					{
						iceHandle = vValues.getSafeArray().getVariantArray()[0].getString();
						// Whitespace is trimmed from each record value before joining.
						iceHandle = iceHandle.trim();
						retIceHandles.add(iceHandle);
					}

				}
			}

			StringBuffer allOfTheHandles = new StringBuffer();

			//gather them all and concatenate them
			for(int g=0;g<retIceHandles.size();g++){
				allOfTheHandles.append(retIceHandles.elementAt(g));
			}

			String delims = "*";

			StringTokenizer st = new StringTokenizer(allOfTheHandles.toString(),delims);

			while(st.hasMoreElements()){
				listOfIceHandles.add((String)st.nextElement());
			}
		}catch(Exception e){

			logger.error("Automatically Generated Exception Log(ICadDocumentController.java,1704)["+e.getClass()+"]: " + e.getMessage()); e.printStackTrace();
			logger.error(e);
		}

	}

	/**
	 * Second cleanup step: deletes the block definitions gathered by oldFashionCleanUp, or the
	 * pending entities when that list is filled. It then loads the ICE data from the drawing and
	 * asks for a zoom to extents; each failing handle is logged and skipped.
	 */
	public void openFileCleanUpCont(){

		if(listOfEntStillToRemove.size() > 0){
			for(IAcadEntity adObjEnt : listOfEntStillToRemove ){
		    	try {

					adObjEnt.delete();
					adObjEnt.release();
				} catch (ComJniException e) {

					logger.error(e);
				}
			}
		}else{
			for(String iceId: (ArrayList<String>) listOfBlockHandles){

				try{
					AcadObject adObj = AcadObject.getAcadObjectFromComPtr(getAcadDocument().handleToObject(iceId).getPtr());

							adObj.delete();
							adObj.release();

				}catch(Exception e){
					logger.error("Automatically Generated Exception Log(ICadDocumentController.java,1750)["+e.getClass()+"]: " + e.getMessage()); e.printStackTrace();
					logger.error("Cleaning block, can't get the object with handle, handle is: " + iceId);

				}
			 }
		}

		loadFromDWG();
		rootNode.setZoomExtendsRequired(true);
	}



	/**
	 * Writes the data records first, then the handle records numbered after them; e.g. data in
	 * records 0 to 2 returns 2, so the handle numbering starts from 3. I/O and COM errors are
	 * reported to the user, while runtime exceptions are reported and rethrown.
	 */
	public void saveIntoDWG(String explicitIceFileName)
	{
		try
		{
			int numberOfRecords = saveIntoDWGCompressed(explicitIceFileName);
			saveIceHandleRecords(numberOfRecords+1); //start after the last ice data record
		}
		catch (IOException ioe)
		{
			IceApp.showLogError("Unable to save ICE data in " + explicitIceFileName + ".\n\nThis file will not be linked back to ICE.");
			logger.error("Failed to write ice file into DWG. " + ioe.getMessage(), ioe);
		}
		catch (ComJniException cjie)
		{
			IceApp.showLogError("Unable to save ICE data in " + explicitIceFileName + ".\n\nThis file will not be linked back to ICE.\n\nTry cancelling all active CAD commands and re-saving to solve the problem.");
			logger.error("Failed to write ice file into DWG. " + cjie.getMessage(), cjie);
		}
		catch (RuntimeException re)
		{
			IceApp.showLogError("Unable to save ICE data in " + explicitIceFileName + ".\n\nThis file will not be linked back to ICE.\n\nTry cancelling all active CAD commands and re-saving to solve the problem.");
			logger.error("Failed to write ice file into DWG. " + re.getMessage(), re);
			throw re;
		}
	}

	/**
	 * Deletes ICE data, signature, handle and binary records. Each dictionary is walked from its
	 * last item down, so deleting does not shift items not yet visited; with CAD_SINGLE_DICTIONARY
	 * set, only the first dictionary is cleaned.
	 */
	public void removeExistingXRecords(){

		try {

			int ledAcadDic = getAcadDocument().getDictionaries().getCount();
			if (IceApp.CAD_SINGLE_DICTIONARY){
				ledAcadDic = 1;
			}
			for(int i = 0; i < ledAcadDic; i++){

				AcadDictionary dic = null;
				try {
				    dic = AcadDictionary.getAcadDictionaryFromComPtr(getAcadDocument().getDictionaries().item(new Variant(i)).getPtr());
				}
				catch (ComJniException cjie1) {
					logger.error("ICadDocumentController.getIceXRecordData() can't get the count of dictionary items, potentially custom Arx object");
				}

				int ledXrec = 0;
				try {
				   ledXrec = dic.getCount();
				}
				catch(ComJniException cjie){
					logger.error(" Could not get count from dictionary...");
				}

		        for(int h=ledXrec-1;h>=0;h--){
			         AcadXRecord tmpXrec = AcadXRecord.getAcadXRecordFromComPtr(dic.item(new Variant(h)).getPtr());
			         try{
			        	 if(isIceXRecord(tmpXrec.getName()) || tmpXrec.getName().startsWith("IEBS_IceBinXRecord"))
			        	 {
							tmpXrec.delete();
			        	 }
			         }catch(Exception e){
					logger.error("Automatically Generated Exception Log(ICadDocumentController.java,1830)["+e.getClass()+"]: " + e.getMessage()); e.printStackTrace();
				     logger.error("Removing existing xRecords, problem getting xrec name");
				 }
		        }
		     }

		} catch(Exception e){
			logger.error("Automatically Generated Exception Log(ICadDocumentController.java,1837)["+e.getClass()+"]: " + e.getMessage()); e.printStackTrace();
			logger.error(e);
		}

	}

	/**
	 * Stores the tokenized FileSignature of the saved .ice file as a single-value record in the
	 * ICE dictionary, creating that dictionary when needed; loadFromDWGCompressed compares the
	 * rebuilt file against it.
	 */
	public void saveFileSignature(File iceFile) throws ComJniException, IOException{

		AcadDictionary dic = getIceAcadDictionary(SAVE_LOAD.SAVE);
		AcadXRecord xrecIceSigFile = dic.addXRecord(ICE_FILE_SIGNATURE_KEY);
		FileSignature sig = new FileSignature(iceFile);
		String sigStr = sig.tokenize();
		short[] tmparrType = new short[]{0};
		Variant myType = new Variant(sigStr);
		Variant[] tmparrValue = new Variant[]{myType};

		SafeArray mySafeAType = new SafeArray(tmparrType);
		SafeArray mySafeAValue = new SafeArray(tmparrValue);

		Variant rbType = new Variant(mySafeAType,true);
		Variant rbValue = new Variant(mySafeAValue,true);

		xrecIceSigFile.setXRecordData(rbType,rbValue);
	}

	/**
	 * Adds one data record named with the key and a six-digit zero-padded number, e.g. 42 gives
	 * IEBS_IceXRecord000042, so names sort by record number; the branches cover numbers from 0 to
	 * 99999. The chunk is stored as a single string value.
	 */
	public void saveXRecord(int iceRecordNum, String encodedICEData) throws ComJniException{
        AcadDictionary dic = getIceAcadDictionary(SAVE_LOAD.SAVE);

        AcadXRecord xrecCadEntityRef = null;

        //Add the new xrecord to the dictionary
		if(iceRecordNum < 10){
			xrecCadEntityRef = dic.addXRecord(ICE_FILE_XRECORD_KEY+"00000"+iceRecordNum);
		}

		if(iceRecordNum >= 10 && iceRecordNum < 100){
			xrecCadEntityRef = dic.addXRecord(ICE_FILE_XRECORD_KEY+"0000"+iceRecordNum);
		}

		if(iceRecordNum >= 100 && iceRecordNum < 1000){
			xrecCadEntityRef = dic.addXRecord(ICE_FILE_XRECORD_KEY+"000"+iceRecordNum);
		}

		if(iceRecordNum >= 1000 && iceRecordNum < 10000){
			xrecCadEntityRef = dic.addXRecord(ICE_FILE_XRECORD_KEY+"00"+iceRecordNum);
		}

		if(iceRecordNum >= 10000 && iceRecordNum < 100000){
			xrecCadEntityRef = dic.addXRecord(ICE_FILE_XRECORD_KEY+"0"+iceRecordNum);
		}
		AcadXRecord myNewRecord = xrecCadEntityRef;

		short[] tmparrType = new short[]{0};
		Variant myType = new Variant(encodedICEData);
		Variant[] tmparrValue = new Variant[]{myType};

		SafeArray mySafeAType = new SafeArray(tmparrType);
		SafeArray mySafeAValue = new SafeArray(tmparrValue);

		Variant rbType = new Variant(mySafeAType,true);
		Variant rbValue = new Variant(mySafeAValue,true);

        myNewRecord.setXRecordData(rbType,rbValue);
	}



	/**
	 * Joins all ICE handles from the root node, each followed by '*', e.g. A1*B2*, and splits the
	 * result into 65535-character records numbered from numberOfRecords. Trace for 70000
	 * characters starting at 3: one full record numbered 3, then cntHigh becomes 2 and the 4465
	 * characters left go into record 5. With no handles, one empty record is still written.
	 */
	public void saveIceHandleRecords(int numberOfRecords) throws ComJniException{


		Vector<String>allTheIceHandles = rootNode.collectIceHandles();
		//Now these will have to be concatenated
		StringBuffer allOfTheHandles = new StringBuffer();

		for(int r=0;r<allTheIceHandles.size();r++){
			String curHand = allTheIceHandles.elementAt(r);
			allOfTheHandles.append(curHand+"*");
		}

		//Split the handles into records of at most 65535 characters

		int myHST = allOfTheHandles.length();
		int indMaxIt = myHST/65535;
		int leftOv = myHST%65535;
		int cntHigh = 0;

		for(cntHigh=0;cntHigh < indMaxIt;cntHigh++){

			saveIceHandleRecords(cntHigh+numberOfRecords,allOfTheHandles.substring(cntHigh*65535,(cntHigh+1)*65535));
		}
		// the last record skips one index
		cntHigh++;
		saveIceHandleRecords(cntHigh+numberOfRecords,allOfTheHandles.substring(myHST-leftOv,myHST));


	}

	/**
	 * Writes one handle record named IceXHandle plus a six-digit number, e.g. 5 gives
	 * IceXHandle000005, which has the 16 characters the loader requires.
	 */
	public void saveIceHandleRecords(int iceRecordNum, String iceHandles) throws ComJniException{

		// Handle records are kept in the first dictionary of the document
		AcadDictionary dic = AcadDictionary.getAcadDictionaryFromComPtr(getAcadDocument().getDictionaries().item(new Variant(0)).getPtr());

		AcadXRecord xrecHandles = null;

		if(iceRecordNum < 10){
			xrecHandles = dic.addXRecord(ICE_HANDLE_KEY+"00000"+iceRecordNum);
		}

		if(iceRecordNum >= 10 && iceRecordNum < 100){
			xrecHandles = dic.addXRecord(ICE_HANDLE_KEY+"0000"+iceRecordNum);
		}

		if(iceRecordNum >= 100 && iceRecordNum < 1000){
			xrecHandles = dic.addXRecord(ICE_HANDLE_KEY+"000"+iceRecordNum);
		}

		if(iceRecordNum >= 1000 && iceRecordNum < 10000){
			xrecHandles = dic.addXRecord(ICE_HANDLE_KEY+"00"+iceRecordNum);
		}

		if(iceRecordNum >= 10000 && iceRecordNum < 100000){
			xrecHandles = dic.addXRecord(ICE_HANDLE_KEY+"0"+iceRecordNum);
		}

		short[] tmparrType = new short[]{0};
		Variant myType = new Variant(iceHandles);
		Variant[] tmparrValue = new Variant[]{myType};

		SafeArray mySafeAType = new SafeArray(tmparrType);
		SafeArray mySafeAValue = new SafeArray(tmparrValue);

		Variant rbType = new Variant(mySafeAType,true);
		Variant rbValue = new Variant(mySafeAValue,true);

		xrecHandles.setXRecordData(rbType,rbValue);
	}

	/**
	 * Reads the whole file into memory and writes each byte as a signed decimal, joined by '*'
	 * with no trailing separator; e.g. the bytes 0x50, 0x4B and 0xFD become 80*75*-3. A read
	 * failure is rethrown as an IOException with its cause, and the stream is closed in every
	 * case.
	 */
	private StringBuffer encodeICEFile(File iceFile) throws IOException{

		FileInputStream inputStream = null;
		StringBuffer ows = null;

		try
		{
			inputStream = new FileInputStream(iceFile);
			int iceFileLength = (int) inputStream.getChannel().size();
			ByteBuffer buffer = ByteBuffer.allocate(iceFileLength);
			inputStream.getChannel().read(buffer);
			buffer.flip();

			ows = new StringBuffer(iceFileLength * 4);
			String padding = "*";

			for(int i = 0; i < iceFileLength; i++)
			{
				if(i==iceFileLength -1){
					ows.append(buffer.get(i));
				}else{
					ows.append(buffer.get(i)+padding);
				}
			}
			ows.trimToSize();
		}
		catch (IOException io)
		{
			throw new IOException("Error occured encoding ice file", io);
		}
		finally
		{
			if(inputStream!=null)
			{
				inputStream.close();
			}
		}

		return ows;
	}

	/**
	 * Tells getIceAcadDictionary whether a missing ICE dictionary should fall back to the first
	 * dictionary (LOAD) or be created (SAVE).
	 */
	private enum SAVE_LOAD
	{
		SAVE,
		LOAD
	}

	/**
	 * Removes the temp files used by loadFromDWGCompressed.
	 */
	private void deleteTemporaryFiles() {
		File guid = new File("loadbytes.tmp");
		guid.delete();
		guid = new File("iceload.tmp");
		guid.delete();
	}

	/**
	 * Saves the solution to iceFile through the command module and throws IOException if the save
	 * reports failure. It then polls every 500 ms, with no time limit, until the file is readable,
	 * because encodeICEFile reads the file right after this returns.
	 */
	private void saveIceFile(File iceFile, boolean isExplicitName) throws IOException 
	{
		boolean isSaveSuccessful = getCommandModule().executeSaveCommand(docListener, docListener.getMainWindow(), iceFile, false, isExplicitName, true);
		if (!isSaveSuccessful)
		{
			throw new IOException("Error occured sving to ice file");
		}

		while(!iceFile.canRead())
		{
			try {
				Thread.sleep(500L);
			} catch (InterruptedException e) {/* On Purpose */}
		}

	}

	/**
	 * Stored format detected by getDocumentType; NONE means no ICE records were recognised.
	 */
	private enum DocumentType
	{
		ICE_BINARY,
		ICE,
		ICE_LEGACY,
		NONE
	}

	/**
	 * Clears old records, picks the .ice path, saves and waits for the file, encodes it, stores
	 * its signature and writes the encoded text in 65535-character records, returning the number
	 * of the last data record. Trace for 150000 characters: records 0 and 1 get 65535 each, record
	 * 2 gets the 18930 left, and 2 is returned. A length that is an exact multiple still gets a
	 * final empty record.
	 */
	public int saveIntoDWGCompressed(String explicitIceFileName) throws IOException, ComJniException
	{
		removeExistingXRecords();
		String byteFileName = null;
		boolean isExplicitName = false;
		if(explicitIceFileName == null)
		{
			byteFileName = getSaveBytesFileName();
		}
		else
		{
			isExplicitName = true;
			byteFileName = explicitIceFileName;
			// An explicit name keeps its path but its extension becomes .ice, e.g. plan.dwg gives
			// plan.ice; a name without a dot just gets .ice appended.
			int extentionPoint = explicitIceFileName.lastIndexOf(".");
			if (extentionPoint != -1)
			{
				byteFileName = byteFileName.substring(0, extentionPoint);
			}
			byteFileName += ".ice";
		}

		deleteTemporaryFiles();
		File iceFile = new File(byteFileName);

		saveIceFile(iceFile, isExplicitName);

		StringBuffer ows = encodeICEFile(iceFile);

		// Save ice file signature number. We use this later to verify the data is
		// the same as what was saved in the dwg.
		saveFileSignature(iceFile);

		int stringStringencodedICE = ows.length();
		String tmpStr;
		int indMaxIt = stringStringencodedICE/65535;
		int leftOv = stringStringencodedICE%65535;
		int cntHigh = 0;

		for(cntHigh=0;cntHigh < indMaxIt;cntHigh++){
			tmpStr = ows.substring(cntHigh*65535,(cntHigh+1)*65535);
			saveXRecord(cntHigh, tmpStr); // save data to.dwg
		}
		tmpStr = ows.substring(stringStringencodedICE-leftOv,stringStringencodedICE);
		saveXRecord(cntHigh, tmpStr);
		return cntHigh;
	}

	/*
	 * Returns a free savebytes file name, keeping at most 10 of them (savebytes0 to savebytes9).
	 */
	public String getSaveBytesFileName(){

		// When savebytes9.tmp exists, the slots rotate: savebytes0 is deleted and 1 to 9 are
		// renamed one lower, freeing slot 9. Otherwise the lowest missing slot is chosen, e.g.
		// with 0 to 3 present it returns savebytes4.tmp; savebytes.tmp is used only if no slot
		// name was set.
		String fileName = null;

		String filePrefix = "savebytes";
		int sequenceLength = 9; //9 == [0,9]

		String constructedFile = filePrefix+sequenceLength+".tmp";

		if (new File(constructedFile).exists())
		{
			new File(filePrefix + 0 + ".tmp").delete();
			//Move all the files down by one
			for (int i = 1; i <= sequenceLength; i++)
			{
				File fileAtI = new File(filePrefix+i+".tmp");
				int newNumber = i-1;
				String newName = filePrefix+newNumber+".tmp";
				File moveToNewName = new File(newName);

				fileAtI.renameTo(moveToNewName);

			}
		}
		for(int f=0;f<sequenceLength+1;f++)
		{
			try
			{
				File fileGet = new File(filePrefix+f+".tmp");

				if(!fileGet.exists() ){
					fileName = filePrefix+f+".tmp";
					break;
				}
				else if (f==sequenceLength)
				{
					//Reuse the last slot
					fileGet.delete();
					fileName = filePrefix+f+".tmp";
					break;
				}else
				{
					continue;
				}
			}catch(Exception e){

				logger.error("Automatically Generated Exception Log(ICadDocumentController.java,2133)["+e.getClass()+"]: " + e.getMessage()); e.printStackTrace();
				logger.error(e);
			}
		}

		if(fileName == null){
			fileName = "savebytes.tmp";
		}

		return fileName;

	}



	/**
	 * True when the stampable solution contains an ILinePaintable at any depth; this decides
	 * between iLine styles and symbols.
	 */
	public boolean iterateAllSearchForILinePaintable()
	{

		Iterator selIt = new EnumerationIterator(stampableSolution.breadthFirstEnumeration());
		boolean isSol = false;
		while(selIt.hasNext())
		{
			EntityObject ent = (EntityObject)selIt.next();
			if (ent instanceof ILinePaintable){
				isSol = true;
				break;
			}
		}

		return isSol;
	}


	/**
	 * Builds the CAD file path for the first transformable entity with a CAD_Path attribute: the
	 * current path, then CAD_Path, then CAD_File, adding .dwg when missing. e.g. CAD_Path symbols/
	 * and CAD_File desk give <current path>symbols/desk.dwg; null when no entity has the
	 * attribute.
	 */
	public String iterateAllSearchForBlockName()
	{
		String fileName = null;
		Iterator selIt = new EnumerationIterator(stampableSolution.breadthFirstEnumeration());

		while(selIt.hasNext())
		{
			EntityObject ent = (EntityObject)selIt.next();

			if (!(ent instanceof TransformableEntity))
			{

				continue;
			}
			String file = ((TransformableEntity)ent).getAttributeValueAsString("CAD_Path");


			if (file == null){
				continue;
			}

			fileName = IceFileUtilities.getCurrentPath() + ((TransformableEntity)ent).getAttributeValueAsString("CAD_Path");
			fileName += ((TransformableEntity)ent).getAttributeValueAsString("CAD_File");
			if (fileName.indexOf(".dwg") == -1){
				fileName += ".dwg";
			}

			break;
		}

		return fileName;
	}

	public void setCurrentStyle(String newStyle){

		currentStyle = newStyle;
	}

	public String getCurrentStyle(){

		return currentStyle;
	}


	/*
	 * Intentionally does nothing.
	 */
	public void cadStamp(String initailFileName)
	{
	}


	/*
	 * Stamps the current stampable solution at a point picked in CAD.
	 */
	public void handleStamp(){

		try{

			// Works on a clone so the stored style can be stamped again. A style made of one
			// circle or one arc is handed to the CAD draw command instead, and a single dimension
			// is ignored.
			Solution myClone = (Solution)stampableSolution.clone();
			if (myClone.getChildCount() ==1 && myClone.getChildEntityAt(0) instanceof CircleEntity){
				docListener.sendCircleCommand();
			} else if(myClone.getChildCount() ==1 && myClone.getChildEntityAt(0) instanceof ArcEntity){
				docListener.sendArcCommand();
			} else if(myClone.getChildCount() ==1 && myClone.getChildEntityAt(0) instanceof DimensionEntity){
				// dimensions are not stamped
			} else{
				Point3f pt = getPoint("Pick Insertion Point:");
				if (pt!=null){
					// Snap bounds of both solutions are refreshed before the clone is snapped
					// against the drawing's solution.
					rootNode.getSolution().refreshSnappableBounds();
					myClone.refreshSnappableBounds();
					myClone.calculateSnap(rootNode.getSolution());

					if (myClone.getChildCount() == 1 && myClone.getChildEntityAt(0) instanceof TextEntity){
						// A single-text style opens the text editor on a fresh text entity at the
						// picked point instead of adding the clone.
						TextEntity textEntity = new TextEntity("text",Solution.typeObjectByName("TextType"));
						new TextEditorPanel(textEntity,rootNode.getSolution(),CommandModule.getInstance(rootNode.getSolution()), pt,docListener.getMainFrame());
					} else{
						getCommandModule().executeAddSolutionCommand(docListener,myClone,pt);
					}
					// Flags that the CAD command changed ICE data.
					docListener.setCommandAffectsIce(true);
				}
			}
		}catch(Exception e){

			logger.error("Automatically Generated Exception Log(ICadDocumentController.java,2278)["+e.getClass()+"]: " + e.getMessage()); e.printStackTrace();
			logger.error(e);
		}
	}


	/*
	 * Handles a modified CAD object given by its object id.
	 */
	public void handleModifiedId(int id)
	{
		try{
			IAcadEntity adEnt = IAcadEntityJCW.getIAcadEntityFromComPtr(docListener.getACadDocument().objectIdToObject(id).getPtr());

			int typNumber = -1;
			int mySpaceId = -1;
			String xDataLanmerexCode = null;
			String typStr = null;
			
			// failure skips the arc, circle and xdata handling; it is set for ADT objects, whose
			// names start with AecDb, and when reading the type or owner throws.
			boolean failure = false;
			boolean isADTWall = false;
			
			try
			{
				typStr = adEnt.getEntityName();
				if (typStr.startsWith("AecDb"))
				{
					isADTWall = true;
					failure = true;
				}
				else
				{
					typNumber = adEnt.getEntityType();
					mySpaceId = adEnt.getOwnerID();
				}
			}
			catch (Exception e)
			{
				logger.error("Automatically Generated Exception Log(ICadDocumentController.java,2324)["+e.getClass()+"]: " + e.getMessage()); e.printStackTrace();
				failure = true;
			}
			
			if (!failure)
			{
				// 4 is an arc, 8 a circle, 24 an attribute
				if ((typNumber == 4) && docListener.newArc)
				{
					addArc(adEnt);
				}
				else if ((typNumber == 8) && docListener.newCircle)
				{
					addCircle(adEnt);
				}
				else if (typNumber != 24 && (mySpaceId == docListener.getModelSpaceId()))
				{
					// Other model space objects, attributes excluded, are traced back through
					// their ICE xdata. The hash code at the end of the ICE type is looked up first
					// in the paste solution and then in solution; a match queues the change for
					// handleModifiedIceEntsForCopyAndPaste, and no match blanks the xdata.
					ICadEntityXData xdataEnt = getIceXData(adEnt);
					xDataLanmerexCode = xdataEnt.getLanmerexType();
					
					if (xDataLanmerexCode != null){
						// getXDataHashCode returns -1 only when the last token is -1; a
						// non-numeric tail throws, and the outer handler logs it.
						int xDataHashCode = getXDataHashCode(xDataLanmerexCode);
						if (xDataHashCode != -1)
						{
							Solution pastedSolution = IEExpertUtilities.getPasteSolution();
							TransformableEntity foundPast = (TransformableEntity)findEntByHashCode(xDataHashCode, pastedSolution);
							if (foundPast!=null)
							{
								handlePasteSolEnt(foundPast,typNumber, adEnt);
							}
							else
							{
								TransformableEntity foundCut = (TransformableEntity)findEntByHashCode(xDataHashCode, solution);
								if (foundCut!=null)
								{
									handleCopyEnt(foundCut,typNumber, adEnt);
								}
								else
								{
									// Not a known ice entity any more, clear its xdata
									setXData(adEnt, " ");
								}
							}
						}
					}
				}
			}
			else if (isADTWall && (docListener.isAutoADT()) 
				&& (typStr.equalsIgnoreCase("AecDbWall")))
			{
				// With auto ADT on, a modified AecDbWall is turned into an ICE wall in solution.
				CommandModuleWork.instaADTWall(AecWall.getAecWallFromComPtr(adEnt.getPtr()), solution);
				docListener.setCommandAffectsIce(true);
			}
		}
		catch(Exception e)
		{
			logger.error("Automatically Generated Exception Log(ICadDocumentController.java,2402)["+e.getClass()+"]: " + e.getMessage()); e.printStackTrace();
			logger.error(e);
		}
	}



	/**
	 * Block references (type 7) are queued with the world point and rotation that place entFound
	 * like the block, and lines (type 19) belonging to an iLine are queued with their end points.
	 * In both cases the CAD object is then deleted; other types are ignored.
	 */
	private void handleCopyEnt(TransformableEntity entFound,int parNumber, IAcadEntity adEnt){


		try{

			// block reference
			if(parNumber==7)
			{


				IAcadBlockReference iadBref = IAcadBlockReferenceJCW.getIAcadBlockReferenceFromComPtr(adEnt.getPtr());

				TransformableEntity.TransformFields trans = entFound.getTransformFieldsToMatchBlock((float)iadBref.getRotation(), ConversionUtilities.getIcePoint(iadBref.getInsertionPoint()));
				Point3f pt = trans.worldPoint;
				//Add a transfer
				copyList.add(new ICadTransHolder(entFound,pt,trans.worldRotation));

				iadBref.delete();
				iadBref.release();
				docListener.setCommandAffectsIce(true);

			}
			// line
			if(parNumber==19)
			{

				IAcadLine iLine = IAcadLineJCW.getIAcadLineFromComPtr(adEnt.getPtr());

				if(entFound instanceof ILinePaintable)
				{
					Point3f startPoint = ConversionUtilities.getIcePoint(iLine.getStartPoint());
					Point3f endPoint = ConversionUtilities.getIcePoint(iLine.getEndPoint());
					copyList.add(new ICadTransHolder(entFound,startPoint,endPoint));
					docListener.setCommandAffectsIce(true);

					iLine.delete();
					iLine.release();
				}
			}
		}catch(Exception e){
			logger.error("Automatically Generated Exception Log(ICadDocumentController.java,2448)["+e.getClass()+"]: " + e.getMessage()); e.printStackTrace();
			logger.error(e);
		}

	}

	/**
	 * Paste counterpart: block references are queued with their raw insertion point and rotation,
	 * but only when the entity belongs to a solution, and iLine lines are queued with their end
	 * points. The CAD object is deleted after queueing.
	 */
	private void handlePasteSolEnt(TransformableEntity entFound,int parNumber, IAcadEntity adEnt)
	{
		try{

			// block reference
			if(parNumber==7)
			{


				IAcadBlockReference iadBref = IAcadBlockReferenceJCW.getIAcadBlockReferenceFromComPtr(adEnt.getPtr());

				if (entFound.getSolution()!=null)
				{
					Point3f pt = ConversionUtilities.getIcePoint(iadBref.getInsertionPoint());
					//Add a transfer

					pasteList.add(new ICadTransHolder(entFound,pt,(float)iadBref.getRotation()));
					docListener.setCommandAffectsIce(true);

					iadBref.delete();
					iadBref.release();
				}
			}


			// line
			if(parNumber==19)
			{

				IAcadLine iLine = IAcadLineJCW.getIAcadLineFromComPtr(adEnt.getPtr());

				if(entFound instanceof ILinePaintable)
				{
					Point3f startPoint = ConversionUtilities.getIcePoint(iLine.getStartPoint());
					Point3f endPoint = ConversionUtilities.getIcePoint(iLine.getEndPoint());
					pasteList.add(new ICadTransHolder(entFound,startPoint,endPoint));
					docListener.setCommandAffectsIce(true);

					iLine.delete();
					iLine.release();
				}
			}
		}catch(Exception e){

			logger.error("Automatically Generated Exception Log(ICadDocumentController.java,2495)["+e.getClass()+"]: " + e.getMessage()); e.printStackTrace();
			logger.error(e);
		}
	}

	/**
	 * Walks up the parent chain and returns the nearest ILinePaintable ancestor, or null; the
	 * entity itself is not tested.
	 */
	public ILinePaintable isChildOfILine(CADPaintable ent){
		if(ent != null){
			EntityObject utrP = ent.getParentEntity();
			while(utrP != null){
				if(utrP instanceof ILinePaintable){
					return (ILinePaintable)utrP;
				}
				utrP = utrP.getParentEntity();
			}
		}
		return null;
	}

	/**
	 * Empties both queues filled by handleModifiedId.
	 */
	public void clearResolvingLists(){

		pasteList.clear();
		copyList.clear();
	}




	/**
	 * Applies the queued CAD edits. Paste entries move the existing entities: iLines get the new
	 * end points, others a new base point. Copy entries are cut out of solution and re-added:
	 * first each non-iLine entity on its own, then all iLines together with their intersections as
	 * one solution, which is moved or mirrored to the new CAD position.
	 */
	public void handleModifiedIceEntsForCopyAndPaste(){

		if(pasteList.size() > 0){

			//Skip entities whose iLine is moved as well
			filterList(pasteList);

			ICadTransHolder ith = null;
			for(Iterator ito = pasteList.iterator(); ito.hasNext();)
			{
				ith = (ICadTransHolder)ito.next();
				TransformableEntity ilPa = ith.getEntity();

				if(ilPa instanceof ILinePaintable){

					ILine myILine = ((ILinePaintable)ilPa).getILine();
					myILine.setStartPoint(ith.getCadLineSP());
					myILine.setEndPoint(ith.getCadLineEP());
					// The paintable is rebuilt from the ILine after both end points are set.
					myILine.getILinePaintable().setFromILine();

				}
				else
				{
					transformEntities(ilPa, ith.getBlockIp());
				}
			}

		}

		if(copyList.size() > 0){

			filterList(copyList);


			ICadTransHolder ith = null;


			for(Iterator ito = copyList.iterator(); ito.hasNext();)
			{

				ith = (ICadTransHolder)ito.next();
				TransformableEntity ilPa = ith.getEntity();

				//Create a non-static paste solution here.
				solution.unSelectAll();
				ilPa.handleSelect(false, false, false);
				Solution myLoc = IEExpertUtilities.nonStaticSolutionReturnCut(solution,false,false);

				PasteCommand.cleanUpPasteSolution(myLoc);

				// The cut entity is found again by position and type. iLines and entries without a
				// block point are not transformed here, and wall segments are transformed but not
				// added.
				TransformableEntity pasteChild = matchEntity(ilPa, myLoc);
				if ((pasteChild!=null) && (ith.getBlockIp()!=null) && (!(pasteChild instanceof ILinePaintable)) ){
					transformEntities(pasteChild, ith.getBlockIp());
					if(!(pasteChild instanceof AbstractWallSegment)){
						myLoc.solve();
						myLoc.refreshSnappableBounds();
						myLoc.calculateSnap(solution);
						CommandModuleWork.addSolutionDoAction(solution, myLoc, new Point3f());
					}
				}
			}



			//Unselect all entities in the local ice solution, so that we can easily consolidate
			//the selection.
			solution.unSelectAll();

			// Selects every queued iLine and, for a BasicILine, both of its intersection entities,
			// so they are cut together.
			for(Iterator ito = copyList.iterator(); ito.hasNext();)
			{
				ith = (ICadTransHolder)ito.next();
				TransformableEntity ilPa = ith.getEntity();
				if(ilPa instanceof ILinePaintable){
					ilPa.handleSelect(false, false, false);
					if (ilPa instanceof BasicILine)
					{
						((BasicILine)ilPa).getStartIntersection().handleSelect(false, false, false);
						((BasicILine)ilPa).getEndIntersection().handleSelect(false, false, false);
					}
				}
			}

			Solution myLoc = IEExpertUtilities.nonStaticSolutionReturnCut(solution,false,false);
			PasteCommand.cleanUpPasteSolution(myLoc);

			EntityObject pasteChild = null;
			//Look through the paste solution to find the matching data
			for(Iterator ito = copyList.iterator(); ito.hasNext();){

				ith = (ICadTransHolder)ito.next();
				pasteChild = matchEntity(ith.getEntity(), myLoc);
				if (pasteChild!=null)
				{
					// Holders now refer to the entities inside myLoc, so the moves below read
					// those entities' points.
					ith.setEntity((TransformableEntity)pasteChild);
				}
			}

			Point3f worldMovePoint3f = null;
			Point3f directionMovePoint3f = null;
			Mirror mir = null;


			for(Iterator ito = copyList.iterator(); ito.hasNext();)
			{
				ith = (ICadTransHolder)ito.next();
				TransformableEntity ilPa = ith.getEntity();
				if(ilPa instanceof ILinePaintable)
				{

					ILine myILine = ((ILinePaintable)ilPa).getILine();

					// The mirror is built once, from the first iLine's old and new end points.
					if (mir == null){
						mir = createMirror(myILine.getStartPoint(),myILine.getEndPoint(),ith.getCadLineSP(),ith.getCadLineEP());
					}

					// Offset from the iLine's current start to the CAD start point; e.g. a CAD
					// start of (110,40,0) and a start of (100,40,0) move myLoc by (10,0,0). Each
					// iLine applies its own offset to the whole of myLoc unless mirroring is on.
					worldMovePoint3f = new Point3f(ith.getCadLineSP());
					directionMovePoint3f = new Point3f(myILine.getStartPoint());
					worldMovePoint3f.sub(directionMovePoint3f);

					if (!docListener.isMirror()){
						IEExpertUtilities.moveSolution(myLoc, worldMovePoint3f);
					}
				}
			}

			myLoc.refreshSnappableBounds();
			myLoc.calculateSnap(solution);

			//after we know that we have moved all entities, lets update the wires.
			Vector basePointWireVec = updateWireIntents(myLoc);

			// In mirror mode the solution is mirrored instead of translated.
			if (docListener.isMirror() && (mir!=null)){

				myLoc.mirror(mir);
			}

			CommandModuleWork.addSolutionDoAction(solution, myLoc, new Point3f());


			//Only execute the wire changes after the main paste solution has been placed.
			for(Iterator bidve=basePointWireVec.iterator();bidve.hasNext();){
				try
				{
					// Each wire failure is logged, so the remaining wires are still updated.
					BasicWireIntent wireBasePoint = (BasicWireIntent)bidve.next();
					wireBasePoint.updateBasePoint();
					wireBasePoint.solve();
				}
				catch (Exception e)
				{
					logger.error("Automatically Generated Exception Log(ICadDocumentController.java,2692)["+e.getClass()+"]: " + e.getMessage()); e.printStackTrace();
					logger.error(e);
				}
			}
		}
	}


	/**
	 * Mirror that maps the original iLine segment onto the new one.
	 */
	private Mirror createMirror(Point3f origIlinestart,Point3f origIlineEnd, Point3f nStart,Point3f nEnd){



		return new ArbitraryMirror(origIlinestart,origIlineEnd,nStart,nEnd);
	}


	private void filterList(ArrayList<ICadTransHolder> lToSolve){
		//remove entities whose parent iLine is in the list too
		HashMap<Integer,ILinePaintable> recursTab = null;
		// Keyed by hashCode; e.g. a worksurface whose parent iLine is also queued is dropped,
		// since the iLine's move carries it along.
		recursTab = new HashMap<Integer,ILinePaintable>();

		ArrayList<ICadTransHolder> toRemove = new ArrayList<ICadTransHolder>();
		ICadTransHolder ith = null;
		for(Iterator ito = lToSolve.iterator(); ito.hasNext();){
			ith = (ICadTransHolder)ito.next();
			if(ith.getEntity() instanceof ILinePaintable){
				ILinePaintable ilPa = (ILinePaintable)ith.getEntity();
				recursTab.put(ilPa.hashCode(), ilPa);
			}
		}
		for(Iterator ito = lToSolve.iterator(); ito.hasNext();){
			ith = (ICadTransHolder)ito.next();
			if(!(ith.getEntity() instanceof ILinePaintable)){
				ILinePaintable childILine = isChildOfILine(ith.getEntity());
				if((childILine != null) && (recursTab.get(childILine.hashCode()) != null)){
					toRemove.add(ith);
				}
			}
		}
		for(Iterator itu=toRemove.iterator();itu.hasNext();){
			ith = (ICadTransHolder)itu.next();
			lToSolve.remove(ith);
		}
	}


	/**
	 * Turns a CAD arc drawn after sendArcCommand into an ICE arc: the center, start and end are
	 * read, the CAD arc is deleted, the ICE arc is added, and newArc is cleared so that later arcs
	 * stay plain CAD.
	 */
	public void addArc(IAcadEntity adEnt ){

		try{
			IAcadArc commArc = IAcadArcJCW.getIAcadArcFromComPtr(adEnt.getPtr());

			Point3f arcPoint = ConversionUtilities.getIcePoint(commArc.getCenter());
			Point3f startPoint = ConversionUtilities.getIcePoint(commArc.getStartPoint());
			Point3f endPoint = ConversionUtilities.getIcePoint(commArc.getEndPoint());
			commArc.delete();
			commArc.release();
			CommandModule.getInstance(rootNode.getSolution()).executeAddArcCommand(docListener, arcPoint, startPoint, endPoint);
			docListener.newArc = false;
		}catch(Exception e)
		{
			logger.error("Automatically Generated Exception Log(ICadDocumentController.java,2763)["+e.getClass()+"]: " + e.getMessage()); e.printStackTrace();
			logger.error(e);
		}

	}

	/**
	 * Circle counterpart: the second point lies one radius to the +x side of the center, e.g.
	 * center (10,5,0) with a converted radius of 2 gives (12,5,0).
	 */
	public void addCircle(IAcadEntity adEnt )
	{
		try{
		 IAcadCircle commCirc = IAcadCircleJCW.getIAcadCircleFromComPtr(adEnt.getPtr());

		 Point3f arcPoint = ConversionUtilities.getIcePoint(commCirc.getCenter());

		 float rad = ConversionUtilities.getIceFloat((float)commCirc.getDiameter()/2.0f);

		 Point3f endPoint = new Point3f(arcPoint.x+rad, arcPoint.y, arcPoint.z);
		 commCirc.delete();
		 commCirc.release();
		 CommandModule.getInstance(rootNode.getSolution()).executeAddCircleCommand(docListener, arcPoint, endPoint);
		 docListener.newCircle = false;
		}catch(Exception e)
		{
			logger.error("Automatically Generated Exception Log(ICadDocumentController.java,2786)["+e.getClass()+"]: " + e.getMessage()); e.printStackTrace();
			logger.error(e);
		}

	}




	/**
	 * Worksurfaces and overhead storage are moved by translating
	 * their parent iLine; all other entities get a new base point.
	 */
	public void transformEntities(TransformableEntity myTrans, Point3f tHolder){


		// tHolder is modified in place and becomes the offset from the parent iLine's base point;
		// e.g. a target of (100,50,0) and a base of (90,50,0) give a translation of (10,0,0).
		if((myTrans instanceof BasicWorksurface) || myTrans instanceof BasicOverhead)
		{
			ILineInterface parLineEnt = null;
			if(myTrans instanceof BasicWorksurface){

				parLineEnt = ((BasicWorksurface)myTrans).getMyParentILine();
			}else if(myTrans instanceof BasicOverhead){

				parLineEnt = ((BasicOverhead)myTrans).getMyParentILine();
			}


			tHolder.sub(new Point3f(parLineEnt.getBasePoint3f()));
			((BasicILine)parLineEnt).translateBasePoint(tHolder);
		}else
		{
			myTrans.setBasePoint(tHolder);

		}
	}

	public boolean isStampingLoop() {

		return stampingLoop;
	}

	public String getStampLoopCommand() {

		return stampLoopCommand;
	}

	public void setStampingLoop(boolean b) {
		stampingLoop = b;
	}

	public void setStampingBlockName(String blkName){
		stampingBlockName = blkName;
	}

	public String getStampingBlockName(){
		return stampingBlockName;
	}

	/**
	 * Collects the lines in CAD's pick-first selection: a line already linked to an ICadLineNode
	 * is returned as its ICE iLine entity, and any other line is wrapped as a CadLine. The
	 * selection set is requested up to five times, 50 ms apart; if none is obtained, the user is
	 * told and an empty collection is returned.
	 */
	@Override
	public Collection<SimplePlanLine> getSelectedLines() {
		Collection lines = new Vector();

		try {

			int retry = 0;
			AcadSelectionSet pickFirstSet = null;
			AcadDocument acadDoc = docListener.getACadDocument();

				while (retry < 5) {
					try {
						pickFirstSet = acadDoc.getPickfirstSelectionSet();
					} catch (Exception e) {
						logger.error("Automatically Generated Exception Log(ICadDocumentController.java,2855)["+e.getClass()+"]: " + e.getMessage()); e.printStackTrace();
						retry++;
						try {
							Thread.sleep(50);
						} catch (InterruptedException e1) {
							// Do nothing.. will have to try again
							logger.error(e1);
						}
						continue;
					}
					break;
				}


			if (pickFirstSet == null) {
				docListener.displayCadSelectionError();
				return lines;
			}

			/*** GO THROUGH ALL ENTITIES ***/
			int selectionsetItems = pickFirstSet.getCount();
			ICadTreeNode cadNode = null;

			for(int i = 0; i < selectionsetItems; i++){
				cadNode = null;

				Variant index = new Variant(i);
				IAcadEntity selectedEntity = (IAcadEntity)pickFirstSet.item(index);

				// 19 is a line
				if(selectedEntity.getEntityType() == 19)
				{
					IAcadLine acadLine = IAcadLineJCW.getIAcadLineFromComPtr(selectedEntity.getPtr());
					cadNode = (ICadTreeNode)rootNode.getIdMap().get(acadLine.getObjectID());
					if (cadNode==null || !(cadNode instanceof ICadLineNode))
					{
						lines.add(new CadLine(acadLine));
					}
					else
					{
						lines.add(((ICadLineNode)cadNode).getILineEntity());
					}
				}
			}

			pickFirstSet.release();

		}
		catch (Exception e)
		{
			logger.error("Automatically Generated Exception Log(ICadDocumentController.java,2902)["+e.getClass()+"]: " + e.getMessage()); e.printStackTrace();
			logger.error("ICadDocController.getSelectedLInes(): exception occured");
     	}

		return lines;
	}


	/**
	 * Same retry scheme; returns the selected ADT walls that are not yet linked to a tree node,
	 * and only when auto ADT is on. The list is empty when nothing qualifies.
	 */
	public ArrayList getSelectedADTs() {

		ArrayList ADTs = new ArrayList();

		try {

			int retry = 0;
			AcadSelectionSet pickFirstSet = null;
			AcadDocument acadDoc = docListener.getACadDocument();

				while (retry < 5) {
					try {
						pickFirstSet = acadDoc.getPickfirstSelectionSet();
					} catch (Exception e) {
						logger.error("Automatically Generated Exception Log(ICadDocumentController.java,2925)["+e.getClass()+"]: " + e.getMessage()); e.printStackTrace();
						retry++;
						try {
							Thread.sleep(50);
						} catch (InterruptedException e1) {
							// Do nothing.. will have to try again
							logger.error(e1);
						}
						continue;
					}
					break;
				}


			if (pickFirstSet == null) {
				docListener.displayCadSelectionError();
				return ADTs;
			}

			/*** GO THROUGH ALL ENTITIES ***/
			int selectionsetItems = pickFirstSet.getCount();
			ICadTreeNode cadNode = null;

			for(int i = 0; i < selectionsetItems; i++){
				cadNode = null;

				Variant index = new Variant(i);
				IAcadEntity selectedEntity = (IAcadEntity)pickFirstSet.item(index);

				if(selectedEntity.getEntityName().equalsIgnoreCase("AecDbWall") && docListener.isAutoADT())
				{
					AecWall wall = AecWall.getAecWallFromComPtr(selectedEntity.getPtr());
					cadNode = (ICadTreeNode)rootNode.getIdMap().get(wall.getObjectID());
					if (cadNode==null)
					{
						ADTs.add(wall);
					}
				}
			}

			pickFirstSet.release();

		}catch (Exception e)
		{
			logger.error("Automatically Generated Exception Log(ICadDocumentController.java,2972)["+e.getClass()+"]: " + e.getMessage()); e.printStackTrace();
			logger.error("ICadDocController.getSelectedLInes(): exception occured");
     	}

		return ADTs;
	}

	/**
	 * True when the block reference's object id is in the root node's id map; errors give false.
	 */
	public boolean isBlockIced(IAcadBlockReference adBref){


		boolean retBln = false;
		try{
			ICadTreeNode cadNode = (ICadTreeNode)rootNode.getIdMap().get(adBref.getObjectID());
			if(cadNode != null){
				retBln = true;
			}
		}catch(Exception e){

			logger.error("Automatically Generated Exception Log(ICadDocumentController.java,2986)["+e.getClass()+"]: " + e.getMessage()); e.printStackTrace();
			logger.error(e);
		}
		return retBln;
	}

	/**
	 * Returns the selected block references (type 7). Unlike the other selection readers, it
	 * returns null rather than an empty collection when no selection set is obtained; entries
	 * whose type cannot be read are skipped.
	 */
	public Collection<IAcadBlockReference> getSelectedBlocks() {

		Collection<IAcadBlockReference> blocks = new Vector<IAcadBlockReference>();

		AcadSelectionSet pickFirstSet = null;
		AcadDocument acadDoc = null;

		try {

			acadDoc = docListener.getACadDocument();
			int retry = 0;

			while (retry < 5) {
				try {
					pickFirstSet = acadDoc.getPickfirstSelectionSet();
				} catch (ComJniException e) {
					logger.error("Unable to get first element in the selected set.",e);
					retry++;
					try {
						Thread.sleep(50);
					} catch (InterruptedException e1) {
						// Do nothing.. will have to try again
					}
					continue;
				}
				break;
			}

			if (pickFirstSet == null) {
				docListener.displayCadSelectionError();
				return null;
			}

			int selectedType = 0;
			int selectionsetEntries = 0;

			/*** GO THROUGH ALL ENTITIES ***/
			//Getting the number of selected items in the selection set
			selectionsetEntries = pickFirstSet.getCount();

			for(int i = 0; i < selectionsetEntries; i++){
				IAcadEntity selectedEntry = (IAcadEntity) pickFirstSet.item(new Variant(i));
				try {
					selectedType = selectedEntry.getEntityType();
				} catch (ComJniException e) {
					logger.error("Automatically Generated Exception Log(ICadDocumentController.java,3071)["+e.getClass()+"]: " + e.getMessage());
					logger.error("message from getSelectedBlocks. Selected entity number = " + i + " is not familiar for system, but we continue loop");
					e.printStackTrace();
					continue;
				}

				// 7 is a block reference
				if (selectedType == 7) {
					IAcadBlockReference selectedBlock = IAcadBlockReferenceJCW.getIAcadBlockReferenceFromComPtr(selectedEntry.getPtr());
					blocks.add(selectedBlock);
				}
			}
			//cleanup
			pickFirstSet.release();

		} catch (Exception e) {
			logger.error("Automatically Generated Exception Log(ICadDocumentController.java,3071)["+e.getClass()+"]: " + e.getMessage()); e.printStackTrace();
		}

		return blocks;
	}

	//pull out the hash Code, the last "_" separated part of the lanmerex type
	public int getXDataHashCode(String lanmerexType){

		// e.g. Ice_Desk_-12345 gives -12345, and the value can be negative because
		// findEntByHashCode compares it with hashCode(). A string without '_' is parsed whole, and
		// an empty string throws NumberFormatException.
		String tmpNum = null;
		StringTokenizer st = new StringTokenizer(lanmerexType,"_");
		while(st.hasMoreTokens()){

			tmpNum = st.nextToken();
		}

		int retNum = -1;
		retNum = Integer.parseInt(tmpNum);

		return retNum;


	}

	//use the hash codes to get the Entity
	public EntityObject findEntByHashCode(int hashCode, Solution myFinderSol)
	{

		EntityObject foundEnt = null;



		if (myFinderSol!=null)
		{

			Iterator selIt = new EnumerationIterator(myFinderSol.breadthFirstEnumeration());
			EntityObject ent = null;

			while(selIt.hasNext())
			{
				ent = (EntityObject)selIt.next();

				if(!(ent instanceof TransformableEntity)){
					continue;
				 }

				if (ent.hashCode()==hashCode){
					foundEnt = ent;
					break;
				}
			}
		}
		return foundEnt;
	}

	/**
	 * Finds the entity in myFinderSol that corresponds to pasteEnt: iLines by both end points
	 * within 0.2, others by identical option and type objects and a base point within 0.002.
	 * Returns the first breadth-first match, or null.
	 */
	public TransformableEntity matchEntity(TransformableEntity pasteEnt, Solution myFinderSol){

		TransformableEntity foundEnt = null;

		Iterator selIt = new EnumerationIterator(myFinderSol.breadthFirstEnumeration());
		EntityObject ent = null;

		while(selIt.hasNext())
		{
			ent = (EntityObject)selIt.next();

			if ((pasteEnt instanceof ILinePaintable) && (ent instanceof ILinePaintable))
			{
				if (MathUtilities.isSamePoint(((ILinePaintable)pasteEnt).getStartPoint3f(), ((ILinePaintable)ent).getStartPoint3f(), .2f)
					&& MathUtilities.isSamePoint(((ILinePaintable)pasteEnt).getEndPoint3f(), ((ILinePaintable)ent).getEndPoint3f(), .2f))
				{
					foundEnt = (TransformableEntity)ent;
					break;
				}
			}
			else if (ent instanceof TransformableEntity)
			{
				if ((pasteEnt.getCurrentOption() == ((TransformableEntity)ent).getCurrentOption())
					&& (pasteEnt.getCurrentType() == ((TransformableEntity)ent).getCurrentType())){

					if (MathUtilities.isSamePoint(pasteEnt.getBasePointWorldSpace(), ((TransformableEntity)ent).getBasePointWorldSpace(), .002f))
					{

						foundEnt = (TransformableEntity)ent;
						break;
					}
				}
			}
		}
		return foundEnt;
	}

	/*
	 * Collects the wire intents of the solution.
	 */
	public Vector<BasicWireIntent> updateWireIntents(Solution sol){

		Vector<BasicWireIntent> myIntents = new Vector<BasicWireIntent>();
		Iterator bid = sol.getBreadthFirstEnumerationIterator(BasicWireIntent.class);

		while(bid.hasNext()){

			BasicWireIntent bwi = (BasicWireIntent)bid.next();
			myIntents.add(bwi);

		}

		return myIntents;
	}

	/**
	 * SimplePlanLine over a plain CAD line that is not linked to an ICE iLine; its end points are
	 * read once at construction and not refreshed afterwards.
	 */
	class CadLine implements SimplePlanLine
	{
		public IAcadLine cadLine = null;
		private Point3f startPoint = null;
		private Point3f endPoint = null;

		public CadLine(IAcadLine l)
		{
			cadLine = l;
			// A read failure is logged and leaves the points null.
			try
			{
				startPoint = ConversionUtilities.getIcePoint(l.getStartPoint());
				endPoint = ConversionUtilities.getIcePoint(l.getEndPoint());
			}
			catch (ComJniException e)
			{
				logger.error(e);
			}
		}

		public CadLine(Point3f startPoint, Point3f endPoint)
		{

			this.startPoint = startPoint;
			this.endPoint = endPoint;
		}

		@Override
		public Point3f getStartPoint3f()
		{

			return startPoint;
		}

		@Override
		public Point3f getEndPoint3f()
		{

			return endPoint;
		}

		/**
		 * Deletes the CAD line with layers unlocked; a CadLine built from points alone has no CAD
		 * line to delete.
		 */
		@Override
		public void destroy()
		{

			try
			{
				if (cadLine!=null)
				{
					rootNode.unlockLayers();
					cadLine.delete();
					cadLine.release();
					rootNode.lockLayers();
				}
			}
			catch (ComJniException e)
			{
				logger.error(e);
			}
		}

		/**
		 * Returns the CAD layer name, or an empty string when it cannot be read.
		 */
		public String getLayerName()
		{

			try
			{
				return cadLine.getLayer();
			}
			catch (ComJniException e)
			{
				logger.error(e);
			}

			return "";
		}
	}

	/**
	 * Record-name prefixes used by getDocumentType; the string and legacy keys equal
	 * ICE_FILE_XRECORD_KEY and OLD_ICE_FILE_XRECORD_KEY, and records with the binary key are also
	 * cleared by removeExistingXRecords.
	 */
	private static class XRecordKeys 
	{
		public static final String ICE_FILE_STRING_ENCODED_XRECORD_KEY = "IEBS_IceXRecord";
		public static final String ICE_FILE_BINARY_ENCODED_XRECORD_KEY = "IEBS_IceBinXRecord";
		public static final String LEGACY_ICE_FILE_XRECORD_KEY = "IceXRecord";		
	}

}
