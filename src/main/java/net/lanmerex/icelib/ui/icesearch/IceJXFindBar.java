package net.lanmerex.icelib.ui.icesearch;

import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.border.EtchedBorder;

import org.jdesktop.swingx.JXFindBar;
import org.jdesktop.swingx.Searchable;

public class IceJXFindBar extends JXFindBar 
{
	protected JButton close;
	/**
	 * -1 means no current match and is the starting point for the first search.
	 */
	protected int foundIndex = -1;

	  public IceJXFindBar() {
	        this(null);
	  }
	  /**
	   * Instantiates a JXFindBar with the given searchable.
	   * 
	   * @param searchable the searchable for the bar, may be null to be set later
	   */
	  public IceJXFindBar(Searchable searchable) {

	      super(searchable);
	  }
	  
	    /**
	     * {@inheritDoc} <p>
	     * 
	     * Overridden to bind controls in addition to super's.
	     */
	    @Override
	    protected void bind() {
	        super.bind();
	        // close is created in initComponents, which must therefore run before bind, or this
	        // line fails.
	        close.setAction(createBoundAction("close", "cancel")); 
	    }
	    
	    /**
	     * Action callback method invoked to clear the search field and hide
	     * the find bar.
	     */
	    public void cancel() {
	    	searchField.setText("");
	        setVisible(false);

	    }
	    
	    /**
	     * {@inheritDoc} <p>
	     * 
	     * Overridden to lay out the controls in a flow with an etched border.
	     * 
	     */
	    @Override
	    protected void build() 
	    {
	    	setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
	        setLayout(new FlowLayout(10));
	        add(searchField);
	        add(findPrevious);
	        add(findNext);
	        add(close);
	    }
	    
	    /**
	     * Creates the controls. Overridden to add a close button.
	     * 
	     */
	    @Override
	    protected void initComponents() {

	        super.initComponents();
	        // Created after super so that build() and bind() find it non-null.
	        close = new JButton();

	    }
	    
	    /**
	     * Perform searching. Overridden to use the backwards flag 
	     * of the model and to keep the found index in this bar.
	     * 
	     * @return the bar's foundIndex as the result of the search call
	     */
	    @Override
	    protected int doSearch() 
	    {
	        // Searches from the bar's own foundIndex rather than the pattern model's index.
	        int index = searchable.search(getPatternModel().getPattern(), getFoundIndex(), 
	                getPatternModel().isBackwards());
	        // Any negative result collapses to -1, so updateFoundIndex never sees values below -1
	        // from here.
	        if (index < 0) {
	            index = -1;
	        } 
	        setFoundIndex(index);
	        return getFoundIndex();
	    }
	    
	    public void setFoundIndex(int index){
	    	int oldValue = getFoundIndex();
	        updateFoundIndex(index);
	        // No event fires when the index is unchanged, because old and new values are equal.
	        firePropertyChange("foundIndex",oldValue,getFoundIndex());
	    }
	    
	    private int getFoundIndex(){
	    	return foundIndex;
	    }
	    
	    protected void updateFoundIndex(int index){
	    	// Ignores values below -1 and repeats of the current index.
	    	if ((foundIndex==index)||(index<-1)) return;
	    	foundIndex =index;
	    }

}
