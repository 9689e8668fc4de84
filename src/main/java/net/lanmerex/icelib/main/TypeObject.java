/*
 * Holds one type: its id, description and entity class, an ordered list of possible options with a
 * parallel list of float order values, optional alternative default options with their own
 * priorities, and an array of attribute priorities. The option at position 0 of the possible
 * options acts as the default option. Most methods ending in FromEditor change the in-memory state
 * first and then log matching SQL statements through the QueryLogger chosen by databaseIndex; the
 * plain add, set and delete methods change memory only. Static factories build new types, register
 * them in Solution's world types map and log their inserts. Deep-copy and mapping methods clone a
 * type's options through a text translator and copy priorities and triggers onto the result.
 */
package net.lanmerex.icelib.main;

import com.dalmedex.icebox.icecore.aspects.IceTypedProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.utilities.BreadthFirstIceEntityNodeIteration;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.proxy.OptionAttributeProxy;
import net.lanmerex.icelib.ui.dataEditor.DataEditorMainFrame;
import net.lanmerex.icelib.ui.dataEditor.DataEditorViewable;
import net.lanmerex.icelib.ui.dataEditor.DeepClonable;
import net.lanmerex.icelib.ui.dataEditor.TreeViewProperties;
import net.lanmerex.icelib.ui.dataEditor.database.QueryLogger;
import net.lanmerex.icelib.ui.dataEditor.searchview.ClassNameSearchView;
import net.lanmerex.icelib.ui.dataEditor.searchview.OptionSearchView;
import net.lanmerex.icelib.ui.dataEditor.searchview.SearchView;
import net.lanmerex.icelib.ui.dataEditor.typeview.TypeViewPanel;
import net.lanmerex.icelib.ui.dataEditor.utility.DeepCloneConfiguration;
import net.lanmerex.icelib.ui.dataEditor.utility.DefaultMutableTreeNodeChildrenLoader;
import net.lanmerex.icelib.ui.dataEditor.utility.DefaultMutableTreeNodeLazyLoadChildren;
import net.lanmerex.icelib.ui.dataEditor.utility.TextTranslatorContainer;
import net.lanmerex.utilities.ConversionUtilities;
import net.lanmerex.utilities.GuiUtilities;
import net.lanmerex.utilities.IceOptionPane;
import net.dalmedex.icebox.utilities.Path;
import net.dalmedex.icecore.basemodule.triggersystem.TriggerIndicator;
import net.dalmedex.icecore.basemodule.triggersystem.TriggerIndicatorEditor;
import net.dalmedex.icecore.basemodule.triggersystem.TriggerSpace;
import net.dalmedex.icecore.basemodule.triggersystem.TriggerSpaceEditor;
import net.dalmedex.icecore.plugin.PluginManager;
import net.dalmedex.icecore.plugin.systemInterfaces.IceCoreExtensionAdapter;

import org.apache.log4j.Logger;

/**
 * A TypeObject contains a unique ID, a description, and a Vector of possible
 * OptionObjects.
 */

public class TypeObject implements Comparable<TypeObject>, DataEditorViewable, DeepClonable {

    /**
     * Key used in Solution's world types map and written as type_id in every logged statement.
     */
    private String id;
    private String description;
    /**
     * Ordered options; element 0 is what getDefaultOption returns, so reordering this vector
     * changes the default.
     */
    private Vector<OptionObject> possibleOptionVector;
    /**
     * Order values parallel to possibleOptionVector by index. Swaps move the options but leave
     * these values in place, so each value stays with its position rather than with an option.
     */
    private Vector<Float> possibleOptionOrder;
    /**
     * Wrapper obtained from EntityClass.getEntityClassInstance; equals compares it, and
     * getEntityClass resolves the actual Class through it.
     */
    private EntityClass myEntityClass;
    /**
     * Shared by all instances: createNew clears it, its option callback fills it, and createNew
     * returns it.
     */
    static private TypeObject newTypeToCreate;
    // database
    private static final String DB_TABLE = "types";
    /**
     * Table holding one row per (type_id, option_id, option_order) link.
     */
    private static final String DB_POSSIBLE_OPTIONS_TABLE = "possible_options";
    /**
     * Table holding the alternative default options and their priority values.
     */
    private static final String DB_ALTERNATIVE_DEFAULT_OPTIONS_TABLE = "alternative_default_options";
    // fields
    private static final String DB_TYPE_ID = "type_id";
    private static final String DB_DESCRIPTION = "description";
    private static Logger logger = Logger.getLogger(TypeObject.class);
    /**
     * Null until set; getPriorityList may return a longer copy of it that ends with an
     * End_Date_Indicator entry.
     */
    private Priority priorityList[];
    
    /**
     * Each constructor takes the current value and then increments it, so the first TypeObject
     * gets 0 and the next 1.
     */
    private static int lastId = 0;
    private int uniqueId;
    
    /**
     * Alternative default options; null until addToDefaultOptions or setDefaultOptions creates it.
     */
    private Vector<OptionObject> defaultOptions;
    /**
     * Priority values parallel to defaultOptions by index, created together with it in
     * addToDefaultOptions.
     */
    private Vector<Float> defaultOptionsPriority;
    private boolean isLoaded;
    
    private String multiGraphicTag;
	private boolean hasCOM;
    
    /**
     * Selects the QueryLogger instance for this type's statements and the name returned by
     * getDatabaseNameDefinedIn; -1 until setDatabaseIndex is called.
     */
    public int databaseIndex = -1;
    /**
     * Loaded once when the class is initialised and returned by getIcon for every type.
     */
    public static ImageIcon typeIcon = new ImageIcon(GuiUtilities.createImage(Path.IMAGES_ICONS + "typeIcon.png"));
	public String removalkey = null;
	private String sifId;
    

    /**
     * Description and entity class stay null here; buildClone fills them when this constructor is
     * used for a clone.
     */
    public TypeObject()
    {
        this("Default TypeObject ID");
    }

    /**
     * Sets up empty option vectors but leaves description and entity class unset.
     */
    public TypeObject(String id)
    {
    	this.uniqueId = TypeObject.lastId++;
    	this.possibleOptionVector = new Vector<OptionObject>();
    	this.possibleOptionOrder = new Vector<Float>();
    	this.isLoaded = false;
    	this.defaultOptions = null;
    	this.defaultOptionsPriority = null;
    	this.hasCOM = false;
        this.id = id;
    }

    /**
     * Fills every field from the arguments, taking a uniqueId from the shared counter.
     */
    public TypeObject(String id, String description, OptionObject optionObjects[],
            Vector<Float> possibleOptionOrder, String className)
    {
    	this.uniqueId = TypeObject.lastId++;
    	this.possibleOptionVector = new Vector<OptionObject>();
    	this.possibleOptionOrder = new Vector<Float>();
    	this.defaultOptions = null;
    	this.defaultOptionsPriority = null;
    	this.hasCOM = false;
        this.isLoaded = false;
        this.id = id;
        this.description = description;
        myEntityClass = EntityClass.getEntityClassInstance(className);
        // Loading the class only checks that it exists; on ClassNotFoundException the extension
        // adapters are asked for a replacement, keyed by the type id, and myEntityClass keeps the
        // unresolved name when none answers.
        try {
			PluginManager.getIceClassInstantiator().forName(className);
		} catch (ClassNotFoundException e) {
			String upgrade = getClassUpgrade(id);
			if(upgrade!=null){
				myEntityClass = EntityClass.getEntityClassInstance(upgrade);
				logger.debug(id+" upgraded to "+upgrade);
			}
		}
        // The arrays are copied element by element into this type's own vectors, so later changes
        // to the caller's array don't reach this type.
        setPossibleOptions(optionObjects,possibleOptionOrder);
    }
    
    /**
     * Asks each extension adapter in turn and returns the first non-null answer, or null when
     * every adapter returns null.
     */
    private String getClassUpgrade(String classId){
    	String classUpgrade = null;
    	for(IceCoreExtensionAdapter adapter : PluginManager.getIceCoreExtensionCustomizer().getIceCoreExtensionAdapters()){
    		classUpgrade = adapter.getClassUpgrade(classId);
    		if(classUpgrade!=null){
    			break;
    		}
    	}
    	return classUpgrade;
    }
    
    /**
     * Doubles each single quote so the value fits inside a quoted SQL literal, e.g. O'Hara becomes
     * O''Hara; null stays null and so concatenates as the text null.
     */
    private static String sqlText(String value){
    	return value == null ? null : value.replace("'", "''");
    }
    
    public final int getUniqueId(){
    	return this.uniqueId;
    }

    /**
     * Stores the array itself, so later changes to the caller's array are seen here.
     */
    public void setPriorityList(Priority[] pl)
    {
        priorityList = pl;
    }
    
    /**
     * Only spaces are replaced before upper-casing, e.g. "Wall panel" becomes "WALL_PANEL".
     */
    public String getDescriptionIndicator(){
    	return description.replace(' ', '_').toUpperCase();
    }

    /**
     * Returns the stored array when it already holds End_Date_Indicator or no attribute proxy of
     * that name exists. Otherwise it returns a copy one longer whose last entry is
     * End_Date_Indicator with filter flag 1 and priority equal to the new length; two stored
     * priorities give a three-entry copy ending with priority 3. The extra entry is not stored, so
     * each call builds a fresh copy.
     */
    public Priority[] getPriorityList()
    {
        if (priorityList == null)
        {
            return null;
        }
        Priority[] result = priorityList;
        boolean found = false;
        for (Priority priority : priorityList)
        {
            if (priority.getAttributeID().equals("End_Date_Indicator"))
            {
                found = true;
                break;
            }
        }
        if (!found)
        {
            if (Solution.attributeProxyByName("End_Date_Indicator") != null)
            {
                result = Arrays.copyOf(priorityList, priorityList.length + 1);
                result[result.length - 1] = new Priority("End_Date_Indicator", 1, result.length);
            }
        }
        return result;
    }

    /**
     * Returns an empty vector when there is no priority list; it includes any End_Date_Indicator
     * entry that getPriorityList appends.
     */
    public Vector<Priority> getPriorityVector()
    {
        Vector<Priority> priorityVector = new Vector<Priority>();
        Priority pl[] = getPriorityList();
        if (pl != null)
        {
            for (int j = 0; j < pl.length; j++)
            {
                priorityVector.add(pl[j]);
            }
        }
        return priorityVector;
    }

    /**
     * Null when the type has no possible options.
     */
    public OptionObject getDefaultOption()
    {
        if (possibleOptionVector.size() > 0)
        {
            return possibleOptionVector.get(0);
        }
        else
        {
            return null;
        }
    }

    /**
     * Returns the first available option in list order and falls back to the default, which may
     * itself be unavailable or null.
     */
    public OptionObject getAvailableOption()
    {
        for (OptionObject option : possibleOptionVector)
        {
            if (option.isAvailable())
            {
                return option;
            }
        }
        return getDefaultOption();
    }

    /**
     * Same search as getAvailableOption.
     */
    public OptionObject getAvaliableOption()
    {
        for (OptionObject option : possibleOptionVector)
        {
            if (option.isAvailable())
            {
                return option;
            }
        }
        return getDefaultOption();
    }

    public String getDescription()
    {
        return description;
    }

    public String getId()
    {
        return id;
    }

    /**
     * Returns a new array, so changing it does not change this type's options.
     */
    public OptionObject[] getPossibleOptions()
    {
        OptionObject[] retArray = new OptionObject[possibleOptionVector.size()];
        retArray = possibleOptionVector.toArray(retArray);
        return retArray;
    }

    /**
     * Gets all possible options that are not marked as hidden.
     * 
     * @see OptionObject#isHidden()
     * @return A list of all visible possible options.
     */
    public List<OptionObject> getVisiblePossibleOptions()
    {
    	// Sized to the full list because at most every option is visible.
    	List<OptionObject> result = new ArrayList<OptionObject>(possibleOptionVector.size());
    	for (OptionObject option : possibleOptionVector)
    		if(!option.isHidden())
    			result.add(option);
    	return result;
    }

    /**
     * Returns the live vector; adding through it bypasses possibleOptionOrder, and
     * deletePossibleOption later replaces the vector, so a held reference stops tracking this
     * type.
     */
    public Vector<OptionObject> getPossibleOptionVector()
    {
        return possibleOptionVector;
    }

    public Vector<Float> getPossibleOptionOrder()
    {
        return possibleOptionOrder;
    }

    /**
     * Moves an existing option to index 0, shifting the ones before it down one place; order
     * values are untouched. An option not in the list, compared with equals, changes nothing.
     */
    public void setDefaultOption(OptionObject option)
    {
        if (possibleOptionVector.contains(option))
        {
            possibleOptionVector.remove(option);
            possibleOptionVector.add(0, option);
        }
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    /**
     * Translates this id and scans all world types for that id, returning the first match or null;
     * several matches are logged as an error.
     */
    public TypeObject findClonedType(TextTranslatorContainer container)
    {
        Vector<TypeObject> matches = new Vector<TypeObject>();
        Collection<TypeObject> types = Solution.getWorldTypes().values();
        for(TypeObject ty : types)
        {
            if (container.translateText(getId()).equals(ty.getId()))
            {
                matches.add(ty);
            }
        }
        if (matches.size() == 0)
        {
            return null;
        }
        else if (matches.size() > 1)
        {
            logger.error("There are more than 1 cloned types from a base type");
        }
        return matches.elementAt(0);
    }

    /**
     * Never below 0: an empty or all-negative order list gives 0, and {0.0, 2.5, 1.0} gives 2.5.
     */
    public float getHighestPossibleOptionValue()
    {
    	float max = 0;
    	if(possibleOptionOrder==null) return max;
        for(Float f : possibleOptionOrder)
        {
            if(f > max)
            {
                max = f;
            }
        }
        return max;
    }

    /**
     * The second argument holds order values despite its name. Both vectors are cleared before
     * copying, so the arguments must not be this type's own vectors, and the two sizes are not
     * checked against each other.
     */
    public void setPossibleOptions(OptionObject options[], Vector<Float> possibleOptionVector)
    {
        this.possibleOptionOrder.clear();
        this.possibleOptionOrder.addAll(possibleOptionVector);
        this.possibleOptionVector.clear();
        for (int i = 0; i < options.length; i++)
        {
            this.possibleOptionVector.add(options[i]);
        }
    }

    /**
     * Vector form of the method above, with the same clear-then-copy rule.
     */
    public void setPossibleOptions(Vector<OptionObject> options, Vector<Float> possibleOptionVector)
    {
        this.possibleOptionOrder.clear();
        this.possibleOptionOrder.addAll(possibleOptionVector);
        this.possibleOptionVector.clear();
        this.possibleOptionVector.addAll(options);
    }
    
    /**
     * Swaps two options while their order values stay at their positions, so each option takes the
     * other's value: A at 0 with 0.0 and C at 2 with 2.0 become C with 0.0 and A with 2.0. Both
     * rows are deleted before the reinserts so the delete for one option cannot remove its new
     * row.
     */
    public void swapPossibleOptionsFromEditor(int index1, int index2)
    {
        OptionObject op1 = possibleOptionVector.get(index1);
        OptionObject op2 = possibleOptionVector.get(index2);
        Float opo1 = possibleOptionOrder.get(index1);
        Float opo2 = possibleOptionOrder.get(index2);
        possibleOptionVector.set(index1, op2);
        possibleOptionVector.set(index2, op1);
        String query;
        query = "delete from possible_options where type_id = '" + sqlText(getId()) + "' " +
                "and option_id = '" + sqlText(op1.getId()) + "';";
        QueryLogger.getInstance(getDatabaseIndex()).log(query);
        query = "delete from possible_options where type_id = '" + sqlText(getId()) + "' " +
                "and option_id = '" + sqlText(op2.getId()) + "';";
        QueryLogger.getInstance(getDatabaseIndex()).log(query);
        
        query = "insert into possible_options values ('" + sqlText(getId()) + "', '" +
                sqlText(op1.getId()) + "', '" + opo2 + "');";
        QueryLogger.getInstance(getDatabaseIndex()).log(query);

        query = "insert into possible_options values ('" + sqlText(getId()) + "', '" +
                sqlText(op2.getId()) + "', '" + opo1 + "');";
        QueryLogger.getInstance(getDatabaseIndex()).log(query);
    }

    /**
     * Moves the option at index to the place its new order value implies, by adjacent swaps, then
     * stores the value there. The loop counts entries other than index that sort before the new
     * value. With orders [0,1,2,3], index 0 and order 2.5, it stops at j=3 with location 2, so
     * swaps (0,1) and (1,2) move the option to index 2.
     */
    public void setPossibleOptionsOrderFromEditor(int index, Float order)
    {
        if (index >= possibleOptionOrder.size())
            return;
        int location = 0;
        for (int j = 0; j < possibleOptionOrder.size(); j++)
        {
            // An option moving to a smaller value stops before the first entry not below it; a
            // larger or equal value stops at the first entry above it.
            if (possibleOptionOrder.elementAt(index) > order && possibleOptionOrder.elementAt(j) >= order)
            {
                break;
            }
            else if (possibleOptionOrder.elementAt(index) <= order && possibleOptionOrder.elementAt(j) > order)
            {
                break;
            }
            if (index != j)
                location++;
        }
        if (location >= possibleOptionOrder.size())
            return;
        if (location < index)
        {
            for (int j = index; j > location; j--)
            {
                swapPossibleOptionsFromEditor(j, j - 1);
            }
        }
        else if (location > index)
        {
            for (int j = index; j < location; j++)
            {
                swapPossibleOptionsFromEditor(j, j + 1);
            }
        }

        // The update matches the row by option id and its old order value, so it is built before
        // the in-memory value is replaced.
        if (possibleOptionOrder.get(location) != order)
        {
            String query = "update possible_options set option_order = '" + order + "' where type_id = '" + sqlText(getId()) + "' and option_id = '" + sqlText(possibleOptionVector.elementAt(location).getId()) + "' and "
                    + "option_order = '" + possibleOptionOrder.elementAt(location) + "';";
            QueryLogger.getInstance(getDatabaseIndex()).log(query);
            possibleOptionOrder.set(location, order);
        }
    }

    /**
     * Returns null, after logging, when the wrapper cannot load its class.
     */
    public Class<?> getEntityClass()
    {
        Class<?> myClass = null;
        try
        {
            myClass = myEntityClass.getEntityClass();
        }
        catch (ClassNotFoundException e)
        {
            String s = "[TypeObject:<constructor>] Creating Type: " + id
                    + " -- ClassNotFoundException for "
                    + myEntityClass;
            logger.error("ERROR " + s);
        }
        return myClass;
    }

    /**
     * Takes the shared wrapper for the given Class.
     */
    public void setEntityClass(Class<?> importClass)
    {
        myEntityClass = EntityClass.getEntityClassInstance(importClass);
    }

    /**
     * When no wrapper exists yet the name is taken without resolving it, so an unknown class is
     * not reported on that path.
     */
    public void setClassName(String className)
    {
        if (myEntityClass == null)
        {
            myEntityClass = EntityClass.getEntityClassInstance(className);
        }
        else
        {
            try
            {
                // The entity class is shared by every type of that class name, so another name takes
                // its own shared instance instead of renaming this one. Its class is resolved here, so
                // a name that can't be loaded is logged below.
                myEntityClass = EntityClass.getEntityClassInstance(className);
                myEntityClass.getEntityClass();
            }
            catch (ClassNotFoundException e)
            {
                String s = "[TypeObject:<constructor>] Creating Type: " + id
                        + " -- ClassNotFoundException for "
                        + myEntityClass;
                logger.error("ERROR " + s, e);
            }
        }
    }

    /**
     * The class is loaded through the plugin instantiator first; on failure neither the type nor
     * the database statement changes and only the stack trace is printed.
     */
    public void setEntityClassFromEditor(String className)
    {
        try
        {
            setEntityClass(PluginManager.getIceClassInstantiator().forName(className));
            String query = "update types set class_name = '" + sqlText(className) + "' " +
                    "where type_id = '" + sqlText(getId()) + "';";
            QueryLogger.getInstance(getDatabaseIndex()).log(query);
        }
        catch (ClassNotFoundException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Builds on a fresh TypeObject, so the copy gets a new uniqueId and keeps the default
     * databaseIndex.
     */
    @Override
    public Object clone()
    {
        return buildClone(new TypeObject());
    }

    /**
     * Copies id, description, options with their order values, and the same entity class wrapper.
     * The option vectors are new but their elements are shared; priorities, alternative default
     * options, databaseIndex and the flags are not copied.
     */
    public TypeObject buildClone(TypeObject copy)
    {
        copy.setId(id);
        copy.setDescription(description);
        copy.setPossibleOptions(possibleOptionVector, possibleOptionOrder);
        copy.setDefaultOption(getDefaultOption());
        copy.setMyEntityClass(myEntityClass);
        return copy;
    }

    /**
     * Compares id, description, default option, entity class wrapper and then the possible options
     * position by position; order values and priorities are ignored. A null argument throws
     * NullPointerException.
     */
    @Override
    public boolean equals(Object type)
    {
        if (type == null)
        {
            throw new NullPointerException();
        }
        if (type instanceof TypeObject)
        {
            boolean test = true;
            TypeObject t = ((TypeObject) type);
            // Each comparison runs only while the earlier ones held, because of the short-circuit
            // and.
            test = test && id.equals(t.id);
            test = test && description.equals(t.description);
            test = test && getDefaultOption().equals(t.getDefaultOption());
            test = test && myEntityClass.equals(t.myEntityClass);
            if (test)
            {
                if (possibleOptionVector.size() != t.possibleOptionVector.size())
                    return false;
                for (int i = 0; i < possibleOptionVector.size(); i++)
                {
                    if (!possibleOptionVector.get(i).equals(t.possibleOptionVector.get(i)))
                    {
                        return false;
                    }
                }
                return true;
            }
            return test;
        }
        return false;
    }

    /**
     * Orders by id alone, so two types that compare as 0 can still differ under equals.
     */
    @Override
    public int compareTo(TypeObject o)
    {
        if (o == null)
            throw new NullPointerException("Connot compare type " + getId() + " to null");
        return id.compareTo(o.getId());
    }

    @Override
    public String toString()
    {
        return "Type id : " + id;
    }

    public JComponent getDataEditorGUI()
    {
    	return null;
    }



    public JComponent[] createJComponents()
    {
    	return null;
    }

    public boolean saveFromGui(boolean doOption)
    {
    	return false;
    }

    /**
     * Builds one priority of value 0 per indicator attribute owned by the default option, in
     * key-set order, then appends End_Date_Indicator with priority equal to the count before it;
     * two indicators give End_Date_Indicator priority 2. Needs a default option.
     */
    public Priority[] createAttPriorityList()
    {
        Vector<Priority> priorities = new Vector<Priority>();
        Set<String> _kl = getDefaultOption().getOwnAttributeListKeys();
        Attribute att = null;
        for(String key : _kl)
        {
            att = getDefaultOption().getAttributeObject(key);
            if (att.isIndicator())
            {
                priorities.add(new Priority(att.getKey(), 0));
            }
        }
        if (!priorities.isEmpty())
        {
            priorities.add(new Priority("End_Date_Indicator", 1, priorities.size()));
        }
        Priority ppl[] = ConversionUtilities.vectorToPriorityArray(priorities);
        return ppl;
    }
    
    /**
     * Narrows the options by attribute values to pick one. For each key whose attribute is
     * present, candidates whose option-changer value equals the attribute text are kept; a single
     * match is returned at once. With no match, several candidates are all kept, while a lone
     * candidate is returned. Options [D,A,B] give candidates [D,B,A]; if the first key matches A
     * and B and the second nothing, B is returned.
     */
    public OptionObject changeOptionObjectByOptionChangerAttribute(HashMap attributes, String attributeKeys[])
    {
        OptionObject oop = null;

        if (attributeKeys != null)
        {
            Vector<OptionObject> matches = new Vector<OptionObject>();
            Vector<OptionObject> consider = new Vector<OptionObject>();
            // Options are added from last to first, so apart from the default the candidates are
            // checked in reverse list order, which decides which of several survivors is returned.
            for (int i = getPossibleOptionVector().size() - 1; i >= 0; i--)
            {
                consider.add(getPossibleOptionVector().elementAt(i));
            }
            
            // Make sure that the default option is checked first.
            consider.remove(getDefaultOption());
            consider.insertElementAt(getDefaultOption(), 0);
            
            // Seeds the result with every candidate, so if no key has an attribute the default
            // option comes back.
            matches = new Vector<OptionObject>(consider);

            int i, j;
            Attribute att = null;
            String key = "";
            for (i = 0; i < attributeKeys.length; i++)
            {
                att = (Attribute) attributes.get(attributeKeys[i]);
                if (att != null)
                {
                    matches = new Vector<OptionObject>();
                    for (j = 0; j < consider.size(); j++)
                    {
                        key = consider.get(j).generateOptionChangerAttributeValue();
                        if (att.getValueAsString().equals(key))
                        {
                            matches.add(consider.get(j));
                        }
                    }
                    if (matches.size() == 0)
                    {
                        if (consider.size() > 1)
                        {
                            matches = new Vector<OptionObject>(consider);
                        }
                        else
                        {
                            oop = consider.get(0);
                            return oop;
                        }
                    }
                    if (matches.size() == 1)
                    {
                        oop = matches.get(0);
                        return oop;
                    }
                    else
                    {
                        consider = new Vector<OptionObject>(matches);
                    }
                }
            }
            // have matched all attributes and still have more than one.. return first.
            oop = matches.get(0);
        }
        else
        {
            oop = getDefaultOption();
        }
        return oop;
    }

    /**
     * e.g. id "Door" gives "Door - option".
     */
    public String generateOptionChangerAttributeKey()
    {
        String key = id + " - option";

        return key;
    }

  
    /**
     * One option-changer value per possible option, in list order.
     */
    public Vector generateOptionChangerAttributePossibleValue()
    {
        Vector retv = new Vector();
        for (OptionObject op : getPossibleOptionVector())
        {
            retv.add(op.generateOptionChangerAttributeValue());
        }
        return retv;
    }
    
	/**
	 * Live vector, or null when none has been added.
	 */
	public Vector<OptionObject> getDefaultOptions() {
		return defaultOptions;
	}
	
	/**
	 * Leaves defaultOptionsPriority as it was, so the caller must keep the two aligned.
	 */
	public void setDefaultOptions(Vector<OptionObject> defaultOptions) {
        this.defaultOptions = defaultOptions;
	}


	/**
	 * Creates both vectors on first use; an option already present under equals is rejected with
	 * false and nothing else changes.
	 */
	public boolean addToDefaultOptions(OptionObject option, float value){
    	if (defaultOptions == null)
    		defaultOptions = new Vector<OptionObject>();
    	if(defaultOptionsPriority==null) defaultOptionsPriority = new Vector<Float>();

    	if(!defaultOptions.contains(option))
    	{
        	defaultOptions.add(option);
        	defaultOptionsPriority.add(value);
    		return true; // success
    	}
    	else {
    		return false;
    	}
    }
    
    /**
     * Uses the highest priority plus one: priorities {1,3} give 4, and none gives 1.
     */
    public boolean addToDefaultOptions(OptionObject option){
    	return addToDefaultOptions(option,getHighestDefaultOptionValue()+1);
    }
    
    /**
     * Rebuilds both vectors without every entry identical (==) to the option, keeping them
     * aligned; returns false when nothing matched. Expects defaultOptions and
     * defaultOptionsPriority to exist already.
     */
    public boolean deleteDefaultOption(OptionObject option) {
    	Vector<OptionObject> deleted = new Vector<OptionObject>(defaultOptions.size());
    	Vector<Float> newoptvector = new Vector<Float>(defaultOptionsPriority.size());
    	for (int i = 0; i < defaultOptions.size(); i++)
    	{
    		if (defaultOptions.elementAt(i) != option)
    		{
    			deleted.add(defaultOptions.elementAt(i));
    			newoptvector.add(defaultOptionsPriority.elementAt(i));
    		}
    	}
    	if (deleted.size() == defaultOptions.size()) // failure 
    	    return false;
    	else{
	    	defaultOptions = deleted;
	    	defaultOptionsPriority = newoptvector;
	    	return true; // success
    	}
	}

    /**
     * Never below 0; null or empty priorities give 0.
     */
    public float getHighestDefaultOptionValue(){
    	float max = 0;
    	if(defaultOptionsPriority==null)
    		return max;
        for(Float f : defaultOptionsPriority){
            if(f>max){
                max = f;
            }
        }
        return max;
    }
    
    /**
     * The logged priority is the last element, the one addToDefaultOptions has just appended.
     */
    public void addDefaultOptionFromEditor(OptionObject option)
    {
    	// add option to data store
    	if(!addToDefaultOptions(option)) return;
    	
        // persistent edit
        String query = 
        	"insert into " + DB_ALTERNATIVE_DEFAULT_OPTIONS_TABLE + " values (" + 
            "'" + sqlText(getId()) + "', " + 
            "'" + sqlText(option.getId()) + "', " + 
            "'" + defaultOptionsPriority.get(defaultOptionsPriority.size() - 1) + "'" + 
            ");";
        QueryLogger.getInstance(getDatabaseIndex()).log(query);
    }
    
    /**
     * Nothing is logged when the option was not among the alternative defaults.
     */
    public void deleteDefaultOptionFromEditor(OptionObject option) {
    	// delete option from data store
    	if(!deleteDefaultOption(option)) return;
    	
        // persistent edit
        String query = 
            "delete from " + DB_ALTERNATIVE_DEFAULT_OPTIONS_TABLE + " " +
            "where " + DB_TYPE_ID + " = '" + sqlText(getId()) + "' " +
            "and option_id = '" + sqlText(option.getId()) + "';";
        QueryLogger.getInstance(getDatabaseIndex()).log(query);
    }

    /**
     * Same swap as for possible options: priorities stay at their positions, each option takes the
     * other's value, and deletes come before inserts.
     */
    public void swapDefaultOptionsFromEditor(int index1, int index2)
    {
    	OptionObject op1,op2;
        Float opo1,opo2;

        op1 = defaultOptions.elementAt(index1);
        op2 = defaultOptions.elementAt(index2);
        opo1 = defaultOptionsPriority.get(index1);
        opo2 = defaultOptionsPriority.get(index2);
        defaultOptions.setElementAt(op2, index1);
        defaultOptions.setElementAt(op1, index2);

        // persistent edit
        String query = 
        	"delete from " + DB_ALTERNATIVE_DEFAULT_OPTIONS_TABLE + " where type_id = '" + sqlText(getId()) + "' " +
        	"and option_id = '" + sqlText(op1.getId()) + "';";
        QueryLogger.getInstance(getDatabaseIndex()).log(query);
        query =
        	"delete from " + DB_ALTERNATIVE_DEFAULT_OPTIONS_TABLE + " where type_id = '" + sqlText(getId()) + "' " +
        	"and option_id = '" + sqlText(op2.getId()) + "';";
        QueryLogger.getInstance(getDatabaseIndex()).log(query);
        
        query = 
        	"insert into " + DB_ALTERNATIVE_DEFAULT_OPTIONS_TABLE + " values (" + 
            "'" + sqlText(getId()) + "', " + 
            "'" + sqlText(op1.getId()) + "', " + 
            "'" + opo2 + "'" + 
            ");";
        QueryLogger.getInstance(getDatabaseIndex()).log(query);
        query =
        	 "insert into " + DB_ALTERNATIVE_DEFAULT_OPTIONS_TABLE + " values (" + 
             "'" + sqlText(getId()) + "', " + 
             "'" + sqlText(op2.getId()) + "', " + 
             "'" + opo1 + "'" + 
             ");";
        QueryLogger.getInstance(getDatabaseIndex()).log(query);
    }

    /**
     * The first field names the column holding the option id; unknown ids are skipped and options
     * already present are rejected without logging.
     */
    public void importDefaultOptions(Vector<HashMap> data, Vector<String> fields)
    {
        if (data == null || fields.size()<1)
        {
            return;
        }
        // add the rows from the import
        for (HashMap row : data)
        {
        	OptionObject option = Solution.optionObjectByName((String) row.get(fields.elementAt(0)));
            if(option != null){
            	addDefaultOptionFromEditor(option);
            }
        }
    }

	/**
	 * Adds the given type's alternative defaults to this type in their order, each with a new
	 * priority of highest plus one; ones already present are skipped.
	 */
	public void copyDefaultOptionFromEditor(TypeObject myTarget) {
		Vector<OptionObject> targetDefaultOptions = myTarget.getDefaultOptions();
		if(targetDefaultOptions==null) return;
		for(OptionObject option : targetDefaultOptions){
			addDefaultOptionFromEditor(option);
		}
	}
	
	 /**
	  * Memory is updated before the statement is logged.
	  */
	 public void setDescriptionFromEditor(String description)
	    {
	        setDescription(description);
	        String query = "update " + DB_TABLE + " set " 
	        	+ DB_DESCRIPTION + " = '" + sqlText(description) + "' " +
	        	"where " + DB_TYPE_ID + " = '" + sqlText(getId()) + "';";
	        QueryLogger.getInstance(getDatabaseIndex()).log(query);
	    }

    /**
     * Builds a new panel on each call.
     */
    @Override
    public JPanel getEditorPanel() {
		return new TypeViewPanel(this);
	}
    
    
	/**
	 * Adds the option to both data store and persistence if it's not there
	 * already. <br/>
	 * To change only the data store, please use {@link #addPossibleOption(OptionObject)}.
	 * @param option
	 */
	public void addPossibleOptionFromEditor(OptionObject option) {
		// add option to data store
        if(!addPossibleOption(option))
        	return;
        // persistent edit
        String query = "insert into " + DB_POSSIBLE_OPTIONS_TABLE + " values (" +
                "'" + sqlText(getId()) + "', " +
                "'" + sqlText(option.getId()) + "', " +
                "'" + possibleOptionOrder.get(possibleOptionOrder.size() - 1) + "');";
        // The logged order value is the last element, the one addPossibleOption has just appended.
        QueryLogger.getInstance(getDatabaseIndex()).log(query);
	}

	/**
	 * Adds the option to possible options.
	 * 
	 * @param option
	 *            the option to add.
	 * @return <code>true</code> if the option was not already in the list. <code>false</code> otherwise.
	 */
	public boolean addPossibleOption(OptionObject option) {
		// Duplicates are found with equals, and a new option gets the highest order value plus
		// one: orders {0,1,4} give 5.
		boolean isNew = true;
        for (int j = 0; j < possibleOptionVector.size(); j++)
        {
            if (possibleOptionVector.get(j).equals(option))
            {
            	// It is already added!
                isNew = false;
                break;
            }
        }
        if (isNew)
        {
            possibleOptionVector.add(option);
            possibleOptionOrder.add(getHighestPossibleOptionValue() + 1);
            return true;
        }
        return false;
	}

    /**
     * Removes every entry identical (==) to the option from both vectors together and installs new
     * vector objects; removing the entry at index 0 makes the next option the default. Returns
     * false when none matched.
     */
    public boolean deletePossibleOption(OptionObject option) 
    {
        Vector<OptionObject> deleted = new Vector<OptionObject>(possibleOptionVector.size());
        Vector<Float> newoptvector = new Vector<Float>(possibleOptionOrder.size());
        for (int i = 0; i < possibleOptionVector.size(); i++)
        {
            if (possibleOptionVector.elementAt(i) != option)
            {
                deleted.add(possibleOptionVector.elementAt(i));
                newoptvector.add(possibleOptionOrder.elementAt(i));
            }
        }
        if (deleted.size() == possibleOptionVector.size()) // failure 
            return false;
        else{
            possibleOptionVector = deleted;
            possibleOptionOrder = newoptvector;
            return true; // success
        }
    }

    /**
     * Nothing is logged when the option was not a possible option.
     */
    public void deletePossibleOptionFromEditor(OptionObject option)
    {
        // delete from data store
        if(!deletePossibleOption(option))
        	return;
        // persistent edit
        String query = "delete from possible_options where type_id = '" + sqlText(getId()) + "' " +
                "and option_id = '" + sqlText(option.getId()) + "';";
        QueryLogger.getInstance(getDatabaseIndex()).log(query);
    }


	/**
	 * Discards the reason text.
	 */
	@Override
	public boolean isDeletableFromEditor() {
		return isDeletableFromEditor(new StringBuffer());
	}
	
	/**
	 * Checks in a fixed order and appends only the first reason found. The stored priority array
	 * is checked, not getPriorityList, so an End_Date_Indicator that is only appended on read does
	 * not block deletion.
	 */
	@Override
	public boolean isDeletableFromEditor(StringBuffer message)
	{
        if (priorityList != null && priorityList.length!=0){
        	message.append("Cannot delete because some priorities exist");
        	return false;
        }
        if ( defaultOptions != null && defaultOptions.size()>0) {
        	message.append("Cannot delete because there are alternate default options");
        	return false;
        }
        if(possibleOptionVector.size() >0){
        	message.append("Cannot delete because there are possible options linked");
        	return false;
        }
        if(getLWTypesForEditor().size() >0){
        	message.append("Cannot delete because LWTypes are linked to this Type");
        	return false;
        }        
        return true;
	}
	
	/**
	 * @return all lightweight types whose type is this one.
	 */
	public Vector<LightWeightTypeObject> getLWTypesForEditor() {
		Vector<LightWeightTypeObject> list = new Vector<LightWeightTypeObject>();
		for(LightWeightTypeObject lw : Solution.getWorldLightWeightTypes().values()){
			if(lw.getType() == this){
				list.add(lw);
			}
		}
		return list;
	}
	
	/**
	 * Does nothing unless the checks pass; they ensure no priorities or options are held in
	 * memory, so only the types row is deleted.
	 */
	@Override
	public void deleteFromEditor() {
            if(isDeletableFromEditor()){
                Solution.getWorldTypes().remove(getId());
                String query = "delete from types " +
                	"where type_id = '" + sqlText(getId()) + "';";
                QueryLogger.getInstance(getDatabaseIndex()).log(query);
            }
	}

	/**
	 * When types are shown, a lazy node is added whose option children are built only when the
	 * loader runs; otherwise the options go straight under the parent node.
	 */
	@Override
	public void createTreeViewBranch(DefaultMutableTreeNode parentNode,TreeViewProperties properties) 
	{
	    if (properties.isShowTypes())
	    {
	        DefaultMutableTreeNodeChildrenLoader loader = new DefaultMutableTreeNodeChildrenLoader()
	        {
	            @Override
	            public void loadChildren(DefaultMutableTreeNode thisNode) 
	            {
	                createTreeViewBranchChildren(thisNode, properties);
	            }
	        };
	        DefaultMutableTreeNodeLazyLoadChildren lazyLoadNode = new DefaultMutableTreeNodeLazyLoadChildren(loader);
	        lazyLoadNode.setUserObject(this);
	        parentNode.add(lazyLoadNode);
	    }
	    else
	    {
	        createTreeViewBranchChildren(parentNode,properties);
	    }
	}

	/**
	 * Each possible option builds its own branch in list order.
	 */
	protected void createTreeViewBranchChildren(DefaultMutableTreeNode parentNode,
			TreeViewProperties properties) {
		Iterator<OptionObject> it = possibleOptionVector.iterator();
			// add options
			while (it.hasNext())
			{
			    OptionObject optionObject = it.next();
			    optionObject.createTreeViewBranch(parentNode,properties);
			}
	}

	
	// Cloning functions
	@Override
	public DeepClonable deepCopyBranch(TextTranslatorContainer translator, CoreDataGroup predicates,
			CoreDataGroup parentPredicates, boolean cloneWithAltTypeName,String database,DeepCloneConfiguration cloneConfig) {
		// Returns a clone already made for this translated id, or null when the id is taken in the
		// world types or this type has no option clones. Cloning is skipped, returning null, when
		// the parent group already holds the original id. Otherwise the first option clone becomes
		// the default of a new type created and logged through createNewTypeFromEditor, the other
		// clones are added as possible options, and the priorities are copied.
		TypeObject myClone = null;
		String newId = translator.translateText(getId());
		// Reuses an earlier clone so a type reached twice in one copy is only created once.
		if(predicates.types.containsKey(newId)) return predicates.types.get(newId);
		if(!canBeCloned(newId)){
			logger.error("TypeObject: "+getId()+" can not be cloned with this| "+newId+ " | ID");
			return null;
		}
		// Only clone when the parent group doesn't already hold this type.
		if(!parentPredicates.types.containsKey(getId())){
			// This will clone the possible options and return only the clones in a vector.
			Vector<OptionObject> optionObjList = deepCopyChildren(translator,predicates,parentPredicates,cloneWithAltTypeName,database,cloneConfig);
			if(optionObjList.size()==0) {
				logger.error("Can't clone type because it has no options.  Type: "+getId());
				return null;
			}
			else{
				// The first clone follows possible-option order, so it is the default's clone
				// whenever the default cloned.
				OptionObject defaultOption = optionObjList.elementAt(0);
				myClone = createNewTypeFromEditor(newId,getDescription(), getEntityClass().getName(),defaultOption.getId(),database);
				if(myClone!=null){
					// Registered in the group before the options are added so later lookups in
					// this copy find it.
					predicates.types.put(myClone.getId(),myClone);
					Solution.getWorldTypes().put(myClone.getId(), myClone);
					// The default option is already on the new type.
					optionObjList.remove(defaultOption);
					// Add the possible options to the cloned Type specified in the appropriate data group.
					for(OptionObject clonePossibleOption : optionObjList){
						myClone.addPossibleOptionFromEditor(clonePossibleOption);
						// Trigger copies are made only when a configuration is given and asks for
						// them, each taken from the clone's super option.
						if(cloneConfig != null){
							if(cloneConfig.isCopyTriggerIndicators())
								clonePossibleOption.copyTriggerIndicatorsFromAnotherOption(clonePossibleOption.getSuperOption(),myClone);
							if(cloneConfig.isCopyTriggerSpaces())
								clonePossibleOption.copyTriggerSpacesFromAnotherOption(clonePossibleOption.getSuperOption(), myClone);
						}
					}
					// Copy the priorities from the original type.
					myClone.copyPriorityFromEditor(this);
				}
			}
		}
		// Return the given clonedObject.
		return myClone;
	}
	
	/**
	 * Options whose clone is null are dropped, so positions in the result may not match the
	 * originals.
	 */
	public Vector<OptionObject> deepCopyChildren(TextTranslatorContainer translator, CoreDataGroup predicates,
			CoreDataGroup parentPredicates, boolean cloneWithAltTypeName,String database,DeepCloneConfiguration cloneConfig){
		// This will clone the possible options and return only the clones in a vector.
		Vector<OptionObject> optionObjectChildren = new Vector<OptionObject>();
		for(OptionObject optionObject : getPossibleOptionVector())
		{
		    OptionObject myClone = optionObject.deepCopyBranch(translator,predicates,parentPredicates,cloneWithAltTypeName,database,cloneConfig);
		    if(myClone !=null){
		    	optionObjectChildren.add(myClone);
		    }
		}
		return optionObjectChildren;
	}
	
    /**
     * Asks for a type ID, a class and a default option and creates the new type.
     */
	public static TypeObject createNew(final String database)
	{
		// Cleared so a cancelled dialog returns null instead of an earlier result.
		newTypeToCreate = null;
		String newId = IceOptionPane.showInputDialog(DataEditorMainFrame.getInstance(), "Enter Type ID: ");
		TypeObject existingType = Solution.getWorldTypes().get(newId);
		if(newId != null)				
		{
			// The class picker opens only for an id not already in the world types; its callback
			// then opens the default-option picker.
			if(existingType == null){
				ClassNameSearchView cnsw = new ClassNameSearchView(Solution.getClassListing(),database)
				{
					@Override
					public void classPicked(String className)
					{
						if (className != null)
						{
							SearchView.showView(new OptionSearchView() {

								@Override
								public void optionPicked(OptionObject option) {
									TypeObject tempNewType = null;
									if (option != null && option.getId() != null)
									{
										// The option picker's callback builds and registers the
										// type and stores it in the shared field read below.
										tempNewType = TypeObject.createNewTypeFromEditor(newId,"", className,option.getId(),database);
									}
									newTypeToCreate = tempNewType;
								}
								
							}, "Select Default Option", "*", DataEditorMainFrame.getInstance());
						}
					}
				};
				SearchView.showView(cnsw, "Select Class", "*", DataEditorMainFrame.getInstance());
			}
			else {
				IceOptionPane.showMessageDialog(DataEditorMainFrame.getInstance(), "The Type : "+newId+" already exists!");
			}
		}
		// Returns the shared field as it stands when the dialogs return; it is non-null only if
		// the option callback has run by then.
		return newTypeToCreate;
	}

	/**
	 * Builds a type with no possible options; databaseIndex is set only when the multiple-database
	 * flag is on, while the insert is logged under the index of the named database either way.
	 */
	public static TypeObject createEmptyTypeFromEditor(String typeId,String typeDescription, String className,String database){
		String query = "insert into types values ('" +
		sqlText(typeId) + "','" +
		sqlText(typeDescription) + "','" +
		sqlText(className) + "');";
		OptionObject[] emptyOptionList = new OptionObject[0];
		Vector<Float> possibleOptionOrder = new Vector<Float>();
		TypeObject myNewType = new TypeObject(typeId, typeDescription, emptyOptionList,possibleOptionOrder,className);
		if(IceBoxApp.IS_MULTIPLE_DATABASE_LOGGER)
			myNewType.setDatabaseIndex(Solution.getDBIndex(database));
		Solution.getWorldTypes().put(myNewType.getId(), myNewType);
		QueryLogger.getInstance(Solution.getDBIndex(database)).log(query);
		return myNewType;
	}

	/**
	 * Creates a new type from the editor, registers it in the world types and logs the inserts.
	 */
	public static TypeObject createNewTypeFromEditor(String typeId,String typeDescription, Class<?> typeClass, String defaultOption,String database){
		// Delegates with the class's name.
		return createNewTypeFromEditor(typeId,typeDescription, typeClass.getName(),defaultOption,database);
	}
	
	
	
	
	
	/**
	 * Creates a new type from the editor, registers it in the world types and logs the inserts.
	 * @return the new type, or <code>null</code> if the default option doesn't exist.
	 */
	public static TypeObject createNewTypeFromEditor(String typeId,String typeDescription, String className, String defaultOption,String database){
		// Nothing is built, registered or logged when the default option id is unknown. The option
		// gets order 0.0 both in memory and in the logged row, and an existing type with the same
		// id is replaced in the world map.
		OptionObject defaultOP = Solution.optionObjectByName(defaultOption);
		if(defaultOP!=null){

			String query = "insert into types values ('" +
	        sqlText(typeId) + "','" +
	        sqlText(typeDescription) + "','" +
	        sqlText(className) + "');";
			String possibleOptionQuery = "insert into possible_options values ('" +
            sqlText(typeId) + "','" +
            sqlText(defaultOption) + "','" +
            "0.0" + "');";
			OptionObject[] defaultOptions = new OptionObject[]{defaultOP};
			Vector<Float> possibleOptionOrder = new Vector<Float>();
			possibleOptionOrder.add(0f);
			TypeObject myNewType = new TypeObject(typeId, typeDescription, defaultOptions,possibleOptionOrder,className);
			if(IceBoxApp.IS_MULTIPLE_DATABASE_LOGGER)
				myNewType.setDatabaseIndex(Solution.getDBIndex(database));
			Solution.getWorldTypes().put(myNewType.getId(), myNewType);
			QueryLogger.getInstance(Solution.getDBIndex(database)).log(query);
			QueryLogger.getInstance(Solution.getDBIndex(database)).log(possibleOptionQuery);
			return myNewType;
		}
		return null;
	}
	
	/**
	 * Three outcomes: a free translated id gives a new registered type whose only option is the
	 * given default; a taken id whose default is not among this type's options adds that option to
	 * the existing type; any other case returns the existing type.
	 */
	public TypeObject cloneBaseType(OptionObject defaultOption, TextTranslatorContainer translator){
		String newId = translator.translateText(getId());

		if (canBeCloned(newId))
		{
			OptionObject[] optionList = new OptionObject[1];
			optionList[0] = defaultOption;
            Vector<Float> possibleOptionOrder = new Vector<Float>();
            possibleOptionOrder.add(0f);
			TypeObject clonedType = new TypeObject(newId, getDescription(), optionList,possibleOptionOrder,getEntityClass().getName());
			// makes the type available to all.
			Solution.getWorldTypes().put(clonedType.getId(), clonedType);
			String query = "insert into types values ('" +
            sqlText(clonedType.getId()) + "','" +
            sqlText(clonedType.getDescription()) + "','" +
            sqlText(clonedType.getEntityClass().getName()) + "');";
            QueryLogger.getInstance(getDatabaseIndex()).log(query);
            query = "insert into possible_options values ('" +
            sqlText(clonedType.getId()) + "', '" +
            sqlText(defaultOption.getId()) + "', '" +
            "0.0" + "');";
            QueryLogger.getInstance(getDatabaseIndex()).log(query);
            // Priorities are re-added through the clone's editor method, so each one is logged as
            // it is added.
            if (priorityList != null)
            {
                for (Priority priority : priorityList)
                {
                    clonedType.addPriorityFromEditor(priority.getAttributeID(), priority.getFilterPossibleOptionFlag());
                }
            }
            return clonedType;
        }
        else if(!isPossibleOption(defaultOption))
        {
            TypeObject type = Solution.getWorldTypes().get(newId);
            // The check above looks at this type's options; addPossibleOptionFromEditor still
            // ignores an option the existing type already holds.
            type.addPossibleOptionFromEditor(defaultOption);
            return type;
        }
        return Solution.getWorldTypes().get(newId);
	}
	
	/**
	 * Compares with equals, like containsPossibleOption.
	 */
	public boolean isPossibleOption(OptionObject defaultOption){
	    for(OptionObject option : possibleOptionVector){
	        if(option.equals(defaultOption)){
	            return true;
	        }
	    }
	    return false;
	}
	
	/**
	 * Swaps two entries of the stored array and rewrites every entry's priority to its index:
	 * [A,B,C] swapping 0 and 2 gives C 0, B 1, A 2. The stored array is used, so an appended
	 * End_Date_Indicator is not part of it.
	 */
	public void changePriorityFromEditor(int movedFrom, int movedTo){
		Priority temp = priorityList[movedFrom];
		priorityList[movedFrom] = priorityList[movedTo];
		priorityList[movedTo] = temp;
		for(int count = 0; count<priorityList.length; count++){
			String query = "update priorities set priority = '" + count + "' " +
			"where type_id = '" + sqlText(getId()) + "'" +
            "and attribute_id = '" + sqlText(priorityList[count].getAttributeID()) + "';";
			QueryLogger.getInstance(getDatabaseIndex()).log(query);
		}
	}

	/**
	 * Changes the Priority object inside the stored array, then logs the new flag.
	 */
	public void setFilterPossibleOptionsFromEditor(int index, int value )
    {
		priorityList[index].setFilterPossibleOptionFlag(value);
		String query = "update priorities set filtersPossOptions = '" + value + "' " +
    		"where type_id = '" + sqlText(getId()) + "'" +
    		"and attribute_id = '" + sqlText(priorityList[index].getAttributeID()) + "';";
    	QueryLogger.getInstance(getDatabaseIndex()).log(query);
    }
    
    /**
     * Finds the option by identity; nothing happens when it is absent or already first. The swap
     * with index 0 puts the old default where the new one was, so [A,B,C] choosing C gives
     * [C,B,A].
     */
    public void setDefaultOptionFromEditor(OptionObject newDefaultOption)
    {
    	int location = -1;
        for(int j = 0; j < possibleOptionVector.size(); j++)
        {
            if(possibleOptionVector.get(j) == newDefaultOption)
            {
                location = j;
                break;
            }
        }
        if(location == -1)
        {
            return;
        }
        if(location == 0)
        {
            return;
        }
        // it is a possible option but not at the top, so swap it with the top one
        swapPossibleOptionsFromEditor(location, 0);
    }
	
	/**
	 * Works on getPriorityList, so an appended End_Date_Indicator becomes stored: stored [A,B]
	 * read as [A,B,E], deleting A stores [B,E]. The result is one shorter, so attributeId must be
	 * present exactly once.
	 */
	public void deletePriorityFromEditor(String attributeId){
		Priority[] tempPriorityList = getPriorityList();
		Priority[] newPriorityList = new Priority[tempPriorityList.length - 1];
		int count2 = 0;
		for (int count =0; count < tempPriorityList.length; count++)
		{
			if (!tempPriorityList[count].getAttributeID().equals(attributeId))
			{
				newPriorityList[count2] = tempPriorityList[count];
				count2++;
			}
		}
		String query = "delete from priorities " +
    		"where type_id ='" + sqlText(getId()) + "' "  + 
    		"and attribute_id = '" + sqlText(attributeId) + "';";
    	QueryLogger.getInstance(getDatabaseIndex()).log(query);
		setPriorityList(newPriorityList);
	}
	
	/**
	 * Skips ids already present, including an appended End_Date_Indicator. Copies getPriorityList,
	 * adds the new entry and logs its priority as the new length: stored [A] read as [A,E] gives
	 * [A,E,N] logged with priority 3. With no list the entry is logged with priority 0.
	 */
	public void addPriorityFromEditor(String attributeId, int filtersPossible){
		if (!isPriorityAlreadyExist(attributeId)){
			Priority newPriority = new Priority(attributeId, filtersPossible);
			Priority[] tempPriorityList = getPriorityList();
			if(tempPriorityList != null){
				Priority [] newPriorityList = new Priority [ getPriorityList().length + 1] ;
				for (int count = 0; count< tempPriorityList.length; count++){
					newPriorityList[count] = tempPriorityList[count];
				}
				newPriorityList[newPriorityList.length - 1] = newPriority;
				String query = "insert into priorities values ('" +
	    		sqlText(getId()) + "','" +
	    		sqlText(attributeId) + "','" +
	    		newPriorityList.length + "','" +
	    		filtersPossible + "');";
				QueryLogger.getInstance(getDatabaseIndex()).log(query);
				setPriorityList(newPriorityList);
			}
			else{
				// persistent edit
				String query = "insert into priorities values ('" +
	    		sqlText(getId()) + "','" +
	    		sqlText(attributeId) + "','" +
	    		"0','" +
	    		filtersPossible + "');";
				QueryLogger.getInstance(getDatabaseIndex()).log(query);
	    	setPriorityList(new Priority[]{newPriority});
			}
		}
	}
	
	/**
	 * A lightweight type that already has a type only gets a message dialog.
	 */
	public void addLWTypeFromEditor(LightWeightTypeObject lw)
    {
        if(lw.getType() == null){
        	lw.setTypeFromEditor(this);
      } else{
      	IceOptionPane.showMessageDialog(DataEditorMainFrame.getInstance(), "LightWeightType : '"+lw.getId()+"' Already has Type!");
      }
    }
	
	public void copyLWTypesFromEditor(TypeObject baseType){
		
	}
	
	/**
	 * Add all the priorities from sourceType to the current one.
	 * @param sourceType
	 */
	public void copyPriorityFromEditor(TypeObject sourceType){
		// Each priority goes through addPriorityFromEditor, so attribute ids already present are
		// skipped and each addition is logged.
		if(sourceType==null) return;
		Priority[] p = sourceType.getPriorityList();
		if(p!=null){
			for(int i = 0 ; i<  p.length; i++){
				addPriorityFromEditor(p[i].getAttributeID(), p[i].getFilterPossibleOptionFlag());
			}
		}
	}
	
	/**
	 * Matches by attribute id against getPriorityList, so an appended End_Date_Indicator counts as
	 * present.
	 */
	private boolean isPriorityAlreadyExist(String priority){
		Priority[] pl = getPriorityList();
		if(pl!=null){
			for(int i =0; i< pl.length; i++){
				if(pl[i].getAttributeID()!=null && pl[i].getAttributeID().equals(priority)){
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Adds, with logging, every non-null option of the other type that this type lacks, in the
	 * other type's order.
	 */
	public void copyPossibleOption(TypeObject otherType)
	{
		for(OptionObject o: otherType.getPossibleOptionVector()){
			if(o!=null && !getPossibleOptionVector().contains(o)){
				addPossibleOptionFromEditor(o);
			}
		}
	}
	
	/**
	 * Filters the other type's priorities against this type's by Priority equality;
	 * addPriorityFromEditor then also skips attribute ids already present.
	 */
	public void copyPriorities(TypeObject otherType){
		Priority[] other = otherType.getPriorityList();
		Vector<Priority> mine = new Vector<Priority>();
		if(getPriorityList()!=null && other !=null){
			for(int i = 0; i<getPriorityList().length; i++){
				Priority p = getPriorityList()[i];
				if(p!=null){
					mine.add(p);
				}
			}
			for(int j =0; j<other.length; j++){
				Priority p =  other[j];
				if(p!=null &&!mine.contains(p)){
					addPriorityFromEditor(p.getAttributeID(), p.getFilterPossibleOptionFlag());
				}
			}
		}
		else if(other!=null){
			for(int j =0; j<other.length; j++){
				Priority p =  other[j];
				if(p!=null){
					addPriorityFromEditor(p.getAttributeID(), p.getFilterPossibleOptionFlag());
				}
			}
		}
	}
	
	/**
	 * The first field names the column holding the option id; unknown ids and options already
	 * present are skipped.
	 */
	public void importPossibleOptions(Vector<HashMap> data, Vector<String> fields) {
		if(data == null || fields.size() < 1) return;
		for(HashMap row : data){
			OptionObject option =  Solution.optionObjectByName((String) row.get(fields.elementAt(0)));
			if(option != null && !getPossibleOptionVector().contains(option)){
				addPossibleOptionFromEditor(option);
			}
		}
	}

	/**
	 * Uses the second field for the attribute id and the third for the filter flag. A non-integer
	 * filter text makes Integer.parseInt throw NumberFormatException, ending the import at that
	 * row with earlier rows already added.
	 */
	public void importPriority(Vector<HashMap> data, Vector<String> fields)
	{
		if(data == null || fields.size() <1) return;
		Vector<Priority> mine = new Vector<Priority>();
		if(getPriorityList()!=null){
			for(int i = 0; i<getPriorityList().length; i++){
				Priority p = getPriorityList()[i];
				if(p!=null){
					mine.add(p);
				}
			}
		}
		for(HashMap row: data){
			String attribute = (String) row.get(fields.elementAt(1));
			int filter = Integer.parseInt((String) row.get(fields.elementAt(2)));
			Priority p = new Priority(attribute,filter);
			if(attribute != null && !mine.contains(p)){
				addPriorityFromEditor(p.getAttributeID(), p.getFilterPossibleOptionFlag());
			}
		}
	}
	
	/**
	 * Walks the solution breadth first and keeps entities whose typed provisory aspect's type
	 * equals this one under equals.
	 */
	@Override
	public Collection<IceEntity> getAllImplementingEntities(Solution solution) 
	{
        Collection<IceEntity> result = new ArrayList<IceEntity>();
        Iterable<IceEntity> solutionIterator = BreadthFirstIceEntityNodeIteration.iterable(solution);
        for (IceEntity iceEntity : solutionIterator)
        {
        	IceTypedProvisoryAspect aspect = iceEntity.findAspect(IceTypedProvisoryAspect.class);
            if (aspect != null && this.equals(aspect.getType()))
            {
            	result.add(iceEntity);
            }
        }
        return result;
	}

	// Tree Node
	@Override public Icon getIcon() { return typeIcon; }
	// Refresh
	@Override	public void refreshFromEditor() {
		// Reopens this type's view in the main editor frame.
		DataEditorMainFrame.getInstance().openView(this, false);
	}
	

	public boolean containsPossibleOption(OptionObject opt) {
		return getPossibleOptionVector().contains(opt);
	}

	/**
	 * True only when no world type holds the translated id.
	 */
	@Override
	public boolean canBeCloned(String translatedId) {
		return !(Solution.getWorldTypes().containsKey(translatedId));
	}

	/**
	 * Only builds the statements, for priorities, types, alternative defaults and possible options
	 * in that order; nothing is logged or run here.
	 */
	public Vector<String> removeFromDatabase() {
		Vector<String> strings = new Vector<String>();
		strings.add("DELETE FROM priorities WHERE type_id='" + sqlText(getId()) + "';");
		strings.add("DELETE FROM types WHERE type_id='" + sqlText(getId()) + "';");
		strings.add("DELETE FROM "+DB_ALTERNATIVE_DEFAULT_OPTIONS_TABLE+" WHERE "+DB_TYPE_ID+" ='"+sqlText(getId())+"';");
		strings.add("DELETE FROM "+DB_POSSIBLE_OPTIONS_TABLE+" WHERE " + DB_TYPE_ID + " = '" + sqlText(getId()) + "';");
		return strings;
	}

	/**
	 * Produces nothing when the group already holds this type. Otherwise statements for options
	 * not in the group come first, then the types row, then one possible_options row per such
	 * option, with its position as the order (0.0, 1.0, and so on) rather than the stored order
	 * value.
	 */
	public Vector<String> persistToDatabase(CoreDataGroup cdata) {
		Vector<String> strings = new Vector<String>();
		if(!cdata.types.containsValue(this)){
			for(OptionObject op : possibleOptionVector){
				if(!cdata.options.containsValue(op)){
					for(String string: op.persistToDatabase(cdata)) strings.add(string);
				}
			}
			strings.add("insert into types " + "values ('" +
					sqlText(getId()) + "','" +
					sqlText(getDescription()) + "','" +
					sqlText(getEntityClass().getName()) + "');");
			
			for(int i = 0; i< possibleOptionVector.size(); i++){
				OptionObject op = possibleOptionVector.get(i);
				if(!cdata.options.containsValue(op)){
					strings.add("insert into possible_options values ('" +
							sqlText(getId()) + "','" +
							sqlText(op.getId()) + "', '" +
							(float) i + "');");
				}
			}
		}
		return strings;
	}
	
	



	/**
	 * Returns all lightweight types that extend this type.
	 * @return
	 */
	public Vector<LightWeightTypeObject> getExtendingLightWeightTypes() {
		// Collects the lightweight type of each required child container across all possible
		// options, keeping the first one per lightweight type id.
		Vector<String> typeKeys = new Vector<String>();
		Vector<LightWeightTypeObject> extendingTypes = new Vector<LightWeightTypeObject>();
		for(OptionObject op : possibleOptionVector){
			for(RequiredChildTypeContainer tc : op.getTypeKeyList()){
				if(!typeKeys.contains(tc.getLwTypeId())){
					typeKeys.add(tc.getLwTypeId());
					extendingTypes.add(tc.getLwType());
				}
			}
		}
		return extendingTypes;
	}

	public int getDatabaseIndex() {
		return databaseIndex;
	}

	public void setDatabaseIndex(int databaseIndex) {
		this.databaseIndex = databaseIndex;
	}

	/**
	 * Gives "Unknown" when the index has no database name.
	 */
	@Override
	public String getDatabaseNameDefinedIn() {
		String result = Solution.getDatabasesIndex().get(getDatabaseIndex());
		if(result==null) result = "Unknown";
		return result;
	}

	/**
	 * Each possible option adds its own tree of options to the result.
	 */
	public void collectOptionsInTree(Collection<OptionObject> result) {
		for(OptionObject od : getPossibleOptionVector()){
			od.collectOptionsInTree(result);
		}
		
	}

	public boolean isLoaded() {
		return isLoaded;
	}

	public void setLoaded(boolean isLoaded) {
		this.isLoaded = isLoaded;
	}

	public String getMultiGraphicTag() {
		return multiGraphicTag;
	}

	public void setMultiGraphicTag(String multiGraphicTag) {
		this.multiGraphicTag = multiGraphicTag;
	}

	/**
	 * Uses getPriorityList, so an appended End_Date_Indicator is found.
	 */
	public boolean containsPriority(String keyAttributeId) {
		boolean contains = false;
		if(getPriorityList()!=null){
			Priority[] x = getPriorityList();
			for(Priority p: x){
				if(keyAttributeId.equals(p.getAttributeID())) return true;
			}
		}
		return contains;
	}

	/**
	 * Memory-only counterpart of addPriorityFromEditor that takes an explicit priority value and
	 * logs nothing.
	 */
	public void addPriority(String attributeId, int filtersPossible, int priority) {
		if (!isPriorityAlreadyExist(attributeId)){
			Priority newPriority = new Priority(attributeId, filtersPossible,priority);
			Priority[] tempPriorityList = getPriorityList();
			if(tempPriorityList != null){
				Priority [] newPriorityList = new Priority [ getPriorityList().length + 1] ;
				for (int count = 0; count< tempPriorityList.length; count++){
					newPriorityList[count] = tempPriorityList[count];
				}
				newPriorityList[newPriorityList.length - 1] = newPriority;
				setPriorityList(newPriorityList);
			}
			else{
	    	setPriorityList(new Priority[]{newPriority});
			}
		}
	}

	public boolean hasCOM() {
		return hasCOM;
	}

	/**
	 * Setter sharing the getter's name, told apart by its parameter.
	 */
	public void hasCOM(boolean hasCOM) {
		this.hasCOM = hasCOM;
	}

	/**
	 * Copies the priorities of the first type to the second, adds the second options as possible options
	 * of the second type and maps the triggers of each first option onto the second option at the same position.
	 * @param first
	 *            the type that will be copied from
	 * @param first_possible_options
	 *            the options of the first type
	 * @param second
	 *            the type that will be mapped with the first
	 * @param second_possible_option
	 *            the options of the second type
	 */
	public static void mapPossibleOptions(final TypeObject first,Collection<OptionObject> first_possible_options, TypeObject second,Collection<OptionObject>  second_possible_option) 
	{

		// Check if size of both possible options are the same.
		if(first_possible_options.size() != second_possible_option.size()){
			IceOptionPane.showMessageDialog(null, "Possible option Lists are not the same size!");
			return;
		}
		// Priorities are copied before any option is added. Options are paired in the two
		// collections' iteration orders and each second option is added with logging.
		second.copyPriorityFromEditor(first);
		Iterator<OptionObject> myIt = first_possible_options.iterator();
		Iterator<OptionObject> it = second_possible_option.iterator();
		while((myIt.hasNext() && it.hasNext())){
			OptionObject f_option = myIt.next(); // the first option in list
			OptionObject s_option = it.next(); // the second option in list
			
			second.addPossibleOptionFromEditor(s_option);
			
			// copy triggers for all options etc.
			mapTriggers(first, f_option, second, s_option);
		}
	}
	
	/**
	 * Trigger spaces are mapped before trigger indicators.
	 */
	public static void mapTriggers(TypeObject baseType,OptionObject baseOption, TypeObject newType,OptionObject newOption){
		mapTriggerSpaces(baseType, baseOption, newType, newOption);
		mapTriggerIndicators(baseType, baseOption, newType, newOption);
	}
	
	/**
	 * Copies each trigger space of the base option under the base type onto the new option under
	 * the new type, skipping one with the same trigger id, points and rotation.
	 */
	public static void mapTriggerSpaces(TypeObject baseType,OptionObject baseOption, TypeObject newType,OptionObject newOption){
		Collection<TriggerSpace> mySpaces = baseOption.getTriggerSpaces(baseType.getId(), false);
		if(mySpaces!=null){
			for(TriggerSpace ts : mySpaces){
				TriggerSpaceEditor tse = ts.getEditor();
				// don't connect if it already happened.
				if(!newOption.doesTriggerSpaceExist(newType.getId(), tse.getTriggerID(), tse.getPoint1(), tse.getPoint2(), tse.getRotation())){
					newOption.addTriggerSpaceFromEditor(newType.getId(), tse.getTriggerID(), tse.getPoint1(), tse.getPoint2(), tse.getRotation());
				}
			}
		}
	}
	
	/**
	 * The existence check also uses the attribute id but not the value, presence, passive flag,
	 * message or 2D flag, so an indicator differing only in those is not added.
	 */
	public static void mapTriggerIndicators(TypeObject baseType,
			OptionObject baseOption, TypeObject newType, OptionObject newOption) {
		Collection<TriggerIndicator> myIndicator = baseOption.getTriggerIndicators(baseType.getId(), false);
		if(myIndicator!=null){
			for(TriggerIndicator ti : myIndicator){
				TriggerIndicatorEditor tie = ti.getEditor();
				// don't add anything if it happened already.
				if(!newOption.doesTriggerIndicatorExist(newType.getId(), tie.getTriggerID(), tie.getPoint1(), tie.getPoint2(), tie.getRotation(), tie.getAttributeID())){
					newOption.addTriggerIndicatorFromEditor(newType.getId(), tie.getTriggerID(), tie.getPoint1(), tie.getPoint2(),
							tie.getRotation(), tie.getAttributeID(), tie.getAttributeValue(), tie.isPresent(), tie.isPassive(),tie.getMessage(),tie.isCompare2D());
				}
			}
		}
	}

	public String getSifId() {
		return sifId;
	}

	public void setSifId(String sifId) {
		this.sifId = sifId;
	}
	
	/**
	 * Values come only from available options, in first-seen order with duplicates and
	 * non-integers dropped: "2", "x", "2", "5" give [2, 5].
	 */
	public List<Integer> getDistinctAttributeValueAsIntegerFromPossibleOption(String attributeName){
		List<Integer> values = new ArrayList<Integer>();
		retrieveDistinctAttributeValueFromPossibleOption(values, attributeName, ValueType.INT);
		return values;
	}
	
	/**
	 * Same collection as the integer form, keeping every distinct text.
	 */
	public List<String> getDistinctAttributeValueAsStringFromPossibleOption(String attributeName){
		List<String> values = new ArrayList<String>();
		retrieveDistinctAttributeValueFromPossibleOption(values, attributeName, ValueType.STR);
		return values;
	}

	/**
	 * Unavailable options are skipped before their attribute is read.
	 */
	private void retrieveDistinctAttributeValueFromPossibleOption(List<?> values, String attributeName, ValueType isInt) {
		for(OptionObject option : possibleOptionVector){
			if(!option.isAvailable()){
				continue;
			}
			String indicatorAttributeValue = option.getAttributeValueAsString(attributeName);
			// A multi-value attribute is split and each part is added on its own.
			if(OptionAttributeProxy.isMultiValueAttribute(indicatorAttributeValue)){
				for(String value : OptionAttributeProxy.getIndicatorValuesForMultiValueAttribute(indicatorAttributeValue)){
					addDistinctValueToList(values, value, isInt);
				}
			}
			else{
				addDistinctValueToList(values, indicatorAttributeValue, isInt);
			}
		}
	}
	
	/**
	 * In integer mode null or non-numeric text makes Integer.valueOf throw NumberFormatException
	 * and the value is dropped; in string mode a null value can be added once.
	 */
	private void addDistinctValueToList(List<?> list, String value, ValueType isInt){
		if(isInt == ValueType.INT){
			try{
				int intValue = Integer.valueOf(value);
				if(!list.contains(intValue)){
					((List<Integer>)list).add(intValue);
				}		
			}
			catch(NumberFormatException ex){
				// Don't add non integer numbers.
			}
		}
		else if(isInt == ValueType.STR){
			if(!list.contains(value)){
				((List<String>)list).add(value);
			}
		}
	}
	
	/**
	 * Chooses how addDistinctValueToList converts each value before the duplicate check.
	 */
	private enum ValueType{
		INT, STR;
	}
	
	/**
	 * @return the entity class wrapper {@link #myEntityClass} of this type
	 */
	public EntityClass getMyEntityClass() {
		return myEntityClass;
	}

	/**
	 * Allows direct set by reference. {@link #myEntityClass} is set directly to <code>myEntityClass</code>. 
	 */
	public void setMyEntityClass(EntityClass myEntityClass) {
		this.myEntityClass = myEntityClass;
	}
}
