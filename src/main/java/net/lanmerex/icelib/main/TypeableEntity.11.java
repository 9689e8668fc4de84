package net.lanmerex.icelib.main;
import java.io.File;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.events.DataModelListener;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.proxy.AccessiblePossibleValues;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;
import net.lanmerex.icelib.main.attributes.proxy.OptionAttributeProxy;
import net.lanmerex.icelib.main.questions.BasicQuestion;
import net.lanmerex.icelib.main.questions.Question;
import net.lanmerex.icelib.report.IgnoreSkuQuoteReportable;
import net.lanmerex.icelib.report.IndicatorQuoteReportable;
import net.lanmerex.icelib.report.QuoteReportable;
import net.lanmerex.icelib.report.ReportLevelOptimizeQuoteReportable;
import net.lanmerex.icelib.report.generalquote.GeneralQuote;
import net.lanmerex.icelib.report.generalquote.GeneralQuoteReportNode;
import net.lanmerex.icelib.report.quote.Quotable;
import net.lanmerex.icelib.report.worksheet.utils.IceWorksheetRowSelectionState;
import net.lanmerex.icelib.ui.OptionProxyValue;
import net.lanmerex.icelib.ui.PropertyEditor;
import net.lanmerex.icelib.ui.attribute.explorer.ui.entity.PossibleValue;
import net.lanmerex.icelib.undo.iceobjects.AttributeHashMapWithUndo;
import net.lanmerex.utilities.SortedCollection;
import net.dalmedex.icebox.utilities.Path;
import net.dalmedex.icebox.utilities.Resource;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.IndicatorUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.OptionIndicatorable;
import net.dalmedex.icecore.basemodule.constants.BaseConstants;
import net.dalmedex.icecore.basemodule.interfaces.TypeableInterface;

import org.apache.log4j.Logger;

public class TypeableEntity extends EntityObject implements TypeableInterface, Quotable, QuoteReportable, 
																														ReportLevelOptimizeQuoteReportable, IndicatorQuoteReportable, IgnoreSkuQuoteReportable,
																														DrawingNumberCalculatable, OptionIndicatorable
{
	private static Logger logger = Logger.getLogger(TypeableEntity.class);
	
	protected TypeObject currentType;
	protected OptionObject currentOption;
	protected boolean optionChangedCadFlag = false;
	protected Collection<Question> questions = null;
	
	@Override
	protected void handleConflictingIndicators()
	{
		super.handleConflictingIndicators();
		
		// Cleared before the rescan so conflicts that no longer apply disappear. Because this runs
		// before the early return below, a missing option or map still leaves no questions.
		if( questions != null )
			questions.clear();
		
		//-- Get current option object to check possible values.
		OptionObject currentOption = getCurrentOption();
		AttributeHashMapWithUndo attributeHashMap = getAttributeHashMap();
		
		if( currentOption == null || attributeHashMap == null )
			return;
		
		Attribute localAttribute;
		AttributeProxy localAttributeProxy = null;
		String localAttributeKey = null;
		
		Attribute optionAttribute = null;
		
		for( Iterator attritr = attributeHashMap.values().iterator(); attritr.hasNext(); )
		{
			localAttribute = (Attribute)attritr.next();
			
			if( localAttribute == null )
				continue;
			
			localAttributeProxy = localAttribute.getAttributeProxy();
			
			// Only attributes whose proxy shows the question mark are checked for conflicts.
			if( !doesIndicatorHaveCorrectFlagsForQuestionMarkDisplay( localAttributeProxy ) )
				continue;
			
			localAttributeKey = localAttribute.getKey();
			
			//-- If current attribute does not exist in CurrentOption then skip it.
			optionAttribute = currentOption.getAttributeObject(localAttributeKey);
			
			if( optionAttribute == null )
				continue;
			
			//-- Skip attributes that are not in the type's priority list.
			TypeObject tObject = this.getCurrentType();
			Priority plist[] = tObject.getPriorityList();
			
			// A type without a priority list checks every attribute. With a list, only listed keys
			// are checked.
			if( plist != null && !PropertyEditor.isAttributeInPriorityList( plist, localAttributeKey ) )
				continue;
			
			//-- If the local Attribute is not equal to the optionAttribute
			//-- then we need to notify the user that there is a conflict.
			if( localAttribute.equals( optionAttribute ) )
				continue;
			
			String optionValueString;
			String localValueString;
			
			// For a multi-value attribute only the first value is compared and offered.
			optionValueString = getOptionValue(optionAttribute.getValueAsString());
			
			optionValueString = getAttributePossibleDescription( localAttributeKey, optionValueString, tObject );
			
			// With confirmation on, the conflict is only recorded as a question and the attribute
			// keeps its value. Otherwise the option's value is written at once.
			if( IceBoxApp.CONFIRM_CONFLICTING_INDICATORS )
			{
				//-- Ask the user about the conflict through a question.
				if( questions == null )
					questions = new Vector<Question>();
				
				Collection<EntityObject> entities = new LinkedList<EntityObject>();
				entities.add( this );
				localValueString = getAttributePossibleDescription( localAttributeKey, getOptionValue(localAttribute.getValueAsString()), tObject );
				
				questions.add( createQuestion(entities, 
					createWarningString( localAttributeProxy.getPrompt(), localValueString, optionValueString ),
					localAttributeKey, 
					optionValueString, 
					localValueString,
					localAttribute.isMaterial() ));
			}
			else
			{
				// Overwrites the local value with the option's value. The flags below stop it from
				// being inherited again and stop it from being asked about again.
				createNewAttribute(localAttributeKey, optionValueString );
				Attribute attr = getAttributeObject(localAttributeKey);
				attr.setLikeToInherit(false);
				attr.setEditedByUser(true);
				attr.setAlreadyConfirmed(true);
				
				traverseSetEditedByUser(true);
			}
		}
	}
	
	protected boolean doesIndicatorHaveCorrectFlagsForQuestionMarkDisplay( AttributeProxy proxy )
	{
		return proxy.isQuestionMarkDisplay();	
	}
	
	/**
	 * Produces three lines, for example "ICE is using: Oak", "Instead of the intended Finish:
	 * Maple", then the fixed note.
	 */
	protected String createWarningString( String userDefPrompt, String displayedValue, String possValue )
	{
		return "ICE is using: " + possValue + "\nInstead of the intended "
			+ userDefPrompt + ": " + displayedValue + "\n(Other selections make it no longer available)";
	}
	
	protected Question createQuestion( Collection<EntityObject> entities, String warningString, String atKey, 
																														String displayedValue, String possVal, boolean isMaterial )
	{
		return new BasicQuestion( entities, warningString, atKey, displayedValue, possVal, isMaterial );
	}
	
	/**
	 * Merges questions that are equal into one question that holds all of their entities. A null
	 * or empty collection is left as it is.
	 */
	protected final void collapseQuestionNodes(Collection<Question> testCollection)
	{
		if (testCollection == null) { return; }
		if (testCollection.size() < 1) { return; }
		
		Collection<Question> collapsedNodes = new LinkedList<Question>();
		Collection<Question> removedNodes = new LinkedList<Question>();
		
		for (Question question : testCollection)
		{
			// removedNodes holds every member of groups already merged, so a later duplicate is
			// skipped rather than merged twice.
			if (collapsedNodes.contains(question) || removedNodes.contains(question))
				continue;
			
			Collection<EntityObject> tempEntities = new LinkedList<EntityObject>();
			
			for (Question tempQuestion : testCollection)
			{
				if (question.equals(tempQuestion))
				{
					tempEntities.addAll(tempQuestion.getEntities());
					removedNodes.add(tempQuestion);
				}
			}

			question.addAll(tempEntities);
			collapsedNodes.add(question);
		}
		
		// removeAll drops every question equal to a kept one, including the kept question itself.
		// addAll then puts back one merged question per group, so merged questions end up after
		// the untouched ones.
		testCollection.removeAll(removedNodes);
		testCollection.addAll(collapsedNodes);
	}
	
	
	private static String getOptionValue( String valueString )
	{
		if( OptionAttributeProxy.isMultiValueAttribute( valueString ) )
			valueString = OptionAttributeProxy.getFirstValueFromMultiValueAttribute( valueString );
		
		return valueString;
	}
	
	
	
	public Vector<OptionObject> getPossibleOptionsForAttribute(String prompt)
	{
		return IndicatorUtilities.filterUpToAttribute(prompt, this, null, getPossibleOptions());
	}
	
	public Vector<OptionProxyValue> getPossibleValuesPublic(AccessiblePossibleValues apv)
	{
		return getPossibleValues(apv);
	}
	
	
	@Override
	public IceWorksheetRowSelectionState getSelectionStateForWorksheet() {
		// Never reports a partial state, only FULL or NONE.
		return this.isSelected() ? IceWorksheetRowSelectionState.FULL : IceWorksheetRowSelectionState.NONE;
	}

	@Override
	public boolean isLocalAttribute(String attributeKey) {
		// Local means the current option defines the key and the entity's attribute is not
		// hybrid-inherited.
		return (getCurrentOption().getAttributeObject(attributeKey) != null && !getAttributeObject(attributeKey).isHybridInheritance());
	}

	@Override
	public void handleSelect(boolean control, boolean shiftBefore, boolean shiftAfter) {
		// Control toggles the selection, and any other click selects. The shift flags are ignored.
		if (control) {
			this.setSelected(!this.isSelected());
		}
		else 
			this.setSelected(true);
	}

	
	/**
	 * Falls back from the small icon to the large icon, then to the images placeholder. A null
	 * option gets the product-parts placeholder.
	 */
	@Override
	public File getOptionIcon(OptionObject optionObject) 
	{
		File file = null;
		if (optionObject != null) 
		{
			file = Resource.getSmallIconFile(optionObject);
			if (file == null) 
			{
				file = Resource.getLargeIconFile(optionObject);
			}
			if (file == null)
				file = new File(Path.IMAGES + "NoImage.JPG");
			if (file != null)
				return file;
		}
		file = new File(Path.PRODUCT_PARTS + "NoImage.jpg");
		return file;
	}
	
 
	@Override
	protected final Collection<Attribute> getAttributesForAttributeExplorer() 
	{
		Collection<Attribute> unorderedAttributes = super.getAttributesForAttributeExplorer();
		
		return getAttributesForAttributeExplorer( unorderedAttributes );
	}
	protected final Collection<Attribute> getAttributesForAttributeExplorer( Collection<Attribute> unorderedAttributes )
	{
		Vector<Attribute> orderedAttributes = new Vector<Attribute> ();
		
		SortedCollection<Attribute> sortedCollectionOfUnorderedAttributes = new SortedCollection<Attribute> ();
		// Sorts by the proxy's sub-heading index first. Attributes not claimed by the priority
		// list keep this order at the end.
		for (Attribute attributeObject : validateAttributesForAttributeExplorer( unorderedAttributes )) 
			sortedCollectionOfUnorderedAttributes.add(attributeObject.getAttributeProxy().getSubHeadingIndex(), attributeObject);
		
		// A mutable copy, so priority matches can be removed without touching the sorted
		// collection.
		Collection<Attribute>copyOfSortedCollectionOfUnorderedAttributes = new Vector<Attribute>();
		for (Iterator iterator = sortedCollectionOfUnorderedAttributes.iterator(); iterator.hasNext();) 
		{
			Attribute element = (Attribute) iterator.next();
			copyOfSortedCollectionOfUnorderedAttributes.add(element);
		}
		
		
		TypeObject currentTypeObject = getCurrentType();

		if (currentTypeObject != null) 
		{
			Priority[] priorityList = currentTypeObject.getPriorityList();
			// Did type tells us in which order based on Priority List the Attributes to be placed?
			if (priorityList != null) 
			{
				for (int indexI = 0; indexI < priorityList.length; indexI++) 
				{
					Priority priorityListElement = priorityList[indexI];
					Attribute testedAttributeObject = null;
					for (Attribute attributeObject : copyOfSortedCollectionOfUnorderedAttributes) 
					{
						// Each priority slot takes the first attribute matching either its ID or
						// the type's description indicator. With priority [Width, Height],
						// description indicator Color and sorted input [Color, Height, Width], the
						// Width slot takes Color, giving [Color, Height, Width].
						if (attributeObject != null && (attributeObject.getKey().equals(priorityListElement.getAttributeID()) 
							|| attributeObject.getKey().equals(currentTypeObject.getDescriptionIndicator()) )) 
						{
							orderedAttributes.add(attributeObject);
							testedAttributeObject = attributeObject;
							break;
						}
					}
					if (testedAttributeObject != null)
						copyOfSortedCollectionOfUnorderedAttributes.remove(testedAttributeObject);
				}
			}
		}
		orderedAttributes.addAll( copyOfSortedCollectionOfUnorderedAttributes );
		
		return orderedAttributes;
	}
	
	@Override
	protected boolean shouldShowAttributesForAttributeExplorer()
	{
		return true;
	}


	/**
	 * Without a type or a priority list every attribute passes. With a list, non-indicators always
	 * pass and indicators pass only if listed.
	 */
	protected Collection<Attribute> validateAttributesForAttributeExplorer(Collection<Attribute> atroUnorderedAttributes)
	{
		Vector<Attribute> attroValidatedAttributeObjects = new Vector<Attribute>();
		TypeObject typeObject = getCurrentType();
		
		if (typeObject != null) 
		{
			Priority[] priorityList = typeObject.getPriorityList();
			
			// Did the type tell us which Attributes to show based on Priority List.
			if ((priorityList == null) || (priorityList.length <= 0) || (atroUnorderedAttributes == null)) 
			{
				attroValidatedAttributeObjects.addAll(atroUnorderedAttributes);
			} 
			else 
			{
				// Copy the Priority list into a set for access later.
				HashSet<String> atroPriorities = new HashSet<String> ();
				
				for (Priority priority : priorityList)
					atroPriorities.add(priority.getAttributeID());
				
				// Remove indicator attributes that are not in the priority list.
				for (Attribute attributeObject : atroUnorderedAttributes)
				{
					if (attributeObject != null) 
					{
						if (attributeObject.isIndicator()) 						
						{
							if (atroPriorities.contains(attributeObject.getKey()))								
								attroValidatedAttributeObjects.add(attributeObject);
						} 
						else
						{
							attroValidatedAttributeObjects.add(attributeObject);
						}
					}
				}
				atroPriorities.clear();
				atroPriorities = null;
			}
		} 
		else 
		{
			attroValidatedAttributeObjects.addAll(atroUnorderedAttributes);
		}

		// Keep an attribute only if the collect children flag is up or the entity is selected
		Attribute test;
		// Walks backwards so that removing an element never shifts one not yet visited.
		for (int indexI = attroValidatedAttributeObjects.size() - 1; indexI >= 0; indexI--) 
		{
			test = (Attribute) attroValidatedAttributeObjects.elementAt(indexI);
			test = test.getAttributeProxy().isFlagSet("collect_children_values")?null:test;
			
			if ((test!=null) && !isSelected())
				attroValidatedAttributeObjects.remove(test);
		}
		
		return attroValidatedAttributeObjects;
	} 
	
	public void resetAttributesFromOption(OptionObject optionObject, Collection<String> attributeKeys)
	{
		if (optionObject!=null)
		{
			for (String attributeKey : attributeKeys)
				this.copyAttribute(attributeKey, optionObject.getAttributeValueAsString(attributeKey));
		}
	}

	public void resetToDefaultOption()
	{
		// Changes nothing when there is no type or no default option.
		TypeObject typeObject = getCurrentType();
		if (typeObject!=null)
		{
			OptionObject optionObjectDefault = typeObject.getDefaultOption();
			if (optionObjectDefault!=null)
			{
				setCurrentOption (optionObjectDefault);
				resetAttributesFromOption(optionObjectDefault,getAttributekeysForReset());
			}
		}
	}

	/**
	 * Empty when there is no type or no priority list, in which case the reset copies nothing.
	 */
	protected Collection<String> getAttributekeysForReset() 
	{
		Vector<String> attributeKeysForReset = new Vector(); 
		TypeObject typeObject = getCurrentType();
		if (typeObject!=null)
		{
			Priority[] priorityList = typeObject.getPriorityList();
			if (priorityList != null) 
			{
				for (Priority priority : priorityList)
					attributeKeysForReset.add(priority.getAttributeID());
			}
		}	
		return attributeKeysForReset;
	}
	
	public final boolean isPossibleOption(OptionObject compareTo) 
	{
		// Null never matches. Other options are compared by equals.
		if (compareTo != null)
		{	
			for (OptionObject possibleOption : getPossibleOptions())
			{
				if (possibleOption.equals(compareTo)) 
					return true;
			}
			
		} 
		
		return false;
	}
	
	public void resetLWTypeFromValidateChildTypes(LightWeightTypeObject hopeFromTypeObject)
	{
		setLwTypeCreatedFrom(hopeFromTypeObject);
	}
	
	
	public boolean isOptionChanged()
	{
		return this.optionChangedCadFlag;
	}
	
	public void setOptionChanged( boolean optionChanged )
	{
		this.optionChangedCadFlag = optionChanged;
	}
	
	public final void setCatalogType(CatalogOptionObject.Type type)
	{
		// Defaults to one copy and the pattern ".*".
		setCatalogType(type, 1, ".*");
	}
	
	
  /**
   * Set Materials Catalog with the passed Material Type if the Current Option has
   * CatalogOptionObject.
   * 
   * @param _inEnum
   *            Material Type.
   * @param _iCopy
   *            Number of copies to be set in catalog
   * @param _sArg
   *            Pattern of arguments to be passed to Message Format for Resource String.
   */
	public final void setCatalogType(CatalogOptionObject.Type _inEnum, int _iCopy, String _sArg) 
	{
			
		TypeObject oTypeObject = getCurrentType();
		OptionObject oOptionObject = getCurrentOption();
		
		if (oOptionObject == null) 
		{
			throw new IllegalStateException(
					"TypeableEntity's current option is null. Catalog Type cannot be set at this time.");
		}
		
		if (oTypeObject == null) 
		{
			throw new IllegalStateException(
					"TypeableEntity's current type is null. Catalog Type cannot be set at this time.");
		}
		
		CatalogOptionObject oCatalogOptionObject = oOptionObject.getCatalogPart();
		if (oCatalogOptionObject != null) 
		{
			Catalog.setMaterialType(oCatalogOptionObject.getCatalog(), _inEnum, _iCopy,
					oTypeObject.getDescription(), _sArg);
		}
	}

	/**
	 * Marks the entity modified at most once, if any attribute is reflective, before the base
	 * defaults run.
	 */
	@Override
	public void prepareToHandleDefaults() {
		// This code helps set the model as modified for reflective
		// attributes.
		if (this.currentOption != null) {
			Iterator itr = this.getAttributeHashMap().entrySet().iterator();
			while (itr.hasNext()) {
				Map.Entry me = (Map.Entry) itr.next();
				Attribute a = (Attribute) me.getValue();
				if (this.isReflectiveAttribute(a)) {
					setModified(true);
					break;
				}
			}
		}
		super.prepareToHandleDefaults();
	}

	/**
	 * A type mismatch returns false at once. A missing key makes the result false, but the loop
	 * goes on to log the other missing keys. The first differing value stops it. An empty list
	 * gives true.
	 */
	public boolean compareAttributeList(TypeableEntity testCompareWithObject, List compareList)
	{
		boolean isEqual = true;
		
		if (!this.getCurrentType().equals(testCompareWithObject.getCurrentType()))
		{
			System.out.println("The Entities are not of the same type");
			return false;
		}
		else
		{
			String attributeKey = null;
			for(Iterator itr = compareList.iterator();itr.hasNext();)
			{
				attributeKey = (String)itr.next();
				if (!this.containsAttributeKey(attributeKey) || ! testCompareWithObject.containsAttributeKey(attributeKey))
				{
					System.out.println("Either of the entities does not contain attribute: " + attributeKey);
					isEqual = false;
				}
				else if (testCompareWithObject.getAttributeObject(attributeKey).compareTo(this.getAttributeObject(attributeKey)) != 0)
				{
					isEqual = false;
					break;			
				}
			}
		}
		
		return isEqual;
		
	}
	
	/**
	 * Returns the first question with this key, or null when the key is null or no questions
	 * exist.
	 */
	public Question doesQuestionExistForAttribute(String attribKey)
	{
		if (questions != null && attribKey != null)
		{
			for (Question question : questions)
			{
				if (attribKey.equals(question.getKey()))
					return question;
			}
		}
		return null;
	}
	
	@Override
	protected void collectTheseQuestionsForDraw(Collection<Question> questionsFound)
	{
		if (questions != null)
			questionsFound.addAll(questions);
	}
	
	public void collectTheseQuestionsForDrawPublic(Collection<Question> questionsFound)
	{
		collectTheseQuestionsForDraw(questionsFound);
	}
	
	@Override
	protected void collectQuestionsForParentDraw(Collection<Question> questionsFound)
	{
		// This entity's own questions are collected before the parent's.
		collectTheseQuestionsForDraw(questionsFound);
		super.collectQuestionsForParentDraw(questionsFound);
	}
	
	public Collection<Question> getQuestions()
	{
		// Returns the live collection. It is null until a conflict is first recorded with
		// confirmation on.
		return questions;
	}
	
	
	public Collection<Attribute> getIndicatorAttributes() {
		Collection<Attribute> indicatorAttributes = new Vector<Attribute>();
		// Keys follow the option's attribute list. Keys the entity lacks are skipped.
		Collection<String> attributeListKeys = getCurrentOption().getAttributeListKeys();
		for (String indicatorKey : attributeListKeys) {
			Attribute attr = this.getAttributeObject(indicatorKey);
			if (attr != null && attr.isIndicator()) {
				indicatorAttributes.add(attr);
			}
		}
		return indicatorAttributes;
}
	
	public boolean isElectricalComponent()
	{
		return false; // TypeableEntity should always return false but this will be updated by interested subclasses
	}
	
	
	public List<OptionObject> getVisiblePossibleOptions()
	{
		List<OptionObject> options = new LinkedList<OptionObject>();
		// Returns an empty list when there is no type.
		if (currentType != null) {
			options = currentType.getVisiblePossibleOptions();
		}
		return options;
	}
	
	@Override
	public boolean validateSelf()
	{
		// Starts from the base result and adds the option and type checks, so either one being
		// null makes the result false.
		boolean valid = super.validateSelf();
		
		OptionObject option = getCurrentOption();
		TypeObject type = getCurrentType();
		
		if (option == null)
		{	
			if (type != null)
			{
				// The exception is only logged, for its stack trace. It is never thrown.
				logger.error(this.getClass()+" CurrentOption is Null", new NullPointerException(this.getClass()+" ["+this.getId() + "] CurrentOption [null] CurrentType ["+type.getId()+"]"));
			}
			else
				logger.error(this.getClass() +" CurrentOption && CurrentType are Null", new NullPointerException("TileGroup ["+this.getId() + "] CurrentOption [null] CurrentType [null]"));
			
			valid=false;
		}
		else if (type == null)
		{
			if (option!=null)
			{
				logger.error(this.getClass()+" CurrentType is Null", new NullPointerException(this.getClass()+" ["+this.getId() + "] CurrentOption ["+option.getId()+"] CurrentType [null]"));
			}
			
			valid=false;
		}	
		
		return valid;
	}
	
	
	protected GeneralQuoteReportNode getGeneralQuoteBucketThatContainsEntity()
	{
		GeneralQuote generalQuote;
		Solution solution = getSolution();

		// Returns null without a solution or when the listener found is not a GeneralQuote.
		if (solution != null)
		{
			DataModelListener listener = solution.getStage1DataModelListenerByClass(GeneralQuote.class);
			if (listener != null && listener instanceof GeneralQuote)
			{
				generalQuote = (GeneralQuote) listener;
				return generalQuote.getBucketThatContainsEntity(this);
			}
		}

		return null;
	}
	
	/**
	 * @return if should add quote attributes.
	 */
	private static boolean shouldAddDiscountAttributeForProductManufacture(String manufacturer) {
		// Returns false for any manufacturer listed in BaseConstants.
		for (String LANMEREXFamilyProductManufacturers : BaseConstants.LANMEREXFamilyProductManufacturers) {
			if (LANMEREXFamilyProductManufacturers.equals(manufacturer)) {
				return false;
			}
		}
		return true;
	}
	
	protected boolean shouldAddDiscountAttributes()
	{
		// Panel-builder bucketing or a non-visible entity always gets discount attributes, before
		// any manufacturer or report-level check.
		if( ( isAllowedToBucketUnderPanelBuilder && shouldBeIncludedUnderPanelBuilder() ) || isNonVisible() ) {
			return true;
		}
		
		if (IceBoxApp.is3FormVisible()) {
			return false;
		}
		String manufacturer = getProductManufacturer();
		// A null manufacturer skips the manufacturer check and falls through to the report level.
		if (manufacturer != null && !shouldAddDiscountAttributeForProductManufacture(manufacturer)) {
			return false;
		}
		
		// Otherwise discounts are added only at quote report level 1.
		return GeneralQuote.getQuoteReportLevel(this, manufacturer) == 1;
	}
	
	@Override
	public void addOnTheFlyAttribute()
	{
		super.addOnTheFlyAttribute();
		
		if (shouldAddDiscountAttributes())
		{
			boolean displayOneQuote = IceBoxApp.displayOneQuote();
			
			// One-quote mode uses the Sell_Price_Type and Fixed_Sell_Price pair. Otherwise
			// Discount_Type is used.
			if (displayOneQuote){
				// Each attribute is created only when it is missing, so values already set are
				// kept.
				if (getAttributeObject("Sell_Price_Type") == null){
					createNewAttribute("Sell_Price_Type", "Sell Minus", false, false);
				}
				if (getAttributeObject("Fixed_Sell_Price") == null){
					createNewAttribute("Fixed_Sell_Price", "0", false, false);
				}
			} else{
				if (getAttributeObject("Discount_Type") == null){
					createNewAttribute("Discount_Type", "Sell Minus", false, false);
				}
			}
			if (getAttributeObject("SellDiscount1") == null)
			{
					createNewAttribute("SellDiscount1", "0", false, false);
			}
			if (getAttributeObject("SellDiscount2") == null)
			{
					createNewAttribute("SellDiscount2", "0", false, false);
			}
			if (getAttributeObject("SellDiscount3") == null)
			{
					createNewAttribute("SellDiscount3", "0", false, false);
			}
			if (displayOneQuote){
				if (getAttributeObject("Purchase_Price_Type") == null){
					createNewAttribute("Purchase_Price_Type", "Discount", false, false);
				}
				if (getAttributeObject("Fixed_Purchase_Price") == null){
					createNewAttribute("Fixed_Purchase_Price", "0", false, false);
				}
			}
			if (getAttributeObject("PurchasePercent1") == null)
			{
					createNewAttribute("PurchasePercent1", "0", false, false);
			}
			if (getAttributeObject("PurchasePercent2") == null)
			{
					createNewAttribute("PurchasePercent2", "0", false, false);
			}
			if (getAttributeObject("PurchasePercent3") == null)
			{
					createNewAttribute("PurchasePercent3", "0", false, false);
			}
		}
		
		// Rebuilds the end-date choices only when the current option is not available.
		if (!this.getCurrentOption().isAvailable())
		{
			Attribute endDateIndEntity = this.getAttributeObject("End_Date_Indicator");
			OptionAttributeProxy proxyForUserControlledEndDate = (OptionAttributeProxy)Solution.getWorldAttributeProxy().get("User_Controled_End_Date");
			AttributeProxy endDateProxy = endDateIndEntity != null ? endDateIndEntity.getAttributeProxy() : null;
			
			// Returns from the whole method. This is safe only while this block stays last.
			if (endDateIndEntity == null || proxyForUserControlledEndDate == null || endDateProxy == null)
				return;
			
			Collection<PossibleValue> formattedPossValues = new LinkedList<PossibleValue>();
			for (OptionObject possibleOption : IndicatorUtilities.filterUpToAttribute(endDateProxy.getKey(), this, null, this.getPossibleOptions()))
			{
				String attValue;
				
				attValue = possibleOption.getAttributeValueAsString(endDateProxy.getKey());
				formattedPossValues.add(new PossibleValue(attValue, this.getAttributePossibleDescription(endDateProxy.getKey(), attValue, this.getCurrentType()), null));
			}
			// This proxy comes from the world attribute map rather than from this entity, so
			// clearing it replaces the choices seen everywhere that proxy is used.
			proxyForUserControlledEndDate.getPossibleValues().clear();
			
			for (PossibleValue formattedValue : formattedPossValues)
			{
				if (formattedValue.getValue().isEmpty())
					proxyForUserControlledEndDate.addPossibleValue("");
				else
					proxyForUserControlledEndDate.addPossibleValue(formattedValue.getValue());
			}
			
			// Created only after the possible values are rebuilt, and seeded with the current
			// End_Date_Indicator value.
			this.createNewAttribute("User_Controled_End_Date", this.getAttributeValueAsString("End_Date_Indicator"), false, false);
		}
	}

}
