package net.dalmedex.icecore.basemodule.baseclasses.cutout;

/**
 * Certain objects support having being a host of cutouts. For example, every wall set. This interface provides the
 * necessary API for such host things. The aim is to bypass the limitations of class inheritance, that an object cannot
 * be essence two things at the same time. For example, a glass wall is essentially a glass panel that happens to be a
 * host of cutouts.
 */
public interface BasicCutoutHostable {

    /**
     * Returning true requires implementing this interface, since BasicCutout casts a host parent
     * to it.
     */
    public boolean isCutoutHost();

    public void adjustCutoutBasePoint(BasicCutout basicCutout);

}
