package net.lanmerex.icelib.main;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;
import net.lanmerex.icebox.IceExceptionHandler;
import net.lanmerex.icelib.filehandling.FileNameConstants;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;
import net.lanmerex.icelib.main.attributes.proxy.OptionAttributeProxy;
import net.lanmerex.icelib.quote.QuoteMaterialContainer;
import net.lanmerex.icelib.report.GenericCompareable;
import net.lanmerex.icelib.report.GenericShippableReportable;
import net.lanmerex.icelib.report.IgnoreSkuQuoteReportable;
import net.lanmerex.icelib.report.IndicatorQuoteReportable;
import net.lanmerex.icelib.report.QuoteReportable;
import net.lanmerex.icelib.report.ReportLevelOptimizeQuoteReportable;
import net.lanmerex.icelib.report.compare.CompareNode;
import net.lanmerex.icelib.report.quote.Quotable;
import net.lanmerex.icelib.report.util.ReportUtility;
import net.lanmerex.utilities.IceFileUtilities;
import net.dalmedex.icebox.utilities.CacheConstants;
import net.dalmedex.icebox.utilities.Path;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.OptionIndicatorable;
import net.dalmedex.icecore.basemodule.interfaces.TypeableInterface;
import net.dalmedex.icecore.plugin.PluginManager;
import net.dalmedex.icecore.plugin.systemInterfaces.IceCoreExtensionAdapter;
import net.dalmedex.icecore.plugin.systemInterfaces.IceCoreFeatureAdapter;
import net.dalmedex.industry.walls.tiles.GenericTile;

public class TypeableEntity extends EntityObject implements TypeableInterface,Quotable,QuoteReportable,ReportLevelOptimizeQuoteReportable,IndicatorQuoteReportable,IgnoreSkuQuoteReportable,DrawingNumberCalculatable, OptionIndicatorable {

    private boolean checkPluginsForIsSpecialFinishProxyForValidateAttributesBetweenOptionAndEntityOnLoad(AttributeProxy proxy)
    {
        boolean isSpecial = false;
        for (IceCoreFeatureAdapter pluginFeature : PluginManager.getIceCoreFeatureCustomizer().getIceCoreFeatureAdapters())
        {
            // |= does not short-circuit, so every feature adapter is asked even after one has
            // answered true. With no adapters the result is false.
            isSpecial |= pluginFeature.isSpecialFinishProxyForValidateAttributesBetweenOptionAndEntityOnLoad(proxy);
        }
        return isSpecial;
    }
    
    /**
     * A multi-value string is collapsed to its first value before being written back. Nothing
     * changes when allowedReplaceAttributes() is false.
     */
    protected void handleConflictingAttributeValueOnLoad(Attribute cookedAttribute) {
        String cookedAttributeKey = cookedAttribute.getKey();
        String cookedCurrentValue = cookedAttribute.getValueAsString();

        if(OptionAttributeProxy.isMultiValueAttribute(cookedCurrentValue))
        {
            cookedCurrentValue = OptionAttributeProxy.getFirstValueFromMultiValueAttribute(cookedCurrentValue);
        }
        Attribute parsedEntityAttribute = getAttributeObject(cookedAttributeKey);
        if (!allowedReplaceAttributes())
        {
            return;
        }

        // Only attributes owned by this entity are overwritten. An attribute owned by another
        // object is left as it is.
        if(parsedEntityAttribute.getOwner() == this)
        {
            parsedEntityAttribute.setCurrentValueAsString(cookedCurrentValue);
        }
    }

    //whether a conflicting value found on load may replace this entity's own attribute value
    protected boolean allowedReplaceAttributes()
    {
        return true;
    }

    @Override
    public long getQuoteSignature() {

        return calculateQuoteSignature();
    }

    /**
     * Type hash plus option hash shifted 4 bits. For example, a type hash of 3 and an option hash
     * of 5 give 3 + 80 = 83.
     */
    public long getMyQuoteSignature()
    {
        long defaultHashValue = -1L;
        return stringHash(getCurrentType().getId(),4)+(stringHash(getCurrentOption().getId(),4)<<4);
    }

    /**
     * Recomputed on every call. Only Quotable children count, and each child signature in turn
     * includes its own children.
     */
    public long calculateQuoteSignature()
    {
        long qSig = getMyQuoteSignature();
        long childSig = 0;

        for(int i = 0; i<getChildCount(); i++)
        {
            if(((EntityObject)getChildAt(i)) instanceof Quotable)
            {
                childSig += ((Quotable)getChildAt(i)).getQuoteSignature();
            }
        }

        // Children's sum is cut to its remainder by 256 and shifted 12 bits above this entity's
        // own part. For example, a sum of 300 gives 44, which adds 180224. Java's % keeps the
        // sign, so a negative sum of -5 adds -20480.
        qSig += (childSig%256)<< 12;

        return qSig;
    }

    @Override
    public boolean attributeCompare(EntityObject entity,Vector variables){
        boolean same = false;
        if(entity instanceof TypeableEntity){
            TypeableEntity typeEntity = (TypeableEntity) entity;
            same = true;
            // The loop stops at the first mismatch. A key missing on either side is skipped, so an
            // empty variable list or all-missing keys give true. The result is false for any
            // non-TypeableEntity.
            for (int i = 0; i < variables.size() && same; i++) {
                Attribute myAtt = getAttributeObject((String) variables.elementAt(i));
                Attribute entityAtt = typeEntity.getAttributeObject((String) variables.elementAt(i));
                if (myAtt != null && entityAtt != null) {
                    boolean attributesSame = ((myAtt.getValueAsString()).equalsIgnoreCase(entityAtt.getValueAsString()));
                    same = same && attributesSame;
                }
            }
        }
        return same;
    }

    public boolean isShippable(){
        return isShippableItem();
    }

    //Subclasses return true for attribute keys to skip when reflecting default public attributes
    public boolean ignoreThisAttributeWhenHandleReflectDefaultPublic(String attributeKey)
    {
            return false;
    }

    @Override
    public boolean ignoreToGenerateCompareTree(Class compareToClass) {
        boolean ignore = false;
        try{
            // Field.get ignores its argument for a static field, so the interface's
            // populateJustSKU constant must be a Boolean. When it is true, the entity is skipped
            // exactly when its quote SKU is null or empty. Reflection failures go to handleCrash
            // and then fall through to the parent's decision.
            if((Boolean) compareToClass.getField("populateJustSKU").get(compareToClass))
            {
                String sku = getSkuForQuote();
                return (sku == null || sku.equals(""));
            }
        }catch(NoSuchFieldException e){
            IceExceptionHandler.handleCrash("NoSuchFieldException while retrieving declared field[populateSKU] from Interface["+compareToClass+"]",e);
        }catch(SecurityException e){
            IceExceptionHandler.handleCrash("SecurityException while retrieving declared field[populateSKU] from Interface["+compareToClass+"]",e);
        }catch(IllegalArgumentException e){
            IceExceptionHandler.handleCrash("IllegalArgumentException while retrieving declared field[populateSKU] from Interface["+compareToClass+"]",e);
        }catch(IllegalAccessException e){
            IceExceptionHandler.handleCrash("IllegalAccessException while retrieving declared field[populateSKU] from Interface["+compareToClass+"]",e);
        }
        return super.ignoreToGenerateCompareTree(compareToClass);
    }

    public String getSkuForQuote()
    {
        String skuString = getSKU();

        // A null SKU is returned as null. Only an empty one is rebuilt from the catalog part name
        // followed directly by the description, with no separator.
        if ("".equals(skuString))
        {
            String catPartNumber = "";
            CatalogOptionObject catOption = getCurrentOption().getCatalogPart();
            if (catOption != null)
            {
                catPartNumber = catOption.getPartName();
            }
            skuString = catPartNumber + getDescription();
        }

        return skuString;
    }

    public String getSKUForXML() {
        String xmlPartNumber = "";
        if(containsAttributeKey("Manufacturer Part #")) {
            xmlPartNumber = getAttributeValueAsString("Manufacturer Part #");
        }

        // A non-empty "Manufacturer Part #" always wins over the catalog SKU.
        if (xmlPartNumber.length() == 0) {
            xmlPartNumber = getCatalogSKUForXML();
        }

        return xmlPartNumber;
    }

    public String getCatalogSKUForXML() {
        String skuString = "";
        CatalogOptionObject catOption = getCurrentOption().getCatalogPart();
        if (catOption != null)
        {
            skuString = catOption.getPartName();
        } else {
            skuString = getSKU();
        }

        // The catalog part name is preferred over the entity's own SKU, and "TBD" in any letter
        // case becomes empty.
        if(skuString.equalsIgnoreCase("TBD")) {
            skuString = "";
        }

        return skuString;
    }

    @Override
    public void populateCompareNode(Class compareToClass, CompareNode root) {
        boolean shouldPopulateSKU = false;

        // Generic attributes are added before, and in addition to, either the SKU-only values or
        // the parent's values.
        if (GenericCompareable.class.isAssignableFrom(compareToClass)){
            populateGenericAttributes(compareToClass,root);
        }

        try{
            // Subclasses return false from shouldCheckSKUSetting to always use the parent's full
            // population instead of the four SKU-only values.
            if(shouldCheckSKUSetting()){
                shouldPopulateSKU=ReportUtility.isPopulateJustSku(compareToClass);
            }

            if(shouldPopulateSKU){
                root.addCompareValue("Base_SKU_Extra", getSkuForQuote());
                root.addCompareValue("nonvisible", isNonVisible());
                root.addCompareValue("SellDiscount", getSellDiscount());
                root.addCompareValue("PurchaseDiscount", getPurchaseDiscount());
            }else{
                super.populateCompareNode(compareToClass,root);
            }
        }catch(NoSuchFieldException e){
            IceExceptionHandler.handleCrash("NoSuchFieldException while retrieving declared field[populateSKU] from Interface["+compareToClass+"]",e);
        }catch(SecurityException e){
            IceExceptionHandler.handleCrash("SecurityException while retrieving declared field[populateSKU] from Interface["+compareToClass+"]",e);
        }catch(IllegalArgumentException e){
            IceExceptionHandler.handleCrash("IllegalArgumentException while retrieving declared field[populateSKU] from Interface["+compareToClass+"]",e);
        }catch(IllegalAccessException e){
            IceExceptionHandler.handleCrash("IllegalAccessException while retrieving declared field[populateSKU] from Interface["+compareToClass+"]",e);
        }
    }

    public boolean shouldCheckSKUSetting(){
        return true;
    }

    //Adds the attributes named in the interface's desiredCompareableAttributes field,
    //using each attribute's prompt as the compare key
    private void populateGenericAttributes(Class compareToClass,CompareNode root){
        String[] extraVariables = new String[0];
        try {
            // A static field is read, so the argument is ignored. On failure the array stays empty
            // and no generic attributes are added.
            extraVariables = (String[]) compareToClass.getField("desiredCompareableAttributes").get(extraVariables);
        } catch (Exception e) {
            System.out.println("Automatically Generated Exception Log(EntityObject.java,8671)[" + e.getClass() + "]: " + e.getMessage());
            e.printStackTrace();
        }
        for (int i = 0; i < extraVariables.length; i++) {
            if (containsAttributeKey(extraVariables[i])) {
                String attributeValue = getAttributeValueAsString(extraVariables[i]);
                // Empty values are skipped. The compare key is the attribute's prompt, not its
                // key.
                if(attributeValue.length()>0){
                    String prompt = AttributeUtilities.getPrompt(getAttributeObject(extraVariables[i]));
                    root.addCompareValue(prompt, attributeValue);
                }
            }
        }
    }

    @Override
    protected void populateCompareNodeWithExtraValues(Class compareToClass, CompareNode root) {
        boolean allowToAddExtraValues = false;
        try {
            allowToAddExtraValues = ReportUtility.isAllowedToAddExtraValues(compareToClass);
        } catch (Exception e) {
            System.out.println("Automatically Generated Exception Log(TypeableEntity.java,7085)[" + e.getClass() + "]: " + e.getMessage());
            System.out.println("TypeableEntity[populateCompareNodeWithExtraValues()] allowToAddExtraValues Field cant be found in Interface: " + compareToClass);
        }

        if (allowToAddExtraValues) {

            root.addCompareValue("Option", getCurrentOption().getId());
            root.addCompareValue("UserTag", getTagNameAttribute());
            // equals, not isAssignableFrom, so sub-interfaces of GenericShippableReportable do not
            // get InitialMSGRTag.
            if(GenericShippableReportable.class.equals(compareToClass))
                root.addCompareValue("InitialMSGRTag", getInitialShippingTag());
        }
        // The parent's extra values are always added, whatever the flag is.
        super.populateCompareNodeWithExtraValues(compareToClass, root);
    }

    /**
     * Starts from the parent's result. UserTag and plugin checks apply only when extra values are
     * allowed and the interface is not SKU-only. SKU-only mode compares the raw getSKU() value. A
     * flag that cannot be read counts as false.
     */
    @Override
    protected boolean compareExtraValues(Class compareToClass, CompareNode root) {
        boolean returnEq = super.compareExtraValues(compareToClass, root);

        boolean populateSKU = false;
        try {
            populateSKU = ReportUtility.isPopulateJustSku(compareToClass);
        } catch (Exception e) {
            System.out.println("Automatically Generated Exception Log(TypeableEntity.java,7115)[" + e.getClass() + "]: " + e.getMessage());
            System.out.println("TypeableEntity[compareExtraValues()] populateSKU Field cant be found in Interface: " + compareToClass);
        }

        boolean allowToAddExtraValues = false;
        try {
            allowToAddExtraValues = ReportUtility.isAllowedToAddExtraValues(compareToClass);
        } catch (Exception e) {
            System.out.println("Automatically Generated Exception Log(TypeableEntity.java,7127)[" + e.getClass() + "]: " + e.getMessage());
            System.out.println("TypeableEntity[compareExtraValues()] allowToAddExtraValues Field cant be found in Interface: " + compareToClass);
        }
        if (allowToAddExtraValues && !populateSKU) {
            returnEq = returnEq && root.compareRequiredValue("UserTag", getTagNameAttribute());
            //PLUGIN CUSTOMIZATION
            Iterator iterator = PluginManager.getIceCoreExtensionCustomizer().getIceCoreExtensionAdapters().iterator();
            while(iterator.hasNext())
            {
                IceCoreExtensionAdapter scoreCoreExtensionAdapter = (IceCoreExtensionAdapter)iterator.next();
                // && short-circuits, so once the result is false the remaining extension adapters
                // are not called at all.
                returnEq = returnEq && scoreCoreExtensionAdapter.compareExtraValues(compareToClass, root, this);
            }
        }
        if (populateSKU) {
            returnEq = returnEq && root.compareRequiredValue("Base_SKU_Extra", getSKU());
        }
        return returnEq;
    }

    protected void mergeMaterialDescriptionVectors(Vector<QuoteMaterialContainer> currentVector, Vector<QuoteMaterialContainer> toAddVector){
        for(int i = 0; i<toAddVector.size();i++) {
            if(!currentVector.contains(toAddVector.elementAt(i))){
                currentVector.addElement(toAddVector.elementAt(i));
            }
        }
    }

    /**
     * Returns this entity if it has Material_Description, else the first direct child that has it,
     * else null. The child is cast to TypeableEntity.
     */
    protected TypeableEntity findMaterialDescription(){
        TypeableEntity result = null;
        Iterator children = getChildren();
        if (containsAttributeKey("Material_Description")) {
                result = this;
        }
        while(children.hasNext()&&result == null){
            EntityObject child = (EntityObject)children.next();
            if(child.containsAttributeKey("Material_Description")){
                result = (TypeableEntity)child;
            }
        }
        return result;
    }

    /**
     * The result is cached under CacheConstants.materialNames, and an empty set is cached too.
     * Names are lowercased, and the set merges this entity's name with every non-quote-stopper
     * TypeableEntity child's names, removing duplicates.
     */
    public Set<String> getMaterialNames() {
        HashSet<String> materialNames = this.getCache(CacheConstants.materialNames, HashSet.class);
        if (materialNames == null) {
            materialNames = new HashSet<String>();
            TypeableEntity materialEntity = findMaterialDescription();
            if (materialEntity != null) {
                String name = materialEntity.getDescriptionText();
                if (!name.isEmpty()) {
                    materialNames.add(name.toLowerCase());
                }
            }

            Iterator children = getChildren();
            while(children.hasNext()){
                Object nextObject = children.next();

                if (nextObject instanceof TypeableEntity) {
                    materialEntity = (TypeableEntity) nextObject;
                    if (!materialEntity.isItemQuoteStopper()) {
                        materialNames.addAll(materialEntity.getMaterialNames());
                    }
                }
            }
            this.addCache(CacheConstants.materialNames, materialNames);
        }
        return materialNames;
    }

    public Vector<QuoteMaterialContainer> getMaterialsDescription(){
        Vector<QuoteMaterialContainer> materialsDescription = new Vector<QuoteMaterialContainer>();
        TypeableEntity materialEntity = findMaterialDescription();

        if(materialEntity!=null){
            String materialDescription = materialEntity.getMaterialDescriptionText();
            // "n/a" is replaced by the surface finish name, which is empty here, so by default
            // such a material adds no entry.
            if (materialDescription != null && materialDescription.equalsIgnoreCase("n/a")){
                materialDescription = getSurfaceFinishNameValue();
            }
            if(materialDescription.length()>0){
                String materialImage = Path.PATH_QUOTE_NA_GIF;
                if(materialEntity instanceof MaterialEntity) {
                    materialImage = ((MaterialEntity)materialEntity).getMaterialImage();
                    if(materialImage != null && materialImage.trim().equalsIgnoreCase("")) {
                        materialImage = getXMLImage(true);
                    }
                }
                
                // Image fallbacks in order: a blank MaterialEntity image is replaced by the XML
                // image, an empty path becomes the NA gif, and a path mentioning neither
                // "finishes" (any case) nor "resources" or "images" also becomes the NA gif.
                if(materialImage != null && materialImage.length() == 0) {
                    materialImage = Path.PATH_QUOTE_NA_GIF;
                }
                boolean isNotSurfaceFinish2 = materialImage.toLowerCase().indexOf("finishes") == -1;
                boolean isNotSpecificExternalPath = !materialImage.contains("resources") && !materialImage.contains("images");
                if(materialImage != null && isNotSurfaceFinish2 && isNotSpecificExternalPath) {
                    materialImage = Path.PATH_QUOTE_NA_GIF;
                }
                
                if(materialEntity instanceof MaterialEntity) {
                    materialsDescription.addElement(new QuoteMaterialContainer((MaterialEntity)materialEntity, materialDescription, materialDescription, "", "",materialImage));
                } else {
                    materialsDescription.addElement(new QuoteMaterialContainer(null, materialDescription, materialDescription, "", "",materialImage));
                }

            }
        }

        Object child;
        for(int i=0; i<getChildCount(); i++) {
            child = (EntityObject)getChildAt(i);
            if(child instanceof TypeableEntity) {
                if(!((TypeableEntity)child).isItemQuoteStopper()) {
                    // Children that are item quote stoppers contribute nothing. Duplicates are
                    // dropped by contains, which uses equals.
                    mergeMaterialDescriptionVectors(materialsDescription, ((TypeableEntity)child).getMaterialsDescription());
                }
            }
        }

        // Images are shared by description before the directory search, so the search runs only
        // for descriptions with no image anywhere in the list.
        replaceAllImageInstancesBasedOnDescription(materialsDescription);

        findFinishesInDirectory(materialsDescription);

        // A color is used only when no material was found.
        QuoteMaterialContainer materialColor = findColor();
        if(materialsDescription.isEmpty() && materialColor != null) {
            materialsDescription.add(materialColor);
        }
        return materialsDescription;
    }

    protected String getMaterialDescriptionText() {
        return getDescriptionText();
    }

    //Gives the first material without an image a finish image matched from its description
    private void findFinishesInDirectory( Vector<QuoteMaterialContainer> matDescVec) {
        Object curDir = null;
        String lowerMatch = "";
        String matDesc = "";

        for(int a=0; a < matDescVec.size(); a++) {
            QuoteMaterialContainer qmc = matDescVec.get(a);
            matDesc = qmc.getDescription();

            if(qmc.getImagePath().indexOf("na.gif") != -1) {
                if(matDesc.trim().indexOf(" ") != -1) {	//Find the first assuming it is the brand part
                    lowerMatch = findFinishMatchingDescription(matDesc.substring(0, matDesc.indexOf(" ")));

                    //Or find from the end the word finish should be last
                    if((lowerMatch.indexOf("na.gif") > -1) && (matDesc.indexOf(" ", matDesc.indexOf(" ")) > -1)) {
                        lowerMatch = findFinishMatchingDescription(matDesc.trim().substring(matDesc.trim().lastIndexOf(" ")));
                    }

                    qmc.setImagePath(lowerMatch);
                    break;
                }
            }
        }
    }

    /**
     * The file name up to ".jpg" must equal the trimmed description, ignoring case. The first
     * match wins and is returned from "resources" onward. Without a match the NA gif path is
     * returned.
     */
    public String findFinishMatchingDescription(String matDesc) {
        String myPath = "";

        for(int f=0; f < IceFileUtilities.allDirectoryFiles.size(); f++) {
            if(IceFileUtilities.allDirectoryFiles.get(f).getName().substring(0,IceFileUtilities.allDirectoryFiles.get(f).getName().trim().indexOf(".jpg")).equalsIgnoreCase(matDesc.trim())) {
                myPath = IceFileUtilities.allDirectoryFiles.get(f).getAbsolutePath().substring(IceFileUtilities.allDirectoryFiles.get(f).getAbsolutePath().indexOf("resources"));
                return myPath;
            }
        }
        return Path.PATH_QUOTE_NA_GIF;
    }

    //Materials that have an image pass it on to materials with the same description
    //that have no image
    private void replaceAllImageInstancesBasedOnDescription(Vector<QuoteMaterialContainer> materials) {
        QuoteMaterialContainer qmcParser = null;
        QuoteMaterialContainer qmcCounter = null;
        String currentParserDesc = "";
        String currentParserPath  = "";

        for (int i = 0; i < materials.size(); i++) {
            qmcParser = (QuoteMaterialContainer) materials.get(i);
            currentParserDesc = qmcParser.getDescription();
            currentParserPath = qmcParser.getImagePath();

            if (currentParserPath.indexOf("na.gif") != -1){
                continue;
            }

            for (int j = 0; j < materials.size(); j++) {
                qmcCounter = (QuoteMaterialContainer) materials.get(j);

                if (qmcCounter != null && qmcCounter.getDescription().equalsIgnoreCase(currentParserDesc)) {
                    if (qmcCounter.getImagePath().indexOf("na.gif") > -1) {
                        qmcCounter.setImagePath(currentParserPath);
                    }
                }
            }
        }
    }

    public String getCustomMaterialDescription()  {
        String result = "", addMe = "";
        Object child;
        // Only a GenericTile joins its MaterialAreaEntity children's custom descriptions, with no
        // separator. Every other entity returns "".
        if (this instanceof GenericTile) {
            Iterator children = getChildren();
            while (children.hasNext()) {
                child = children.next();
                if (child instanceof MaterialAreaEntity) {
                    addMe = ((MaterialAreaEntity) child).getCustomMaterialDescription();
                    if (addMe != null) {
                        result += addMe;
                    }
                }
            }
        } 
        return result;
    }

    public String getMaterialDescription()  {
        Vector materials = getMaterialsDescription();
        if(materials.size()>0){
            // The space is always added, so a material "Oak" with no custom description gives "Oak
            // ".
            return ((QuoteMaterialContainer)materials.elementAt(0)).getName()+" "+getCustomMaterialDescription().trim();
        } else {
            return getCustomMaterialDescription().trim();
        }
    }

    public String getQuoteFormattedMaterialDescriptions() {
        Vector materials = getMaterialsDescription();
        Vector uniqueMaterials = new Vector();

        // Keeps the first of each group that isSameMaterial matches. isSame stays true only when
        // no kept material matches.
        for(Object mat : materials) {
            QuoteMaterialContainer myMat = (QuoteMaterialContainer)mat;
            boolean isSame = true;
            for(Object newMat : uniqueMaterials) {
                QuoteMaterialContainer myNewMat = (QuoteMaterialContainer)newMat;
                if(myNewMat.isSameMaterial(myMat)) {
                    isSame = false;
                }
            }
            if(isSame) {
                uniqueMaterials.add(mat);
            }

        }
        StringBuffer dataBuf = new StringBuffer();
        for(Object mat : uniqueMaterials) {
            QuoteMaterialContainer curMat = (QuoteMaterialContainer) mat;
            dataBuf.append("<mat>");
            dataBuf.append("<mat_description>");
            dataBuf.append(curMat.getDescription());
            dataBuf.append("</mat_description>");

            dataBuf.append("<code>");
            dataBuf.append(curMat.getCode());
            dataBuf.append("</code>");

            dataBuf.append("<category>");
            dataBuf.append(curMat.getCategory());
            dataBuf.append("</category>");

            dataBuf.append("<name>");

            //the name carries the complete material description
            if(curMat != null && getCustomMaterialDescription()!= null) {
                dataBuf.append(curMat.getName()+ " " + getCustomMaterialDescription().trim());
            }

            dataBuf.append("</name>");

            dataBuf.append("<mat-image>");
            String imagePath = curMat.getImagePath();
            if(imagePath.indexOf(FileNameConstants.RESOURCES_DIRECTORY) > -1) {
                // The path is cut to start at the resources directory and backslashes are turned
                // into forward slashes.
                imagePath = imagePath.substring(imagePath.indexOf(FileNameConstants.RESOURCES_DIRECTORY)).replace('\\','/');
            }
            dataBuf.append(imagePath);
            dataBuf.append("</mat-image>");

            dataBuf.append("<image>");
            String quoteImagePath = curMat.getImagePath();
            if(quoteImagePath.indexOf(FileNameConstants.RESOURCES_DIRECTORY) > -1) {
                quoteImagePath = quoteImagePath.substring(quoteImagePath.indexOf(FileNameConstants.RESOURCES_DIRECTORY)).replace('\\','/');
            }
            // Only <image> gets the "../../" prefix. <mat-image> keeps the bare path.
            dataBuf.append("../../" + quoteImagePath);
            dataBuf.append("</image>");

            dataBuf.append("</mat>");
        }

        return dataBuf.toString();
    }

    public String getMaterialDescriptionValue() {
        String desc = "";
        if (containsAttributeKey("Material_Description")) {
            desc = getAttributeValueAsString("Material_Description");
        } else if (getChildCount() == 1 && ((TypeableEntity) getChildAt(0)).containsAttributeKey("Material_Description"))
            desc = ((TypeableEntity) getChildAt(0)).getMaterialDescriptionValue();
        return desc;
    }

    public String getSurfaceFinishNameValue() {
        return "";
    }

    @Override
    public int getRealCountForChild() {
        int countForChild = getCount();
        EntityObject parent = this.getParentEntity();
        // Multiplies by each TypeableEntity ancestor's count up to the first parent that is not
        // one. For example, counts 2, 3 and 4 give 24.
        if(parent != null && parent instanceof TypeableEntity)
        {
            countForChild = countForChild*((TypeableEntity)parent).getRealCountForChild();
        }
        return countForChild;
    }
}
