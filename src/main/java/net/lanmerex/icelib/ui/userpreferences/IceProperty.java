/*
 * Abstract base for one user preference shown as a label and an editor component. It holds the
 * display label, the visibility and the flags for model events, solving and restart, plus a system
 * default and a list of change listeners. Subclass constructors fill the two component slots and
 * implement reading, writing and resetting the value. Whenever their stored value changes they set
 * isModified, and firePropertyEvents then notifies every listener once and clears the flag.
 * Properties sort by label.
 */
package net.lanmerex.icelib.ui.userpreferences;

import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;

import net.lanmerex.icelib.constants.IceBoxConfiguration;

/**
 * The IceProperty wraps the actual UI components for a property. 
 * All the subclasses are responsible for managing any UI interaction in their 
 * respective panel.
 */

public abstract class IceProperty implements Comparable<IceProperty>{
	/**
	 * add refuses duplicates, and getChangeListeners returns this live list rather than a copy.
	 */
	private Vector<PropertyChangedListener> 	listeners 			= new Vector<PropertyChangedListener>();
	/**
	 * Starts true, so the first firePropertyEvents after construction notifies listeners even if
	 * the value never changed.
	 */
	protected boolean							isModified 			= true;
	private String								propertyName		= null;
	private String								propertyLabel		= null;
	/**
	 * Read once by the constructor to set visibility; setVisBit later stores a new bit but does
	 * not recompute isVisible.
	 */
	private int									visBit;
	private boolean								requiresModelEvents	= false;	//model change listener
	private boolean								requiresSolve		= false;	//trigger "should solve" events
	private boolean								requiresRestart		= false;	//requires application restart
	private	boolean								isVisible			= true;
	/**
	 * Slot 0 holds the label and slot 1 the editor. The base constructor runs before the subclass
	 * constructors fill them, so both are null while it runs.
	 */
	protected JComponent[]								components			= new JComponent[2];
	private String								systemDefault;		// The default system value
	
	public IceProperty(String name, String label, int visBit, boolean requiresModelEvents, boolean requiresSolve, boolean requiresRestart, String systemDefault){
		propertyName = name;
		propertyLabel = label;
		this.visBit = visBit;
		this.requiresModelEvents = requiresModelEvents;
		this.requiresSolve = requiresSolve;
		this.requiresRestart = requiresRestart;
		this.systemDefault = systemDefault;
		checkVisibility();
	}
	
	private void checkVisibility(){
		if(visBit == 0){
			//zero means "show this property"
			isVisible = true;
		}else if(visBit == -1){
			//-1 means "hide this property"
			isVisible = false;	
		}else{
			// Any other value is treated as a registration bit number and the property shows only
			// if the configuration reports that bit on.
			isVisible = IceBoxConfiguration.isRegistrationBitOn(visBit);
		}
	}
	
	/**
	 * @return The UI representation of the property
	 * */
	public JComponent[] getPropertiesComponents(){
		// A hidden property yields null rather than an empty array, so callers must check for null
		// before laying out.
		return isVisible ? components : null;
	}
	
	public boolean isValid(){
		return true;
	}
	
	public abstract Object getValue();
	
	public String getType(){
		return null;
	}
	
	public abstract String getCurrentUIValue();
	
	public abstract void setEnabled(boolean enable);
	
	public abstract void setValue(String value);
	
	/**
	 * Pulls the editor's current content into the stored value and reports whether the property is
	 * now modified.
	 */
	public abstract boolean updateValue();
	
	public String getPropertyName(){
		return propertyName;
	}
	
	
	/*
	 * 	Event logic goes here 
	 * */
	public void addPropertyChangedListener(PropertyChangedListener listener){
		if(listeners.contains(listener) == false){
			listeners.add(listener);
		}
	}
	
	public void removePropertyChangedListener(PropertyChangedListener listener){
		listeners.remove(listener);
	}
		
	/**
	 * Each listener gets its own new event. An exception from one listener is printed and the loop
	 * moves on to the next. The flag is cleared only after the loop, so a change a listener makes
	 * during the loop is cleared as well and not fired again.
	 */
	public void firePropertyEvents(){
		if(isModified()){
			for(int i=0; i < listeners.size(); i++){
				try{
					PropertyChangedListener listener = listeners.get(i);
					listener.propertyChanged(new PropertyChangedEvent(this));
				}catch(Exception ex){
					System.out.println("Automatically Generated Exception Log(IceProperty.java,126)["+ex.getClass()+"]: "+ex.getMessage());
					ex.printStackTrace();
				}
				
			}
			isModified = false;
		}
	}

	/**
	 * Goes through getValue, so any subclass override of it also runs when the property is
	 * printed.
	 */
	public String toString(){
		return "Property Type: " + this.getClass().getName() + " Property Name: " + propertyName + " value: " + getValue();
	}

	public boolean isVisible() {
		return isVisible;
	}

	/**
	 * Overrides the visibility computed from visBit; getPropertiesComponents honours whichever was
	 * set last.
	 */
	public void setVisible(boolean isVisible) {
		this.isVisible = isVisible;
	}

	public boolean isModified() {
		return isModified;
	}

	public void setModified(boolean isModified) {
		this.isModified = isModified;
	}
	
	public int getVisBit() {
		return visBit;
	}

	public void setVisBit(int visBit) {
		this.visBit = visBit;
	}
	
	/**
	 * Empty default with no effect on the stored value.
	 */
	public void refreshFromUI(){
		
	}

	public String getPropertyLabel() {
		return propertyLabel;
	}

	public void setPropertyLabel(String propertyLabel) {
		this.propertyLabel = propertyLabel;
	}

	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}

	public boolean isRequiresModelEvents() {
		return requiresModelEvents;
	}

	public void setRequiresModelEvents(boolean requiresModelEvents) {
		this.requiresModelEvents = requiresModelEvents;
	}

	public boolean isRequiresSolve() {
		return requiresSolve;
	}

	public void setRequiresSolve(boolean requiresSolve) {
		this.requiresSolve = requiresSolve;
	}

	public boolean isRequiresRestart() {
		return requiresRestart;
	}

	public void setRequiresRestart(boolean requiresRestart) {
		this.requiresRestart = requiresRestart;
	}

	public String getSystemDefault(){
		return systemDefault;
	}
	public void setSystemDefault(String systemDefault){
		this.systemDefault = systemDefault;
	}

	// Abstract functions
	public abstract void resetUI();

	public abstract void resetToDefault();

	public abstract void addActionListener(ActionListener actionListener);

	public List<PropertyChangedListener> getChangeListeners() {
		return listeners ;
	}
	
	/**
	 * Uses case-sensitive String ordering of labels, so "Zoom" sorts before "angle" because
	 * uppercase letters have lower character codes.
	 */
	public int compareTo(IceProperty object) {
		return this.propertyLabel.compareTo(object.propertyLabel);
	}
	
	/**
	 * Null means no size preference.
	 */
	public Dimension getRecommendedDimension(){
		return null;
	}
}
