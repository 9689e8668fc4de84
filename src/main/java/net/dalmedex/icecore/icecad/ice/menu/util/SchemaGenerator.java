/*
 * Builds a JAXB context for IceCadPopupMenu and has it generate XML Schema into in-memory DOM
 * results instead of files. It then prints the first resulting schema document, indented, to
 * standard output.
 */
package net.dalmedex.icecore.icecad.ice.menu.util;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.SchemaOutputResolver;
import javax.xml.transform.Result;
import javax.xml.transform.dom.DOMResult;

import net.dalmedex.icecore.icecad.ice.menu.IceCadPopupMenu;

import org.w3c.dom.Document;

public class SchemaGenerator {

    public static void main(String[] args) throws JAXBException, IOException {
        JAXBContext jc = JAXBContext.newInstance(IceCadPopupMenu.class);

        // Filled by the resolver below, with one DOMResult for each schema that JAXB emits.
        final List results = new ArrayList();
        
        jc.generateSchema(new SchemaOutputResolver() {

            @Override
            public Result createOutput(String namespaceUri, String systemId) throws IOException {
                DOMResult dr = new DOMResult();
                dr.setSystemId(systemId);
                results.add(dr);
                return dr;
            }
        });

        // generateSchema has returned by this point, so the list is complete. Only the first
        // schema's root node is printed, and an empty list would throw IndexOutOfBoundsException.
        Document doc = (Document)((DOMResult)results.get(0)).getNode();
        
        // display the XML
        OutputFormat format = new OutputFormat (doc); 
        format.setIndenting(true);
        XMLSerializer serializer = new XMLSerializer (System.out, format); 
        serializer.serialize(doc);
    }
}
