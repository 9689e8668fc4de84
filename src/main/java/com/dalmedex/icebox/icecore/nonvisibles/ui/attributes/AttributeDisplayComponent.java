/*
 * Base Swing panel that ties one attribute to the aspect holding its values. Subclasses build the
 * controls, send edited text back through tryToApplyValue and list which of their controls join
 * the tab order. Instances sort by the attribute's prompt text, so a collection of them can be
 * ordered by prompt.
 */
package com.dalmedex.icebox.icecore.nonvisibles.ui.attributes;

import com.dalmedex.icebox.icecore.aspects.IceAttributesProvisoryAspect;
import com.dalmedex.icebox.icecore.nonvisibles.framework.AttributeConversationError;

import java.awt.Component;
import java.util.List;

import javax.swing.JPanel;

import net.lanmerex.icelib.main.AttributeUtilities;
import net.lanmerex.icelib.main.attributes.Attribute;

public abstract class AttributeDisplayComponent extends JPanel implements Comparable<AttributeDisplayComponent> {

	private IceAttributesProvisoryAspect aspect;
	private Attribute attribute;
	
	public AttributeDisplayComponent(IceAttributesProvisoryAspect aspect,
			Attribute attribute) {
		super();
		
		this.aspect = aspect;
		this.attribute = attribute;
	}

	public Attribute getAttribute() {
		return attribute;
	}
	
	public IceAttributesProvisoryAspect getAspect() {
		return aspect;
	}

	
	/**
	 * Uses plain String ordering of the two prompts, which is case-sensitive: "Zeta" sorts before
	 * "alpha". Equal prompts give 0, and a null prompt on either side throws NullPointerException.
	 */
	public int compareTo(AttributeDisplayComponent arg) {
		Attribute attribute = getAttribute();
		Attribute attribute2 = arg.getAttribute();
		String b1 = AttributeUtilities.getPrompt(attribute);
		String b2 = AttributeUtilities.getPrompt(attribute2);
		return b1.compareTo(b2);
	}

	public abstract AttributeConversationError tryToApplyValue();
	
	/** 
	 * @return the list of attribute display control components that should 
	 * be in the tab order for a particular attribute display component.
	 */
	public abstract java.util.List<Component> getComponentsForTabOrder();
	
}
