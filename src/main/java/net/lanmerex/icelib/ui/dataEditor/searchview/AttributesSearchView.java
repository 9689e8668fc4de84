/*
 * Supplies attribute entries for a search dialog: at construction it builds one SearchItem per
 * AttributeProxy, labelled by its getKey(), optionally preceded by "(NONE)" and "(New Attribute)"
 * entries. Picking any entry calls the abstract attributePicked(), which subclasses implement. It
 * receives null for "(NONE)", a newly created proxy for "(New Attribute)" (skipped when creation
 * returns null), or the entry's own proxy. The list is built once, so flags changed later take
 * effect only after compileSearchResults() is rerun and passed to setSearchItems().
 */
package net.lanmerex.icelib.ui.dataEditor.searchview;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Vector;

import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;
import net.lanmerex.icelib.ui.dataEditor.DataEditorMainFrame;
import net.lanmerex.icelib.ui.dataEditor.searchview.filters.SearchFilter;

public abstract class AttributesSearchView implements SearchViewable{
    private Collection<SearchItem> searchItems;
	
    /**
     * Read by compileSearchResults(); the field initializer runs before the constructor body, so
     * the "(New Attribute)" entry is included by default.
     */
    protected boolean addNewAttribute = true;
    protected boolean noneAttribute = false;
    
    /**
     * Default constructor. noneAttribute is set to false by default.  Enable
     * by using constructor with noneAttribute passed.
     */
    public AttributesSearchView() {
    	// Uses every attribute from the world attribute proxy, without a "(NONE)" entry.
    	this(Solution.getWorldAttributeProxy().values());
    }

    /**
     * Constructor with noneAttribute option.
     */
    public AttributesSearchView(boolean noneOption) {
    	this(Solution.getWorldAttributeProxy().values(), noneOption);
    }

	public AttributesSearchView(Collection<AttributeProxy> proxies, boolean noneOption){
		// Set before the list is compiled, since compileSearchResults() reads it.
		this.noneAttribute = noneOption;
		this.searchItems =  compileSearchResults(proxies);
    }

    public AttributesSearchView(Collection<AttributeProxy> proxies){
    	// no "(NONE)" option for default constructor
    	this.noneAttribute = false;
		this.searchItems =  compileSearchResults(proxies);
    }

    public Collection<SearchItem> compileSearchResults(Collection<AttributeProxy> proxies){
        Collection<SearchItem> returnItems = new Vector<SearchItem>();
        if (isNoneAttribute()) {
        	// "(NONE)" goes first and reports null when picked.
        	returnItems.add(new SearchItem("(NONE)", AttributeProxy.attributeIcon) {
   	        public void picked(){
   	        	attributePicked(null);
   	        }
        	});
        }
        if (addNewAttribute){
            returnItems.add(createNewAttributeProxySearchView());
        }
        for (final AttributeProxy attribute : proxies) {
        	returnItems.add(new SearchItem(attribute.getKey(),AttributeProxy.attributeIcon) {
        		public void picked(){
        			attributePicked(attribute);
        		}
        	});
        }
        
        return returnItems;
    }

    private SearchItem createNewAttributeProxySearchView(){
        return new SearchItem("(New Attribute)",AttributeProxy.attributeIcon){
            public void picked(){
                // A new attribute is created in the current database only when this entry is
                // picked.
                AttributeProxy attribute = AttributeProxy.createNew(DataEditorMainFrame.CURRENT_DATABASE);
                if (attribute != null){
        			attributePicked(attribute);
                }
            }
        };
    }
        
    public Collection<SearchItem> getAllSearchItems(){
        return searchItems;
    }
    
    public void setSearchItems(Collection<SearchItem> searchItems) {
    	this.searchItems = searchItems;
    }
    
    public String getText(){
        return "Attributes";
    }

    public void setAddNewAttribute(boolean add){
        this.addNewAttribute = add;
    }
    
    public boolean getAddNewAttribute() {
    	return this.addNewAttribute;
    }
    
    public abstract void attributePicked(AttributeProxy proxy);

	public boolean isNoneAttribute() {
		return noneAttribute;
	}

	/**
	 * Changes only what the next compileSearchResults() call produces.
	 */
	public void setNoneAttribute(boolean noneAttribute) {
		this.noneAttribute = noneAttribute;
	}

	@Override
	public Collection<SearchFilter> getSearchFilters() {
		// Returns a new empty list on each call.
		return new ArrayList<SearchFilter>();
	}

   
}
