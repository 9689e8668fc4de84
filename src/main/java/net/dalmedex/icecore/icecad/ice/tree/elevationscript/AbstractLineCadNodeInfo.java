/*
 * Base for line-like nodes: it reads a line type from the last command and an optional leading
 * colour argument, and tells subclasses where their point arguments begin.
 */
package net.dalmedex.icecore.icecad.ice.tree.elevationscript;

public class AbstractLineCadNodeInfo extends AbstractCadNodeInfo {

    protected static final int DEFAULT_COLOR = -1;

    private final String lineType;
    private final int color;

    public AbstractLineCadNodeInfo(ElevationScriptLine scriptLine) {
        super(scriptLine);
        // Only an exact, case-sensitive DOT as the last command gives Hidden.
        lineType = scriptLine.getCommands()[scriptLine.getCommands().length - 1].equals("DOT") ? "Hidden" : "Continuous";
        color = parseColor(scriptLine);
    }

    // Public Getters
    
    public String getLineType() {
        return lineType;
    }

    public int getColor() {
        return color;
    }

    // Implementation Helpers

    protected int parseColor(ElevationScriptLine scriptLine) {
        int color = DEFAULT_COLOR;
        try {
            color = Integer.parseInt(scriptLine.getArguments()[0]);
        } catch (NumberFormatException e) {
        }
        return color;
    }

    protected int getPointsStartIndex() {
        // A non-numeric first argument leaves DEFAULT_COLOR, so points start at argument 0;
        // otherwise they start at argument 1.
        return color == DEFAULT_COLOR ? 0 : 1;
    }
}
