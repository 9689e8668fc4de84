/*
 * JUnit 3 test case for XMLUtility; the runner calls each public method whose name starts with
 * test.
 */
package net.dalmedex.icebox.catalogWizard.utility;

import junit.framework.TestCase;

public class XMLUtilityTest extends TestCase
{

   public void testReadXMLSegmentStringString()
   {
      String xml = "<client>\t\t<name>Contoso</name>\t\t<abbr>CTS</abbr>\t\t<catalog_date>01-01-2008</catalog_date></client>";
      String temp2 = " <raw_catalog><catalog1>PCA</catalog1><sif>pcasif</sif><xref>M:\\Contoso\\Original\\Contoso graphics\\PCA\\pca.xrf</xref><2d>M:\\Contoso\\Original\\Contoso graphics\\PCA\\PCAPV.zip</2d><3d>M:\\Contoso\\Original\\Contoso graphics\\PCA\\PCA3D.zip</3d></raw_catalog><raw_catalog><catalog1>PCC</catalog1><sif>pccsif</sif><xref>M:\\Contoso\\Original\\Contoso graphics\\PCC\\pcc.xrf</xref><2d>M:\\Contoso\\Original\\Contoso graphics\\PCC\\pccpv.zip</2d><3d>M:\\Contoso\\Original\\Contoso graphics\\PCC\\pcc3d.zip</3d></raw_catalog>";

      // The sample holds two raw_catalog elements, each closed before the next one opens, so
      // getAllOccurences pairs the two start-tag indexes with the two end-tag indexes and returns
      // two inner strings.
      assertEquals(2, (XMLUtility.getAllOccurences("raw_catalog", temp2).size()));

   }

   public void testReadXMLSegmentStringStringInt()
   {
      fail("Not yet implemented");
   }

   public void testMakeTabs()
   {
      fail("Not yet implemented");
   }

   public void testGetAllOccurences()
   {
      fail("Not yet implemented");
   }
}
