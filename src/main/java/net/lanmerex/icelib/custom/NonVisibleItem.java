/*
 * Contract for a counted catalog item that is never drawn. It exposes its count, option, children
 * and single child entity, along with selection, user tagging, description and modification state.
 * It also offers quote-type choices, its solution and parent container, a way to build a container
 * for a solution, and solve to recompute the item.
 */
package net.lanmerex.icelib.custom;

import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.nonvisibles.system.CustomizableCatalogItem;

import java.util.Vector;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeableEntity;

public interface NonVisibleItem extends IceEntity, CustomizableCatalogItem {

    public int getCount();

    public OptionObject getCurrentOption();

    public Vector<EntityObject> getChildrenVector();

    public void setCount(int count);

    public void setSelected(boolean state);

    public void setUserTag(String user);

    public String getDescription();

    public void setDescription(String description);


    public void destroy();

    public TypeableEntity getChildEntity();

    public <E> E getFirstChildByClass(Class<E> viewClass, boolean includeSubclasses);

    public void setModified(boolean state);

    public Vector<String> getPossibleQuoteTypes();

    public String getCurrentQuoteType();

    public boolean allowQuoteTypeChoice();

    public NonVisibleItemContainer createNewCatalogItemContainer(Solution currentSolution);

    public Solution getSolution();

    public NonVisibleItemContainer getParentContainer();


    public void solve();

    public String getRawMaterialId();

    public String getCatalogItemScheduleDesc();

}
