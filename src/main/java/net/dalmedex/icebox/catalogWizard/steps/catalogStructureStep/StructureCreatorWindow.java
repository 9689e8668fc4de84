/*
 * Step view built on the base window. buildComponents creates an unticked overwrite-existing-files
 * checkbox after the base components, and addComponents sets a BorderLayout after the base class
 * has placed its own components.
 */
package net.dalmedex.icebox.catalogWizard.steps.catalogStructureStep;

import java.awt.BorderLayout;

import javax.swing.JCheckBox;

import net.dalmedex.icebox.catalogWizard.steps.levelStep.AbstractStepWindow;

public class StructureCreatorWindow extends AbstractStepWindow {

    private static final long serialVersionUID = -6326906922570446339L;

    JCheckBox overwriteExistingCheckBox;

    @Override
    protected void buildComponents() {
        super.buildComponents();

        overwriteExistingCheckBox = new JCheckBox( "Overwrite existing files" );
        overwriteExistingCheckBox.setSelected( false );

    }

    @Override
    protected void addComponents() {
        super.addComponents();

        setLayout( new BorderLayout() );

    }

}
