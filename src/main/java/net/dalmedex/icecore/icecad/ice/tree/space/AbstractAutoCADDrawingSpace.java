/*
 * Wraps an AutoCADSpace value as a drawing space. Serializing writes that value into the message
 * data, and equality and hashing depend on it alone. The paper subclass overrides both so that its
 * layout is included.
 */
package net.dalmedex.icecore.icecad.ice.tree.space;

import net.dalmedex.icecore.icecad.ice.util.AutoCADSpace;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;
import net.dalmedex.icecore.namedpipe.messaging.util.NullSafe;

public abstract class AbstractAutoCADDrawingSpace implements AutoCADDrawingSpace {

    private final AutoCADSpace space;

    public AbstractAutoCADDrawingSpace(final AutoCADSpace space) {
        this.space = space;
    }

    @Override
    public void addToData(final MessageData data) {
        space.addToData(data);
    }

    public AutoCADSpace getSpace() {
        return space;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == null) {
            return false;
        }
        if (!(o instanceof AbstractAutoCADDrawingSpace)) {
            return false;
        }

        final AbstractAutoCADDrawingSpace space = (AbstractAutoCADDrawingSpace) o;

        // Every subclass instance passes the instanceof test, so only the wrapped space values are
        // compared here.
        return NullSafe.equals(this.space, space.getSpace());
    }

    @Override
    public int hashCode() {
        return 7 * NullSafe.hashCode(this.space);
    }
}
