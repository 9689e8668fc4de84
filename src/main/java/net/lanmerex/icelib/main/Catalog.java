/*
 * Holds one catalog's identifying attributes (name, prefix, database name, manufacturer and
 * product codes) on the inherited attribute map, opens a CatalogBroker for product data only when
 * one is first needed, and caches per-part data (assets, insertion and snap points, alternate
 * shape names) fetched from DBRead on first request. A static sorted set of CatalogMapping objects
 * is shared by every instance. Each catalog selects the mappings that match its manufacturer and
 * product codes, and then answers material-type, attribute-map and possible-child queries from
 * them. Table-of-contents trees are indexed by part name as they are added. Option keys can be
 * linked to types in other catalogs; those links are resolved into PossibleSifChild objects with
 * progressively looser fallback lookups.
 */
package net.lanmerex.icelib.main;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.filehandling.DBRead;
import net.lanmerex.icelib.filehandling.ICEBroker;
import net.lanmerex.icelib.filehandling.exceptions.MissingTypeException;
import net.lanmerex.icelib.main.CatalogOptionObject.Type;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.dalmedex.icebox.catalogWizard.constants.DirectoryStructure;
import net.dalmedex.icebox.dataimport.finishmapper.sifLinker.datamodels.databeans.LinkedType;
import net.dalmedex.icebox.dataimport.finishmapper.sifLinker.datamodels.databeans.OptionKey;
import net.dalmedex.icebox.dataimport.sif.CatalogBroker;
import net.dalmedex.icebox.dataimport.sif.MissingCatalogBroker;
import net.dalmedex.icebox.dataimport.sif.Part;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icecore.basemodule.baseclasses.BasicCatalogOption;
import net.dalmedex.icecore.basemodule.baseclasses.BasicCatalogPart;

import org.apache.log4j.Logger;

public final class Catalog extends EntityObject
{
    /**
     * Appended to the database name by getCatalogTypeName, so database "cat1" yields
     * "cat1_Catalog".
     */
    public static String CATALOG_TYPE_NAME_SUFFIX = "_Catalog";

    private static Logger logger = Logger.getLogger(Catalog.class);

    /**
     * Shared by all catalogs and ordered by CatalogMapping's natural ordering;
     * getCatalogMapping(key, version) reuses an equal entry instead of adding a duplicate.
     */
    private static TreeSet<CatalogMapping> catalogMappings = new TreeSet<CatalogMapping>();

    /**
     * Stays null until getBroker resolves it, except in the Node constructor, which installs a
     * MissingCatalogBroker up front.
     */
    private CatalogBroker broker;

    private List<TableOfContents> tableOfContents;
    /**
     * Maps a part name to the table-of-contents node that lists it. When several nodes list the
     * same part, the last node visited wins.
     */
    private Map<String, TableOfContents> tocMap;

    /**
     * Part id to a two-element array: index 0 holds the 2D asset path and index 1 the 3D asset
     * path.
     */
    private Map<String, String[]> assetMapping;

    /**
     * For this map and the next, a key stored with a null value records that the database had
     * nothing, so the containsKey checks in the getters avoid querying again.
     */
    private Map<String, Point3f> insertionPoints;
    private Map<String, List<Point3f>> snapPoints;

    /**
     * For each model/part pair, maps a source name to its alternate shape name; caches null
     * results the same way as the point maps.
     */
    private Map<PartModelPair, Map<String, String>> alternateShapeNames;

    /**
     * Explicit links from an option key to a type; consulted by findLinkedType with looser keys as
     * fallbacks.
     */
    private Map<OptionKey, LinkedType> sifLinks;

    private Date version;
    
    /**
     * Only stored and returned here; null until setSortKeys is called.
     */
    private HashMap<String, ArrayList<String>> sortKeys;

    /**
     * LOAD unless the catalog was rebuilt from a node tree, which sets MISSING.
     */
    private CatalogSource source = CatalogSource.LOAD;
    
    /**
     * Creates only the Catalog_Name attribute; version and broker stay null, so a later getBroker
     * call passes a null version unless the four-argument constructor set one.
     */
    public Catalog(String name)
    {
        super(name);
        this.tableOfContents = new LinkedList<TableOfContents>();
        this.tocMap = new HashMap<String, TableOfContents>();
        this.assetMapping = new HashMap<String, String[]>();
        this.insertionPoints = new HashMap<String, Point3f>();
        this.snapPoints = new HashMap<String, List<Point3f>>();
        this.alternateShapeNames = new HashMap<PartModelPair, Map<String, String>>();
        this.sifLinks = new HashMap<OptionKey, LinkedType>();
        
        createNewAttribute("Catalog_Name",name);
    }
    
    /**
     * Rebuilds a catalog from saved nodes. Each child of the "attributes" node becomes an
     * Attribute, with its instance flags read from the node, and is stored under its key. A saved
     * Catalog_Name therefore replaces the empty one created by this(""). The broker is a
     * MissingCatalogBroker, so getBroker never opens a database for this catalog.
     */
    public Catalog(Node attributeNodes)
    {
    	this("");
    	
    	Node attributeNode = findChildNodeByName("attributes",attributeNodes);

    	if(attributeNode != null)
    	{
	    	for (Node attribute : attributeNode)
	    	{
				int instanceFlags = net.dalmedex.icebox.utilities.AttributeUtilities.getAttributeInstanceFlagsIfPresent(attribute);
				
				Attribute attr = createAttribute(attribute, instanceFlags);
				
				getAttributeHashMap().put(attr.getKey(), attr);	    		
	    	}
    	}
    	
    	this.broker = new MissingCatalogBroker(this);
    	this.source = CatalogSource.MISSING;
    }

	/**
	 * Adds the prefix, database name and empty manufacturer and product code attributes that the
	 * setters below expect to exist; version is kept for getBroker and for new mappings.
	 */
	public Catalog(String name, String prefix, String databaseName, Date version)
    {
        this(name);

        this.version = version;

        createNewAttribute("Catalog_Prefix",prefix);
        createNewAttribute("Catalog_Database_Name",databaseName);
        createNewAttribute("Catalog_Manufacturer_Code", "");
        createNewAttribute("Catalog_Product_Code", "");
    }

    /**
     * Attempts to open and interpret the catalog with the given database name.
     * 
     * @param databaseName
     * @param version
     */
    public Catalog(String databaseName, Date version)
    {
        this("","",databaseName, version);
        
        try
        {
            // getBroker opens the database named by the delegated constructor. The name, prefix
            // and codes are then overwritten from the broker, so manufacturer "ABC" and product
            // "XYZ" give a stored prefix "ABC_XYZ". Any IOException is rethrown as
            // IllegalArgumentException.
            CatalogBroker broker = getBroker();
            setName(broker.getProductName());
            setPrefix(broker.getManufacturerCode() + "_" + broker.getProductCode());
            setProduceCode(broker.getProductCode());
            setManufacturerCode(broker.getManufacturerCode());
            broker.getCreated();
        }
        catch (IOException e)
        {
            throw new IllegalArgumentException("Could not load catalog " +
                                               "database " + databaseName + " (" + e.getMessage() + ")",
                                               e);
        }
    }

    /**
     * After the superclass destroy, only the table-of-contents list and part index are emptied;
     * the asset, point, shape and link caches keep their entries.
     */
    public void destroty()
    {
        super.destroy();
        this.tableOfContents.clear();
        this.tocMap.clear();
    }

    /**
     * The broker is resolved once, from the current database name attribute and version, and then
     * reused even if the database name changes later.
     */
    public CatalogBroker getBroker() throws IOException
    {
        if (broker == null)
        {
            broker = CatalogUtility.getBroker(getAttributeValueAsString("Catalog_Database_Name"), version, true);
        }

        return broker;
    }

    /**
     * Wraps IOException in IllegalStateException so getters without a throws clause can use the
     * broker.
     */
    private CatalogBroker loadedBroker()
    {
        try
        {
            return getBroker();
        }
        catch (IOException e)
        {
            throw new IllegalStateException("Could not load catalog database " + getDatabaseName() + " (" + e.getMessage() + ")", e);
        }
    }

    /**
     * Appends the root, then walks its tree breadth-first, mapping every part item's name to the
     * node that contains it. For example, root A with child B listing part "X" gives X→B. Parts
     * already indexed by an earlier tree are overwritten.
     */
    public void addTableOfContents(TableOfContents tableOfContents)
    {
        this.tableOfContents.add(tableOfContents);

        Queue<TableOfContents> queue = new LinkedList<TableOfContents>();

        queue.add(tableOfContents);

        while (!queue.isEmpty())
        {
            TableOfContents toc = queue.poll();

            for (TableOfContents.PartItem item : toc.getPartItems())
            {
                this.tocMap.put(item.getPartName(), toc);
            }

            queue.addAll(toc.getChildren());
        }
    }

    /**
     * Returns the live list, so caller changes alter this catalog's list directly.
     */
    public List<TableOfContents> getTableOfContents()
    {
        return this.tableOfContents;
    }
    
    /**
     * Replaces the list without rebuilding tocMap, so part lookups still reflect earlier
     * addTableOfContents calls.
     */
    public void setTableOfContents(List<TableOfContents> tocs)
    {
        this.tableOfContents = tocs;
    }

    public String getName(){
        return getAttributeValueAsString("Catalog_Name");
    }
    public void setName(String name){
        getAttributeObject("Catalog_Name").setCurrentValueAsString(name);
    }

    /**
     * The stored prefix gains a "CAT_" lead: stored "ABC_XYZ" returns "CAT_ABC_XYZ".
     */
    public String getPrefix(){return "CAT_" + getAttributeValueAsString("Catalog_Prefix");}
    public void setPrefix(String prefix){getAttributeObject("Catalog_Prefix").setCurrentValueAsString(prefix);}

    /**
     * With that prefix, "Foo" becomes "CAT_ABC_XYZ_Foo".
     */
    public String prefix(String all)
    {
        return getPrefix() + "_" + all;
    }

    /**
     * Strips the leading catalog prefix only when it is present: "CAT_ABC_XYZ_Foo" gives "Foo",
     * and other strings are returned unchanged.
     */
    public String removePrefix(String all)
    {
        String prefix = getPrefix() + "_";

        if (all.startsWith(prefix))
        {
            all = all.replaceFirst(prefix, "");
        }

        return all;
    }

    /**
     * Part names get an extra "P" segment: "123" becomes "CAT_ABC_XYZ_P_123", which
     * removePartPrefix reverses.
     */
    public String prefixPart(String all)
    {
        return getPrefix() + "_P_" + all;
    }

    public String removePartPrefix(String all)
    {
        String prefix = getPrefix() + "_P_";

        if (all.startsWith(prefix))
        {
            all = all.replaceFirst(prefix, "");
        }

        return all;
    }

    public String getCatalogTypeName()
    {
        return getDatabaseName() + CATALOG_TYPE_NAME_SUFFIX;
    }

    /**
     * Falls back to "Unknown" when the attribute value is null, which keeps equals, hashCode and
     * getCatalogTypeName free of nulls.
     */
    public String getDatabaseName(){
        String val = getAttributeValueAsString("Catalog_Database_Name");

        return val != null ? val : "Unknown";
    }
    public void setDatabaseName(String name){
        getAttributeObject("Catalog_Database_Name").setCurrentValueAsString(name);
    }

    /**
     * Interns a mapping. The set's ceiling is the smallest element not below the candidate; if it
     * equals the candidate, that shared instance is returned, otherwise the candidate is added.
     * Repeated calls with the same key and version therefore return one object.
     */
    public static CatalogMapping getCatalogMapping(String key, Date version)
    {
        CatalogMapping mapping = new CatalogMapping(key, version);
        
        CatalogMapping ceil = catalogMappings.ceiling(mapping);

        if (mapping.equals(ceil))
        {
            return ceil;
        }

        catalogMappings.add(mapping);

        return mapping;
    }
    
    /**
     * Returns a new list, so adding or removing on it leaves the shared set untouched; the mapping
     * objects themselves are shared.
     */
    public static List<CatalogMapping> getCatalogMappings()
    {
    	List<CatalogMapping> results = new LinkedList<CatalogMapping>();
    	
    	results.addAll(catalogMappings);
    	
    	return results;
    }

    public List<CatalogMapping> getCatalogMapping()
    {
        return getCatalogMapping(getManufacturerCode(), getProduceCode());
    }

    /**
     * Selects mappings for a manufacturer and product. A mapping with an empty name is always
     * included. Otherwise its catalog codes are compared position by position with {mfg_code,
     * prod_code}. Codes {"ABC","XYZ"} match ("ABC","XYZ") but fail at index 1 for ("ABC","QRS"). A
     * one-element code array checks only the manufacturer. Results follow the set's order.
     */
    public static final List<CatalogMapping> getCatalogMapping(String mfg_code, String prod_code)
    {
        List<CatalogMapping> mappings = new LinkedList<CatalogMapping>();

        String[] comps = new String[] { mfg_code, prod_code };

        for (CatalogMapping mapping : catalogMappings)
        {
            if (mapping.getName().length() != 0)
            {
                String[] codes = mapping.getCatalogCodes();

                boolean valid = true;

                for (int index = 0; index < codes.length; index++)
                {
                    if (!codes[index].equals(comps[index]))
                    {
                        valid = false;
                        break;
                    }
                }

                if (!valid)
                {
                    continue;
                }
            }

            mappings.add(mapping);
        }

        return mappings;
    }

    public SortedSet<AttributeMap> getAttributeMap(Type type)
    {
        // The com type has no attribute maps of its own and borrows those of finish.
        if (type == Type.com)
        {
            type = Type.finish;
        }

        // Maps from every matching mapping are merged; entries that compare equal under
        // AttributeMap's ordering collapse to one.
        SortedSet<AttributeMap> attrs = new TreeSet<AttributeMap>();

        for (CatalogMapping mapping : getCatalogMapping())
        {
            SortedSet<AttributeMap> attrMaps = mapping.getAttributeMapping(type);

            if (attrMaps != null)
            {
                attrs.addAll(attrMaps);
            }
        }

        return attrs;
    }

    /**
     * Looks in the cache first and queries the database on a miss. A null result is stored, but
     * since get then returns null again, the database is queried on every later call for that
     * part.
     */
    public String get2DAsset(String partId)
    {
        String[] assets = assetMapping.get(partId);

        if (assets == null)
        {
            assets = DBRead.getPartAssets(Solution.getDatabaseConnectionManager(), getDatabaseName(), partId);

            assetMapping.put(partId, assets);
        }

        return assets == null ? null : assets[0];
    }

    public String get3DAsset(String partId)
    {
        String[] assets = assetMapping.get(partId);

        if (assets == null)
        {
            assets = DBRead.getPartAssets(Solution.getDatabaseConnectionManager(), getDatabaseName(), partId);

            assetMapping.put(partId, assets);
        }
        
        // A missing 3D path is filled from the part's reference attribute and written into the
        // cached array, so later calls reuse it. If that also yields null, the lookup repeats next
        // time.
        if (assets != null && assets[1] == null)
        {
        	assets[1] = getAssetByReference(partId);
        }

        return assets == null ? null : assets[1];
    }
    
    /**
     * Reads the part through the broker and returns the value of the first attribute whose name
     * equals get3DAssetReference(). Returns null when the part or the attribute is absent. An
     * IOException is logged and also gives null.
     */
    private String getAssetByReference(String partId)
    {
    	try
		{
			Part part = getBroker().getPart(partId);
			
			String referenceId = get3DAssetReference();
			
			if (part != null)
			{
				for (net.dalmedex.icebox.dataimport.sif.Attribute attr : part.getAttributes())
				{
					if (attr.getName().equals(referenceId))
					{
						return attr.getValue();
					}
				}
			}
		}
		catch (IOException e)
		{
			logger.warn("Failed to load catalog part for stamp",e);
		}
		
		return null;
    }

    /**
     * Overwrites any cached or database-derived paths for the part.
     */
    public void addAsset(String partId, String twoDAssetPath, String threeDAssetPath)
    {
        assetMapping.put(partId, new String[] { twoDAssetPath, threeDAssetPath });
    }

    public String getManufacturerCode(){
        return getAttributeValueAsString("Catalog_Manufacturer_Code");
    }
    
    /**
     * This and the other broker-backed getters may open the database on first use and throw
     * IllegalStateException if it cannot be read.
     */
    public String getManufacturerName()
    {
        return loadedBroker().getManufacturerName();
    }
    
    public void setManufacturerCode(String code)
    {
        getAttributeObject("Catalog_Manufacturer_Code").setCurrentValueAsString(code);
    }

    public String getProduceCode(){
        return getAttributeValueAsString("Catalog_Product_Code");
    }
    
    public String getProductName()
    {
        return loadedBroker().getProductName();
    }
    
    public String getProductVersion()
    {
        return loadedBroker().getProductVersion();
    }
    
    public boolean isClayModel()
    {
        return loadedBroker().isClayModel();
    }
    
    /**
     * True only when the broker reports a non-null product version.
     */
    public boolean hasProductVersion()
    {
        return loadedBroker().getProductVersion() != null;
    }
    
    public void setProduceCode(String code)
    {
        getAttributeObject("Catalog_Product_Code").setCurrentValueAsString(code);
    }

    /**
     * TreeSet semantics apply: a mapping that compares equal to one already present is not added.
     */
    public static void addCatalogMapping(CatalogMapping mapping)
    {
        catalogMappings.add(mapping);
    }

    public static final Type getMaterialType(Catalog catalog, String type, String optionCode, boolean multiple)
    {
        if (catalog == null)
        {
            throw new IllegalStateException("Catalog is null, cannot retrieve Catalog Type.");
        }

        // Uses the mappings selected by this catalog's manufacturer and product codes.
        return getMaterialType(catalog.getCatalogMapping(), type, optionCode, multiple);
    }

    /**
     * Scans mappings in order, and within each the associations for the given type (operation
     * null). An association applies when optionCode is the literal ".*" or matches the
     * association's option code as a regex. Without multiple, the first applicable association
     * wins. With multiple, the rest of that mapping is checked too, and any differing type id
     * turns the result into Type.multiple. For example, "A.*"→finish then "AB"→part, with
     * optionCode "AB", gives multiple. No match gives Type.unknown.
     */
    public static final Type getMaterialType(List<CatalogMapping> mappings, String type, String optionCode, boolean multiple)
    {
        if (mappings == null)
        {
            throw new IllegalStateException("Catalog Mappings are null, cannot retrieve Catalog Type.");
        }

        if (optionCode == null)
        {
            throw new IllegalStateException("Option Code is null, cannot retrieve Catalog Type.");
        }

        Type matType = null;

        for (CatalogMapping mapping : mappings)
        {
            for (TypeAssociation association : mapping.getTypeAssociation(null, type))
            {
                if (optionCode.equals(".*") || (optionCode.matches(association.getOptionCode())) )
                {

                    if (matType == null)
                    {
                        matType = association.getCatalogType();

                        if (!multiple)
                        {
                            break;
                        }
                    }
                    else 
                    if (multiple)
                    {
                        if (!matType.getId().equals(association.getCatalogType().getId()))
                        {
                            matType = Type.multiple;
                        }
                    }
                }
            }

            // Once one mapping has produced a type, later mappings are not consulted.
            if (matType != null)
            {
                break;
            }
        }

        return matType == null ? Type.unknown : matType;
    }


    public static Type getCatalogType(TypeableEntity entity)
    {
        // Read before the instanceof checks, so the entity must have a current option even when it
        // is a BasicCatalogPart.
        CatalogOptionObject option = entity.getCurrentOption().getCatalogPart();

        String desc = CatalogOptionObject.getDynamicAttribute("OD", entity.getCurrentOption(), entity.getCurrentType());

        // Without an "OD" dynamic attribute, ".*" makes getMaterialType accept every association
        // for the type.
        String optionCode = ".*";

        if (desc != null)
        {
        	optionCode = desc;
        }

        if (entity instanceof BasicCatalogPart)
        {
            return Type.part;
        }
        
        // A current option that is not a CatalogOptionObject but carries a catalog part counts as
        // a part.
        if (!(entity.getCurrentOption() instanceof CatalogOptionObject) && entity.getCurrentOption().getCatalogPart() != null)
        {
        	return Type.part;
        }

        if (option == null && entity instanceof BasicCatalogOption)
        {
            BasicCatalogOption o = (BasicCatalogOption)entity;

            String catalogAtt = o.getAttributeValueAsString("Catalog_Name");

            if (catalogAtt != null)
            {
                // Catalog_Name must hold manufacturer and product codes joined by "_": "ABC_XYZ"
                // selects mappings for ABC and XYZ.
                String[] comps = catalogAtt.split("_");

                List<CatalogMapping> cmpMappings = getCatalogMapping(comps[0], comps[1]);
                
                if (cmpMappings != null)
                {
                    return getMaterialType(cmpMappings, entity.getCurrentType().getDescription(), optionCode, false);
                }
            }
        }
        
        // The ICE_COM option is only reached when the checks above did not return.
        if (entity.getCurrentOption().getId().equals("ICE_COM"))
        {
        	return Type.com;
        }

        return option == null ? Type.unknown : getMaterialType(option.getCatalog(), entity.getCurrentType().getDescription(), optionCode, false);
    }
    
    /**
     * Uses the first shared mapping whose name equals the catalog's database name, creating and
     * registering one with the catalog's version if none exists, then adds the association. A null
     * materialType does nothing; catalog must be non-null.
     */
    public static void setMaterialType(Catalog catalog, Type materialType, int operation, String type, String optionCode)
    {
        if (materialType == null)
        {
            return;
        }
        
        CatalogMapping mapping = null;

        for (CatalogMapping aMapping : catalogMappings)
        {
            if (aMapping.getName().equals(catalog.getDatabaseName()))
            {
                mapping = aMapping;
                break;
            }
        }

        if (mapping == null)
        {
            mapping = new CatalogMapping(catalog.getDatabaseName(), catalog.getVersion());
            
            catalogMappings.add(mapping);
        }
        
        mapping.putTypeAssociation(new TypeAssociation(operation, type, optionCode, materialType));
    }

    /**
     * Finds or creates the mapping the same way as setMaterialType; when none exists, an empty
     * mapping is still registered before the removal.
     */
    public static void removeMaterialType(Catalog catalog, Type materialType, int operation, String type, String optionCode)
    {
        if (materialType == null)
        {
            return;
        }
        
        CatalogMapping mapping = null;

        for (CatalogMapping aMapping : catalogMappings)
        {
            if (aMapping.getName().equals(catalog.getDatabaseName()))
            {
                mapping = aMapping;
                break;
            }
        }

        if (mapping == null)
        {
            mapping = new CatalogMapping(catalog.getDatabaseName(), catalog.getVersion());
            
            catalogMappings.add(mapping);
        }
        
        mapping.removeTypeAssociation(new TypeAssociation(operation, type, optionCode, materialType));
    }

    /**
     * Finds or creates the catalog's mapping as above, then drops its associations for the given
     * type.
     */
    public static void clearMaterialType(Catalog catalog, String type)
    {
        CatalogMapping mapping = null;

        for (CatalogMapping aMapping : catalogMappings)
        {
            if (aMapping.getName().equals(catalog.getDatabaseName()))
            {
                mapping = aMapping;
                break;
            }
        }

        if (mapping == null)
        {
            mapping = new CatalogMapping(catalog.getDatabaseName(), catalog.getVersion());
            
            catalogMappings.add(mapping);
        }
        
        mapping.clearTypeAssociation(type);
    }

    /**
     * Concatenates the children from every matching mapping in set order; duplicates across
     * mappings are kept.
     */
    public List<PossibleSifChild> getPossibleSifChildren(String operation, String type)
    {
        List<PossibleSifChild> children = new LinkedList<PossibleSifChild>();

        for (CatalogMapping mapping : getCatalogMapping())
        {
            List<PossibleSifChild> kids = mapping.getPossibleSifChildren(operation, type);

            if (kids != null)
            {
                children.addAll(kids);
            }
        }

        return children;
    }

    /**
     * Null when no added table of contents lists the part.
     */
    public TableOfContents getTableOfContents(String part)
    {
        return this.tocMap.get(part);
    }

    public Date getVersion()
    {
        return version;
    }
    
    @Override
    public String toString()
    {
        // Goes through the broker, so it can throw IllegalStateException; underscores in the
        // product name become spaces.
        return getManufacturerName() + " - " + getProductName().replace("_", " ");
    }
    
    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof Catalog))
        {
            return false;
        }
        
        Catalog cat = (Catalog)obj;
        
        // Identity is the database name alone, matching hashCode, so catalogs with different
        // versions of the same database are equal.
        return getDatabaseName().equals(cat.getDatabaseName());
    }
    
    @Override
    public int hashCode()
    {
        return getDatabaseName().hashCode();
    }
    
    public boolean exists(PossibleSifChild child)
    {
        boolean found = false;
        
        List<CatalogMapping> mappings = getCatalogMapping();
        
        // only the first matching mapping is consulted
        if (mappings.size() > 0)
        {
            // Candidates are those filed under the child's option and type ids; a match uses
            // PossibleSifChild.equals.
            List<PossibleSifChild> possBozo = mappings.get(0).getPossibleSifChildren(child.getOptionId(), child.getTypeId());
            
            if (possBozo != null)
            {
                for (PossibleSifChild bozo : possBozo)
                {
                    if (bozo.equals(child))
                    {
                        found = true;
                        break;
                    }
                }
            }
        }
        
        return found;
    }
    
    public void addPossibleSifChild(PossibleSifChild child)
    {
        List<CatalogMapping> mappings = getCatalogMapping();
        
        // Writes to the same first mapping that exists reads; with no matching mapping the child
        // is dropped.
        if (mappings.size() > 0)
        {
            mappings.get(0).addPossibleSifChild(child);
        }
    }
    
    public void addInsertionPoint(String partName, Point3f point)
    {
        insertionPoints.put(partName, point);
    }
    
    /**
     * The list is created on the first point for a part. Points added before any getSnapPoints
     * call mean the database is never queried for that part.
     */
    public void addSnapPoint(String partId, Point3f point)
    {
        List<Point3f> points;

        if ((points = snapPoints.get(partId)) == null)
        {
            snapPoints.put(partId, points = new LinkedList<Point3f>());
        }

        points.add(point);
    }

    public Point3f getInsertionPoint(String partId)
    {
        return getInsertionPoint(null, partId);
    }

    /**
     * Cached by partId alone; modelId only reaches the database query, so the first model used for
     * a part fixes the cached result. A null result is cached, and callers then receive a new
     * origin point (0,0,0).
     */
    public Point3f getInsertionPoint(String modelId, String partId)
    {
        Point3f point = insertionPoints.get(partId);

        if (point == null && !insertionPoints.containsKey(partId))
        {
            point = DBRead.getSVGInsertionPoint(getManufacturerCode(), getProduceCode(), modelId, partId);

            insertionPoints.put(partId, point);
        }

        return point == null ? new Point3f() : point;
    }

    public List<Point3f> getSnapPoints(String partId)
    {
        return getSnapPoints(null, partId);
    }

    /**
     * The cached list is returned live. The empty list returned when there are no points is not
     * stored, so additions to it are lost.
     */
    public List<Point3f> getSnapPoints(String modelId, String partId)
    {
        List<Point3f> points = snapPoints.get(partId);

        if (points == null && !snapPoints.containsKey(partId))
        {
            points = DBRead.getSVGSnapPoints(getManufacturerCode(), getProduceCode(), modelId, partId);

            snapPoints.put(partId, points);
        }

        return points == null ? new LinkedList<Point3f>() : points;
    }
    
    /**
     * Same caching rule as the point getters. A cached map is returned live, so callers that
     * modify it change the cache.
     */
    public Map<String, String> getAlternateShapeName(PartModelPair modelPartId)
    {
        Map<String, String> shapeMap = alternateShapeNames.get(modelPartId);
        
        if (shapeMap == null && !alternateShapeNames.containsKey(modelPartId))
        {
            shapeMap = DBRead.getAlternateShapeName(getManufacturerCode(), getProduceCode(), modelPartId);
            
            alternateShapeNames.put(modelPartId, shapeMap);
        }
    
        return shapeMap == null ? new HashMap<String, String>() : shapeMap;
    }
    
    /**
     * Fetches or loads the pair's map, adds the entry and stores the map, which also persists a
     * fresh empty map created for a pair with no data.
     */
    public void putAlternateShapeName(PartModelPair modelPartId, String key, String value)
    {
        Map<String, String> map = getAlternateShapeName(modelPartId);
        
        if (map == null)
        {
            map = new HashMap<String, String>();
        }
        
        map.put(key, value);
        
        alternateShapeNames.put(modelPartId, map);
    }
    
    /**
     * Falls back from a part-specific pair to its model-only pair. If (M, P1) lacks "src" but (M)
     * maps "src"→"alt", the result is "alt". With an empty part number, or no entry in either map,
     * defaultValue is returned.
     */
    public String getAlternateShapeName(PartModelPair modelPartId, String source, String defaultValue)
    {
        String result = defaultValue;
        Map<String, String> map = getAlternateShapeName(modelPartId);
        
        if (map != null && map.containsKey(source))
        {
            result = map.get(source);
        }
        else if (modelPartId.getPartNumber().length() > 0)
        {
    	    Map<String, String> altMap = this.getAlternateShapeName(new PartModelPair(modelPartId.getModelName()));
    	    if (altMap != null && altMap.containsKey(source))
    	    {
    	    	result = altMap.get(source);
    	    }
        }
        
        return result;
    }
    
    /**
     * Only affects the cache when the pair's map is cached; a fresh empty map returned for an
     * absent pair has nothing to remove.
     */
    public String removeAlternateFromShapeName(PartModelPair modelPartIds, String source)
    {
        Map<String, String> map = getAlternateShapeName(modelPartIds);
        
        if (map != null)
        {
            return map.remove(source);
        }
        
        return null;
    }
    
    /**
     * Removes an instance of the alternate shape name from every pair of the given model.
     * 
     * @param sourceModel String
     * @param sourceEntity String
     * @return boolean 
     */
    public boolean removeAlternateShapeName(String sourceModel, String sourceEntity)
    {
        boolean ret = false;
       
        // Visits only pairs already in the cache. ret holds the result for the last matching pair
        // visited, not an aggregate.
        for (PartModelPair modelPartId : alternateShapeNames.keySet())
        {
            if(modelPartId.getModelName().equals(sourceModel))
            {
                ret = removePartSpecificAlternateShapeName(modelPartId, sourceEntity);
            }
        }
        return ret;
    }
    /**
     * Called by removeAlternateShapeName to remove an alternate shape name
     * from the PartModelPair.
     * @param modelPartId PartModelPair
     * @param sourceEntity String
     * @return boolean
     */
     public boolean removePartSpecificAlternateShapeName(PartModelPair modelPartId, String sourceEntity)
     {
         // Removes every entry whose value, not key, equals sourceEntity. Removal goes through the
         // key-set iterator, so it edits the cached map in place.
         boolean ret = false;
     
         Map<String,String> map = getAlternateShapeName(modelPartId);
         if (map != null)
         {
             Set<String> set = map.keySet();
    
             for(Iterator<String> it = set.iterator(); it.hasNext();)
             {
                 String i = map.get((it.next()));
                 if(i.equals(sourceEntity)){
                     it.remove();
                     ret = true;
                 }
             }
         }
         return ret;
        
     }
     
     /**
      * Tries the exact key, then drops the part name if it was non-blank, then drops the type name
      * if it was non-blank. ("P","T","O") is tried as itself, then (null,"T","O"), then
      * (null,null,"O"). Part and type names must be non-null because they are trimmed.
      */
     public LinkedType findLinkedType(OptionKey key)
     {
    	 LinkedType ltype = getLinkedType(key);
    	    
         if (ltype == null && !key.getPartName().trim().isEmpty())
         {
             ltype = getLinkedType(new OptionKey(null, key.getTypeName(), key.getOptionName()));
         }
         
         if (ltype == null && !key.getTypeName().trim().isEmpty())
         {
             ltype = getLinkedType(new OptionKey(null, null, key.getOptionName()));
         }
         
         return ltype;
     }
     
     public LinkedType getLinkedType(OptionKey key)
     {
        return this.sifLinks.get(key);
     }
     
     /**
      * Resolves the linked type, looks up its catalog in the solution by catalog code and loads
      * the light-weight type. The name is first stripped of that linked catalog's prefix. Children
      * are built with counts 1, 1, 1. Load failures are logged and give null, as does a missing
      * link or catalog.
      */
     public PossibleSifChild getLinkedChild(String part, String type, String option)
     {
    	 PossibleSifChild child = null; 
    	 
    	 OptionKey key = new OptionKey(part, type, option);
    	 LinkedType linked = findLinkedType(key);
    	 
    	 if (linked != null)
    	 {
	    	 Catalog cat = Solution.getCatalogs().get(linked.getCatalogCode());
	    	 
	    	 if (cat != null)
	    	 {
	    		 try
				 {
					ICEBroker broker = new ICEBroker(cat);
					LightWeightTypeObject lightType = broker.loadLWType(cat.removePrefix(linked.getTypeName()));
					 
					if (lightType != null && lightType.getType() != null)
					{
						child = new PossibleSifChild(option, type, linked.getTypeName(), lightType.getType(), lightType.getType().getEntityClass(), 1, 1, 1);
					}
				 }
				 catch (IOException e)
				 {
					 logger.warn("Failled to load linked type: " + linked + " for option: " + key,e);
				 }
				 catch (MissingTypeException e)
				 {
					 logger.warn("Failled to load linked type: " + linked + " for option: " + key,e);
				 }
	    	 }
    	 }
    	 
    	 return child;
     }
     
     public void createTypeLink(OptionKey key, LinkedType linked)
     {
    	 this.sifLinks.put(key, linked);
     }
     
     public void deleteTypeLink(OptionKey key)
     {
    	 this.sifLinks.remove(key);
     }
     
     /**
      * Returns a copy, so changes to the set leave the index unchanged.
      */
     public Set<String> getTableOfContentsParts()
     {
    	 return new HashSet<String>(tocMap.keySet());
     }
     
    /**
     * Returns the live map, or null if setSortKeys was never called.
     */
    public HashMap<String, ArrayList<String>> getSortKeys()
    {
		return sortKeys;
	}
    
	public void setSortKeys(HashMap<String, ArrayList<String>> sortKeys)
	{
		this.sortKeys = sortKeys;
	}
	
	
	/**
	 * Returns "" unless both codes are set and a catalog keyed "mfg_prod" (case-insensitively) is
	 * registered. The path is the client images directory, a backslash, that catalog's 3D asset
	 * and its part modifier: asset "chair" with modifier "_sm.png" ends in "\chair_sm.png".
	 */
	public String getPartImage(String partId)
	{
		String path = "";
		
		String catalogManufacturerCode = getManufacturerCode();
		String catalogVersionCode = getProduceCode();
		
        if(catalogManufacturerCode == null || catalogVersionCode == null){
            return path;
        }
		
		Catalog stampCatalog = this.getCatalogForIcon(catalogManufacturerCode + "_" + catalogVersionCode);

		if (stampCatalog != null)
		{
			path = DirectoryStructure.getClientCatalogImagesPath(catalogManufacturerCode, catalogVersionCode) + "\\" + stampCatalog.get3DAsset(partId) + stampCatalog.getPartModifier();
		}
		
		return path;
	}
	
	
	/**
	 * Linear scan over the solution's catalog keys, assumed to be Strings, comparing
	 * case-insensitively. The first hit in HashMap iteration order is returned, or null if none
	 * matches.
	 */
	private Catalog getCatalogForIcon(String matcher)
	{
		HashMap cats = Solution.getCatalogs();

		Object[] catKeys = cats.keySet().toArray();
		net.dalmedex.icebox.dataimport.finishmapper.sifLinker.datamodels.Catalog iCatalog = null;
		Catalog curCat = null;

		for (int j = 0; j < catKeys.length; j++)
		{
			if(((String) catKeys[j]).equalsIgnoreCase(matcher))
			{
				curCat = (Catalog) cats.get(catKeys[j]);
				break;
			}
		}
		
		return curCat;
	}
	
	/**
	 * Takes the first part-type attribute map, in sorted order, whose mapped id is
	 * Option_Small_Icon_File (ignoring case), and returns its modifier with every "%" removed; ""
	 * when none matches.
	 */
	public String getPartModifier()
	{
		String modifeir = "";
		for(AttributeMap map : this.getAttributeMap(CatalogOptionObject.Type.part))
		{
			if(map.getMappedId().equalsIgnoreCase("Option_Small_Icon_File"))
			{
				modifeir = map.getModifier().replace("%", "");
				break;
			}
		}
		
		return modifeir;
	}
	
	/**
	 * Same lookup as getPartModifier, but returns the reference id that getAssetByReference
	 * matches against part attribute names.
	 */
	public String get3DAssetReference()
	{
		String modifeir = "";
		for(AttributeMap map : this.getAttributeMap(CatalogOptionObject.Type.part))
		{
			if(map.getMappedId().equalsIgnoreCase("Option_Small_Icon_File"))
			{
				modifeir = map.getReferenceId();
				break;
			}
		}
		
		return modifeir;
	}
	
	public CatalogSource getSource()
	{
		return source;
	}
	
	/**
	 * Overrides the LOAD/MISSING value set at construction; nothing here reads it besides
	 * getSource.
	 */
	public void setSource(CatalogSource source)
	{
		this.source = source;
	}
}
