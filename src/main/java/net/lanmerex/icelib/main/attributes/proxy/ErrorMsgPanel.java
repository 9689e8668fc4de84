/*
 * Contract for a panel that shows an attribute's error messages and clears them.
 */
package net.lanmerex.icelib.main.attributes.proxy;

import java.util.Collection;

import net.lanmerex.icelib.main.attributes.Attribute;

public interface ErrorMsgPanel {

    public void showErrorMsg(Attribute attribute, Collection<String> msg);

    public void clearErrorMsg();

}
