/*
 * Collects and reports named elapsed-time measurements for profiling, gated by flags in
 * IceTimeDebug. Enum timers keep their TimerStack on the Time constant itself and form a tree
 * through each constant's parent, rooted at ALL_TIMES. String-named timers live in two maps, one
 * for debug timers and one for warning timers. Callers pair startTimer with stopTimer on the same
 * key, and a stack is created lazily on the first start. The collected data is either logged at
 * trace level through printTimes or drawn onto a Graphics by paintTimes, which walks the tree
 * recursively and computes percentages against each timer's parent and root.
 */
package net.lanmerex.utilities;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import net.lanmerex.icelib.main.IceTimeDebug;

import org.apache.log4j.Logger;

public class StaticTimers {
	private static Logger logger = Logger.getLogger(StaticTimers.class);
	
	/**
	 * Debug timers keyed by caller-supplied name; a HashMap, so painted and logged order is
	 * unspecified.
	 */
	private static Map<String, TimerStack> debugTimers = new HashMap<>();
	/**
	 * Warning timers, fed only while isWarningTimeDebug is set; the paint path shows at most the
	 * ten largest.
	 */
	private static Map<String, TimerStack> warningTimers = new HashMap<>();
	
	/**
	 * Drops every enum timer's stack so the next startTimer builds a fresh one; the string-keyed
	 * maps are cleared separately by resetDebugTimers.
	 */
	public static void resetTimers() {
		for(Time t : Time.values()) {
			t.setTimeStack(null);
		}
	}
	
	/**
	 * Does nothing while isTimeDebug is off, so no stack exists for any constant timed only in
	 * that state.
	 */
	public static void startTimer(Time m) {
		if(IceTimeDebug.isTimeDebug) {
			if(getTime(m) == null) {
				createTime(m);
			}
			getTime(m).start();
		}
	}
	
	private static TimerStack getTime(Time m) {
		return m.getStack();
	}
	private static void createTime(Time m) {
		m.setTimeStack(new TimerStack(m.getName()));
	}
	
	/**
	 * A stop without a prior start is not propagated: the exception is thrown and caught on the
	 * spot only to print a message and a stack trace that shows the calling site.
	 */
	public static void stopTimer(Time m) {
		if(IceTimeDebug.isTimeDebug) {
			if(getTime(m) != null) {
				getTime(m).stop();
			}
			else {
				
				//This means no time was ever started
				try {
					throw new NullPointerException("Trying to stop timer that was never started: " + m.getName());
				}catch(Exception e) {System.out.println("Automatically Generated Exception Log(StaticTimers.java,245)[" + e.getClass() + "]: " + e.getMessage()); e.printStackTrace();}
			}
		}
	}
	
	/**
	 * Each constant's second argument names its parent in the report tree, and null makes it a
	 * direct child of ALL_TIMES. The source indentation has no effect on nesting.
	 */
	public static enum Time{
		ALL_TIMES("*********************************** Times *************************************", null),

		SOLUTION_SOLVE("Solution solve()",ALL_TIMES),
			SNAPSETENTITY_SOLVE("SnapSetEntity.solve()",SOLUTION_SOLVE),
			SOLUTION_AFTER_SOLVE("Solution after solve()",SOLUTION_SOLVE),
				WALLSNAPSET_SOLVE("WallSnapSet solve()",SNAPSETENTITY_SOLVE),
					SOLVE_WALLS_AND_INTERSECTIONS("solveWallsAndIntersections()",WALLSNAPSET_SOLVE),
						CALCULATE_INTERSECTIONS("calculateIntersections()",SOLVE_WALLS_AND_INTERSECTIONS),
						VALIDATE_INTERSECTION_ARMS("validateIntersectionArms()", SOLVE_WALLS_AND_INTERSECTIONS),
						SOLVE_INTERSECTIONS("solveIntersections()",SOLVE_WALLS_AND_INTERSECTIONS),
						SOLVE_WALLS("solveWalls()",SOLVE_WALLS_AND_INTERSECTIONS),
					WALLSNAPSET_SUPER("wallsnapset.super()",WALLSNAPSET_SOLVE),
	
			INTERSECTION_FACTORY_SOLVE("IntersectionFactory solve()",SOLUTION_SOLVE),
				INTERSECTION_SOLVE("Intersection solve()",INTERSECTION_FACTORY_SOLVE),
		
			WALLSET_SOLVE("AbstractWallSet solve()",WALLSNAPSET_SOLVE),
				SUBWALL_SOLVE("AbstractSubWall solve()",WALLSET_SOLVE),
					VALIDATE_WALLSEGMENTS("validateWallSegments()",SUBWALL_SOLVE),
			WALLSEGMENT_SOLVE("AbstractWallSegment solve()",SUBWALL_SOLVE),
					FRAME_SOLVE("Frame solve()",WALLSEGMENT_SOLVE),
						EXTRUSIONGROUP_SOLVE("ExtrusionGroup solve()",FRAME_SOLVE),
							SURROUNDINGEXTRUSIONGROUP_SOLVE("SurroundingExtrusionGroup solve()", EXTRUSIONGROUP_SOLVE),
								BOTTOMEXTRUSIONGROUP_SOLVE("BottomExtrusionGroup solve()", SURROUNDINGEXTRUSIONGROUP_SOLVE),
								TOPEXTRUSIONGROUP_SOLVE("TopExtrusionGroup solve()", SURROUNDINGEXTRUSIONGROUP_SOLVE),
						TILEGROUP_SOLVE("TileGroup solve()",FRAME_SOLVE),
		ENTITY_SOLVE("Solution solve(EntityObject selectedEntity)",null),
		CLEANUP_OVERLAPPING_SEGMENTS("cleanUpAnyOverlappingSegments()",WALLSET_SOLVE),
		
		SHIPPABLE_REPORT("Shippable Report",null),
		SHIPPABLE_COMPILE("Shippable Report Compile",SHIPPABLE_REPORT),
		SHIPPABLE_SAVE_CSV("Shippable Report Save CSV",SHIPPABLE_REPORT),
		
		COMPARETREE_GENERATE("Compare Tree GENERATE",null),
		COMPARETREE_CLONE("Compare Tree CLONE",null),
		
		CUTOUT_ZONE_CALCULATION("Cutout Zone Calculation", null),
		
		INIT_FRAME_STYLES("Init Frame Styles", SOLUTION_SOLVE),
			IS_STYLE_IN_SOLUTION("Is Style In Solution", null),
			GET_STYLE_IN_SOLUTION("Get Style In Solution", null),
			GET_STYLE_NOT_IN_SOLUTION("Get Style NOT In Solution", null),
		IS_TOO_FAR("Is Too Far", null),
		
		ELEVATION_TAG_MAP("Adding tag to Elevations Map", null),
		
		ASSIGN_MANUFACTURE_READY_FLAG("Assigning Manufacture Ready Flag", SOLUTION_SOLVE),
		COLLECT_NON_MATCHING_ENTITIES("Collect non matching entities", null),
		
		GENERICSEGMENT_RESAVEQUOTEIMAGES("GenericSegment resaveQuoteImages()", null),
		
		GENERIC_SNAPSET_SOLVE_EXTERNAL_COINCIDENCES("GenericSnapSet.solveExternalCoincidences()", SNAPSETENTITY_SOLVE),
		SNAPSETENTITY_SOLVECHILDREN("SnapSetEntity.solveChildren()", SNAPSETENTITY_SOLVE),
		
		GENERIC_ILINE_SOLVE("GenericILine.solve()", WALLSET_SOLVE),
		
		
		DRAW_3D("Draw 3D",null),
		DRAW_CAD("Draw Cad", null),
		
		SOLUTION_WARNINGS("Solution handleWarningsForSolution()", SOLUTION_SOLVE),
		SOLUTION_OVERLAP_WARNINGS("Solution handleOverlapWarnings()", SOLUTION_SOLVE),

		QUOTE_COMPILE("Quote compile", null),
			QUOTE_COMPILE_BUCKETS("Compile Buckets", QUOTE_COMPILE),
			QUOTE_SHOW_WINDOW("Show Quote Window", QUOTE_COMPILE),
			QUOTE_SUMMARY_CALC("Quote Summary", QUOTE_COMPILE),
			QUOTE_WRITE_QUOTE_XML("Quote XML", QUOTE_COMPILE),
				QUOTE_IMAGES("Quote Image Creation", QUOTE_WRITE_QUOTE_XML),
					QUOTE_SEGMENT_IMAGES("Quote Segment Images", QUOTE_WRITE_QUOTE_XML),
					QUOTE_FRAME_IMAGES("Quote Frame Images", QUOTE_WRITE_QUOTE_XML),
			
		COPY_PASTE_COPY("Copy Paste (Copy)", null),
		COPY_PASTE_CUT("Copy Paste (Cut)", null),
		COPY_PASTE_PASTE("Copy Paste (Paste)", null),
		HAS_NON_MATCHING_ENTITIES("HasNonMatchingEntities", null),
		
		DRAW_2D("Draw 2D", null),
			DRAW_2D_Elevation("Draw 2d elevation", DRAW_2D),
			DRAW_2D_ElevationCluster("Draw 2d cluster elevation", DRAW_2D),
			DRAW_2D_PlanDetail("Draw 2d Plan Detail", DRAW_2D),
		
		INSTAWALL("Collect all Instawallable", null),
			INSTAWALLISF("Is ISF Instawallable", INSTAWALL),
			INSTAWALLITE("Is ITE Instawallable", INSTAWALL),
			
		COLLECT_USED_STYLE_NAMES("Collect Used Style Names", null),		
		EXTENDED_TRACK_SOLVE("ExtTrackSolver.solve()", SOLUTION_SOLVE),
		MOVE_SOLUTION_COMMAND("MoveSolutionCommand doAction()", null),
			SOLVE_SNAP_SETS("solveAllSnapSetsInternalCoincidences", MOVE_SOLUTION_COMMAND),
		FINISH_STAMPABLE_ADD("finishStampableAdd", null),
		MOVE_SOLUTION("MoveSolution",COPY_PASTE_COPY),
		SET_PASTE_SOLUTION("setPasteSolution", COPY_PASTE_COPY),
		SOLUTION_COPY("Solution.copy()", COPY_PASTE_COPY);
		
		
		
		private final Time parent;
		private final String name;
		/**
		 * Mutable per-constant state shared by every caller, filled lazily by createTime and
		 * cleared by resetTimers.
		 */
		private TimerStack stack = null;
		private Time(String name, Time parent) {
			this.name = name;
			this.parent = parent;
		}
		private String getName() {
			return name;
		}
		
		/**
		 * A null parent is reported as ALL_TIMES, so ALL_TIMES is its own parent; getSubMethods
		 * skips a constant that is its own parent, which stops the recursion from looping.
		 */
		private Time getParent() {
			if(parent != null) {
				return parent;
			}
			return Time.ALL_TIMES;
		}
		
		private void setTimeStack(TimerStack stack) {
			this.stack = stack;
		}
		private TimerStack getStack() {
			return stack;
		}
	}

	
	/**
	 * Each line advances y by 15 before drawing, so the first line sits at y 30. The returned
	 * height is the last baseline. With timers off, for example, one line is drawn at 30 and
	 * 900x30 is returned.
	 */
	public static Dimension paintTimes(Graphics g) {
		int x = 10;
		int y = 15;
		if(IceTimeDebug.isTimeDebug) {
			try {
				//This paints all of the profiled times
				g.drawString(Time.ALL_TIMES.getName(), x, y += 15);
				
				for(String output : getHeaderStrings()) {
					g.drawString(output, x, y += 15);
				}
				g.drawString("| Profiled Times", x, y += 15);
				for(String output : getTimerStrings(Time.ALL_TIMES, "")) {
					g.drawString(output, x, y += 15);
				}
				
				g.drawString("|_____________________________________________________________________________________", x, y += 15);
				
				//This paints all of the debug times
				g.drawString("| Debug Times", x, y+= 15);
				// Debug timers are flat, so each is shown at 100 percent of root and parent.
				for(TimerStack stack : debugTimers.values()) {
					String output = stack.getTimeString("", 100.0f, 100.0f);
					g.drawString(output, x, y += 15);
				}
				
				g.drawString("|_____________________________________________________________________________________", x, y += 15);
				
				
				//This paints all of the warning times
				g.drawString("| Warning Times", x, y+= 15);
				// The warning section is only reachable inside the isTimeDebug branch, so warning
				// times need both flags to be painted.
				if(IceTimeDebug.isWarningTimeDebug) {
					for(TimerStack dt : getDisplayableWarningTimes()) {
						String output = "";
						// Nulls appear when fewer than ten warning timers exist, because
						// getDisplayableWarningTimes pads its result to length ten.
						if(dt != null ) {
							output = dt.getTimeString("", 100.0f, 100.0f);
						}
						else {
							output = "|      null";
						}
						g.drawString(output, x, y += 15);
					}
				}
				else {
					g.drawString("|      Timers are off", x, y += 15);
				}
				
				g.drawString("|_____________________________________________________________________________________", x, y += 15);
				
			}
			catch(Exception e) {System.out.println("Automatically Generated Exception Log(StaticTimers.java,299)[" + e.getClass() + "]: " + e.getMessage());
				g.setColor(Color.red);
				// Drawn 50 below the current y without advancing it, so the returned height does
				// not include this line.
				g.drawString("Error", x, y + 50);
				e.printStackTrace();
			}
		}
		else {
			g.drawString("Timers are off", x, y += 15);
			
		}
		return new Dimension(900, y);
	}
	
	/**
	 * Sorts by total nanoseconds, largest first, then keeps ten entries. Arrays.copyOf truncates
	 * longer arrays and pads shorter ones with null, so three timers yield three stacks followed
	 * by seven nulls.
	 */
	private static TimerStack[] getDisplayableWarningTimes() {
		//order all times by length of total time
		TimerStack[] times = warningTimers.values().toArray(new TimerStack[warningTimers.size()]);
		Arrays.sort(times, new Comparator<TimerStack>() {
			@Override
			public int compare(TimerStack dt1, TimerStack dt2) {
				return (int) (dt2.getTotalNanoTime() - dt1.getTotalNanoTime());
			}
		});
		return Arrays.copyOf(times, 10);
	}
	
	/**
	 * Writes the same report as paintTimes to the trace logger, except that the warning timers are
	 * left out and a millisecond total is added for the debug timers.
	 */
	public static void printTimes() {
		logger.trace(Time.ALL_TIMES.getName());
		
		printHeader();
		
		logger.trace("\nProfiled Times\n");
		printTimes(Time.ALL_TIMES, "");
		
		logger.trace("\nDebug Times\n");
		printDebugTimers();
		
		logger.trace("**********************************************************************************");
	}
	
	private static void printHeader() {
		Vector<String> headers = getHeaderStrings();
		
		for(String output : headers) {
			logger.trace(output);
		}
	}
	
	/**
	 * Returns two lines: a header with four 20-character padded column titles followed by the
	 * method name, and an underscore rule.
	 */
	private static Vector<String> getHeaderStrings(){
		String header  = TimerStack.padEnd("Total Time", 20);
			   header += TimerStack.padEnd("Percent of Root", 20);
			   header += TimerStack.padEnd("Percent of Parent", 20);
			   header += TimerStack.padEnd("Times Started", 20);
			   header += "Method";
		String footer  = "_______________________________________________________________________________________________________________________";
		
		Vector<String> vec = new Vector<>();
		vec.add(header);
		vec.add(footer);
		return vec;
	}
	
	/**
	 * Builds the display lines depth-first. A timer that was never started adds no line of its
	 * own, but its subtree is still visited, so started descendants still appear.
	 */
	private static Vector<String> getTimerStrings(Time m, String spacing){
		Vector<String> timerStrings = new Vector<>();
		
		//If it isn't the root method continue
		if(m != Time.ALL_TIMES) {
			
			//If the method isn't null then print the stats of the methods times
			if(getTime(m) != null) {
				// A direct child of ALL_TIMES keeps 100 percent. A parent that has no stack gives
				// the sentinel -1 instead of a ratio.
				float percentOfParent = 100.0f;
				Time parent = m.getParent();
				if(parent != Time.ALL_TIMES) {
					if(getTime(parent) != null) {
						percentOfParent = (getTime(m).getTotalNanoTime()/getTime(parent).getTotalNanoTime()) * 100.0f;	
					}
					else {
						percentOfParent = -1;
					}
				}
				
				// The root is the ancestor just below ALL_TIMES. If that root never ran,
				// percentOfRoot stays at -1.
				Time root = getRootMethod(m);
				float percentOfRoot = -1.0f;
				if(getTime(root) != null) {
					percentOfRoot = (getTime(m).getTotalNanoTime()/getTime(root).getTotalNanoTime()) * 100.0f;
				}
				timerStrings.add(getTime(m).getTimeString(spacing, percentOfRoot, percentOfParent));
			}
		}
		
		//search for other methods with parents of current method
		for(Time sm : getSubMethods(m)) {
			// Children of ALL_TIMES keep the incoming spacing, and each deeper level adds three
			// spaces, so SOLUTION_SOLVE is flush and SNAPSETENTITY_SOLVE is indented once.
			timerStrings.addAll(getTimerStrings(sm, m == Time.ALL_TIMES ? spacing : spacing + "   "));
		}
		
		return timerStrings;
	}
	
	/**
	 * The log-output counterpart of getTimerStrings, with the same rules for the percentages. It
	 * indents with a tab per level instead of three spaces and logs through the stack rather than
	 * collecting strings.
	 */
	private static void printTimes(Time m, String spacing) {
		//If it isn't the root method continue
		if(!isNull(m)) {
			
			//If the method isn't null then print the stats of the methods times
			if(getTime(m) != null) {
				float percentOfParent = 100.0f;
				Time parent = m.getParent();
				if(!isNull(parent)) {
					if(getTime(parent) != null) {
						percentOfParent = (getTime(m).getTotalNanoTime()/getTime(parent).getTotalNanoTime()) * 100.0f;	
					}
					else {
						percentOfParent = -1;
					}
				}
				
				Time root = getRootMethod(m);
				float percentOfRoot = -1.0f;
				if(getTime(root) != null) {
					percentOfRoot = (getTime(m).getTotalNanoTime()/getTime(root).getTotalNanoTime()) * 100.0f;
				}
				getTime(m).printTimes(spacing, percentOfRoot, percentOfParent);
			}
		}
		
		//search for other methods with parents of current method
		for(Time sm : getSubMethods(m)) {
			printTimes(sm, m == Time.ALL_TIMES ? spacing : spacing + "\t");
		}
	}
	
	/**
	 * Walks up parents until the next parent is ALL_TIMES. For example, CALCULATE_INTERSECTIONS
	 * goes to SOLVE_WALLS_AND_INTERSECTIONS, then WALLSNAPSET_SOLVE, then SNAPSETENTITY_SOLVE,
	 * then SOLUTION_SOLVE, whose parent is ALL_TIMES, so SOLUTION_SOLVE is returned. Called on
	 * ALL_TIMES, it returns ALL_TIMES.
	 */
	private static Time getRootMethod(Time m) {
		Time parent = m.getParent();
		//If the parent is root
		if(isNull(parent)) {
			return m;
		}
		return getRootMethod(parent);
	}
	
	/**
	 * Treats the root constant like null, so both mark the top of the tree.
	 */
	private static boolean isNull(Time m) {
		return m == null || (m == Time.ALL_TIMES);
	}
	
	
	/**
	 * Scans every constant for those whose resolved parent is m, giving children in declaration
	 * order. Because getParent maps null to ALL_TIMES, every constant with a null parent is a
	 * child of ALL_TIMES.
	 */
	private static Time[] getSubMethods(Time m){
		// Sized for the worst case of every constant matching; only the first size slots are
		// copied into the result.
		Time[] temp = new Time[Time.values().length];
		int size = 0;
		//search for other methods with parents of current method
		for(Time otherM : Time.values()) {
			if(otherM.getParent() == m) {
				if(otherM.getName() != null) {
					// Excludes ALL_TIMES from its own children, since its resolved parent is
					// itself.
					if(otherM != m) {
						temp[size++] = otherM;
					}
				}
			}
		}
		Time[] submethods = new Time[size];
		for(int i = 0; i < size; i++) {
			submethods[i] = temp[i];
		}
		return submethods;
	}
	
	
	
//########################################################################################################################
//###############                SMART ENUMS VS. STRING FUNCTIONS                       ##################################
//########################################################################################################################
	public static void startTimer(String debugName) {
		if(IceTimeDebug.isTimeDebug) {
			startTimer(debugName, debugTimers);
		}
	}
	public static void stopTimer(String debugName) {
		if(IceTimeDebug.isTimeDebug) {
			stopTimer(debugName, debugTimers);
		}
	}
	
	/**
	 * Gated only by isWarningTimeDebug, independent of isTimeDebug, which gates the enum and debug
	 * timers.
	 */
	public static void startWarningTimer(String debugName) {
		if(IceTimeDebug.isWarningTimeDebug) {
			startTimer(debugName, warningTimers);
		}
	}
	public static void stopWarningTimer(String debugName) {
		if(IceTimeDebug.isWarningTimeDebug) {
			stopTimer(debugName, warningTimers);
		}
	}
	
	/**
	 * Shared by the debug and warning entry points. The map passed in decides which group the
	 * named stack lands in, and the same name can exist in both groups without conflict.
	 */
	private static void startTimer(String debugName, Map<String, TimerStack> timers) {
		TimerStack timer = timers.get(debugName);
		if(timer == null) {
			timer = new TimerStack(debugName);
			timers.put(debugName, timer);
		}
		timer.start();
	}
	
	/**
	 * Same handling as the enum version: an unknown name prints a stack trace and leaves the map
	 * unchanged.
	 */
	private static void stopTimer(String debugName, Map<String, TimerStack> timers) {
		TimerStack timer = timers.get(debugName);
		if(timer != null) {
			timer.stop();
		}
		else {
			//This means no time was ever started
			try {
				throw new NullPointerException("Trying to stop timer that was never started: " + debugName);
			}catch(Exception e) {System.out.println("Automatically Generated Exception Log(StaticTimers.java,572)[" + e.getClass() + "]: " + e.getMessage()); e.printStackTrace();}
		}
	}
	
	/**
	 * Clears the string-keyed debug and warning groups but leaves the enum stacks in place;
	 * resetTimers handles those.
	 */
	public static void resetDebugTimers() {
		debugTimers.clear();
		warningTimers.clear();
	}
	
	private static void printDebugTimers() {
		for(TimerStack dt : debugTimers.values()) {
			// Debug timers are not nested, so both percentages are fixed at 100.
			dt.printTimes(100.0f, 100.0f);
		}
		logger.trace("---------------------------------------------------");
		logger.trace(getTotalMilliseconds(debugTimers.values()) + "ms Total");
	}
	
	/**
	 * Sums into a long and returns it widened to float. An empty collection gives 0.
	 */
	private static float getTotalMilliseconds(Collection<TimerStack> timers) {
		long totalTimes = 0;
		Iterator<TimerStack> iterator = timers.iterator();
		while(iterator.hasNext()) {
			totalTimes += iterator.next().getTotalMilliTime();
		}
		return totalTimes;
	}
}
