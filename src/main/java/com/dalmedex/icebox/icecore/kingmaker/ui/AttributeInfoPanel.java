/*
 * Builds a two-column form of labelled editors for a chosen list of attribute keys on one entity.
 * The constructor stores its collaborators, sets a GridBagLayout and calls rebuildPanel.
 * rebuildPanel asks the entity's attribute provider for each key and places a prompt label beside
 * an editor component made by KingMakerCustomUtilities. Calling it again discards every row and
 * builds them fresh.
 */
package com.dalmedex.icebox.icecore.kingmaker.ui;

import com.dalmedex.icebox.icecore.aspects.IceAttributesProvisoryAspect;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.kingmaker.entity.KingMakerCustomPropertiesAspect;
import com.dalmedex.icebox.icecore.kingmaker.utils.KingMakerCustomUtilities;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

import net.lanmerex.icelib.main.AttributeUtilities;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.ui.attribute.explorer.ui.entity.EntityDetailsPanel;

public class AttributeInfoPanel extends JPanel
{
	private static final long serialVersionUID = 7016053324766520839L;
	private Solution solution;
    private KingMakerCustomizationEditor editor;
    private List<String> attributesToShow;
    private KingMakerCustomPropertiesAspect customPropertiesAspect;
    private IceEntity entity;
    
	public AttributeInfoPanel(List<String> attributesToShow, Solution solution,
			IceEntity entity, KingMakerCustomizationEditor editor,
			KingMakerCustomPropertiesAspect customPropertiesAspect)
	{
		this.solution = solution;
        this.editor = editor;
        this.attributesToShow = attributesToShow;
        this.customPropertiesAspect = customPropertiesAspect;
        this.entity = entity;
        
        setLayout(new GridBagLayout());
        
        rebuildPanel();
	}
    
    /**
     * Keys the entity's attribute provider does not contain are skipped silently, so rows follow
     * the list order but may be fewer than the keys. An empty list leaves the panel empty.
     * removeAll at the start stops repeated calls from stacking duplicate rows.
     */
    public void rebuildPanel()
    {
        removeAll();
        GridBagConstraints gbc = new GridBagConstraints();
        int count = 0;
        int y = 0;
        IceAttributesProvisoryAspect attProvAspect = entity.getAspect(IceAttributesProvisoryAspect.class);
        // Rows are collected first so the layout pass knows the final row count before it places
        // anything.
        List<Object[]> labelFields = new ArrayList<Object[]>();
        for(String s : attributesToShow)
        {
        	if(attProvAspect.containsAttribute(s))
        	{
	            Attribute att = attProvAspect.getAttributeObject(s);
	            String prompt = AttributeUtilities.getPrompt(att);
	            JLabel jl = new JLabel(prompt + ": ");
	            jl.setFont(EntityDetailsPanel.PROMPT_FONT);
	            Component field = KingMakerCustomUtilities.buildDynamicComponentPanel(entity, customPropertiesAspect, attProvAspect, att, solution, editor, null, true, null);
	            labelFields.add(new Object[]{jl,field});
        	}
        }
        for(Object[] arr : labelFields)
        {
        	JLabel jl = (JLabel)arr[0];
        	Component field = (Component)arr[1];
            
            int spring = 0;
            // Only the last row gets vertical weight 1, so spare height collects below it and the
            // rows stay packed at the top. For example, with two rows built, the second pass has
            // count 1, and 1 plus 1 equals the size 2.
            if(count+1  == labelFields.size()) spring = 1;

            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.anchor = GridBagConstraints.FIRST_LINE_START;
            gbc.gridx = 0;
            gbc.gridy = y;
            gbc.weightx = 0;
            gbc.weighty = spring;
            // The label's top inset is two pixels larger than its field's. Every cell property is
            // set again for each column because one constraints object is reused for every cell.
            gbc.insets = new Insets(7, 10, 0, 10);
            add(jl, gbc);
            
            gbc.weightx = 1;
            gbc.gridx = 1;
            gbc.insets = new Insets(5, 10, 0, 10);
            add(field, gbc);
            
            field.validate();
            field.repaint();
            
            count++;
            y++;
        }
        validate();
        repaint();
    }
}
