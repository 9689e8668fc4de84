/*
 * Wago is a MiniConnection that draws itself on a ConnectionCanvas as a plain rectangle through
 * the inherited paintRect. Both clone paths build a new Wago from the current id, type and option
 * and hand it to the inherited build helper; frameClone also passes the parent.
 */
package net.dalmedex.catalogs.cableSystem;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;
import net.dalmedex.catalogs.cableSystem.circuiting.gui.ConnectionCanvas;

public class Wago extends MiniConnection {

    public Wago(String id, TypeObject type, OptionObject option) {
        super(id, type, option);
    }

    @Override
    public Object clone() {
        return buildClone(new Wago(getId(), getCurrentType(), getCurrentOption()));
    }

    @Override
    public EntityObject frameClone(EntityObject parent) {
        return buildFrameClone(new Wago(getId(), getCurrentType(), getCurrentOption()), parent);

    }

    @Override
    public void paint(ConnectionCanvas theCanvas) {
        paintRect(theCanvas);
    }

}
