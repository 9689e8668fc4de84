/*
 * Starts the catalog import wizard. main adds the thirteen step controllers, in a fixed order, to
 * the shared Registry step list and then builds MainWizard, whose constructor creates the window
 * controller and stores it in the Registry. The steps must be added first, because WizardControl
 * reads the step list as soon as it is constructed.
 */
package net.dalmedex.icebox.catalogWizard.wizard.mainWizard;

import net.dalmedex.icebox.catalogWizard.registry.Registry;
import net.dalmedex.icebox.catalogWizard.steps.FinishMapStep.FinishMapControl;
import net.dalmedex.icebox.catalogWizard.steps.ResourceMapStep.ResourceMapControl;
import net.dalmedex.icebox.catalogWizard.steps.SIFImportStep.SIFImportControl;
import net.dalmedex.icebox.catalogWizard.steps.SvgStep.SvgControl;
import net.dalmedex.icebox.catalogWizard.steps.assetSearchStep.AssetSearchStepControl;
import net.dalmedex.icebox.catalogWizard.steps.catalogStructureStep.StructureCreatorControl;
import net.dalmedex.icebox.catalogWizard.steps.findCatalogs.FindCatalogsControl;
import net.dalmedex.icebox.catalogWizard.steps.nameSearchStep.NameSearchStepControl;
import net.dalmedex.icebox.catalogWizard.steps.productListStep.ProductListStepControl;
import net.dalmedex.icebox.catalogWizard.steps.propertiesStep.PropertiesStepControl;
import net.dalmedex.icebox.catalogWizard.steps.rawDataStep.RawDataStepControl;
import net.dalmedex.icebox.catalogWizard.steps.reportStep.ReportStepControl;
import net.dalmedex.icebox.catalogWizard.steps.settingsStep.SettingsStepControl;
import net.dalmedex.icebox.catalogWizard.wizard.window.WizardControl;

public class MainWizard {
	
	
	public MainWizard(){
		Registry.setWizardControl(new WizardControl());
	}
	
	public static void main(String[] args) {
		// i is post-incremented in each label, so the steps are titled 1-Settings, 2-Find Catalogs
		// and so on up to 13-Reports; inserting a step renumbers every later label.
		int i = 1;
		String split = "-";
		
		// Position in this list is the index WizardControl uses to match a selected tab with its
		// step, so this order is the order the user moves through the tabs.
		Registry.getStepList().add(new SettingsStepControl(i++ + split + "Settings"));
		Registry.getStepList().add(new FindCatalogsControl(i++ + split + "Find Catalogs"));
		Registry.getStepList().add(new RawDataStepControl(i++ + split + "Raw Data"));
		Registry.getStepList().add(new NameSearchStepControl(i++ + split + "Name Search"));
		Registry.getStepList().add(new StructureCreatorControl(i++ + split + "Extract"));
		Registry.getStepList().add(new PropertiesStepControl(i++ + split + "Properties"));
		Registry.getStepList().add(new SIFImportControl(i++ + split + "SIF Import"));
		Registry.getStepList().add(new ProductListStepControl(i++ + split + "Product Parse"));
		Registry.getStepList().add(new AssetSearchStepControl(i++ + split + "Asset Search"));
		Registry.getStepList().add(new SvgControl(i++ + split + "Asset Processing"));
		Registry.getStepList().add(new ResourceMapControl(i++ + split + "Resource Map"));
		Registry.getStepList().add(new FinishMapControl(i++ + split + "Finish Map"));
		Registry.getStepList().add(new ReportStepControl(i++ + split + "Reports"));
		
		new MainWizard();
	}
	
	
}
