/*
 * Supplies the model-space drawing space as one lazily created shared instance: getInstance builds
 * it on the first call, and it always carries AutoCADSpace.MODEL.
 */
package net.dalmedex.icecore.icecad.ice.tree.space;

import net.dalmedex.icecore.icecad.ice.util.AutoCADSpace;

public class AutoCADModelDrawingSpace extends AbstractAutoCADDrawingSpace {

    private static AutoCADModelDrawingSpace instance;

    private AutoCADModelDrawingSpace() {
        super(AutoCADSpace.MODEL);
    }

    public static final AutoCADModelDrawingSpace getInstance() {
        if (instance == null) {
            instance = new AutoCADModelDrawingSpace();
        }

        return instance;
    }
}
