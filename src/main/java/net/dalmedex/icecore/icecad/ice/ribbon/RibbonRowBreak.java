/*
 * A bare ribbon item used to separate buttons within a row panel. It sets no properties, so only
 * its ShowText and ShowImage attributes are written, both false.
 */
package net.dalmedex.icecore.icecad.ice.ribbon;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="RibbonRowBreak", namespace="clr-namespace:Autodesk.Windows;assembly=AdWindows")
@XmlAccessorType(XmlAccessType.FIELD)
public class RibbonRowBreak extends RibbonItem {

}
