package net.dalmedex.xith;

import java.util.HashMap;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icecad.Render3D;
import net.lanmerex.icelib.custom.CustomItem;
import net.lanmerex.utilities.IceOptionPane;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.icebox.memory.MemoryWatcher;

import org.apache.log4j.Logger;
import org.xith3d.scenegraph.Geometry;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.GroupNode;
import org.xith3d.scenegraph.Node;
import org.xith3d.scenegraph.Shape3D;

/**
 * <p>Similar to Group, except that it will stop adding children
 * when the memory usage gets too high.  This prevents crashing when
 * memory is too low.</p>
 *
 */
public class MemorySensitiveGroup extends Group {
    /**
     * The logging object for this class.
     */
    private static Logger        logger            = Logger.getLogger(MemorySensitiveGroup.class);
    /**
     * A counter of added children, used for checking the memory periodically
     */
    private static long          counter           = 0;
    
    /**
     * How many consecutive checks have found the memory too low.
     */
    private static int memoryTooLow = 0;
    
    /**
     * How many consecutive low-memory checks are needed before rendering is stopped
     */
    public static final int MEMORY_LOW_THRESHOLD = 3;
    
    /**
     * Whether or not we need to display an error message about low memory to the user.  This
     * happens just once.
     */
    private static boolean needToDisplayMemoryTooLowMessage = true;
    
    /**
     * A list of the geometries in the scene graph.
     */
    private static HashMap<Geometry, Integer> geometryList = new HashMap<Geometry, Integer>();
    
    /**
     * How many byte we estimate are being used up by the given geometries
     */
    private static long estimatedNativeByteUsage           = 0;
    
    /**
     * This is so that we know if the render world can be reused or not
     */
    private boolean modified = false;
    
    /**
     * Resets the flag that marks whether or not there is enough memory
     * to update the world.
     */
    public static void resetFlags() {
        // Counter restarts at 1, so the next addChild runs a memory check at once.
        resetCounter();
        memoryTooLow  = 0;
        needToDisplayMemoryTooLowMessage = true;
        //Also update the info panel
        Render3D.updateInfoPanel();
    }
    
    /**
     * Gets whether or not memory is too low to render
     * @return True if there is not enough memory
     */
    public static boolean isMemoryTooLow() {
        // Low memory is only reported when 3D shut-off is on, and only after MEMORY_LOW_THRESHOLD
        // (3) consecutive failed checks. Once true, addChild stops checking, so only resetFlags
        // clears it.
        return IceBoxApp.SHUTOFF3D && memoryTooLow >= MEMORY_LOW_THRESHOLD;
    }
    
    /**
     * Gets whether or not the user needs to be notified about low memory
     * and unable to render
     * @return True if the user hasn't been notified yet.
     */
    public static boolean needToDisplayMemoryTooLowMessage() {
        return needToDisplayMemoryTooLowMessage;
    }
    
    /**
     * Displays a message to the user that memory is too low
     */
    public static void displayMemoryTooLowMessage() {
        needToDisplayMemoryTooLowMessage = false;
        IceOptionPane.showMessageDialog(Render3D.getInstance(),"Not enough memory is available to display this scene in 3D.  The 3D View will update again when another file is opened or a new one is created.");
    }
    
    /**
     * Checks the memory use, and determines if the app should do nothing until the
     * user gets fed up and closes the file, and hopefully opens another one (or creates a new one)
     */
    public static void checkMemory(int attempts) {
        Runtime runtime = Runtime.getRuntime();
        // Free heap in MB is max minus used (total - free). For example, max 1024, total 512 and
        // free 112 give 400 used and 624 available.
        long availMemoryInMB = (runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory()))/1048576;

        // The check below needs this to be at least 125 MB plus twice the estimate. For example, a
        // 50 MB estimate needs 225 MB. The estimate is truncated to whole MB. It is -1 (not known)
        // where the memory querying library is not loaded; then only the heap is checked.
        long availVMMB = MemoryWatcher.getAvailVMMB();

        //This calculation determines if we are short on memory. If ICE-Box is running low on heap space,
        //or too little VM space will be left over after roughly double the native byte usage of the 3D scene,
        //we have a problem and should NOT continue to construct the render world
        if (availMemoryInMB >= (75) && (availVMMB == -1 || (availVMMB - (2*estimatedNativeByteUsage)/1048576) >= 125)) { // 75M of heap, and 125M of VM left after twice the estimated native usage
            //OK, looks better
            memoryTooLow--;
            // A good check undoes one earlier failure, so failures must be consecutive to reach
            // the threshold.
            memoryTooLow = Math.max(0, memoryTooLow); //Never go under zero
        }
        else { //Bad.  We need to shut us off.
            memoryTooLow++;
            
            logger.info(memoryTooLow+". Memory too low: available heap = "+availMemoryInMB+" mb, available vm = "+availVMMB+" mb, Est. native from geometry = "+(estimatedNativeByteUsage/(1024*1024)));
            // Collect garbage before the delayed recheck, so memory that is only waiting to be
            // freed does not count as a failure.
            System.gc();
            //There was a problem, so give a small delay in case the memory was freed up to avoid false positives
            if (memoryTooLow < MEMORY_LOW_THRESHOLD && attempts > 1) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    //Ignore
                }
                // Recursion depth is bounded by attempts. With 0 or 1 there is no retry, and it
                // stops as soon as the threshold is reached.
                checkMemory(attempts-1);
            }
        }
    }
    
    /**
     * Removes the child node at the given index from this Group and marks
     * this group as modified.
     *
     * @param index the index of the Node to be removed, where the first
     * child is at index 0 and the last child is at index n-1.
     */
    @Override
    public Node removeChild( int index ) {
        this.modified = true;
        return super.removeChild(index);
    }
    
    
    /**
     * Removes all children from this Group and marks this group as modified.
     *
     */
    @Override
    public void removeAllChildren() {
        this.modified = true;
        super.removeAllChildren();
    }
    
    
	/**
     * Adds a new Node to this Group at the index position specified
     * in the args and marks this group as modified.
     * <p>
     * When 3D shut-off is enabled, the estimated native memory usage of the
     * node is accumulated and the memory is checked periodically; the node
     * is not added while memory is too low.
     * </p>
     *
     * @param child the node to add
     * @param index the index to insert this node at
     */
	@Override
    public void addChild(Node child, int index) {
        // Set even when the child is dropped for low memory.
        this.modified = true;
        if (IceBoxApp.SHUTOFF3D) {
            // Counted before the check, so a dropped child still adds to the estimate.
            calculateNativeByteUsage(child);
            if (!isMemoryTooLow()) {
                // Checks on adds where the counter ends in 1: the 1st, 101st, 201st and so on
                // after resetCounter.
                if ((counter%100)==1) {
                    checkMemory(0);
                }
            }
        }
        // Incremented even when shut-off is off or the child is dropped.
        counter++;
        
        
        // A dropped child is discarded silently, with no exception or return value.
        if (!IceBoxApp.SHUTOFF3D || !isMemoryTooLow())
			super.addChild(child, index);
    }

    public static void resetCounter() {
        // Starting at 1 makes the next addChild check memory.
        counter = 1;
        clearEstimatedNativeByteUsage();
    }
    
    public static void clearEstimatedNativeByteUsage() {
        // A fresh map means geometries already in the scene are counted again when re-added.
        geometryList = new HashMap<Geometry, Integer>();
        estimatedNativeByteUsage = 0;
    }
    
    /**
     * Adds the estimated native byte usage of the geometries under the given node,
     * counting each geometry once.
     * @param node the node to examine
     */
    private void calculateNativeByteUsage(Node node) {
        // Only Shape3D geometry is estimated and groups are searched recursively. Any other node
        // adds nothing.
        if (node instanceof Shape3D) {
            //Skip custom items
            if (!(Utility3D.getEntityFromNode(node) instanceof CustomItem)) {
                Geometry geometry = ((Shape3D)node).getGeometry();
                // A geometry already in geometryList is not counted again, so shared geometry
                // counts once.
                if (geometry != null && geometryList.get(geometry) == null) {
                    // For example, 1000 vertices with colors, normals and one texture unit give
                    // 12000 + 16000 + 12000 + 8000 = 48000 bytes.
                    int totalVertexByteSize = 0;
                    int vertexCount = geometry.getVertexCount();
                    totalVertexByteSize += (vertexCount*3*4); // Assume vertexes to be 3 floats, 4 bytes each.  It's an estimate, so this is good enough  
                    if (geometry.hasColors()) {
                        totalVertexByteSize += (vertexCount*4*4); // Assume colors are 4 floats of 4 bytes each.
                    }
                    if (geometry.hasNormals()) {
                        totalVertexByteSize += (vertexCount*3*4); // Assume normals to be 3 floats.
                    }
                    //For texture units, assume 2 floats of 4 bytes each
                    for (int i=0; i<geometry.getNumTextureUnits(); i++) {
                        totalVertexByteSize += (vertexCount*2*4);
                    }
                
                    geometryList.put(geometry, totalVertexByteSize);
                    estimatedNativeByteUsage += totalVertexByteSize;
                }
            }
        }
        else if (node instanceof GroupNode) {
            GroupNode group = (GroupNode)node;
            int numChildren = group.numChildren();
            for (int i=0; i<numChildren;i++) {
                calculateNativeByteUsage(group.getChild(i));
            }
        }
    }

	public boolean isModified() {
		return modified;
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}
}
