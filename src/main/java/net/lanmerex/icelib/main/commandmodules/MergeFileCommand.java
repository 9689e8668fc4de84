package net.lanmerex.icelib.main.commandmodules;

import java.awt.Component;
import java.io.File;

import javax.vecmath.Point3f;

import net.lanmerex.appviews.CommandInterator;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.utilities.StringUtilities;
import net.ice.profiling.ProfileBroker;
import net.dalmedex.icebox.utilities.Document;
import net.dalmedex.icecore.versioncontrol.ICEFileOpenState;

import org.apache.log4j.Logger;

public class MergeFileCommand extends OpenCommand {
    /**
     * the initial location in the file to place this model
     */
    private Point3f insertionPoint;
    /**
     * the location that the current model is to be placed initially. If this is above or below the insertion point, then it will figure out
     * position accordingly.
     */
    private Point3f returnPoint;

    private static final int TOP_RIGHT = 1;
    private static final int BOTTOM_RIGHT = 2;
    private static final int BOTTOM_LEFT = 3;
    private static final int TOP_LEFT = 4;
    private static Logger logger = Logger.getLogger(MergeFileCommand.class);
    private ICEFileOpenState initialOpenState = ICEFileOpenState.FILE_OPENED_SUCCESSFULLY;

    /**
     * Merge command. This command skips clearing the current solution and the creation of a backup.
     *
     * @param frame             CommandInterator object
     * @param owner             parent of this command
     * @param zippedIcFile      the zipped File
     * @param insertionPnt      Point3f where the main points of the new file will be placed
     * @param tempLocation      Point3f where the current drawing will be moved for placement in relation to the new one.
     * @param initialOpenState  initial state of the open operation
     */
    public MergeFileCommand(CommandInterator frame, Component owner, File zippedIcFile, Point3f insertionPnt, Point3f tempLocation, ICEFileOpenState initialOpenState) {
        super(frame, owner, zippedIcFile, false, null, true, true, false);
        insertionPoint = insertionPnt;
        returnPoint = tempLocation;
        this.initialOpenState = initialOpenState;
    }

    /**
     * Without both points, the file is loaded straight into the given solution with no offset.
     * With both points, it loads into a temporary solution that is translated and then appended.
     */
    public int loadZippedIceFile(Solution sol, File icfile, Document doc) {
        int rtnVal;
        if (insertionPoint == null || returnPoint == null) {
            //if we don't have a proper insertion set, just load locally
            solution.setLoading(true);
            solution.setMerging(true);
            rtnVal = super.loadZippedIceFile(sol, icfile, doc);
            // A null base point means bookmarks are appended without any translation.
            sol.appendBookmarksDuringOpen(null);
            solution.setMerging(false);
            solution.setLoading(false);
            return rtnVal;
        } else {
            // The merging flags are set before the load and cleared only after the base point and
            // bookmarks are applied.
            Solution working = new Solution(); //temp solution
            working.setIceFileName(icfile.getName());  // needed for backup
            working.setLoading(true);
            working.setMerging(true);
            working.setCheckConflictedStyles(true);
            rtnVal = super.loadZippedIceFile(working, icfile, doc);
            int quad = calculateQuadrant(insertionPoint, returnPoint);
            // The seeds make slots 0 and 1 act as minima and slots 2 and 3 as maxima. Reading
            // calculateBasePoint, they are min x, min y, max x and max y.
            float extremePoints[] = {Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
            working.getExtremePoints(extremePoints);
            // insertionPoint itself is moved in place and becomes the base point.
            Point3f rtnPnt = calculateBasePoint(quad, insertionPoint, extremePoints);

            working.setBasePoint(rtnPnt);  //set the translation
            working.appendBookmarksDuringOpen(working.getBasePoint3f());
            working.setMerging(false);
            working.setLoading(false);
            //append the solution
            if (working.isContinueMerging() && rtnVal != 1 && sol.checkGlobalProperties(this.mainWindow, working)) {
                sol.addSolution(working);
            }
            // The name and path hashes are recorded only on this offset branch.
            ProfileBroker pb = ProfileBroker.getProfileBroker();
            // hash the file name
            pb.add("icePreviousFileNameHash", StringUtilities.getMD5Hash(icfile.getName()));
            // hash the file path
            pb.add("icePreviousFilePathHash", StringUtilities.getMD5Hash(icfile.getParentFile().getAbsolutePath()));
        }
        return rtnVal;
    }

    //we do not want to load any dwgs
    protected boolean shouldLoadDwg() {
        return false;
    }

    /**
     * Determines base and temporary point location and returns the quadrant of insertion This finds the relative quadrant of position
     * between two points.  This is necessary for determining how they should be manipulated.
     *
     * @param base      Point3f the base insertion point
     * @param tempPoint Point3f where ther current drawing will be moved for placement in relation to the new one.
     * @return int with value of the quadrant (e.g. TOP_LEFT, BOTTOM_RIGHT, etc.)
     */
    private int calculateQuadrant(Point3f base, Point3f tempPoint) {
        //noinspection ConstantConditions
        if (base.y > tempPoint.y) //if on top of current model
            if (base.x > tempPoint.x) //if to the left
                return BOTTOM_LEFT;
            else
                return BOTTOM_RIGHT;
        else {
            if (base.x > tempPoint.x) //if to the left
                return TOP_LEFT;
            else
                return TOP_RIGHT;
        }
    }

    /**
     * Determines the base point from the quadrant, base point and max points This takes the extreme points and determines the base
     * insertion point based upon relative position of the new and exist drawings.
     *
     * @param quadrant    int indicating relative position (see calculateQuadrant())
     * @param basePnt     Point3f with the Base point
     * @param maxExPoints extreme points of the loaded model
     * @return Point3f telling the location of where the origin point should be placed (this is for the imported ice, e.g. the new one)
     */
    private Point3f calculateBasePoint(int quadrant, Point3f basePnt, float[] maxExPoints) {
        // Shifts by one corner of the loaded model so that this corner lands on the insertion
        // point. For example, insertion (10,10) with extremes (2,3,8,9) in TOP_RIGHT gives base
        // point (8,7), which puts the min corner (2,3) at (10,10). An unknown quadrant leaves
        // basePnt unchanged.
        switch (quadrant) {
            case BOTTOM_RIGHT: //TL to BR
                basePnt.x -= maxExPoints[0];
                basePnt.y -= maxExPoints[3];
                break;
            case TOP_RIGHT: //BL to TR
                basePnt.x -= maxExPoints[0];
                basePnt.y -= maxExPoints[1];
                break;
            case BOTTOM_LEFT: //TR to BL
                basePnt.x -= maxExPoints[2];
                basePnt.y -= maxExPoints[3];
                break;
            case TOP_LEFT: //BR to TL
                basePnt.x -= maxExPoints[2];
                basePnt.y -= maxExPoints[1];
                break;
        }
        return basePnt;
    }

    protected boolean clearSolution() {
        return false;
    }

    public void setSolutionFileAttributes() {
        solution.setIceFileModified(true);
    }

    public void createBackUp() {
        return;
    }

    protected void fireFileOpenStartedEvent(File file) {
        // a merge is not a file open
    }

    protected void fireFileOpenCompletedEvent(File file) {
        // a merge is not a file open
    }

    protected ICEFileOpenState getInitialOpenState() {
        return initialOpenState;
    }
}
