/*
 * Inserts ADT walls into a solution. For each wall it fetches the arch-wall sample solution and
 * has every ArchWallSet in it build a node from that wall. It merges the results into one
 * temporary solution, which is then added to the target solution and solved.
 */
package net.lanmerex.icelib.main.commandmodules;

import java.util.ArrayList;
import java.util.Enumeration;

import jcw.AecXArchBase.AecWall;

import net.lanmerex.icelib.archwall.ArchWallSet;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.utilities.ConversionUtilities;

class CADADTWallCommand extends Command {
    /**
     * Walls supplied by the caller, processed in list order when the command runs.
     */
    ArrayList<AecWall> adtWalls;

    public CADADTWallCommand(Solution s, ArrayList<AecWall> w) {
        super(s, true);
        adtWalls = w;
    }

    @Override
    protected boolean doAction() {
        multiInstaADTWall(adtWalls, solution);
        return true;
    }

    public void multiInstaADTWall(ArrayList<AecWall> wallList, Solution sol) {
        Solution instaADTSolution = new Solution("InstaADTSolution", "An InstaADT Solution",
                Solution.typeObjectByName("SolutionType"));
        for (AecWall w: wallList) {
            try {
                ConversionUtilities.getIcePoint(w.getStartPoint());
                ConversionUtilities.getIcePoint(w.getEndPoint());
                ConversionUtilities.getIceFloat((float) w.getWidth());
                // The sample solution is fetched again for each wall and merged once its
                // ArchWallSet nodes have been built from that wall.
                Solution archWallSolution = CommandModuleWork.getArchWallSampleSolution();
                Enumeration en = archWallSolution.breadthFirstEnumeration();
                while (en.hasMoreElements()) {
                    // The cast assumes every node in the sample tree is an EntityObject.
                    EntityObject curObj = (EntityObject) en.nextElement();
                    if (curObj instanceof ArchWallSet) {
                        ArchWallSet curWall = (ArchWallSet) curObj;
                        curWall.createADTNode(w);
                        // Both flags are set so that the wall set and its children count as
                        // changed after createADTNode.
                        curWall.setModified(true);
                        curWall.setChildrenModified(true);
                    }
                }
                instaADTSolution.addSolution(archWallSolution, true, false, false);
            } catch (Exception e) {
                System.out.println("Automatically Generated Exception Log(CommandModuleWork.java,1362)[" + e.getClass()
                        + "]: " + e.getMessage());
                e.printStackTrace();
            }
        }

        // Bounds are refreshed once, after all walls are merged and before the combined solution
        // joins sol.
        instaADTSolution.refreshSnappableBounds();
        sol.addSolution(instaADTSolution, false, false, false);

        // Solving and event firing happen once for the whole batch, not once per wall.
        sol.solve();
        sol.fireModelEvents();
    }

}
