package net.lanmerex.icelib.filehandling;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.filehandling.exceptions.MissingTypeException;
import net.lanmerex.icelib.main.AttributeMap;
import net.lanmerex.icelib.main.Catalog;
import net.lanmerex.icelib.main.CatalogOptionObject;
import net.lanmerex.icelib.main.GenericAttributeContainer;
import net.lanmerex.icelib.main.LightWeightTypeObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.PossibleRequiredType;
import net.lanmerex.icelib.main.Priority;
import net.lanmerex.icelib.main.RequiredChildTypeContainer;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.OptionAttribute;
import net.lanmerex.icelib.main.attributes.StringAttribute;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;
import net.lanmerex.icelib.main.attributes.proxy.OptionAttributeProxy;
import net.dalmedex.icebox.dataimport.sif.Attribute;
import net.dalmedex.icebox.dataimport.sif.CatalogBroker;
import net.dalmedex.icebox.dataimport.sif.Option;
import net.dalmedex.icebox.dataimport.sif.Part;
import net.dalmedex.icebox.dataimport.sif.PartType;
import net.dalmedex.icebox.dataimport.sif.Type;
import net.dalmedex.icebox.utilities.Resource;
import net.dalmedex.icecore.basemodule.baseclasses.BasicCatalogOption;
import net.dalmedex.icecore.basemodule.baseclasses.BasicCatalogPart;
import net.dalmedex.icecore.basemodule.baseclasses.material.BasicMaterialEntity;
import net.dalmedex.icecore.basemodule.util.AttributePool;

import org.apache.log4j.Logger;

/**
 * Provides an interface for reading data.
 */
public class ICEBroker implements DatabaseConstants
{
	/**
	 * Logger for this class
	 */
	private static Logger logger = Logger.getLogger(ICEBroker.class);
	
	private Catalog catalog;
	
	private CatalogBroker broker;
	
    /**
     * WARNING: this is an open connection, MUST call destroy()
     * @throws IOException
     */
    public ICEBroker(final Catalog catalog)
    		throws IOException
    {
            this.catalog=catalog;
            broker=catalog.getBroker();
            // The broker stays open from here until destroy() is called.
            broker.open();
    }
    /**
     * Closes database resources.
     */
    public void destroy(){
            broker.close();
    }
    /**
     * @return the Option matching the sif Part referenced by partName; an
     * unavailable placeholder option if the part does not exist
     * @param partName
     * @throws MissingTypeException 
     * @throws IOException 
     */
    public OptionObject loadOption( String partName )
    		throws IOException, MissingTypeException
    {
            // Passes findRequired as true, so the option's required child types are loaded too.
            return loadOption( partName, true );
    }
    
	/**
	 * @return the Option matching the sif Part referenced by partName; an
	 *         unavailable placeholder option if the part does not exist
	 * @param partName
	 * @throws MissingTypeException
	 * @throws IOException
	 */
	public OptionObject loadOption( String partName, boolean findRequired )
			throws IOException, MissingTypeException
	{
		// World options are keyed by the catalog-prefixed part name, so a missing part is looked
		// up in the broker only once. After that, the cached unavailable placeholder is returned.
		OptionObject result = Solution.getWorldOptions().get(
				catalog.prefixPart( partName ) );

		if( result == null )
		{
			// create a dummy
			result = new CatalogOptionObject( catalog.prefixPart( partName ),
					partName, catalog );

			loadOption( ( CatalogOptionObject )result, partName, findRequired );
		}
		else if( ( result instanceof CatalogOptionObject ) && findRequired )
			loadOptionChildren( ( CatalogOptionObject )result );

		return result;
	}
    
    /**
     * 
     * @param option
     * @return true if children were loaded, false otherwise (already loaded)
     * @throws IOException
     * @throws MissingTypeException
     */
	public boolean loadOptionChildren( CatalogOptionObject option )
			throws IOException, MissingTypeException
	{
		if( !option.hasLoadedRequiredTypes( ) )
		{
			// The option is marked loaded before the part is read. If loading throws part-way,
			// later calls still return false and do not retry.
			option.setRequiredTypesLoaded( );

			// A part missing from the broker still counts as loaded and returns true.
			Part part = broker.getPart( option.getPartName( ) );

			if( part != null )
			{
				// set the structural options of the parent
				if( !part.getStructuralOptions( ).isEmpty( ) )
					option.setStructuralOptions( part
							.getStructuralOptions( ) );

				if( !part.getDefaults( ).isEmpty( ) )
					option.setDefaults( part.getDefaults( ) );

				// Each PartType adds a required-type entry. Repeated type names raise the counts
				// of the existing entry instead (see loadRequiredTypes).
				for( PartType pt : part.getOptions( ) )
					loadRequiredTypes( option, option.getPartName( ),
							pt.getTypeName( ) );

			}

			return true;
		}
		else
		{
			return false;
		}
	}
    
    
    private final void loadOption( CatalogOptionObject option, String partName,
    		boolean findRequired )
    		throws IOException, MissingTypeException
    {
    	Part part = broker.getPart( partName );
    	
    	// only do the next task if the option is really in the database
    	if( part != null )
    	{
            TypeObject dummyType = registerOption(option);
            // The option is registered before its attributes and required types are loaded, so
            // lookups by its id during that loading find this instance.
            Solution.getWorldOptions().put(option.getId(), option);

            // set the part flag to true
            option.setPart(true);

            // attach the Option_Indicator attribute
            OptionAttribute oa = new OptionAttribute( 
                    "Option_Indicator", partName );
            option.addAttribute(oa);
            
            // set attributes of the option from the attributes of the Part
            for( Attribute a : part.getAttributes( ) )
            {
    			loadAttribute( option, a.getName( ), a.getValue( ) );
            }

            // The "PD" attribute supplies the description. Without it, the raw part name is used.
            net.lanmerex.icelib.main.attributes.Attribute attr = option.getAttributeObject( "PD" );
            option.setDescription( 
                    ( attr == null ? partName : attr.getValueAsString( ) ) );

            if( findRequired )
            {
				if( !part.getStructuralOptions( ).isEmpty( ) )
					option.setStructuralOptions( part.getStructuralOptions( ) );
				if( !part.getDefaults().isEmpty() ){
					option.setDefaults(part.getDefaults());
				}
				// This is set after structural options and defaults, but before the required types
				// are loaded.
				option.setRequiredTypesLoaded( );

				for( PartType pt : part.getOptions( ) )
					loadRequiredTypes( option, partName, pt.getTypeName( ) );
            }

            // -- now possible attributes (ICE attributes)
            for( AttributeMap au : option.getAttributeMappings( CatalogOptionObject.Type.part ) )
            {
                    net.lanmerex.icelib.main.attributes.Attribute a=au.getAttribute(catalog,option);
                    if(a!=null)
                    option.addAttribute(a);
            }
            
            
            
            // adds attributes specific to the dummy type
            loadDynamicAttributes(option, dummyType);
            
            // validate the ASE_File and ASE_Path resources. If the
            // ASE file given in the part's sif does not exist, the
            // file with the same name must also be on the ASE path
            // in order to be used.
            validateAssetLocation(option, "ASE_Path", "ASE_File");
    	} 
    	else // no part in the database; return a dummy option
    	{
            // The placeholder is also registered, so later loadOption calls return it from the
            // world map instead of querying the broker again.
            registerOption(option);
            Solution.getWorldOptions().put(option.getId(), option);
            option.addAttribute(new OptionAttribute( 
                    "Option_Indicator", partName ));
            option.setDescription( "Part not avaliable in "
                            + catalog.getManufacturerName() + " "
                            + catalog.getProductName() + " catalog");
            
            option.setAvailable(false);
    	}
    }
    
    /**
     * Resolves the location of an ASE file and corresponding path resource.
     * This will attach the correct path and file name for the given ASE file
     * and path pair. if the given ASE file is not found, the file is located 
     * by checking the the ASE_Path resource. If the file is found both the 
     * relative filename and path are corrected.
     * @param option
     * @param asePathName
     * @param aseFileName
     */
    private void validateAssetLocation(CatalogOptionObject option, 
            String asePathName, String aseFileName){

        String symbolFolder = option.getAttributeValueAsString("SymbolFolder");
        
        StringAttribute aseFile = Resource.getResource(
                StringAttribute.class, option, aseFileName);
        StringAttribute asePath = Resource.getResource(
                StringAttribute.class, option, asePathName);
        
        // Nothing changes unless both resources exist and the asset is found. Only the path is
        // rewritten.
        if (aseFile != null && asePath != null){
            File resolvedAse = Resource.locateAsset(
                    catalog, symbolFolder, aseFile.getCurrentValue(), 
                    "ASE_Path", false);
            
            if (resolvedAse != null){
                // Stores the parent directory with a trailing backslash. For example, C:\a\b\x.ase
                // gives "C:\a\b\".
                asePath.setCurrentValueAsString(
                        resolvedAse.getParentFile().getAbsolutePath() + "\\");
            }
        }
        
    }
 
    /**
     * Attach any dynamic attributes to an option.
     * @param option
     * @param dummyType
     */
    private final void loadDynamicAttributes(OptionObject option, TypeObject dummyType){
        // If no container exists for this type and option pair, no attributes are added.
        GenericAttributeContainer c = Solution.getGenericAttribute(dummyType, option);
        
        if(c!=null)
            for(AttributeProxy ap:c.getAttributes() )
            {
                net.lanmerex.icelib.main.attributes.Attribute ic=AttributePool.getInstance().get(ap,c.getAttribute(ap));
                if(ic!=null)
                option.addAttribute(ic);
            }
    }
    
    /**
     * Adds the required type to the list of required types for an option.
     * @param option
     * @param selector
     * @param type
     */
    private final void loadRequiredTypes(
        OptionObject option, String selector, String type)
        throws IOException, MissingTypeException
    {
        LightWeightTypeObject lwTo = Solution.getWorldLightWeightTypes()
                        .get(catalog.prefix(type));
        if (lwTo == null)
        {
            lwTo = new LightWeightTypeObject(catalog.prefix(type));
            // Throws MissingTypeException when the type is not in the catalog, so no entry is
            // added to the option.
            loadLWType(lwTo, type);
        }
        
         boolean addTypeKey = true;
        for(RequiredChildTypeContainer rct: option.getTypeKeyList()){
            if (rct.getLwTypeId().equals(lwTo.getId())){
                //do not add to list, increase min/max counts of existing
                addTypeKey = false;
                // Min and max are both set to the old max plus one. A type listed three times ends
                // with min=max=3, starting from 1,1.
                int oldCount = rct.getMaxRequired();
                rct.setMaxRequired(oldCount + 1);
                rct.setMinRequired(oldCount + 1);
                break;
            }
        }
        
        if (addTypeKey){
            RequiredChildTypeContainer rct = new RequiredChildTypeContainer(
                    lwTo.getId(), 1, 1, 0);
            // The type and entity class are copied only when the lightweight type has a type
            // attached.
            if (lwTo.getType() != null){ 
                rct.setType(lwTo.getType());
                rct.setEntityClass(lwTo.getType().getEntityClass());
            }
            
            option.getTypeKeyList().add(rct);
        }
    }
    
    /**
     * Attach an attribute to an option based on the description of the 
     * attribute in the database.
     * @param option
     * @param name
     * @param value
     */
    private final void loadAttribute(OptionObject option, String name, String value) {
        AttributeProxy ap = Solution.attributeProxyByName(name);
        
        // Unknown attribute names, and proxies without an attribute class, are dropped without any
        // message.
        if (ap != null && ap.getAttributeClass()!=null)
        {
            Class class1 = ap.getAttributeClass();
            net.lanmerex.icelib.main.attributes.Attribute a = 
                AttributePool.getInstance().get(class1, name, value);
            if (a!=null){
                option.addAttribute(a);
            }
        }
    }
    
    /**
     * Creates a dummy type for this option.
     * @param option
     */
    private final TypeObject registerOption(OptionObject option)
                    throws IOException
    {
        // There is one root type per catalog type name, shared by every option in the catalog.
        // Each call appends this option to its possible options.
        LightWeightTypeObject dummyLwTo = Solution.getWorldLightWeightTypes().get(catalog.getCatalogTypeName());
        if (dummyLwTo == null){
            TypeObject opType = new TypeObject( catalog.getCatalogTypeName() );
            opType.setDescription( catalog.getName()+"_Root" );
            opType.setClassName( BasicCatalogPart.class.getName() );
            opType.setPossibleOptions(new OptionObject[0], new Vector<Float>());

            List<Priority> priorities = new LinkedList<Priority>();
            // A single priority on Option_Indicator, which is the attribute every option from this
            // class is given.
            priorities.add(new Priority("Option_Indicator", 1, 0));
            opType.setPriorityList(priorities.toArray(new Priority[0]));
            
            //need to register the type
            Solution.getWorldTypes().put( opType.getId(), opType );
            
            dummyLwTo = new LightWeightTypeObject(catalog.getCatalogTypeName());
            Solution.getWorldLightWeightTypes().put(dummyLwTo.getId(), dummyLwTo);
            // Identity placement: no named points, origin position, zero rotation and unit scale.
            dummyLwTo.setNamedPoint( "" );
            dummyLwTo.setNamedRotation( "" );
            dummyLwTo.setNamedScale( "" );
            dummyLwTo.setPosition( new Point3f( 0, 0, 0 ) );
            dummyLwTo.setRotation( new Point3f( 0, 0, 0 ) );
            dummyLwTo.setScale( new Point3f( 1, 1, 1 ) );
            dummyLwTo.setType( opType );
        }
        
        TypeObject dummyType = dummyLwTo.getType();
        
        List<OptionObject> options = new LinkedList<OptionObject>();
        options.add(option);
        addPossibleOptions(dummyType, options);
        
        return dummyType;
    }
    

    /**
     * Retrieve a TypeObject from the database. It will be locally cached.
     * The same instance will be returned upon future queries.
     * 
     * @param typeName
     * @return TypeObject matching the provided typeName, null otherwise
     * @throws IOException 
     * @throws MissingTypeException 
     */
    public TypeObject loadType(String typeName) throws IOException,
                    MissingTypeException
    {
        // Types are cached in world types by prefixed name. A type the broker does not know raises
        // MissingTypeException in the private loader.
        TypeObject result = Solution.getWorldTypes().get(
                        catalog.prefix(typeName));
        if (result == null)
        {
            if (result == null)
                result = new TypeObject(catalog.prefix(typeName));
            if (!loadType(result, typeName))
                result = null;
        }
        return result;
    }

    private final boolean loadType(TypeObject result, String typeName) 
                    throws IOException, MissingTypeException
    {
        Type type = broker.getType(typeName);
        if (type == null) throw new MissingTypeException( "Type[" + typeName
                            + "] cannot be retrieved because it does not exist! Please notify data's source.");
        
        result.setSifId(type.getTypeName());

        // The type is registered before its options are loaded. Required types that refer back to
        // it then find it in the cache instead of loading it again.
        Solution.getWorldTypes().put(result.getId(), result);
        result.setPossibleOptions(new OptionObject[0],new Vector<Float>());

        // "OG" defaults to "Catalog Type". "MGT" is left null when absent.
        result.setDescription(type.getAttributeValue("OG", "Catalog Type"));
        result.setMultiGraphicTag(type.getAttributeValue("MGT", null));

        // determine if this is a material or a regular catalog option
        String objectClass = BasicCatalogOption.class.getName();
        // Finish, grade and multiple material types are built as BasicMaterialEntity. Every other
        // type, including unknown or null, uses BasicCatalogOption.
        CatalogOptionObject.Type ct = Catalog.getMaterialType(catalog,
                        result.getDescription(), ".*", true);
        if (ct != null
                        && (ct == CatalogOptionObject.Type.finish || ct ==
                            CatalogOptionObject.Type.grade || ct ==
                                CatalogOptionObject.Type.multiple))
            objectClass = BasicMaterialEntity.class.getName();

        result.setClassName(objectClass);
        // Must follow setDescription, because the proxy name and prompt are derived from the
        // description.
        loadPriorities(result);
        loadPossibleOptions(result, type.getOptions());
        if (IceBoxApp.IS_MULTIPLE_DATABASE_LOGGER)
            result.setDatabaseIndex( Solution
                        .getDBIndex( catalog.getDatabaseName( ) ) );
        return true;
    }

    private final void loadPossibleOptions(TypeObject result,
                                           List<Option> options) throws IOException
    {
        List<OptionObject> objects = new LinkedList<OptionObject>();
        for (Option option : options)
        {
            OptionObject oo = Solution.getWorldOptions().get(
                            catalog.prefix(option.getOptionName()));
            if (oo == null)
            {
                oo = new CatalogOptionObject(catalog.prefix(option.getOptionName()),
                                option.getOptionName(), catalog);
                oo.setDescription("Catalog Option");
                oo.addAttribute(new OptionAttribute("Option_Indicator",
                                option.getOptionName()));
                Solution.getWorldOptions().put(oo.getId(), oo);
            }

            objects.add(oo);

            for (Attribute a : option.getAttributes())
                loadPossibleAttributes(result, oo, a);

            // A required type that is absent or an empty string is skipped.
            if (option.hasRequiredType()
                            && option.getRequiredType().length() > 0)
                try
                {
                loadPossibleRequiredTypes(result.getId(), option.getOptionName(),
                        option.getRequiredType());
                } catch( MissingTypeException e )
                {
                    // A missing required type is dropped from the option and logged, and loading
                    // of this type continues.
                    option.removeRequiredType( option.getRequiredType( ) );
                    logger.fatal( e.getMessage( ), e );
                }
        }

        addPossibleOptions(result, objects);
    }

    /**
     * Appends options to the list of possible options for the given type.
     * @param typeObject
     * @param opList
     */
    private final void addPossibleOptions(TypeObject typeObject, List<OptionObject> opList)
    {
        Vector<Float> probabilities = new Vector<Float>();
        Vector<OptionObject> moreOptions = typeObject.getPossibleOptionVector();
        Vector<OptionObject> newList = new Vector<OptionObject>();
        if (moreOptions != null)
            newList.addAll(moreOptions);
        newList.addAll(opList);
        // Each probability is just the option's index, recomputed over the whole list. For
        // example, three options get 0, 1 and 2.
        for (int i = 0; i < newList.size(); i++)
            probabilities.add((float)i);
        typeObject.setPossibleOptions(newList, probabilities);
    }
    
    /**
     * Adds the 'required type' for the given option. If there already exists 
     * an instance of this required type, it will increment the max/min array.
     * @param typeId
     * @param option
     * @param requiredTypeId
     * @throws IOException 
     * @throws MissingTypeException 
     */
    private final void loadPossibleRequiredTypes(String typeId, String option,
                    String requiredTypeId) throws IOException, MissingTypeException
    {
        LightWeightTypeObject lwTo = Solution.getWorldLightWeightTypes()
                        .get(catalog.prefix(requiredTypeId));
        if (lwTo == null)
        {
            lwTo = new LightWeightTypeObject(catalog.prefix(requiredTypeId));
            loadLWType(lwTo, requiredTypeId);
        }

        HashMap<PossibleRequiredType, PossibleRequiredType> requiredTypes = Solution
                        .getPossibleRequiredTypes().get(catalog.prefix(option));
        if (requiredTypes == null)
        {
            requiredTypes = new HashMap<PossibleRequiredType, PossibleRequiredType>();
            Solution.getPossibleRequiredTypes()
                            .put(catalog.prefix(option), requiredTypes);
        }

        PossibleRequiredType prt = new PossibleRequiredType(
                        catalog.prefix(option), typeId, lwTo.getId(), 1, 1,
                        0);
        // Matching relies on PossibleRequiredType's equals and hashCode. A match raises min and
        // max to the old max plus one.
        PossibleRequiredType oldRequired = requiredTypes.get(prt);
        if (oldRequired != null)
        {
            int oldCount = oldRequired.getMaxRequired();
            oldRequired.setMaxRequired(oldCount + 1);
            oldRequired.setMinRequired(oldCount + 1);
        }
        else
            requiredTypes.put(prt, prt);
    }

    
    /**
     * Adds the possible attribute to the type.
     * Adds the key for the attribute seen by the possible option.
     * Creates the attribute if does not exist.
     * @param typeObject
     * @param optionObject
     * @param attribute
     * @throws IOException 
     */
    private final void loadPossibleAttributes(TypeObject typeObject, OptionObject optionObject,
                    Attribute attribute) throws IOException
    {
        // Attributes with no proxy are only logged at debug level and are otherwise skipped.
        AttributeProxy ap = Solution.getWorldAttributeProxy().get(attribute.getName());
        if (ap != null){
            GenericAttributeContainer c = Solution.getGenericAttribute(typeObject, optionObject);
            if (c == null){
                c = new GenericAttributeContainer();
                Solution.addGenericAttribute(typeObject, optionObject, c);
            }
            
            // The value is path-processed first, then validated against the catalog before it is
            // stored.
            String value = Resource.processPath(attribute.getValue());
            
            c.addAttribute(ap, Resource.validateResource(catalog, value));
        }
        else
        { // warn that proxy was missing to help find it.
            logger.debug("AttributeProxy does not exist for "
                            + "possible attribute " + attribute.getName());
        }
    }

    /**
     * @param result the type for which to add priorities, i.e. the type of 
     * the catalog option
     */
    private final void loadPriorities( TypeObject result )
    {
    	AttributeProxy oap = createDynamicProxy( 
    			Catalog.getMaterialType( catalog, result.getDescription( ), 
    					".*", true ),
    				    result.getDescriptionIndicator(), 
    				    	OptionAttributeProxy.class );

    	oap.setPrompt( result.getDescription( ) );
        
        // Constrain to a single priority.
        result.setPriorityList(new Priority[] { new Priority(
                "Option_Indicator", 1, 0) });
        
    }

    /**
     * Create a dynamic proxy.
     * @param type
     * @param name 
     * @param clazz The AttributeProxy class to be created, typypically 
     * OptionAttributeProxy.class or GenericAttributeProxy.
     * @return
     */
    public final static AttributeProxy createDynamicProxy(CatalogOptionObject.Type type, String name, 
            Class<? extends AttributeProxy> clazz){
    	
    	// Proxies are cached by name. The settings below are applied only when the proxy is
    	// created.
    	AttributeProxy p = Solution.getWorldAttributeProxy().get(name);

    	if( p == null )
    	{
    		p = DBRead.getAttributeProxy(clazz.getName(), name, name, "1", "1");
            p.setForceInheritance(true);
            p.setAllowsInheritance(true);
            p.setDynamicType(type.getId());
            p.setReflectiveDefaults(true);
            p.setFlag( "HideSingleOption", 0 );
            p.setReflectiveDefaultsMode( 2 );
            p.setImage( type == CatalogOptionObject.Type.finish );
            p.setVisible( 1 );
            p.setEditable( 1 );
            p.setHybridInheritance( false );
            Solution.getWorldAttributeProxy( ).put( name, p );
    	}
    	
    	if (p != null){
    		// The material flag is reapplied on every call for dynamic proxies of a known type, so
    		// it follows the latest type passed in.
    		if (p.isDynamic())
    			if(!type.equals(CatalogOptionObject.Type.unknown)){
        			p.setMaterial(type == CatalogOptionObject.Type.finish 
        					|| type == CatalogOptionObject.Type.grade 
        					|| type ==  CatalogOptionObject.Type.multiple );
        			Solution.getWorldAttributeProxy().put(name, p);
        		}
    	}
    	
        return p;
    }
    
    
    /**
     * Returns the cached lightweight type for the given type name, loading it
     * if it is not cached yet.
     */
    public LightWeightTypeObject loadLWType(String typeName)throws IOException, MissingTypeException{
        LightWeightTypeObject newLwTo = Solution.getWorldLightWeightTypes().get(catalog.prefix(typeName));
        if (newLwTo == null){
            newLwTo = new LightWeightTypeObject(catalog.prefix(typeName));
            loadLWType(newLwTo, typeName);
        }
        return newLwTo;
    }
    
    /**
     * Registers a lightweight object for a type and attaches the loaded type.
     * @param lwTo
     * @param type
     * @throws IOException
     * @throws MissingTypeException 
     */
    private final void loadLWType(LightWeightTypeObject lwTo, String type)throws IOException, MissingTypeException{
        // The type is loaded first. A missing type throws before the lightweight entry is
        // registered, so no partly set-up entry is left in the world map.
        TypeObject result = loadType(type);

            Solution.getWorldLightWeightTypes().put(lwTo.getId(), lwTo);

            //these values aren't in the database.
            lwTo.setNamedPoint("");
            lwTo.setNamedRotation("");
            lwTo.setNamedScale("");
            lwTo.setPosition(new Point3f(0,0,0));
            lwTo.setRotation(new Point3f(0,0,0));
            lwTo.setScale(new Point3f(1,1,1));
            lwTo.setType(result);
    }
    
    public Catalog getCatalog() {
		return catalog;
	}
}
