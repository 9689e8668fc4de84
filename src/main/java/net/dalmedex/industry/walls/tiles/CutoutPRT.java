/*
 * Enumerates the reference positions a cutout can be placed from, each with a menu label and a
 * shorter attribute value. Exactly one of isILineBased and isSegmentBased is true for every
 * constant: only START_OF_ILINE is i-line based, and the other four are segment based.
 * getTypeByCommandName maps a menu label back to its constant.
 */
package net.dalmedex.industry.walls.tiles;

public enum CutoutPRT {
    START_OF_ILINE("Start of i-Line", "Start of i-Line") {
        @Override
        public boolean isILineBased() {
            return true;
        }

        @Override
        public boolean isSegmentBased() {
            return false;
        }
    },
    LEFT_OF_SEGMENT("Left of Segment", "Left") {
        @Override
        public boolean isILineBased() {
            return false;
        }

        @Override
        public boolean isSegmentBased() {
            return true;
        }
    },
    CENTER_OF_SEGMENT("Center of Segment", "Center") {
        @Override
        public boolean isILineBased() {
            return false;
        }

        @Override
        public boolean isSegmentBased() {
            return true;
        }
    },
    RIGHT_OF_SEGMENT("Right of Segment", "Right") {
        @Override
        public boolean isILineBased() {
            return false;
        }

        @Override
        public boolean isSegmentBased() {
            return true;
        }
    },
    OFFSET_FROM_SEGMENT("Offset from Segment", "Offset from Segment") {
        @Override
        public boolean isILineBased() {
            return false;
        }

        @Override
        public boolean isSegmentBased() {
            return true;
        }
    };
    // END ENUMS

    private final String menuItemName;
    /**
     * Short form of the position, which differs from the menu label for LEFT, CENTER and RIGHT,
     * e.g. "Left" versus "Left of Segment".
     */
    private final String attributeValue;

    /**
     * The first argument is stored as the menu item name, which is the label getTypeByCommandName
     * matches against.
     */
    CutoutPRT(String commandName, String attributeValue) {
        this.menuItemName = commandName;
        this.attributeValue = attributeValue;

    }

    public String getAttributeValue() {
        return attributeValue;
    }

    public String getMenuItemName() {
        return menuItemName;
    }

    public abstract boolean isILineBased();

    public abstract boolean isSegmentBased();

    /**
     * Matches only the menu item name, case-sensitively, and returns null when nothing matches. So
     * "Left of Segment" gives LEFT_OF_SEGMENT, but the attribute value "Left" gives null, and a
     * null name also gives null.
     */
    public static CutoutPRT getTypeByCommandName(String commandName) {
        for (CutoutPRT type : values()) {
            if (type.getMenuItemName().equals(commandName)) {
                return type;
            }
        }
        return null;
    }
}
