/*
 * Menu entry that ties a label, a macro string and AutoCAD command flags to an action of type T.
 * actionPerformed compares the incoming string with the macro and, on a match, runs
 * doActionPerformed, which logs before and after the action's cadDotNetActionPerformed call.
 * Subclasses override doActionPerformed to add work before calling it. An item built with a
 * container joins that container during construction.
 */
package net.dalmedex.icecore.icecad.ice.menu;

import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import net.lanmerex.icecomponents.IceAction;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.util.AcadCommandFlags;

import org.apache.log4j.Logger;

@XmlRootElement(name = "item")
public class IceCadPopupMenuItem<T extends IceAction> extends AbstractIceCadPopupMenuMember implements IceCadPopupMenuMember {

    @XmlElement(name = "label")
    private final String label;

    /**
     * The action has no XML annotation; only label, macro and commandFlag are mapped to elements.
     */
    private final T action;

    @XmlElement(name = "macro")
    private final String macro;

    @XmlElement(name = "commandFlag")
    private final Set<AcadCommandFlags> commandFlags;

    private static final Logger LOG = Logger.getLogger(IceCadPopupMenuItem.class);

    public IceCadPopupMenuItem(final IceCadPopupMenuContainer container, final String label, final T action, final String macro,
            final Set<AcadCommandFlags> commandFlags) {
        super(container);
        this.label = label;
        this.action = action;
        this.macro = macro;
        this.commandFlags = commandFlags;
    }

    public IceCadPopupMenuItem() {
        this.label = null;
        this.action = null;
        this.macro = null;
        this.commandFlags = null;
    }

    @Override
    public boolean actionPerformed(final IceCadIceApp iceCadIceApp, final String v) {
        boolean b = false;
        // equals is called on macro, so a null v simply does not match, but the macro itself must
        // be non-null.
        if (macro.equals(v)) {
            doActionPerformed(iceCadIceApp);
            b = true;
        }
        return b;
    }

    /**
     * @param iceCadIceApp
     */
    protected void doActionPerformed(final IceCadIceApp iceCadIceApp) {
        // The action must be non-null. If it throws, the second log line is never written.
        LOG.info("Executing menu action from ICEcad: " + macro);
        action.cadDotNetActionPerformed(iceCadIceApp);
        LOG.info("Finished executing menu action from ICEcad: " + macro);
    }

    /**
     * @return the label
     */
    public String getLabel() {
        return label;
    }

    /**
     * @return the macro
     */
    public String getMacro() {
        return macro;
    }

    /**
     * @return the commandFlags
     */
    public Set<AcadCommandFlags> getCommandFlags() {
        return commandFlags;
    }

    /**
     * @return the action
     */
    protected T getAction() {
        return action;
    }

}
