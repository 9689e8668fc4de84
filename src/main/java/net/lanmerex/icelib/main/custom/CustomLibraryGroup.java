/*
 * Holds custom libraries as children of a typeable entity, along with a tab title and an image
 * path. solve re-solves the group only when the group itself, the solution it belongs to, or one
 * of its filtered child entities reports a change, and it validates child types first when the
 * group is modified. Libraries are found by scanning the direct children each time. Merging into
 * an existing group merges each library that has a match there and adds each library that has
 * none.
 */
package net.lanmerex.icelib.main.custom;

import com.dalmedex.icebox.icecore.aspects.IceModificationProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.utilities.EntityClassFilter;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import net.lanmerex.icelib.main.MergableContainer;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.ui.attribute.explorer.AttributeExplorerContributionChoosable;
import net.lanmerex.icelib.undo.iceobjects.Point3fWithUndo;

public class CustomLibraryGroup extends TypeableEntity implements MergableContainer, AttributeExplorerContributionChoosable
{
	private String imagePath;
	private String tabTitle;
    
	public String getImagePath()
	{
		return this.imagePath;
	}
	public void setImagePath(String path)
	{
		this.imagePath = path;
	}
	
	public String getTabTitle()
	{
		return this.tabTitle;
	}
	public void setTabTitle(String title)
	{
		this.tabTitle = title;
	}
	
	/**
	 * Only this constructor sets the tab title and image path; the other constructors leave both
	 * null until the setters are called.
	 */
	public CustomLibraryGroup(TypeObject type, String tabTitle, String imagePath)
	{
		super(type);
		this.imagePath = imagePath;
		this.tabTitle = tabTitle;
	}
	
    public CustomLibraryGroup(String objKey, TypeObject type, OptionObject selectedOption)
    {
        super(objKey, type, selectedOption);
    }
    
    public CustomLibraryGroup(String objKey, String name, TypeObject type, OptionObject selectedOption, Point3fWithUndo loc)
    {
        super(objKey, name, type, selectedOption, loc);
    }
    
    /**
     * The copy is created from the id, current type and current option through the three-argument
     * constructor, then filled in by buildClone.
     */
    public Object clone()
    {
        return buildClone(new CustomLibraryGroup(getId(), getCurrentType(), getCurrentOption()));
    }

    public CustomLibraryGroup buildClone(CustomLibraryGroup customLibraryGroup)
    {
        super.buildClone(customLibraryGroup);
        return customLibraryGroup;
    }
    
    public void solve()
    {
    	// The flag is read once, before validateChildTypes runs, so the check below uses the state
    	// from before validation.
    	boolean modified = isModified();
    	
    	if (modified) {
    		validateChildTypes();
    	}
    	
    	// Skips super.solve entirely unless one of the three conditions holds, so an unchanged
    	// group outside a load does no solving work.
    	if (modified || isSolutionLoading() || anyChildModified()) {
    		super.solve();
    	}
    }
    
    /**
     * Returns true at the first entity whose modification aspect reports a change. Entities
     * without that aspect count as unmodified, and an empty result gives false.
     */
    private boolean anyChildModified() {
    	Iterable collection = NodeAspectUtilities.getFilteredChildren(this, new EntityClassFilter(IceEntity.class), Integer.MAX_VALUE);
    	Iterator it = collection.iterator();
    	
    	while (it.hasNext()) {
    		IceEntity entity = (IceEntity)it.next();
    		
    		IceModificationProvisoryAspect modAspect = entity.findAspect(IceModificationProvisoryAspect.class);
    		if (modAspect != null && modAspect.isModified()) {
    			return true;
    		}
    	}
    	
    	return false;
    }
    
    /**
     * A missing solution counts as not loading.
     */
    private boolean isSolutionLoading() {
    	Solution solution = getSolution();
    	if (solution != null && solution.isLoading()) {
    		return true;
    	}
    	
    	return false;
    }
    
    /**
     * Linear scan over getCustomLibraries where the first library with an equal name wins, and
     * null means none matched. The name must be non-null, because name.equals is called on it.
     */
    public CustomLibrary getCustomLibrary(String name) {
    	CustomLibrary returnLib = null;
    	
    	Collection libs = getCustomLibraries();
    	for (Iterator it = libs.iterator(); it.hasNext();) {
    		CustomLibrary lib = (CustomLibrary)it.next();
			if (name.equals(lib.getName())) {
				return lib;
			}
		}
    	
    	return returnLib;
    }
    
    /**
     * Builds a new Vector on each call from the direct children that are CustomLibrary instances
     * and skips every other child.
     */
    public Collection<CustomLibrary> getCustomLibraries() {
    	Collection libs = new Vector();
    	
    	Iterator it = this.getChildren();
    	while (it.hasNext()) {
			Object object = it.next();
			if (object instanceof CustomLibrary) {
				libs.add((CustomLibrary)object);
			}
		}
    	
    	return libs;
    }

	/**
	 * Looks up the main solution's child with this group's current type. A child that is not a
	 * MergableContainer would make the cast throw, while null passes through.
	 */
	public MergableContainer locateExistingMergableContainer(Solution mainSolution) {
		return (MergableContainer)mainSolution.getChildByType(getCurrentType(), false);
	}

	public void mergeToExisting(MergableContainer existingContainer) {
		// Returns without doing anything when the target is null, is this group, or is not a
		// CustomLibraryGroup.
		if (existingContainer == null || existingContainer == this || !(existingContainer instanceof CustomLibraryGroup)) {
			return;
		}
		// Containers match, check children.
		CustomLibraryGroup customLibGroup = (CustomLibraryGroup)existingContainer;
		
		// Check the custom libraries inside.
		Collection libs = getCustomLibraries();
		for (Iterator it = libs.iterator(); it.hasNext();) {
			CustomLibrary lib = (CustomLibrary)it.next();
			// The match is the first library in the target whose matches check accepts this
			// library.
			CustomLibrary match = customLibGroup.findMatchingLibrary(lib);
			if (match != null) {
				lib.mergeToExistingLibrary(match);
			} else {
				// The loop walks the Vector built by getCustomLibraries, not the live child
				// iterator, so adding the library to the target does not disturb this iteration.
				customLibGroup.add(lib);
			}
		}
	}

	private CustomLibrary findMatchingLibrary(CustomLibrary lib) {
		Collection libs = getCustomLibraries();
		for (Iterator it = libs.iterator(); it.hasNext();) {
			CustomLibrary iterateLib = (CustomLibrary)it.next();
			if (iterateLib.matches(lib)) {
				return iterateLib;
			}
		}
		
		return null;
	}

	public void profileCustomEntities() {
	}

	public boolean isContributor() {
		return false;
	}
	
	protected boolean buildDownTreeBeforeAdd() {
        return true;
    }
}
