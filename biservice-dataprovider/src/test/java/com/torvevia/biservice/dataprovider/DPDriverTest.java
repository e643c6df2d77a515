/*
 * Checks that DPDriver.removeAuditInfo strips the audit fields from the request header and nothing
 * else. Its boolean result says whether anything was removed.
 */
package com.torvevia.biservice.dataprovider;

import static com.torvevia.biservice.dataprovider.BIServiceDataSourceTest.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import javax.wsdl.Definition;

import org.junit.Test;

public class DPDriverTest
{
    @Test
    public void auditFieldsAreRemovedFromTheHeaderOnly()
    {
        Map<String, Object> header = new HashMap<String, Object>();
        for (String key : new String[] { "serializedSession", "ClientType", "ClientType_attributes", "AuditingObjectID",
                "AuditingObjectName" })
        {
            header.put(key, "string");
        }
        Map<String, Object> params = map("input",
                map("parameters", map("login", "string"),
                        "request_header", map("QaaWSHeader", header)));
        // removeAuditInfo works on the map alone here, so the driver is built without a
        // definition.
        DPDriver driver = new WSDPDriver((Definition) null);

        // The first call removes ClientType, its _attributes entry, AuditingObjectID and
        // AuditingObjectName, and leaves serializedSession.
        assertTrue(driver.removeAuditInfo(params));
        assertEquals(new HashMap<String, Object>(map("serializedSession", "string")), header);
        // A second call finds nothing left to remove and returns false. So does a map with no
        // request header.
        assertFalse(driver.removeAuditInfo(params));
        assertFalse(driver.removeAuditInfo(map("input", map("a", "b"))));
    }
}
