/*
 * Checks WSDLInfoFactory.createOutputMap, the step that lists an operation's outputs from a WSDL
 * definition and its schema.
 */
package com.torvevia.ws.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import javax.wsdl.Definition;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.util.AXIOMUtil;
import org.junit.Test;

public class WSDLInfoFactoryTest
{
    private final WSDLInfoFactory factory = WSDLInfoFactory.getInstance();

    @Test
    public void outputMapRefusesCyclicTypesAndHoldsNoTypeBasedPart() throws Exception
    {
        OMElement response = AXIOMUtil.stringToOM("<response/>");
        Definition cyclic = read("cyclic.wsdl");
        // A type that contains itself is refused with WSDLInfoException.
        String refused = assertThrows(WSDLInfoException.class, () -> factory.createOutputMap(cyclic,
                factory.createSchemaFromDefinition(cyclic), "Folders", "FolderPort", "ListFolders", response)).getMessage();
        assertTrue(refused, refused.contains("cyclic types"));

        Definition typeBased = read("encoded.wsdl");
        // A part that names a type and not an element gives an empty output map, without any
        // error.
        assertEquals(new HashMap<String, Object>(), factory.createOutputMap(typeBased,
                factory.createSchemaFromDefinition(typeBased), "Quotes", "QuotePort", "GetQuote", response));
    }

    private Definition read(String name) throws WSDLInfoException
    {
        // WSDLs are read from the /wsdl/ test resources.
        return factory.getWSDLDefinition(getClass().getResource("/wsdl/" + name).toString(), "", "");
    }
}
