/*
 * Pairs the paper space with one particular layout. Serializing writes the space value through the
 * base class and then the layout's name into the same message data. Equality and hashing cover
 * both the space and the layout.
 */
package net.dalmedex.icecore.icecad.ice.tree.space;

import net.dalmedex.icecore.icecad.ice.util.AutoCADSpace;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;
import net.dalmedex.icecore.namedpipe.messaging.util.NullSafe;

public class AutoCADPaperDrawingSpace extends AbstractAutoCADDrawingSpace {

    private final AutoCADPaperSpaceLayout layout;

    public AutoCADPaperDrawingSpace(final AutoCADPaperSpaceLayout layout) {
        super(AutoCADSpace.PAPER);
        this.layout = layout;
    }

    @Override
    public void addToData(final MessageData data) {
        // The base call must stay, because it adds the space value and the layout adds only its
        // own name.
        super.addToData(data);
        layout.addToData(data);
    }

    public AutoCADPaperSpaceLayout getLayout() {
        return layout;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == null) {
            return false;
        }
        if (!(o instanceof AutoCADPaperDrawingSpace)) {
            return false;
        }

        final AutoCADPaperDrawingSpace space = (AutoCADPaperDrawingSpace) o;

        return NullSafe.equals(this.getSpace(), space.getSpace())
                && NullSafe.equals(this.getLayout(), space.getLayout());
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // For space hash s and layout hash l, the result is 7*(7*7+s)+l, which is 343+7s+l.
        hash = 7 * hash + NullSafe.hashCode(this.getSpace());
        hash = 7 * hash + NullSafe.hashCode(this.getLayout());
        return hash;
    }
}
