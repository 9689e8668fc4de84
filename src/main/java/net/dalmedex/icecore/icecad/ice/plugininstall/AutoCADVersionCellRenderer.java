/*
 * Renders each AutoCAD version in a list as one label, reading "AutoCAD" plus the year and an
 * optional flavour. Versions that already have the plugin are greyed out, marked with their
 * required plugin, and never highlighted.
 */
package net.dalmedex.icecore.icecad.ice.plugininstall;

import java.awt.Component;
import java.util.Collection;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import net.dalmedex.icecore.icecad.ice.util.AutoCADVersion;

public class AutoCADVersionCellRenderer extends JLabel implements ListCellRenderer {

    private static final long serialVersionUID = -533993916164011454L;
    
    final Collection<AutoCADVersion> alreadyInstalledIn;
    final String pluginVersion;
    
    public AutoCADVersionCellRenderer(Collection<AutoCADVersion> alreadyInstalledIn, String pluginVersion) {
        this.alreadyInstalledIn = alreadyInstalledIn;
        this.pluginVersion = pluginVersion;
        
        // One label instance is reused for every cell. It must be opaque for the background
        // colours set below to be painted.
        setOpaque(true);
        setHorizontalAlignment(LEFT);
        setVerticalAlignment(CENTER);
    }
    
    @SuppressWarnings("rawtypes")
	public Component getListCellRendererComponent(
            JList list,
            Object value,
            int index,
            boolean isSelected,
            boolean cellHasFocus)
    {
        // Each value must be an AutoCADVersion. Whether it counts as installed depends on
        // contains, and so on that type's equals.
        AutoCADVersion val = (AutoCADVersion)value;

        boolean alreadyInstalled = alreadyInstalledIn.contains(val);
        
        setText(getCellString(val, alreadyInstalled));
        setEnableAndBackground(list, isSelected, alreadyInstalled, val);
        
        return this;
    }

    protected void setEnableAndBackground(JList list, boolean isSelected, boolean alreadyInstalled, AutoCADVersion val) {
        setEnabled(!alreadyInstalled);
        
        // An installed version keeps the list's normal colours even when it is selected, so a
        // selection is never shown on it.
        if (alreadyInstalled || !isSelected) {
            setBackground(list.getBackground());
            setForeground(list.getForeground());
        } else {
            setBackground(list.getSelectionBackground());
            setForeground(list.getSelectionForeground());
        }
    }

    private String getCellString(AutoCADVersion val, boolean alreadyInstalled) {
        StringBuilder sb = new StringBuilder();
        sb.append("AutoCAD ");
        sb.append(val.getYear());
        // For example, year 2012 with no flavour, not installed, gives "AutoCAD 2012". With a
        // flavour and an installed plugin, the flavour and then " (INSTALLED ...)" follow the
        // year.
        if (val.getFlavour() != null) {
            sb.append(" ");
            sb.append(val.getFlavour());
        }
        if (alreadyInstalled) {
            sb.append(" (INSTALLED " + val.getRequiredPlugin() + ")");
        }
        return sb.toString();
    }

    public String getPluginVersion() {
        return pluginVersion;
    }
}
