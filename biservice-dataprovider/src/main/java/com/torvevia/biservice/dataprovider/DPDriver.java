/*
 * Defines what each data provider driver implements to call a web service and page through its
 * result rows, plus shared helpers for audit entries carried in a QaaWSHeader parameter map.
 * addAuditInformation writes the three audit keys into a map, and removeAuditInfo finds and strips
 * them from nested parameter maps.
 */
package com.torvevia.biservice.dataprovider;

import com.torvevia.customds.exception.DataSourceException;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class DPDriver
{
    /**
     * Audit keys written by addAuditInformation and removed by removeAuditInfo, which also drops
     * each key with "_attributes" appended.
     */
    protected static final String BO_CLIENTTYPE = "ClientType";

    protected static final String CLIENTTYPE_WRC = "Interactive Analysis Desktop";

    protected static final String CLIENTTYPE_APPLET = "Interactive Analysis RIA";

    protected static final String CLIENTTYPE_DHTML = "Interactive Analysis Web";

    protected static final String BO_AUDITID = "AuditingObjectID";

    protected static final String AUDITID = "";

    protected static final String BO_AUDITNAME = "AuditingObjectName";

    protected static final String AUDITNAME = "";

    protected static final String WEBI_QAAWS = "QaaWSHeader";

    abstract void init() throws DataSourceException;

    abstract Map<String, String> getSerializedServiceDetails() throws DataSourceException;

    abstract int getRowCount();

    abstract void invokeService(BIServiceExtnInfo wsInformation) throws DataSourceException;

    /*
     * return the next n rows from the BI webservice. If not able to return n
     * rows, what ever rows are present is returned
     */
    abstract List<List<String>> getNextNRecords(int n);

    abstract boolean isEoF();

    abstract List<String> getHeaders(BIServiceExtnInfo wsInformation);

    abstract List<String> getTypesInfo(BIServiceExtnInfo wsInformation);

    abstract boolean isParamsComplete(String methodName, Map<String, Object> inParams,
            boolean isPrompted);

    abstract void clean();

    abstract void setIsCancelled(boolean value);

    /**
     * Walks the values of params depth-first, skipping nulls and non-map values. At the first map
     * holding a QaaWSHeader key it strips the audit entries from that header map and returns at
     * once, so the remaining values of params are not visited. Returns true if any audit key was
     * removed here or in an earlier nested map.
     */
    protected boolean removeAuditInfo(Map<String, Object> params)
    {
        boolean auditparamsexists = false;

        Collection<?> c = params.values();
        Iterator<?> itr = c.iterator();
        while (itr.hasNext())
        {
            Object node = itr.next();
            if (node == null) continue;
            if (node instanceof Map)
            {
                // Nested maps are taken as keyed by String, and the header map's values as String.
                Map<String, Object> map = (Map<String, Object>) node;
                if (map.containsKey(WEBI_QAAWS))
                {
                    Map<String, String> newMap = (Map<String, String>) map.get(WEBI_QAAWS);
                    if (newMap != null)
                    {
                        if (newMap.containsKey(BO_CLIENTTYPE))
                        {
                            newMap.remove(BO_CLIENTTYPE);
                            newMap.remove(BO_CLIENTTYPE + "_attributes");
                            auditparamsexists = true;
                        }
                        if (newMap.containsKey(BO_AUDITID))
                        {
                            newMap.remove(BO_AUDITID);
                            newMap.remove(BO_AUDITID + "_attributes");
                            auditparamsexists = true;
                        }
                        if (newMap.containsKey(BO_AUDITNAME))
                        {
                            newMap.remove(BO_AUDITNAME);
                            newMap.remove(BO_AUDITNAME + "_attributes");
                            auditparamsexists = true;
                        }
                    }

                    return auditparamsexists;
                }
                // A map without a QaaWSHeader key is searched recursively for one.
                if (removeAuditInfo((Map<String, Object>) node))
                {
                    auditparamsexists = true;
                }
            }
        }

        return auditparamsexists;
    }

    /**
     * Overwrites any existing values for the three audit keys in theMap; the id and name take the
     * AUDITID and AUDITNAME constants.
     */
    protected void addAuditInformation(String clientType, Map<String, Object> theMap)
    {
        theMap.put(BO_CLIENTTYPE, clientType);
        theMap.put(BO_AUDITID, AUDITID);
        theMap.put(BO_AUDITNAME, AUDITNAME);
    }
}
