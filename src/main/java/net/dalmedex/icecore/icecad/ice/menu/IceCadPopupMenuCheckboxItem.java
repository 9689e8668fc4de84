package net.dalmedex.icecore.icecad.ice.menu;

import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import net.lanmerex.icecomponents.IceCheckBox;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.util.AcadCommandFlags;

/**
 * Menu item backed by a checkbox action; marshalled as "checkboxItem".
 */
@XmlRootElement(name = "checkboxItem")
public class IceCadPopupMenuCheckboxItem extends IceCadPopupMenuItem<IceCheckBox> {

    /**
     * Assigned only in the constructor, so it holds the checkbox state at the moment the item was
     * built.
     */
    @XmlElement(name = "check")
    private boolean check;

    @Override
    protected void doActionPerformed(final IceCadIceApp iceCadIceApp) {
        //toggle the checked of the underlying ice action
        IceCheckBox action = getAction();
        // The state is flipped before the action runs, so the action sees the new value.
        action.setChecked(!action.isChecked(iceCadIceApp.getSolution()));
        super.doActionPerformed(iceCadIceApp);
    }

    /**
     * @param container
     * @param label
     * @param action
     * @param macro
     * @param commandFlags
     */
    public IceCadPopupMenuCheckboxItem(final IceCadPopupMenuContainer container, final String label, final IceCheckBox action, final String macro,
            final Set<AcadCommandFlags> commandFlags) {
        super(container, label, action, macro, commandFlags);
        // A menu without an app (as for JAXB or the sample in IceCadPopupMenu.main) or an item
        // without an action starts unchecked.
        IceCadIceApp iceCadIceApp = container.getIceCadIceApp();
        this.check = action != null && iceCadIceApp != null && action.isChecked(iceCadIceApp.getSolution());
    }

    /**
     * For JAXB; no container and no state.
     */
    public IceCadPopupMenuCheckboxItem() {
    }
}
