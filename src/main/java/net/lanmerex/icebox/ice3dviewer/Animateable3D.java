package net.lanmerex.icebox.ice3dviewer;

/**
 *
 * This interface should be implemented by any classes representing
 * any objects in the universe which can be animated.
 *
 */
public interface Animateable3D {

    /**
     * This interface fixes no call order between the two methods.
     */
    public void update3DAnimation();
    public void runAnimation();

}
