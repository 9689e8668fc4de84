package net.lanmerex.icelib.main;

import com.dalmedex.icebox.icecore.aspects.IceStaleProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.utilities.BreadthFirstIceEntityNodeIteration;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.io.resourceWriters.InternalIceFileResourceManager;
import com.dalmedex.icebox.icecore.nonvisibles.system.CustomCatalogItemContainer;
import com.dalmedex.icebox.icecore.tweaker.TweakerManager;
import java.io.File;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.TreeMap;
import java.util.Vector;

import net.lanmerex.AuthorizationProxy;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icebox.canvas2d.Ice2DRootNode;
import net.lanmerex.icecad.cadtree.ICadTreeNode;
import net.lanmerex.icelib.custom.CustomNonVisibleItemContainer;
import net.lanmerex.icelib.custom.NonVisibleCatalogItemContainer;
import net.lanmerex.icelib.electrical.WireIntentFactory;
import net.lanmerex.icelib.events.UpgradeListener;
import net.lanmerex.icelib.filehandling.DatabaseConstants;
import net.lanmerex.icelib.filehandling.FileNameConstants;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.priceTable.PricingTable;
import net.lanmerex.icelib.main.commandmodules.OpenCommand;
import net.lanmerex.icelib.main.commandmodules.SaveCommand;
import net.lanmerex.icelib.main.custom.CustomLibraryGroup;
import net.lanmerex.icelib.main.snapping.Snappable;
import net.lanmerex.icelib.quote.QuoteSummary;
import net.lanmerex.icelib.report.Report;
import net.lanmerex.icelib.report.TagRegister;
import net.lanmerex.icelib.utils.CannotExistInSolution;
import net.lanmerex.icelib.utils.IceVersionHistory;
import net.lanmerex.icelib.warnings.WarningReason4006;
import net.lanmerex.utilities.EnumerationIterator;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.SessionTimers;
import net.ice.profiling.ProfileBroker;
import net.dalmedex.common.utilities.IceVersion;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icecore.basemodule.baseclasses.EntityProxy;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.intent.BasicWireIntentFactory;
import net.dalmedex.icecore.basemodule.baseclasses.modularElectrical.BasicElectricalConfiguration;
import net.dalmedex.icecore.basemodule.baseclasses.modularElectrical.BasicElectricalSolution;
import net.dalmedex.icecore.basemodule.baseclasses.modularElectrical.intent.ModularIntentContainer;
import net.dalmedex.icecore.basemodule.util.Mirrorable;
import net.dalmedex.icecore.plugin.PluginManager;
import net.dalmedex.icecore.plugin.systemInterfaces.IceProfileAdapter;
import net.dalmedex.icecore.versioncontrol.ICEFileOpenState;
import net.dalmedex.industry.walls.AbstractWallSegment;

import org.apache.log4j.Logger;

public class Solution extends TypeableEntity implements FileNameConstants, DatabaseConstants, VisibleSolutionInterface, Mirrorable
{
	private Ice2DRootNode solution2DNode;
	private static Logger logger = Logger.getLogger(Solution.class);
	
	private String iceFilePath = null;
	private String iceFileName = null;
	private String iceFileCreateDate="";
	public static Vector<String> databases = new Vector<String>();
	public  boolean isMainSolution=false; // Solution is main or temporary ?
	private String solutionCreator = "";
	private IceVersion iceFileVersion = null;
		
	private boolean isLoading=false;
	private boolean modifyIntersectionWalls=false;// This flag is used to indicate any changes in the walls is made within an intersection
	private boolean isMerging = false;
	private TagRegister tagRegister = new TagRegister();
	
	private String reconfigureFileName = null;
	
	private int wallCount = 0;
	
	//This value checks if anything is placed too far from the workspace
	private static float LIMIT_OF_WORKPACE = 100000f;
	

	
    public void resetReport(Report report)
    {
        // The report is destroyed before it stops listening; null is ignored.
        if(report != null){
        	report.destroy();
        	removeDataModelListener(report);
        }
    }
    
	
	public TagRegister getTagRegister()
	{
		return tagRegister;
	}
	

	public String getIceFileNameWithoutExtension()
	{
		String fileNameWithoutExt = null;
		String fileName = getIceFileName();
		// A null name gives the text "null". replace removes every ".ice", e.g. "plan.ice" becomes
		// "plan" and "a.ice.ice" becomes "a".
		if(fileName != null)
			fileNameWithoutExt = fileName.replace(".ice", "");
		else
			fileNameWithoutExt = "null";
		return fileNameWithoutExt;
	}
	
	
	@Override
	public int saveToXMLFile(File xmlFile, boolean vp, boolean addId)
	{
		return saveToXMLFile(xmlFile, vp, addId, null);
	}
	
	@Override
	public int saveToXMLFile(File xmlFile, boolean vp, boolean addId, InternalIceFileResourceManager internalIceFileResourceManager)
	{
		// Any exception from the base save is stored in SaveCommand.saveErrors rather than thrown,
		// and the call returns 2.
		int retCode = 2;
		try
		{
			retCode = super.saveToXMLFile(xmlFile, vp, addId, internalIceFileResourceManager);
		}
		catch(Exception e)
		{
			retCode = 2;
			SaveCommand.saveErrors.add(e);
		}
		return retCode;
	}
	
	@Override
	public void setAttributeHashMapFromXML(Node typeNode)
	{
		super.setAttributeHashMapFromXML(typeNode);
		Attribute attr = getAttributeObject("EnableGSAPricing");
		if(attr != null )
		{
			String curVal = attr.getValueAsString();
			// Older boolean text is mapped case-insensitively to Yes/No; any other value is left
			// unchanged.
			if ("true".equalsIgnoreCase(curVal))
				attr.setCurrentValueAsString("Yes");
			else if ("false".equalsIgnoreCase(curVal))
				attr.setCurrentValueAsString("No");
		}
	}

	
	// Intentionally does nothing for the solution itself.
	public void setDirty()
	{
	}
	
	
	public void setDirtyForSolutionRedraw()
	{
		// The walk covers the whole tree; only EntityObject nodes are marked.
		for(IceEntity entity : BreadthFirstIceEntityNodeIteration.iterable(this))
		{
			if(entity instanceof EntityObject)
				((EntityObject)entity).setJustThisDirty();
		}
	}
	
	
	public void setDirty(int x)
	{
		// Nothing changes in the model here, the data is only marked stale.
		for(IceEntity entity : BreadthFirstIceEntityNodeIteration.iterable(this))
		{
			IceStaleProvisoryAspect staleAspect = entity.findAspect(IceStaleProvisoryAspect.class);
			if(staleAspect != null)
				staleAspect.setStale(true, IceStaleProvisoryAspect.StaleRecursion.NO_RECURSION);
		}
	}
	
    
	public float getStartCutAngle()
	{
		return 1.5707963267948966f;
	}
	public float getEndCutAngle()
	{
		return 1.5707963267948966f;
	}
	
	
	
	public boolean isLoading(){return isLoading;}
	
	public void setLoading(boolean loading){this.isLoading=loading;}


	public boolean isMerging() {
		return isMerging;
	}
	public void setMerging(boolean merging) {
		this.isMerging = merging;
	}

	
	public static PricingTable rawPriceTable;
	public static PricingTable getRawPriceTable() {
		return rawPriceTable;
	}
	public static void setRawPriceTable(PricingTable rawPriceTable) {
		Solution.rawPriceTable = rawPriceTable;
	}

	
	public void setModifyIntersectionWalls(boolean b)
	{
		this.modifyIntersectionWalls=b;
	}
	public boolean getModifyIntersectionWalls()
	{
		return modifyIntersectionWalls;
	}
	
	public String getMASReferenceNumber()
	{
		String reference = null;
		Attribute masReference = this.getAttributeObject("MAS_Reference_No");
		if(masReference != null)
		{
			// An empty reference is reported as null, the same as a missing attribute.
			if(masReference.getValueAsString().length() > 0)
				reference = masReference.getValueAsString();
		}
		return reference;
	}
	
	public void setMASReferenceNumber(String reference)
	{
		Attribute masReference = this.getAttributeObject("MAS_Reference_No");
		if(masReference != null)
			masReference.setCurrentValueAsString(reference);
	}	
	
	public boolean isMainSolution()
	{
		return isMainSolution;
	}	
	
	
	public void setMainSolution(boolean isMain)
	{
		// Only a true value registers this solution with TweakerManager. Passing false leaves any
		// earlier registration in place.
		if (isMain) {			
			TweakerManager.getInstance().setSolution(this);
		}
		this.isMainSolution=isMain;			
		// Every call, even with an unchanged flag, replaces the version history and drops earlier
		// entries.
		versionHistory = new IceVersionHistory();
		if(this.solution2DNode != null){
			this.solution2DNode.setTemporary(!isMain);
		}
	}
	

	public void setWallCount(int wallCount) {
		this.wallCount = wallCount;
	} 

	public void resetWallCount() {
		// Takes the first element of the segment counts as the wall count.
		wallCount = getSegmentCount()[0];
	}

    
	public String toString()
	{
		return getDescription();
	}
	
	
	public WireIntentFactory getWireIntentFactory()
	{
		WireIntentFactory inforce = getChild(WireIntentFactory.class, true);
		return inforce;
	}
	
	public BasicWireIntentFactory getGeneralWireIntentFactory()
	{
		BasicWireIntentFactory inforce = getChild(BasicWireIntentFactory.class, true);
		return inforce;
	}
	
	public MiscItemsBucket getMiscItemsBucket()
	{
		MiscItemsBucket miscbucket = getChild(MiscItemsBucket.class, true);
		return miscbucket;
	}
	
	public ModularIntentContainer getGenericIntentContainer()
	{
		ModularIntentContainer inforce = getChild(ModularIntentContainer.class, true);
		return inforce;
	}
	
	public BasicElectricalSolution getElectricalSolution()
	{
		BasicElectricalSolution inforce = getChild(BasicElectricalSolution.class, true);
		return inforce;
	}

	
	
	
	public WireIntentFactory createWireIntentFactory()
	{
		// Each call builds and adds a new factory; nothing checks for an existing one.
		WireIntentFactory inforce = new WireIntentFactory("Wire Intent Factory", typeObjectByName("WireIntentFactoryType"));
		
		super.addToTree(inforce);

		return inforce;
	}
	
	
	public BasicWireIntentFactory createGeneralWireIntentFactory()
	{
		BasicWireIntentFactory inforce = new BasicWireIntentFactory("General Wire Intent Factory", typeObjectByName("General_WireIntentFactoryType"));
		
		super.addToTree(inforce);

		return inforce;
	}
	
	public ModularIntentContainer createIntentContainer()
	{
	    
		ModularIntentContainer inforce = new ModularIntentContainer("Intent Container", typeObjectByName("Generic_Intent_Container_Type") );
		
		super.addToTree(inforce);

		return inforce;
	}
	
	
	public BasicElectricalConfiguration getElectricalConfiguration()
	{
		BasicElectricalConfiguration inforce = getChild(BasicElectricalConfiguration.class, true);
		return inforce;
	}
	
	
	public void validateCannotExistInSolutionEntities()
	{
		// Victims are gathered first and destroyed afterwards, so destroy never alters the child
		// list while it is being iterated. Only direct children are checked.
		Vector<CannotExistInSolution> victims = new Vector();
		
		Iterator it =  getChildren();
		while(it.hasNext())
		{
			Object child = it.next();
			if(child instanceof CannotExistInSolution){
				victims.add((CannotExistInSolution)child);
			}
		}
		
		for(int i = 0; i < victims.size(); i++){
			(victims.elementAt(i)).destroy();
		}
	}


	
	// populates a datastructure of the unique elevation pages that need to be read through.
	public TreeMap<String, String> registerElevationTags()
	{		
		TreeMap<String, String> dataMap = new TreeMap<String, String>();
		Iterator i = new EnumerationIterator(this.breadthFirstEnumeration());
		while( i.hasNext())
		{
			Object obj = i.next();
			if(obj instanceof TypeableEntity)
			{						
				String tag = ((TypeableEntity)obj).getShippingTag();
				// Tags equal to "ERR" and empty tags get no elevation label.
				if (tag.equals("ERR") || tag.length() <=0)
					continue;
				
				((TypeableEntity)obj).solveElevationLabelForTag(tag, -2, dataMap);
			}			
		}
		
		return dataMap;
	}
	
	public void runPreReportWork()
	{
		clearExistingFlag();
	}
	
	public void runPostReportWork()
	{		
		WarningReason4006.addRequiredWarning(WarningReason4006.calculateMatchedElevationEntities(this));
		PlanDetailUtility.calculateMatchedDetails(this);
	}
	
	public static void addElevationTagForSearching(String tag, 
			String desc, 
			TreeMap<String, String> tagsToSearch)
	{
		// The key is trimmed, so " A1 " and "A1" share one entry. A new desc is appended with a
		// comma unless its text already occurs in the entry, e.g. "North" then "South" gives
		// "North,South", while "Nor" after "North" is skipped.
		String data = tag.trim();
		String entry = (String) tagsToSearch.get(data);
		if (entry != null && !entry.contains(desc))
			tagsToSearch.put(data, entry + "," + desc);
		else if (!tagsToSearch.containsKey(data))
			tagsToSearch.put(data, desc);
	}
	
	public static void printElevationSearchMap(IceBoxMainPanel ibmp)
	{
		Solution mainSol = ibmp.getSolution();
		TreeMap<String, String> tagMap = mainSol.registerElevationTags();
		
	    if (tagMap != null)
		{		    	
	    	Iterator iter = tagMap.keySet().iterator();
			while(iter.hasNext())
			{
				iter.next();
			}			
		}		
	}
	
	private IceVersionHistory versionHistory = null;
	private boolean enableVersionHistory = true;
	public IceVersionHistory getVersionHistory(){
		return versionHistory;
	}

	
	public void setVersionHistoryEnable(boolean status) {
		this.enableVersionHistory = status;
	}


	public boolean isVersionHistoryEnable() {
		return enableVersionHistory;
	}
	
	public void createVersionHistory(ICEFileOpenState state){
		// History is recorded only when both the history and the file version exist. The time is
		// always "00:00", and the conflict list is added only for files opened with conflicts.
		if(versionHistory != null && iceFileVersion != null){
			try{
				List<String> installedPlugins = getInstalledPluginComponentsForVersionHistory();
			if(state.equals(ICEFileOpenState.FILE_OPENED_WITH_CONFLICTS)){
				List<String> resolvedConflicts = OpenCommand.getUnresolvedConflictsFromLastOpenSession();
				versionHistory.addVersion(iceFileVersion.toString(), iceFileCreateDate, "00:00", iceFilePath, iceFileName, solutionCreator, getVersionNotes(), installedPlugins, resolvedConflicts);
			}else{
				versionHistory.addVersion(iceFileVersion.toString(), iceFileCreateDate, "00:00", iceFilePath, iceFileName, solutionCreator, getVersionNotes(), installedPlugins);
			}
			}catch(Exception e){
				System.out.println("Automatically Generated Exception Log(Solution.java,8491)[" + e.getClass() + "]: " + e.getMessage());
                logger.error( e.getMessage(), e );                        
			}
		}
	}
	
	/**
	 * Splits the quote summary CSV into lines and returns them as a vector of strings,
	 * each ending with a newline.
	 */
	private Vector<String> getVersionNotes() {
		Vector<String> notes = new Vector<String>();
		QuoteSummary summary = new QuoteSummary();
		addToQuoteSummary(summary);
		StringBuffer buf = new StringBuffer();
		summary.writeSummaryCSV(buf, '|', 0.0f);
		// split drops the newlines and any trailing empty lines; each kept line gets its "\n"
		// back, e.g. "a\nb\n" gives "a\n" and "b\n".
		String[] sb = buf.toString().split("\n");
		for(String s: sb)
			notes.add(s+"\n");
		return notes;
	}


	public void addToQuoteSummary(QuoteSummary summary)
	{
		super.addToQuoteSummary( summary );
		float total = summary.getTotalLength();
		// The total length is sent to the profile broker only when positive, formatted with df2.
		// Every profile adapter then sees the summary regardless.
		if( total > 0 )
		{
			Float totalRaw = Float.valueOf( total );
			String totalStr = MathUtilities.df2.format(totalRaw);				
			ProfileBroker.getProfileBroker().add(  "totalWallLength (in)", totalStr );
		}
		Collection<IceProfileAdapter> adapters = PluginManager.getIceProfileCustomizer().getAttributesAdapters();
		for( IceProfileAdapter adpt : adapters )
		{
			adpt.handleQuoteSummary( summary );
		}
	}
	
	public boolean isTooFar()
	{
		boolean tooFar = false;
		// Minimums start at +MAX_VALUE and maximums at -MAX_VALUE, so any real point replaces
		// them.
		float[] extremPoints = new float[]{Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE };
		getExtremePoints(extremPoints);
		// Both seeds survive only when getExtremePoints found nothing; in that case the check is
		// skipped and the result is false. One changed extreme is enough to run the limit test,
		// e.g. an x of 150000 exceeds 100000 and returns true.
		if(!isMaxFloat(extremPoints[0]) || !isMaxFloat(extremPoints[1]) || !isMaxFloat(extremPoints[2]) || !isMaxFloat(extremPoints[3])){
			tooFar = isTooFar(extremPoints[0]) || isTooFar(extremPoints[1]) || isTooFar(extremPoints[2]) || isTooFar(extremPoints[3]); 
		}
		return tooFar;			
	}
	
	
	private boolean isTooFar(float value){
		return Math.abs(value) > LIMIT_OF_WORKPACE;
	}
	
	private boolean isMaxFloat(float value){
		// Compares the absolute value with a small tolerance, so both the +MAX_VALUE and
		// -MAX_VALUE seeds count as untouched.
		return MathUtilities.isSameFloat(Math.abs(value), Float.MAX_VALUE, 0.001f);
	}
	
	public Snappable getFirstSnappableChild()
	{
		Iterator iter = this.getChildren();
		while (iter.hasNext()) 
		{
			Object entity = iter.next();
			if (entity instanceof Snappable) 
			{
				return (Snappable) entity;
			}
		}
		return null;
	}

	
	public Collection<AbstractWallSegment> getSegments()
	{			
		Collection<AbstractWallSegment> result = this.<AbstractWallSegment>getChildrenByClass( AbstractWallSegment.class, true, true );
		
		return result;
	}

	
	public void showStyleUsage(String styleName)
	{		
		if(styleName == null || styleName.length() == 0) return;
		
		Collection<AbstractWallSegment> segs = this.getSegments();
		
		for(AbstractWallSegment ws : segs)
		{
			String stylename = ws.getCurrentFrameStyleName();
			if(styleName.equals(stylename))
			{
				Attribute styleAttr = ws.getAttributeObject(ws.getStyleNameAttributeName());
				if(styleAttr != null)
				{
					ws.setStyleOwnerSelected(styleAttr);
				}
			}
		}
		
	}
	
	
	
	private static Collection<UpgradeListener> upgradeListeners = new Vector<UpgradeListener>();
	
	public static void addUpgradeListener(UpgradeListener listener)
	{
		// A listener is added once. The list is static, so listeners hear upgrade events from
		// every solution, in the order they were added.
		if( !upgradeListeners.contains(listener) ) upgradeListeners.add( listener );
	}
	
	public static void removeUpgradeListener(UpgradeListener listener)
	{
		upgradeListeners.remove( listener );
	}
	
	public static void fireTypeUpgradeEvents( String itemName, String optName, String objID )
	{
		for(UpgradeListener listener : upgradeListeners)
		{
			listener.typeUpgraded( itemName, optName, objID );
		}
	}

	public static void fireOptionUpgradeEvents( String itemName, String optName, String objID )
	{
		for(UpgradeListener listener : upgradeListeners)
		{
			listener.optionUpgraded( itemName, optName, objID );
		}
	}
	
	public static void fireLWTypeUpgradeEvents( String itemName, String optName, String objID )
	{
		for(UpgradeListener listener : upgradeListeners)
		{
			listener.lwTypeUpgraded( itemName, optName, objID );
		}
	}
	
	public List<CustomLibraryGroup> getCustomLibraryGroups(){
		List<CustomLibraryGroup> customLibraryGroups = null; 
		int rountV2 = 0; 
		// Retries up to 10 times when the child list changes during the scan. If every attempt
		// fails, the result is null.
		while(rountV2 < 10){
	 		try{
	 			customLibraryGroups = getChildrenByClass(CustomLibraryGroup.class, false, true);
	 			break;
	 		}catch(ConcurrentModificationException cme){
	 			logger.warn("Concurrent Access to solution while getting CustomLibraryGroup, retrying...", cme);
	 		}
	 		rountV2++;
	 	}
		return customLibraryGroups;
	}
	
	@Deprecated
	public NonVisibleCatalogItemContainer getNonVisibleCatalogItemContainer(){
		return getChild( NonVisibleCatalogItemContainer.class, true );
	}
	
	@Deprecated
	public CustomNonVisibleItemContainer getCustomNonVisibleItemContainer(){
		return getChild( CustomNonVisibleItemContainer.class, true );
	}
	
	public CustomCatalogItemContainer getCustomCatalogItemContainer(){
		return getChild( CustomCatalogItemContainer.class, true );
	}

	public void drawCad(ICadTreeNode fatherNode, int variant)
	{
		SessionTimers.DRAW_CAD.start();
		this.drawChildrenCad(fatherNode, variant);
		
		SessionTimers.DRAW_CAD.stop();
	}
	
	/*
	 * Draws the CAD of the regular children first; entity proxies are drawn afterwards.
	 */
	public void drawChildrenCad(ICadTreeNode fatherNode, int variant)
	{
		try
	    {
			Queue<EntityProxy> proxyQueue = new LinkedList<EntityProxy>(); 
			// Iterates a cloned child list, so drawing a child can change the tree without
			// breaking this loop. Every child must be an EntityObject; otherwise the cast fails
			// and the catch below stops the remaining drawing.
			Iterator iter = this.getClonedChildren();
			while (iter.hasNext())
			{
				EntityObject entity = (EntityObject) iter.next();
				
				// Proxies are deferred until the other children are drawn
				if (entity instanceof EntityProxy)
					proxyQueue.add( (EntityProxy)entity );
				else
					entity.drawCad(fatherNode, variant);
			}

			// Proxies are drawn only after every regular child, in the order they were met.
			iter = proxyQueue.iterator();
			while (iter.hasNext())
			{
				EntityProxy proxy = (EntityProxy) iter.next();				
				proxy.drawCad(fatherNode,variant);
			}
	    } 
		catch (Exception e)
		{
			System.out.println("Automatically Generated Exception Log(Solution.java,8741)[" + e.getClass() + "]: " + e.getMessage());
			e.printStackTrace();
		}

	}
	
	public String getReconfiguredFileName() {
		return this.reconfigureFileName;
	}
	
	public void setReconfiguredFileName(String reconfigureFileName) {
		this.reconfigureFileName = reconfigureFileName;
	}


	public void setTagRegister(TagRegister tagRegister)
	{
		this.tagRegister = tagRegister;
	}



	public Vector<EntityObject> getAllAngryEntities()
	{
		Vector<EntityObject> listOfEntities = new Vector<EntityObject>();
			
		// Walks the whole tree breadth-first and collects every EntityObject that has a warning.
		Iterator it = new EnumerationIterator(breadthFirstEnumeration());
		while(it.hasNext())
		{        		
			Object obj = it.next();
			if(obj instanceof EntityObject)
			{
                EntityObject wantopost = (EntityObject)obj;
                if(wantopost.hasWarning())
                	listOfEntities.add(wantopost);
			}
		}
			
		return listOfEntities;
	}

	
	
	public static void refreshWorldFromDB()
	{
		// World caches are cleared and authorization is redone before initWorld, so the world is
		// rebuilt from the database rather than from the cached data.
		setWorldTypes(null);
		setWorldOptions(null);
	    setWorldAttributeProxy( null );
	    setWorldLightWeightTypes( null );
	    
	    // perform authorization again
	    AuthorizationProxy.performAuthorization();
	    
		databases.clear();
		initWorld();
	}

	
	public static void testOptionAssets()
	{
		// The innermost call, for ASE with 0, runs first. Each result is passed as the last
		// argument of the call around it, ending with Texture3D.
		testOptionAssets_AssetName("Texture3DPath", "Texture3DFile", "Texture3D", 
		testOptionAssets_AssetName("CAD3D_Path", "CAD3D_File", "CAD3D", 
		testOptionAssets_AssetName("CAD_Elev_Script_Path", "CAD_Elev_Script_File", "CAD_Elev_Script", 
		testOptionAssets_AssetName("Option_Icon_Path", "Option_Small_Icon_File", "Option_Small_Icon", 
		testOptionAssets_AssetName("Option_Icon_Path", "Option_Small_Icon_File", "Option_Small_Icon", 
		testOptionAssets_AssetName("Option_Icon_Path", "Option_Large_Icon_File", "Option_Large_Icon", 
		testOptionAssets_AssetName("SVG_Elevation_Path", "SVG_Elevation_File", "SVG_Elevation", 
		testOptionAssets_AssetName("Cad_Elevation_Path", "Cad_Elevation_File", "Cad_Elevation", 
		testOptionAssets_AssetName("SVG_Path", "SVG_File", "SVG", 
		testOptionAssets_AssetName("CAD_Path", "CAD_File", "CAD", 
		testOptionAssets_AssetName("Finish_Texture_Path", "Finish_Texture_File", "Finish_Texture", 
		testOptionAssets_AssetName("TexturePath", "TextureFile", "Texture", 
		testOptionAssets_AssetName("ASE_Path", "ASE_File", "ASE", 
        0)))))))))))));
	}

}
