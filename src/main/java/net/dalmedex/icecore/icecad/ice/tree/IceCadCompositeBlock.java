/*
 * A block whose name either comes from the caller, who also keeps it as the user-defined name, or
 * is generated from a fixed prefix, the current time in milliseconds and a static counter.
 * clearBlock destroys the block's entities with force set.
 */
package net.dalmedex.icecore.icecad.ice.tree;

public class IceCadCompositeBlock extends AbstractIceCadBlock {
    public static final String TYPE = "COMP_BLK";
    private static int blockIndex = 0;
    public static final String ICE_BLOCK_NAME_PREFIX = "ICE_BLOCK_";

    /**
     * Stays null for blocks built with a generated name, because that constructor never assigns
     * it.
     */
    private String userDefinedName;

    public IceCadCompositeBlock(IceCadNodeContainer nodeContainer, String name) {
        super(nodeContainer, name);
        this.userDefinedName = name;
    }

    public String getUserDefinedName() {
        return userDefinedName;
    }

    public IceCadCompositeBlock(IceCadNodeContainer nodeContainer) {
        super(nodeContainer, generateNewBlockName());
    }

    public void clearBlock() {
        destroyEntities(true);
    }

    public String getType() {
        return TYPE;
    }

    private static synchronized String generateNewBlockName() {
        // The third name generated in a process ends in "_2". The method is static and
        // synchronized, so the counter increments under the class lock, and two calls in the same
        // millisecond still get different suffixes.
        String name = ICE_BLOCK_NAME_PREFIX + System.currentTimeMillis() + "_" + blockIndex;
        blockIndex++;
        return name;
    }

    public boolean shouldDoMetricConversion() {
        return false;
    }
}
