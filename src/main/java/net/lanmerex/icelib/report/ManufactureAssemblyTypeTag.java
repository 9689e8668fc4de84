package net.lanmerex.icelib.report;

/**
 * Manufacture assembly type tag.
 *
 */
public class ManufactureAssemblyTypeTag {

    private String maTag = "";

    /**
     * @param maTag the master spec manufacture assembly tag
     */
    public ManufactureAssemblyTypeTag(String maTag) {
        this.maTag = maTag;
    }

    public String getMaTag() {
        return maTag;
    }

    public void setMaTag(String maTag) {
        this.maTag = maTag;
    }

    /**
     * @param compare another object
     * @return true if this object and the compared object have the same ma tag, false otherwise
     */
    public boolean equal(ManufactureAssemblyTypeTag compare) {
        // A null argument gives false. Tags are compared with String.equals, so case matters.
        if (compare != null) {
            return maTag.equals(compare.getMaTag());
        }

        return false;
    }

    @Override
    public String toString() {
        // Returns the bare tag, so the object can be concatenated directly into report text.
        return maTag;
    }
}
