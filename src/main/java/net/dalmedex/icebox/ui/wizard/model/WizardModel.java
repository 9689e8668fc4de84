package net.dalmedex.icebox.ui.wizard.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import net.dalmedex.icebox.ui.wizard.IceWizard;
import net.dalmedex.icebox.ui.wizard.WizardPage;

import org.apache.log4j.Logger;

/**
 * The model for the IceWizard architecture. This is the model that must be 
 * extended by all wizard models. It helps facilitate with adding wizards
 * to a wizard in a uniform and fast based.
 * <br>
 * The idea behind the wizard model is to contain all of the non-interactive logic-
 * type functionality needed by an IceWizard. In addition, the model stores all
 * the necessary settings needed for an IceWizard.<br>
 * <br>
 *
 */
public abstract class WizardModel {
	
	/**
	 * Log4j
	 */
	private static Logger logger = Logger.getLogger(WizardModel.class);

	/**
	 * Generic properties 
	 */
	protected Hashtable<String,String> properties = new Hashtable<String,String>();
	
	/**
     * A hashmap that allows the lookup of WizardPanels via their names
     */
    protected Map<String,WizardPage> pageNameCodex = new HashMap<String,WizardPage>();
    
    /**
     * A list of page order by name
     */
    protected ArrayList<String> pageOrderCodex = new ArrayList<String>();

	/**
	 * The wizard that is contained by this wizard model
	 */
	protected IceWizard wizard;
	
    /**
     * Constructor for the WizardModel class. The constructor calls load so that
     * the WizardPanels are initialized when the model is initialized.
     */
    public WizardModel(){
        // Subclass load() runs here, before the subclass constructor body and its field
        // initialisers. It may only use state that already exists at this point.
        load();
    }
    

    /* ************************************** */
    /* ABSTRACT */
    /* ************************************** */
    
    /**
     * The method that is called to add the WizardPanels of the wizard
     * it will need to be used by all wizards.
     */
    public abstract void load();
    
    public Hashtable<String,String> getProperties(){
    	return properties;
    }
    
    /* ************************************** */
    /* PAGE METHODS */
    /* ************************************** */
 
    /**
     * Adds a WizardPage to the model
     * 
     * @param page
     */
	protected void addWizardPage(WizardPage page){
		if(page != null){
			String name = page.getName();
			// A duplicate name is logged and skipped, not thrown, so the first page with a name
			// wins and the order list keeps no repeats.
			if(!pageNameCodex.containsKey(name)){
				pageNameCodex.put(name, page);
				pageOrderCodex.add(name);
			}else{
				logger.error("Page not added. All WizardPage names MUST be unique. Found another: " + name);
			}
		}else{
			logger.error("Page not added. Cannot add null page");
		}
	}

	/**
	 * Position is 1-based: 1 returns the first page added. 0 or a value above the page count
	 * throws IndexOutOfBoundsException.
	 */
	public String getPageNameAt(int num){
		return getPageOrderCodex().get(num-1);
	}
	
	
	
    /* ************************************** */
    /* GETTERS AND SETTERS */
    /* ************************************** */

	public Map<String, WizardPage> getPageNameCodex() {
		return pageNameCodex;
	}
	
	/**
	 * Sets the pagemap to the new inputed data
	 * 
	 * @param pageNameCodex
	 */
	public void setPageNameCodex(Map<String, WizardPage> pageNameCodex) {
		this.pageNameCodex = pageNameCodex;
	}
	
	public ArrayList<String> getPageOrderCodex() {
		return pageOrderCodex;
	}
	
	public void setPageOrderCodex(ArrayList<String> pageOrderCodex) {
		this.pageOrderCodex = pageOrderCodex;
	}
	
	/**
	 * Returns the wizard
	 * 
	 * @return IceWizard
	 */
	public IceWizard getWizard() {
		return wizard;
	}

	/**
	 * Sets the wizard for this model.
	 * 
	 * @param wizard
	 */
	public void setWizard(IceWizard wizard) {
		this.wizard = wizard;
	}
	
	/* ************************************** */
    /* HELPER METHODS */
    /* ************************************** */	

	/**
	 * This method is used to refresh the panels current page.
	 */
	public void refreshPage(){
		// Requires setWizard to have been called, because wizard is null until then.
		wizard.refresh();
	}
	
	/**
	 * This method is used to close the dialog.
	 */
	public void closeDialog(){
		wizard.cancel();
	}
	
	
	/* ************************************** */
    /* OVERRIDE METHODS */
    /* ************************************** */	

	/**
	 * Override this in subclasses to make the wizard to not show the close dialog button on the top.
	 * @return boolean
	 */
	public boolean needsToRemoveWizardDialogCloseButton(){
		return false;
	}
	
}
