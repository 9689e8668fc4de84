/*
 * Describes a named visual style with an optional description and a set of traits, to be created
 * once in CAD. addToData packs the name, the description and all traits into one message, with the
 * traits flattened into a single delimited string. drawCad creates the proxy once, marks the style
 * created and increments the container's processed count, and it throws on a repeat call. Equality
 * and hashing use the name only, so styles with the same name but different traits or descriptions
 * are equal.
 */
package net.dalmedex.icecore.icecad.ice.tree.visualstyle;

import java.util.HashSet;
import java.util.Set;

import net.dalmedex.icecore.icecad.ice.tree.AbstractIceCadDbObject;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;
import net.dalmedex.icecore.namedpipe.messaging.MessageService;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;
import net.dalmedex.icecore.namedpipe.messaging.util.NullSafe;

/**
 * Helper class for visual styles which enforces uniqueness within a styleset based on name
 */
public class IceCadVisualStyleNode extends AbstractIceCadDbObject {

    public static final String TYPE = "VSTYLE";
    private static final String VISUAL_STYLE_NAME_KEY = "NAME";
    private static final String VISUAL_STYLE_DESCRIPTION_KEY = "DESC";
    private static final String VISUAL_STYLE_TRAITS_KEY = "TRAITS";
    private static final String TRAIT_SEPERATOR = "|";
    private static final String FIELD_SEPERATOR = ",";
    private final String name;
    private String description;
    /**
     * IceCadVisualStyleTrait does not override equals, so the set keeps every trait object added,
     * even two that set the same property.
     */
    private final Set<IceCadVisualStyleTrait> TRAITS = new HashSet<>();
    private boolean created = false;

    public IceCadVisualStyleNode(final IceCadNodeContainer container, final String name) {
        super(container);
        this.name = name;
    }

    @Override
    public void addToData(final MessageData data) {
        data.putString(VISUAL_STYLE_NAME_KEY, this.name);
        data.putString(VISUAL_STYLE_DESCRIPTION_KEY, this.description);
        final StringBuilder builder = new StringBuilder();
        // Each trait becomes property,value,valueType,colorMethod, and traits are joined by |. For
        // example, a FaceOpacity trait with value 0.5 and the default color method gives
        // FaceOpacity,0.5,DOUBLE,None. HashSet order is unspecified, so the order of traits in the
        // string can vary between runs.
        for(IceCadVisualStyleTrait trait : TRAITS) {
            // The separator goes before every trait except the first, so no trailing | appears.
            // With no traits the stored string is empty.
            if(builder.length() > 0) {
                builder.append(TRAIT_SEPERATOR);
            }
            builder.append(trait.getProperty().name());
            builder.append(FIELD_SEPERATOR);
            // The value is appended as given, with no escaping of the | or , separators.
            builder.append(trait.getValue());
            builder.append(FIELD_SEPERATOR);
            builder.append(trait.getProperty().getValueType().name());
            builder.append(FIELD_SEPERATOR);
            builder.append(trait.getColorMethod().name());
        }
        data.putString(VISUAL_STYLE_TRAITS_KEY, builder.toString());
    }

    @Override
    public void drawCad(final MessageService<?> service) {
        // created is set only after createProxy returns, so a failure leaves the node neither
        // marked nor counted.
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

    public void addTrait(final IceCadVisualStyleTrait trait) {
        this.TRAITS.add(trait);
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public boolean isCreated() {
        return created;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == null) {
            return false;
        }
        if (!(o instanceof IceCadVisualStyleNode)) {
            return false;
        }
        final IceCadVisualStyleNode node = (IceCadVisualStyleNode) o;

        return NullSafe.equals(this.name, node.getName());
    }

    @Override
    public int hashCode() {
        return 7 * NullSafe.hashCode(this.name);
    }

}
