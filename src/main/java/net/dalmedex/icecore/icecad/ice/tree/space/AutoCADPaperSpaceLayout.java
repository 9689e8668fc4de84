/*
 * Represents a named paper-space layout as a database object that is created once in CAD. drawCad
 * asks for a proxy through the message service, marks the layout created and increments the
 * container's processed count. A second call throws. Serializing writes only the name, and
 * equality and hashing use only the name, so two layouts with the same name count as the same
 * layout.
 */
package net.dalmedex.icecore.icecad.ice.tree.space;

import net.dalmedex.icecore.icecad.ice.tree.AbstractIceCadDbObject;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;
import net.dalmedex.icecore.namedpipe.messaging.MessageService;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;
import net.dalmedex.icecore.namedpipe.messaging.util.NullSafe;

public class AutoCADPaperSpaceLayout extends AbstractIceCadDbObject {

    public static final String TYPE = "LAYOUT";
    private static final String LAYOUT_NAME_KEY = "LAYOUT_NAME";
    private final String name;
    /**
     * Set only after createProxy returns, so if it throws the flag stays false, the processed
     * count is not incremented, and a later drawCad can try again.
     */
    private boolean created = false;

    public AutoCADPaperSpaceLayout(final IceCadNodeContainer container, final String name) {
        super(container);
        this.name = name;
    }

    @Override
    public void addToData(final MessageData data) {
        data.putString(LAYOUT_NAME_KEY, this.name);
    }

    @Override
    public void drawCad(final MessageService<?> service) {
        if(!created) {
            createProxy(service);
            this.created = true;
            this.getNodeContainer().incrementProcessed();
        } else {
            throw new IllegalStateException("Cannot define a layout that is already created");
        }
    }

    public String getType() {
        return TYPE;
    }

    @Override
    protected void processReceivedData(final MessageData data) {
    }

    public String getName() {
        return name;
    }

    public boolean isCreated() {
        return created;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == null) {
            return false;
        }
        if (!(o instanceof AutoCADPaperSpaceLayout)) {
            return false;
        }
        final AutoCADPaperSpaceLayout layout = (AutoCADPaperSpaceLayout) o;

        return NullSafe.equals(this.name, layout.getName());
    }

    @Override
    public int hashCode() {
        return 7 * NullSafe.hashCode(this.name);
    }
}
