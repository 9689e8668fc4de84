/*
 * Turns two attribute explorer roots, properties and finishes, into JAXB XML and broadcasts both
 * in one message. rootNodeToXML walks categories, entity nodes and each merge entry's entity
 * objects, emitting a matching attribute pair and possible-values pair for each object. Image
 * choices are scaled, PNG-encoded and base64-encoded, with a cache that lasts one call. Encoding
 * and marshalling errors are printed, not thrown.
 */
package com.dalmedex.icebox.remote.iceremote.components.propertyeditor.messaging.invoker;

import com.dalmedex.icebox.remote.iceremote.components.propertyeditor.datamodel.PropertyEditorXMLAttribute;
import com.dalmedex.icebox.remote.iceremote.components.propertyeditor.datamodel.PropertyEditorXMLAttributePossibleValue;
import com.dalmedex.icebox.remote.iceremote.components.propertyeditor.datamodel.PropertyEditorXMLCategory;
import com.dalmedex.icebox.remote.iceremote.components.propertyeditor.datamodel.PropertyEditorXMLEntity;
import com.dalmedex.icebox.remote.iceremote.components.propertyeditor.datamodel.PropertyEditorXMLEntityAttributePair;
import com.dalmedex.icebox.remote.iceremote.components.propertyeditor.datamodel.PropertyEditorXMLEntityAttributePossibleValuesPair;
import com.dalmedex.icebox.remote.iceremote.components.propertyeditor.datamodel.PropertyEditorXMLTree;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.PropertyException;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;
import net.lanmerex.icelib.ui.attribute.explorer.tree.AttributeExplorerCategoryTreeNode;
import net.lanmerex.icelib.ui.attribute.explorer.tree.AttributeExplorerEntityTreeNode;
import net.lanmerex.icelib.ui.attribute.explorer.tree.AttributeExplorerRootTreeNode;
import net.lanmerex.icelib.ui.attribute.explorer.ui.entity.PossibleValue;
import net.dalmedex.icebox.utilities.ImagePool;
import net.dalmedex.icecore.namedpipe.messaging.command.broadcast.AbstractBroadcastCommandInvoker;
import net.dalmedex.icecore.namedpipe.messaging.exception.CommandInvokeException;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

import org.apache.commons.codec.binary.Base64;

public class UpdatePropertyEditorTreeCommandInvoker extends AbstractBroadcastCommandInvoker
{
  /**
   * Numeric box types as reported by getPropertyBoxType. The value 6 has no constant, so it falls
   * through convertToString to the unknown case.
   */
  public static final int TEXT_BOX = 0;
  public static final int COMBO_BOX = 1;
  public static final int COLOR_CHOOSER = 2;
  public static final int IMAGE_SELECTOR = 3;
  public static final int CUSTOM_CHOOSER = 4;
  public static final int EMBEDDED_COLOR_CHOOSER = 5;
  public static final int TEXT_AREA = 7;
  
  public static final String TYPE = "Update Property Editor Tree";

  public UpdatePropertyEditorTreeCommandInvoker()
  {
    super();
  }

  /**
   * Both trees are converted before the single invoke, so PROPERTIES and FINISHES travel together.
   * If marshalling one of them fails, its entry is an empty string.
   */
  public void updatePropertyEditorTree(AttributeExplorerRootTreeNode propertiesRootTreeNode, AttributeExplorerRootTreeNode finishesRootTreeNode) throws CommandInvokeException
  {
    MessageData parameters = new MessageData();
    
    String propertiesXML = rootNodeToXML(propertiesRootTreeNode);
    parameters.putString("PROPERTIES", propertiesXML);
    
    String finishesXML = rootNodeToXML(finishesRootTreeNode);
    parameters.putString("FINISHES", finishesXML);
    // Integer division truncates the total: 3,000,000 bytes gives 3000000/1024/1024 = 2, and
    // anything under 1,048,576 bytes prints 0.
    System.out.println("Sending " + (propertiesXML.getBytes().length + finishesXML.getBytes().length)/1024/1024 + "MB of XML data");
    invoke(parameters);
  }
  
  private String rootNodeToXML(AttributeExplorerRootTreeNode attributeExplorerRootTreeNode)
  {
    // Stays empty if marshalling throws, so the caller still receives a non-null string.
    String xml = new String();
    // Maps the attribute key plus "_" plus the choice description to its base64 PNG. It is rebuilt
    // on each call, so properties and finishes encode their images separately.
    Map<String, String> imageCache = new HashMap<String, String>();
    PropertyEditorXMLTree propertiesTree = new PropertyEditorXMLTree();
    for (AttributeExplorerCategoryTreeNode categoryNode : attributeExplorerRootTreeNode.getCategories())
    {
      PropertyEditorXMLCategory xmlCategory = new PropertyEditorXMLCategory();
      // Each object is added to its parent before it is filled; this works because the getters
      // return the live lists.
      propertiesTree.getCategories().add(xmlCategory);
      xmlCategory.setCategoryName(categoryNode.getCategoryName());

      for (AttributeExplorerEntityTreeNode entityTreeNode : categoryNode.getAllEntityTreeNodes())
      {
        PropertyEditorXMLEntity xmlEntity = new PropertyEditorXMLEntity();
        xmlCategory.getEntities().add(xmlEntity);

        // Each merge entry maps an attribute index to the entity objects that share it. Every
        // object gets its own attribute pair and possible-values pair, added together so both
        // lists stay aligned by position.
        for (Map.Entry<Integer, Collection<EntityObject>> mergeEntry : entityTreeNode.getEntityMerge().entrySet())
        {
          int attributeIndex = mergeEntry.getKey();
          for (EntityObject entityObject : mergeEntry.getValue())
          {
            PropertyEditorXMLEntityAttributePair xmlEntityAttributePair = new PropertyEditorXMLEntityAttributePair();
            xmlEntity.getEntityAttributePairs().add(xmlEntityAttributePair);
            
            PropertyEditorXMLEntityAttributePossibleValuesPair xmlEntityPossibleValuesPair = new PropertyEditorXMLEntityAttributePossibleValuesPair();
            xmlEntity.getEntityPossibleValuesPairs().add(xmlEntityPossibleValuesPair);
            
            long entityId = entityObject.getUniqueId();
            xmlEntityAttributePair.setEntityId(entityId);
            xmlEntityPossibleValuesPair.setEntityId(entityId);
            
            PropertyEditorXMLAttribute xmlAttribute = new PropertyEditorXMLAttribute();
            xmlEntityAttributePair.setAttribute(xmlAttribute);
            
            // The attribute, question and choices are looked up by index, so every object under
            // one index gets identical data.
            Attribute attribute = entityTreeNode.getAttribute(attributeIndex);
            String attributeQuestion = entityTreeNode.getQuestion(attributeIndex);

            xmlAttribute.setAttributeKey(attribute.getKey());
            xmlAttribute.setAttributeValue(attribute.getValueAsString());
            // The proxy is passed both whole and with its box type, because an image proxy
            // overrides the numeric type.
            xmlAttribute.setAttributeProxyType(convertToString(attribute.getAttributeProxy(), attribute.getAttributeProxy().getPropertyBoxType()));
            xmlAttribute.setQuestion(attributeQuestion);
            xmlAttribute.setPrompt(attribute.getAttributeProxy().getPrompt());
            
            for (PossibleValue possibleValue : entityTreeNode.getAttributePossibleValues(attributeIndex))
            {
              PropertyEditorXMLAttributePossibleValue xmlPossibleValue = new PropertyEditorXMLAttributePossibleValue();
              xmlEntityPossibleValuesPair.getPossibleValues().add(xmlPossibleValue);
              
              xmlPossibleValue.setDescription(possibleValue.getDescription());
              xmlPossibleValue.setPrompt(possibleValue.getPrompt());
              // Image proxies carry the picture rather than getValue. An image choice without a
              // picture is left with no value.
              if (attribute.getAttributeProxy().isImage())
              {
                // handle images
                if (possibleValue.hasImage())
                {
                  // if we already converted an image identical to this one before, don't re-convert it
                  if (imageCache.containsKey(xmlEntityAttributePair.getAttribute().getAttributeKey() + "_" + possibleValue.getDescription()))
                  {
                    // For key "finish" and description "Oak", the lookup key is "finish_Oak". A
                    // hit reuses the stored string without comparing pictures.
                    xmlPossibleValue.setValue(imageCache.get(xmlEntityAttributePair.getAttribute().getAttributeKey() + "_" + possibleValue.getDescription()));
                  }
                  else
                  {
                    try
                    {
                      // Scales the image to 100 by 100 through the shared pool. The cast below
                      // needs a BufferedImage, and a ClassCastException is not caught by the
                      // IOException handler.
                      Image image = ImagePool.getImagePool().getIcon(possibleValue.getImage(), 100, 100, true).getImage();
                      ByteArrayOutputStream baos = new ByteArrayOutputStream();
                      ImageIO.write((BufferedImage) image, "png", baos);
                      byte[] imageBytes = baos.toByteArray();
                      String base64EncodedImage = new String(Base64.encodeBase64(imageBytes));
                      xmlPossibleValue.setValue(base64EncodedImage);
                      // Only a successful encode is cached, so a failed one is tried again for the
                      // next matching choice.
                      imageCache.put(xmlEntityAttributePair.getAttribute().getAttributeKey() + "_" + possibleValue.getDescription(), base64EncodedImage);
                    }
                    catch (IOException e)
                    {
                      // The choice keeps no value, and the loop continues with the next choice.
                      e.printStackTrace();
                    }
                  } 
                }
              }
              else
              {
                xmlPossibleValue.setValue(possibleValue.getValue());
              }
            }
          }
        }
      }
    }

    try
    {
      // A new context is built on every call, once for each tree.
      JAXBContext jaxbctx = JAXBContext.newInstance(PropertyEditorXMLTree.class);
      StringWriter writer = new StringWriter();
      Marshaller m = jaxbctx.createMarshaller();
      m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, false);
      m.marshal(propertiesTree, writer);
      xml = writer.toString();
    }
    catch (PropertyException e)
    {
      e.printStackTrace();
    }
    catch (JAXBException e)
    {
      e.printStackTrace();
    }
    
    return xml;
  }
  
  /**
   * Checks run in order, so types 2 and 5 give COLOR_CHOOSER even for an image proxy. Any other
   * image proxy gives IMAGE_BUTTON whatever its number. An unlisted type, such as 9 for key
   * "depth", returns "UNKNOWN_PROXY_TYPE: depth (9)".
   */
  private String convertToString(AttributeProxy attributeProxy, int proxyType)
  {
    if (proxyType == COLOR_CHOOSER)
    {
      return "COLOR_CHOOSER";
    }
    else if (proxyType == EMBEDDED_COLOR_CHOOSER)
    {
      return "COLOR_CHOOSER";
    }
    else if (attributeProxy.isImage())
    {
      return "IMAGE_BUTTON";
    }
    else if(proxyType == TEXT_BOX)
    {
      return "TEXT_BOX";
    }
    else if (proxyType == COMBO_BOX)
    {
      return "COMBO_BOX";
    }
    else if (proxyType == IMAGE_SELECTOR)
    {
      return "IMAGE_SELECTOR";
    }
    else if (proxyType == CUSTOM_CHOOSER)
    {
      return "CUSTOM_CHOOSER";
    }
    else if (proxyType == TEXT_AREA)
    {
      return "TEXT_AREA";
    }
    
    return "UNKNOWN_PROXY_TYPE: " + attributeProxy.getKey() + " (" + proxyType + ")";
  }

  public String getType()
  {
    return TYPE;
  }
}
