/*
 * Drives one web-service query for a data provider. init turns the WSDL definition into schemas,
 * and getSerializedServiceDetails describes the services for parameter lists. invokeService builds
 * the request maps, sends the SOAP call through SOAPRequestProcessor, rejects a reply that carries
 * a message element, and parses the rest into an output map. The table element of that map backs
 * one row iterator, which getNextNRecords, getNextRow and isEoF consume; getHeaders and
 * getTypesInfo read column names and types from the same map. init must run before the service
 * methods, and invokeService before any row, header or type read.
 */
package com.torvevia.biservice.dataprovider;

import com.torvevia.biservice.common.WSLogHelper;
import com.torvevia.customds.exception.DataSourceException;
import com.torvevia.customds.utils.ParamsSerializer;
import com.torvevia.ws.common.ResourceMessage;
import com.torvevia.ws.common.SOAPRequestProcessor;
import com.torvevia.ws.common.TypesConverter;
import com.torvevia.ws.common.WSDLInfoException;
import com.torvevia.ws.common.WSDLInfoFactory;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.wsdl.Definition;
import javax.xml.namespace.QName;

import org.apache.axiom.om.OMElement;
import org.apache.axis2.AxisFault;
import org.exolab.castor.xml.schema.Schema;

/**
 * WSDPDriver handles the WebService data gathering operations. These operations
 * include parsing WSDL contents to gather information, serializing this
 * information, making SOAP requests, receiving SOAP responses and parsing the
 * SOAP responses.
 * 
 */
public class WSDPDriver extends DPDriver
{

    private static final String WEBI_MESSAGE = "message";
    private static final int DEFAULT_ROWCOUNT = 12;
    private static final String WEBI_HEADERS = "headers";
    private static final String WS_XML_TYPE_ATTRIBUTE_NAME = "type";
    private static final String WEBI_LOGIN = "login";
    private static final String WEBI_PASSWORD = "password";
    private static final String WEBI_SERIALIZED_SESSION = "serializedSession";
    private static final String WEBI_TABLE = "table";
    private static final String WEBI_TURN_OUTPUT_TOVTABLE = "turnOutputToVTable";
    /**
     * Marker value: in invokeService, a method parameter whose own map holds this string as any of
     * its values is dropped from the request before sending.
     */
    private static final String WEBI_DEL_IDENTIFIER = "#%del*";
    private Definition definition;
    private Map<String, Schema> wsdlSchemas;
    /**
     * Returned unchanged by getRowCount; within this class only the copy constructor assigns it
     * after construction, so it stays 12 unless copied from a driver holding another value.
     */
    private int rowCount = DEFAULT_ROWCOUNT;
    /**
     * Cached result of the last getSerializedServiceDetails call; null until that call succeeds.
     */
    private Map<String, String> serializedDSParams = null;
    /**
     * Parsed reply from createOutputMap; its "table" and "headers" entries are read as OMElement
     * trees by setIterator, getHeaders and getTypesInfo.
     */
    private Map<String, Object> outputMap = null;
    /**
     * Walks the row elements under the output table; set by setIterator and advanced by
     * getNextRow, so each row is handed out once.
     */
    private Iterator<?> rowsIterator;
    private OMElement response;
    /**
     * Set through setIsCancelled and cleared by invokeService at whichever checkpoint sees it, so
     * one cancel request stops at most one invocation.
     */
    private boolean isCancelled;

    public WSDPDriver(Definition definition)
    {
        this.definition = definition;
    }

    /**
     * The two map fields get fresh HashMaps with the same entries (nested values stay shared),
     * while definition, schemas, response and the row iterator are the same objects, so rows read
     * through either driver are gone for both. The cancel flag always starts cleared.
     */
    public WSDPDriver(WSDPDriver wsdlDPDriver)
    {
        this.definition = wsdlDPDriver.definition;
        this.wsdlSchemas = wsdlDPDriver.wsdlSchemas;
        this.rowCount = wsdlDPDriver.rowCount;
        if (wsdlDPDriver.serializedDSParams != null)
        {
            this.serializedDSParams = new HashMap<String, String>();
            this.serializedDSParams.putAll(wsdlDPDriver.serializedDSParams);
        }
        if (wsdlDPDriver.outputMap != null)
        {
            this.outputMap = new HashMap<String, Object>();
            this.outputMap.putAll(wsdlDPDriver.outputMap);
        }
        this.rowsIterator = wsdlDPDriver.rowsIterator;
        this.response = wsdlDPDriver.response;
        this.isCancelled = false;
    }

    /*
     * @see com.torvevia.biservice.dataprovider.DPDriver#init()
     */
    @Override
    public void init() throws DataSourceException
    {
        WSLogHelper.logInfo(getClass(), "Entering WSDPDriver init method");
        try
        {
            // The schemas built here are later passed to getServicesMap and createOutputMap, so
            // init has to run before getSerializedServiceDetails or invokeService.
            wsdlSchemas = WSDLInfoFactory.getInstance().createSchemaFromDefinition(definition);
        }
        catch (WSDLInfoException wsdle)
        {
            WSLogHelper.logError(getClass(), "ERROR: " + wsdle.getMessage(), wsdle);
            DataSourceException cause = new DataSourceException(
                            ResourceMessage.getResourceString("ERROR_MSG_INIT_DPDRIVER"),
                            2, 4);
            cause.initCause(wsdle);
            throw cause;
        }
        WSLogHelper.logInfo(getClass(), "Exit WSDPDriver init method");
    }

    /*
     * @see
     * com.torvevia.biservice.dataprovider.DPDriver#getSerializedServiceDetails
     * ()
     */
    @Override
    public Map<String, String> getSerializedServiceDetails() throws DataSourceException
    {
        try
        {
            Map<String, Object> item = this.getServiceDetails();
            /* Delete the vtableoutput param. from the dslist */
            removeVtableParam(item);
            // Only the stripped map is serialized and cached, so serializedDSParams never carries
            // the vtable parameter.
            serializedDSParams = ParamsSerializer.serialize(item);
        }
        catch (Exception exp)
        {
            // Catching Exception also catches the DataSourceException thrown by getServiceDetails;
            // it is rewrapped with the serializing message and kept as the cause.
            WSLogHelper.logError(getClass(), "ERROR: " + exp.getMessage(), exp);
            DataSourceException cause = new DataSourceException(
                            ResourceMessage.getResourceString("ERROR_MSG_SERIALIZING_DSPARAMS"),
                            2, 4);
            cause.initCause(exp);
            throw cause;
        }
        return serializedDSParams;
    }

    /**
     * WSDL has a parameter to just hold the output result as a Vector table. Is
     * distinguished by name "turnOutputToVTable". This has to be removed
     * for show in the DSlist.
     */
    private void removeVtableParam(Map<String, Object> itemMap)
    {
        // Find the param in the map
        for (Map.Entry<String, Object> entry : itemMap.entrySet())
        {
            // Depth-first search: String and List values are leaves and are skipped, and any other
            // value is treated as a nested map. When a map holds the key, the key and its
            // "_attributes" companion are removed and the loop at that level stops without
            // descending further; otherwise the search recurses into the map. Only the level that
            // found the key stops, so enclosing levels keep scanning their remaining entries.
            Object element = entry.getValue();
            if (element instanceof String || element instanceof List<?>)
            {
                continue;
            }

            Map<Object, Object> param = (Map<Object, Object>) element;
            if (param.containsKey(WEBI_TURN_OUTPUT_TOVTABLE))
            {
                param.remove(WEBI_TURN_OUTPUT_TOVTABLE);
                param.remove(WEBI_TURN_OUTPUT_TOVTABLE + "_attributes");
                break;
            }
            removeVtableParam((Map) param);
        }

    }

    /*
     * @see
     * com.torvevia.biservice.dataprovider.DPDriver#invokeService(com
     * .torvevia.biservice.dataprovider.BIServiceExtnInfo)
     */

    @Override
    public void invokeService(BIServiceExtnInfo extnInfo) throws DataSourceException
    {
        WSLogHelper.logInfo(getClass(), "Entering WSDPDriver invokeService method");
        // First of three cancel checkpoints: before the call, after the reply is checked, and
        // after parsing. Each one clears the flag and returns without error, leaving outputMap and
        // rowsIterator as the previous call left them.
        if (isCancelled)
        {
            isCancelled = false;
            return;
        }

        if (extnInfo.isExtnInfoDetailsNull())
        {
            if (WSLogHelper.isDebugEnabled(getClass()))
            {
                WSLogHelper.logDebug(getClass(), "Invalid biservice parameter(s) ");
            }
            throw new DataSourceException(ResourceMessage.getResourceString("ERROR_MSG_DSPARAMETERS_NULL"),
                            2, 4);
        }

        try
        {
            // headerMap stays null unless SSO or auditing applies, and then no header is sent.
            // bodyMap stays null without input parameters, which makes the request body an empty
            // element named after the method.
            Map<String, Object> headerMap = null;
            Map<String, Object> bodyMap = null;

            // create header map if SSO is enabled or auditing is required.
            if (extnInfo.getIsSSOEnabled() || extnInfo.isAuditingReqd())
            {
                headerMap = createHeaderInputMap(extnInfo.getSessionId(), extnInfo.getClientName());
            }

            if (extnInfo.getInputParameters() != null)
            {
                // Input parameters are nested as "parameters" -> method name -> parameter map.
                // Missing levels are created so the vtable flag below always has a map to go into;
                // a freshly created bodyMap is not stored back into the input parameters.
                bodyMap = (Map<String, Object>) extnInfo.getInputParameters().get("parameters");
                if (bodyMap == null)
                {
                    bodyMap = new HashMap<String, Object>();
                    Map<String, Object> methodMap = new HashMap<String, Object>();
                    bodyMap.put(extnInfo.getMethodName(), methodMap);
                }
                else
                {
                    Map<String, Object> methodMap = (Map<String, Object>) bodyMap.get(extnInfo.getMethodName());
                    if (methodMap == null)
                    {
                        methodMap = new HashMap<String, Object>();
                        bodyMap.put(extnInfo.getMethodName(), methodMap);
                    }
                    // handling WEBI WS deleted params.
                    Iterator<Entry<String, Object>> itr = methodMap.entrySet().iterator();

                    Entry<String, Object> entry;
                    Object item;
                    // Removal goes through the iterator so the map can shrink during the walk;
                    // only map-valued parameters are checked, and String and List values are kept.
                    while (itr.hasNext())
                    {
                        entry = itr.next();
                        item = entry.getValue();
                        if (item instanceof String || item instanceof List<?>)
                        {
                            continue;
                        }
                        if (((Map<String, Object>) item).containsValue(WEBI_DEL_IDENTIFIER))
                        {
                            itr.remove();
                        }
                    }

                    /*
                     * If SSO is enabled, remove the LOGIN and PASSWORD
                     * parameters
                     */
                    if (extnInfo.getIsSSOEnabled() && extnInfo.getSessionId() != null)
                    {
                        // With SSO and a session id, the session travels as serializedSession in
                        // the header built above, so login and password are dropped from the body.
                        if (methodMap.containsKey("login"))
                        {
                            methodMap.remove("login");
                        }
                        if (methodMap.containsKey("password"))
                        {
                            methodMap.remove("password");
                        }
                    }
                }
                // TO enable the results as Vtable add this parameter
                Map<String, Object> parameters = (Map<String, Object>) bodyMap.get(extnInfo.getMethodName());
                // "" + true yields the string "true"; SOAPRequestProcessor only turns String, Map
                // and List values into elements, so the flag has to be text.
                parameters.put(WEBI_TURN_OUTPUT_TOVTABLE, "" + true);
            }

            // make the SOAP call
            response = SOAPRequestProcessor.createSOAPRequest(definition, extnInfo.getServiceName(),
                            extnInfo.getPortName(), extnInfo.getMethodName(), bodyMap, headerMap);

        }
        catch (AxisFault axisFault)
        {
            WSLogHelper.logError(getClass(), "ERROR: " + axisFault.getMessage(), axisFault);
            // Transport or SOAP faults surface as a DataSourceException whose message embeds the
            // fault's localized text.
            DataSourceException cause = new DataSourceException(MessageFormat.format(
                            ResourceMessage.getResourceString("ERROR_MSG_SOAP_RESPONSE"),
                            (Object[]) new String[] { axisFault.getLocalizedMessage() }),
                            2, 1);
            cause.initCause(axisFault);
            throw cause;

        }
        // check for the errors
        checkForErrorMessages();

        if (isCancelled)
        {
            isCancelled = false;
            return;
        }
        // parse the result into outputmap
        try
        {
            // Parsing uses the same service, port and method as the call, plus the schemas from
            // init, to map the reply into named entries.
            outputMap = WSDLInfoFactory.getInstance().createOutputMap(definition, wsdlSchemas,
                            extnInfo.getServiceName(), extnInfo.getPortName(), extnInfo.getMethodName(), response);
        }
        catch (WSDLInfoException wsdle)
        {
            WSLogHelper.logError(getClass(), "ERROR: " + wsdle.getMessage(), wsdle);
            DataSourceException cause = new DataSourceException(
                            ResourceMessage.getResourceString("ERROR_CREATE_OUTPUTMAP"),
                            2, 4);
            cause.initCause(wsdle);
            throw cause;
        }

        if (isCancelled)
        {
            isCancelled = false;
            return;
        }
        // Only reached when no cancel occurred, so rowsIterator is replaced only after a complete,
        // error-free response.
        setIterator();

        WSLogHelper.logInfo(getClass(), "Exit WSDPDriver invokeService method");
    }

    /**
     * Builds a one-entry map QaaWSHeader -> header params. SOAPRequestProcessor turns it into one
     * QaaWSHeader element whose children are serializedSession (only when sessionId is non-null)
     * and the entries addAuditInformation puts in.
     */
    private Map<String, Object> createHeaderInputMap(String sessionId, String clientName)
    {
        Map<String, Object> headerMap = new HashMap<String, Object>();
        Map<String, Object> headerParams = new HashMap<String, Object>();

        if (sessionId != null)
        {
            headerParams.put(WEBI_SERIALIZED_SESSION, sessionId);
        }

        // add audit info if required
        addAuditInformation(clientName, headerParams);

        headerMap.put("QaaWSHeader", headerParams);
        return headerMap;
    }

    /*
     * check whether the response is an error message
     */
    private void checkForErrorMessages() throws DataSourceException
    {
        // Scans only the direct children of the reply; the first one whose local name is "message"
        // aborts with its text, whatever else the reply holds. Needs response to be set by the
        // SOAP call first.
        OMElement element;
        for (Iterator<?> itr = response.getChildren(); itr.hasNext();)
        {
            element = (OMElement) itr.next();
            if (element.getLocalName().equals(WEBI_MESSAGE))
            {
                String message = element.getText();
                if (WSLogHelper.isDebugEnabled(getClass()))
                {
                    WSLogHelper.logDebug(getClass(), message);
                }
                throw new DataSourceException(
                                MessageFormat.format(ResourceMessage.getResourceString("ERROR_MSG_RESPONSE"),
                                                (Object[]) new String[] { message }),
                                2, 1);
            }
        }
    }

    /*
     * getNextNRecords method retrieves only the next N records from the
     * iterator. If there are lesser number of records left in the iterator,
     * then all the remaining records are returned.
     * 
     * @see com.torvevia.biservice.dataprovider.DPDriver#
     * getNextNRecords(int)
     */
    @Override
    public List<List<String>> getNextNRecords(int fetchRows)
    {
        // Example: fetchRows 3 with 5 rows left returns 3 and leaves 2; with 2 left it returns 2
        // and stops on isEoF. A fetchRows of 0 or less returns an empty list without touching the
        // iterator.
        List<List<String>> rows = new ArrayList<List<String>>();
        List<String> row = null;
        int nRecords = 0;
        while (nRecords < fetchRows)
        {
            row = getNextRow();
            if (row != null)
            {
                rows.add(row);
                ++nRecords;
            }
            else
            {
                break;
            }
            if (isEoF())
            {
                break;
            }
        }
        return rows;
    }

    /*
     * Retrieves every next row from the iterator, see method getNextNRecords.
     */
    private List<String> getNextRow()
    {
        // Each row element's child elements become the row's cells in document order, using their
        // text; null means the iterator was already exhausted.
        List<String> row = null;
        if (rowsIterator.hasNext())
        {
            row = new ArrayList<String>();
            OMElement element = (OMElement) rowsIterator.next();
            Iterator<?> itr = element.getChildren();
            while (itr.hasNext())
            {
                element = (OMElement) itr.next();
                row.add(element.getText());
            }

        }
        return row;
    }

    /*
     * checks if the iterator is at the end of file
     * 
     * @see com.torvevia.biservice.dataprovider.DPDriver#isEoF()
     */
    @Override
    public boolean isEoF()
    {
        // Asks the iterator set by the last completed invokeService, so it needs that call to have
        // run.
        return (!rowsIterator.hasNext());
    }

    /*
     * returns the rowcount format
     * 
     * @see com.torvevia.biservice.dataprovider.DPDriver#getRowCount()
     */
    @Override
    public int getRowCount()
    {
        return rowCount;
    }

    /*
     * Returns the services map of the WSDL, flagged as a Webi web service and
     * with the auditing requirement
     */
    private Map<String, Object> getServiceDetails() throws DataSourceException
    {
        // Adds two string flags to the services map: BIService_WebiWS is always "true", and
        // IsAuditInfoRequired follows the boolean result of removeAuditInfo, which receives the
        // same map.
        Map<String, Object> itemMap = null;
        try
        {
            itemMap = WSDLInfoFactory.getInstance().getServicesMap(definition, wsdlSchemas, false);
            itemMap.put("BIService_WebiWS", "true");
            if (removeAuditInfo(itemMap))
            {
                itemMap.put("IsAuditInfoRequired", "true");
            }
            else
            {
                itemMap.put("IsAuditInfoRequired", "false");
            }
        }
        catch (WSDLInfoException wsdle)
        {
            WSLogHelper.logError(getClass(), "ERROR: " + wsdle.getMessage(), wsdle);
            DataSourceException cause = new DataSourceException(
                            ResourceMessage.getResourceString("ERROR_CREATE_SERVICESMAP"),
                            2, 4);
            cause.initCause(wsdle);
            throw cause;
        }
        return itemMap;
    }

    /*
     * Get headers from outputMap that was formed from the SOAPRequests
     * response.
     * 
     * @see
     * com.torvevia.biservice.dataprovider.DPDriver#getHeaders(com.torvevia
     * .biservice.dataprovider.BIServiceExtnInfo)
     */
    @Override
    public List<String> getHeaders(BIServiceExtnInfo extnInfo)
    {
        List<String> headers = null;
        // Reads only the first child of the headers element and turns its children's text into
        // column names; the break ends the loop after that child. If headers has no children, null
        // is returned.
        OMElement omElemHeaders = (OMElement) outputMap.get(WEBI_HEADERS);

        for (Iterator<?> itr = omElemHeaders.getChildren(); itr.hasNext();)
        {
            Iterator<?> itr1 = ((OMElement) itr.next()).getChildren();
            headers = new ArrayList<String>();

            OMElement element;
            while (itr1.hasNext())
            {
                element = (OMElement) itr1.next();
                headers.add(element.getText());
            }
            break;
        }
        return headers;
    }

    /**
     * Set the iterator created from the omElement table.
     */
    private void setIterator()
    {
        OMElement table = (OMElement) outputMap.get(WEBI_TABLE);
        rowsIterator = table.getChildren();
    }

    /*
     * @see
     * com.torvevia.biservice.dataprovider.DPDriver#getTypesInfo(com.torvevia
     * .biservice.dataprovider.BIServiceExtnInfo)
     */
    @Override
    public List<String> getTypesInfo(BIServiceExtnInfo extnInfo)
    {
        // Types come from the first child of the table, the same first row the iterator yields.
        // Each of its child elements adds its type attribute in the XML Schema namespace, or null
        // where that attribute is absent.
        OMElement table = (OMElement) (outputMap.get(WEBI_TABLE));
        List<String> list = new ArrayList<String>();
        QName type = new QName(TypesConverter.XML_SCHEMA_NAMESPACE, WS_XML_TYPE_ATTRIBUTE_NAME);
        Iterator<?> itr = ((OMElement) table.getFirstOMChild()).getChildElements();
        OMElement column;
        while (itr.hasNext())
        {
            // Get columns information
            column = (OMElement) itr.next();

            // Get the type
            String wspType = column.getAttributeValue(type);
            list.add(wspType);
        }
        return list;
    }

    /*
     * @see com.torvevia.biservice.dataprovider.DPDriver#
     * isParamsComplete(java.lang.String, java.util.Map, boolean)
     */
    @Override
    public boolean isParamsComplete(String methodName, Map<String, Object> bodyMap, boolean isSSOEnabled)
    {
        // With SSO the check always passes. Without it, the body must carry parameters ->
        // methodName -> a map with a login key, and any missing level returns false; the password
        // is not checked.
        if (!isSSOEnabled)
        {
            if (bodyMap == null)
            {
                return false;
            }
            if (!bodyMap.containsKey("parameters"))
            {
                return false;
            }
            Object obj = bodyMap.get("parameters");

            // without SSO the login parameter is required
            Map<String, Object> map = (Map<String, Object>) ((Map<String, Object>) obj).get(methodName);
            if (map == null)
            {
                return false;
            }
            if (!map.containsKey(WEBI_LOGIN))
            {
                return false;
            }
        }

        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.torvevia.biservice.dataprovider.DPDriver#clean()
     */
    @Override
    void clean()
    {
        // Drops references to the WSDL, schemas, cached maps, rows and reply; rowCount and the
        // cancel flag keep their values.
        definition = null;
        wsdlSchemas = null;
        serializedDSParams = null;
        outputMap = null;
        rowsIterator = null;
        response = null;
        WSLogHelper.logInfo(getClass(), "finished performing WSDPDriver clean");
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.torvevia.biservice.dataprovider.DPDriver#setIsCancelled(boolean
     * )
     */
    @Override
    void setIsCancelled(boolean isCancel)
    {
        this.isCancelled = isCancel;
    }

    /**
     * These getters hand out the live objects held by this driver, not copies.
     */
    public Map<String, Schema> getwsdlSchema()
    {
        return this.wsdlSchemas;
    }

    public Map<String, Object> getoutputMap()
    {
        return this.outputMap;
    }

    public OMElement getresponse()
    {
        return this.response;
    }

}
