/*
 * Represents a named layer symbol table record that holds locked, visible and colour state plus a
 * compare value fixed at construction. It adds itself to its node container and removes itself
 * through the addToContainer and removeFromContainer hooks. It writes its three flags after the
 * base data. On destroy it also removes itself from the container when a container is present.
 * Entities added while the layer is unlocked are marked editable.
 */
package net.dalmedex.icecore.icecad.ice.tree;

import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

public class IceCadLayer extends AbstractIceCadSymbolTableRecord  {
    public static final String TYPE = "LAYER";
    public static final String NAME_KEY = "LYR_NAME";
    public static final String LOCKED = "L";
    public static final String VISIBLE = "V";
    public static final String COLOR = "C";
    private boolean locked = false;
    private boolean visible = true;
    private int color = 0;

    /**
     * Set only by the six-argument constructor; the five-argument one passes 0. There is no
     * setter.
     */
    private int compare = 0;

    public IceCadLayer(IceCadNodeContainer nodeContainer, String name, boolean locked, boolean visible, int color) {
        this(nodeContainer, name, locked, visible, color, 0);
    }



    public IceCadLayer(IceCadNodeContainer nodeContainer, String name, boolean locked, boolean visible, int color, int compare) {
        super(nodeContainer, name);
        this.locked = locked;
        this.visible = visible;
        this.color = color;
        this.compare = compare;
    }



    @Override
    protected void addToContainer() {
        getNodeContainer().addLayer(this);
    }

    @Override
    protected void removeFromContainer() {
        getNodeContainer().removeLayer(this);
    }

    @Override
    public void addEntity(IceCadEntity entity) {
        super.addEntity(entity);
        // When the layer is unlocked, !locked is true and the entity is made editable. When it is
        // locked, the entity's editability is left as it was.
        if (!locked) {
            entity.setEditable(!locked);
        }
    }

    @Override
    protected void addToData(MessageData outgoingMessageData) {
        super.addToData(outgoingMessageData);
        outgoingMessageData.putBoolean(LOCKED, locked);
        outgoingMessageData.putBoolean(VISIBLE, visible);
        outgoingMessageData.putInt(COLOR, color);
    }

    public void destroy(boolean forced) {
        // The base destroy runs first. Removal from the container follows only when
        // getNodeContainer returns non-null.
        super.destroy(forced);
        if (getNodeContainer() != null) {
            getNodeContainer().removeLayer(this);
        }
    }

    @Override
    protected String getNameKey() {
        return NAME_KEY;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        // The flag setters only assign fields. They call no setModified and change nothing on
        // entities already in the layer.
        this.locked = locked;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getType() {
        return TYPE;
    }

    public int getCompare() {
        return compare;
    }
}
