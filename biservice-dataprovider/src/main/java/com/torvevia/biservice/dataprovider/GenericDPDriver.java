/*
 * Calls a SOAP operation described by a WSDL definition and turns the selected parts of its
 * response into a table that callers read row by row. init builds the WSDL schemas that
 * getSerializedServiceDetails needs. invokeService sends the request through SOAPRequestProcessor,
 * then setIterator and the recursive getTable map the response element tree onto the selected
 * output map, merge the partial tables and store headers, types and a row iterator.
 * getNextNRecords, isEoF, getHeaders and getTypesInfo read that stored state, so they need a
 * successful invokeService first. A cancellation flag set from outside lets invokeService return
 * early, either before or after the remote call.
 */
package com.torvevia.biservice.dataprovider;

import com.torvevia.biservice.common.WSLogHelper;
import com.torvevia.customds.exception.DataSourceException;
import com.torvevia.customds.utils.ParamsSerializer;
import com.torvevia.ws.common.ResourceMessage;
import com.torvevia.ws.common.SOAPRequestProcessor;
import com.torvevia.ws.common.WSDLInfoException;
import com.torvevia.ws.common.WSDLInfoFactory;
import com.torvevia.ws.common.WSDLUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.wsdl.Definition;
import javax.xml.namespace.QName;

import org.apache.axiom.om.OMElement;
import org.apache.axis2.AxisFault;
import org.exolab.castor.xml.schema.Schema;

public class GenericDPDriver extends DPDriver
{
    private Definition definition;
    /**
     * Filled by init and passed to getServicesMap, so getSerializedServiceDetails expects init to
     * have run first.
     */
    private Map<String, Schema> wsdlSchemas = null;
    /**
     * Only set at construction, to DEFAULT_ROWCOUNT or the copied driver's value, so getRowCount
     * reports this fixed number rather than the size of the result.
     */
    private int rowCount = DEFAULT_ROWCOUNT;
    /**
     * Replaced by each setIterator and consumed by getNextRow; it is null until the first
     * successful invokeService and again after clean.
     */
    private Iterator<List<String>> rowsIterator;
    private static final int DEFAULT_ROWCOUNT = 12;
    private Map<String, String> serializedDSParams = null;
    /**
     * Set through setIsCancelled and read twice in invokeService, which resets it to false when it
     * acts on it, so one request skips one run.
     */
    private boolean isCancelled;
    /**
     * Root element of the last SOAP response; getTable starts its element search from it.
     */
    private OMElement response;
    private List<String> headerList;
    private List<String> typesList;

    private static final String ERROR_MSG_INVALID_RESPONSEMAPPING = "Error in mapping response with output selected";
    private static final String ERROR_MSG_OUTPUT_NOTSELECTED = "No output parameters have been selected";
    
    public GenericDPDriver(Definition definition)
    {
        this.definition = definition;
    }

    /**
     * Clone constructor used to create a copy of driver
     * 
     * @param driver the driver to copy
     */
    public GenericDPDriver(GenericDPDriver driver)
    {
        definition = driver.definition;
        // Only the serialized parameters get a new map. The definition, schemas, response, headers,
        // types and row iterator are shared with the source, so reading rows from one driver
        // advances the other.
        wsdlSchemas = driver.wsdlSchemas;
        rowCount = driver.rowCount;
        if (driver.serializedDSParams != null)
        {
            serializedDSParams = new HashMap<String, String>();
            serializedDSParams.putAll(driver.serializedDSParams);
        }
        rowsIterator = driver.rowsIterator;
        response = driver.response;
        headerList = driver.headerList;
        typesList = driver.typesList;
        isCancelled = false;
    }

    public void init() throws DataSourceException
    {
        WSLogHelper.logInfo(this.getClass(), "Entering GenericDPDriver init method");
        try
        {
            // get the wsdl schemas
            wsdlSchemas = WSDLInfoFactory.getInstance().createSchemaFromDefinition(definition);
        }
        catch (WSDLInfoException e)
        {
            WSLogHelper.logError(this.getClass(), "ERROR: " + e.getMessage(), e);
            DataSourceException cause = null;
            // A WSDLInfoException for a supported WSDL, and any other exception, becomes the
            // localized init message with code 4. For an unsupported WSDL the exception's own
            // message is kept, with code 1. The original exception is attached as the cause in
            // both cases.
            if (e.isWSDLsupported)
            {
                cause = new DataSourceException(ResourceMessage.getResourceString("ERROR_MSG_INIT_DPDRIVER"), 2, 4);
            }
            else
            {
                cause = new DataSourceException(e.getMessage(), 2, 1);
            }
            cause.initCause(e);
            throw cause;
        }
        catch (Exception e)
        {
            WSLogHelper.logError(this.getClass(), "ERROR: " + e.getMessage(), e);
            DataSourceException cause = new DataSourceException(ResourceMessage.getResourceString("ERROR_MSG_INIT_DPDRIVER"),
                                                                2, 4);
            cause.initCause(e);
            throw cause;
        }
        WSLogHelper.logInfo(this.getClass(), "Exit GenericDPDriver init method");
    }

    /**
     * Flags are added after removeAuditInfo has run on the services map: its result becomes
     * IsAuditInfoRequired as a string, and BIService_WebiWS is always false. The serialized map is
     * kept in serializedDSParams, which the clone constructor copies, and is returned. Errors are
     * wrapped the same way as in init.
     */
    public Map<String, String> getSerializedServiceDetails() throws DataSourceException
    {
        try
        {
            Map<String, Object> params = WSDLInfoFactory.getInstance().getServicesMap(definition, wsdlSchemas, true);
            boolean isRemoveRequired = removeAuditInfo(params);
            params.put("BIService_WebiWS", "false");

            if (isRemoveRequired)
            {
            	params.put("IsAuditInfoRequired", "true");
            }
            else
            {
                params.put("IsAuditInfoRequired", "false");
            }
            serializedDSParams = ParamsSerializer.serialize(params);
        }
        catch (WSDLInfoException e)
        {
            WSLogHelper.logError(this.getClass(), "ERROR: " + e.getMessage(), e);
            DataSourceException cause = null;
            if (e.isWSDLsupported)
            {
                cause = new DataSourceException(ResourceMessage.getResourceString("ERROR_MSG_SERIALIZING_DSPARAMS"),
                                                2, 4);
            }
            else
            {
                cause = new DataSourceException(e.getMessage(), 2, 1);
            }
            cause.initCause(e);
            throw cause;
        }
        catch (Exception e)
        {
            WSLogHelper.logError(this.getClass(), "ERROR: " + e.getMessage(), e);
            DataSourceException cause = new DataSourceException(ResourceMessage.getResourceString("ERROR_MSG_SERIALIZING_DSPARAMS"),
                                                                2, 4);
            cause.initCause(e);
            throw cause;
        }

        return serializedDSParams;
    }

    public void invokeService(BIServiceExtnInfo extnInfo) throws DataSourceException
    {
        WSLogHelper.logInfo(this.getClass(), "Entering GenericDPDriver invokeService method");
        // Check if user cancelled already before running the service
        if (isCancelled)
        {
            isCancelled = false;
            return;
        }
        // Missing details are a hard failure rather than a skipped run.
        if (extnInfo.isExtnInfoDetailsNull())
        {
            if (WSLogHelper.isDebugEnabled(this.getClass()))
            {
                WSLogHelper.logDebug(this.getClass(), "Invalid webservice parameter(s) ");
            }
            throw new DataSourceException(ResourceMessage.getResourceString("ERROR_MSG_DSPARAMETERS_NULL"), 2, 4);
        }
        try
        {
            Map<String, Object> headers = null;
            Map<String, Object> body = null;
            // RPC style: the whole input map is wrapped under the operation name as the only body
            // entry, and no SOAP headers are sent.
            if (WSDLUtil.isRPC(definition, extnInfo.getServiceName(), extnInfo.getPortName()))
            {
                extnInfo.setIsRPC(true);
                body = new HashMap<String, Object>();
                body.put(extnInfo.getMethodName(), extnInfo.getInputParameters());
            }
            else
            {
                extnInfo.setIsRPC(false);
                Map<String, Object> inputParams = extnInfo.getInputParameters();

                if (inputParams != null)
                {
                    // With more than one input entry, the header map is the first entry in
                    // iteration order that is not keyed parameters: for keys parameters then H,
                    // headers is the value under H. Audit data is merged only in this branch, so
                    // an input with a single entry never gets an audit header.
                    if (inputParams.size() > 1)
                    {
                        Iterator<String> it = inputParams.keySet().iterator();
                        Object firstElement = it.next();
                        Object headerobj = inputParams.get(firstElement);
                        // the header map is the entry that is not the body parameters
                        if ("parameters".equals(firstElement))
                        {
                            firstElement = it.next();
                            headerobj = inputParams.get(firstElement);
                        }
                        headers = (Map<String, Object>) headerobj;
                        //add audit information
                        if (extnInfo.isAuditingReqd())
                        {
                            headers = addAuditHeader(headers, extnInfo.getClientName());
                        }                       
                    }
                    // The body is the parameters entry. If that is absent, the first value
                    // decides: a nested map becomes the body, a String means the input map itself
                    // is flat body content, and any other type leaves body null.
                    if (inputParams.size() > 0)
                    {
                        body = (Map<String, Object>) inputParams.get("parameters");
                        // fall back to the first input value when no body parameters entry exists
                        if (body == null)
                        {
                            Object obj = inputParams.values().iterator().next();
                            if (obj != null)
                            {
                                if (obj instanceof Map)
                                {
                                    body = (Map<String, Object>) obj;
                                }
                                if (obj instanceof String)
                                {
                                    body = inputParams;
                                }
                            }
                        }
                    }
                }
            }

            // Only AxisFault is translated here, with its localized message appended to the
            // resource text; the response is kept in the field for setIterator.
            response = SOAPRequestProcessor.createSOAPRequest(definition, extnInfo.getServiceName(), extnInfo.getPortName(), extnInfo.getMethodName(),
                                                              body, headers);
        }
        catch (AxisFault axisFault)
        {
            WSLogHelper.logError(this.getClass(), "ERROR: " + axisFault.getMessage(), axisFault);
            DataSourceException cause = new DataSourceException(MessageFormat.format(ResourceMessage.getResourceString("ERROR_MSG_SOAP_RESPONSE"), ":"
                    + axisFault.getLocalizedMessage()), 2, 1);
            cause.initCause(axisFault);
            throw cause;
        }
        // Check if user canceled right after webservice is run
        if (isCancelled)
        {
            isCancelled = false;
            return;
        }
        setIterator(extnInfo);
        WSLogHelper.logInfo(this.getClass(), "Exit GenericDPDriver invokeService method");
    }

    /**
     * Ensures a QaaWSHeader map exists before addAuditInformation fills it. A null header map is
     * replaced by a new one. An existing map is changed in place and gains the inner map only if
     * it is missing. Callers must use the returned map, since it differs from the argument when
     * that was null.
     */
    private Map<String, Object> addAuditHeader(Map<String, Object> headers, String clientName)
    {
        if (headers == null)
        {
            headers = new HashMap<String, Object>();
            Map<String, Object> auditHeaders = new HashMap<String, Object>();
            headers.put("QaaWSHeader", auditHeaders);
            addAuditInformation(clientName, auditHeaders);
        }
        else
        {
            Map<String, Object> auditHeaders;
            if (headers.containsKey("QaaWSHeader"))
            {
                auditHeaders = (Map<String, Object>) headers.get("QaaWSHeader");
            }
            else
            {
                auditHeaders = new HashMap<String, Object>();
                headers.put("QaaWSHeader", auditHeaders);
            }
            addAuditInformation(clientName, auditHeaders);
        }
        return headers;
    }

    /**
     * Reads the stored iterator, so it needs a prior successful invokeService and is also moved on
     * by reads through any copy of this driver.
     */
    public boolean isEoF()
    {
        return !rowsIterator.hasNext();
    }

    public int getRowCount()
    {
        return rowCount;
    }

    /**
     * extnInfo is ignored. Returns the headers stored by the last setIterator: null before any
     * run, and an empty list if the last run had no selected outputs.
     */
    public List<String> getHeaders(BIServiceExtnInfo extnInfo)
    {
        return headerList;
    }

    private void setIterator(BIServiceExtnInfo extnInfo) throws DataSourceException
    {
        // build the result table structure from the returned response
        BIServiceDataSourceUtil biSvcDataSourceUtil = new BIServiceDataSourceUtil();
        List<TableInfo> tables = new ArrayList<TableInfo>();
        // Reset before validation, so a run that fails for lack of selected outputs leaves an
        // empty header list while types and rows keep their old values.
        headerList = new ArrayList<String>();
        Map<String, Object> selectedOutputParameters = extnInfo.getOutputParameters();
        if (selectedOutputParameters != null && selectedOutputParameters.size() > 0)
        {
            // RPC outputs are mapped from the response root directly. Document style first takes
            // the parameters entry, or the first value, and then uses its first value as the map
            // for the response's wrapper element, so only that first element is mapped.
            if (extnInfo.isRPC())
            {
                getTable(selectedOutputParameters, response, tables);
            }
            else
            {
                Map<String, Object> bodyParameters = (Map<String, Object>) selectedOutputParameters.get("parameters");
                if (bodyParameters == null)
                {
                    bodyParameters = (Map<String, Object>) selectedOutputParameters.values().iterator().next();
                }
                getTable((Map<String, Object>) bodyParameters.values().iterator().next(), response, tables);
            }
            // All partial tables from the recursive walk are combined into one, whose rows feed
            // the iterator read by getNextNRecords.
            TableInfo table = biSvcDataSourceUtil.mergeTables(tables);
            headerList = table.getheader();
            typesList = table.gettypes();
            rowsIterator = table.getrows().iterator();
        }
        else
        {
            if (WSLogHelper.isDebugEnabled(this.getClass()))
            {
                WSLogHelper.logDebug(this.getClass(), ERROR_MSG_OUTPUT_NOTSELECTED);
            }
            throw new DataSourceException(ERROR_MSG_OUTPUT_NOTSELECTED, 2, 4);
        }
    }

    /**
     * Walks the selected output map and the response tree in step. String entries become columns
     * of the table for rootElement and List entries are ignored. Any other value is treated as a
     * nested map, whose matching child element is found and mapped recursively. Child tables are
     * added before the parent's own, which is added after the loop only if it has at least one
     * column. For example, {Name=String, Address={City=String}} adds the City table from the
     * Address element, then the Name table.
     */
    private void getTable(Map<String, Object> param, OMElement rootElement, List<TableInfo> tables) throws DataSourceException
    {
        List<String> headerList = new ArrayList<String>();
        // Collects the String values of the selected entries; they are passed as the table's types
        // list, parallel to headerList.
        List<String> rowList = new ArrayList<String>();
        List<List<String>> rowsList = new ArrayList<List<String>>();
        BIServiceDataSourceUtil biSvcDataSourceUtil = new BIServiceDataSourceUtil();
        TableInfo table = null;
        Iterator<Map.Entry<String, Object>> mapIterator = param.entrySet().iterator();
        while (mapIterator.hasNext())
        {
            OMElement foundElement = null;
            Map.Entry<String, Object> entryKey = mapIterator.next();
            Object valueObj = entryKey.getValue();
            Object key = entryKey.getKey();

            // A null key cannot be matched to any element, so the whole mapping fails.
            if (key == null)
            {
                if (WSLogHelper.isDebugEnabled(this.getClass()))
                {
                    WSLogHelper.logDebug(this.getClass(), ERROR_MSG_INVALID_RESPONSEMAPPING + ", the selected output has null values");
                }
                throw new DataSourceException(ERROR_MSG_INVALID_RESPONSEMAPPING, 2, 4);
            }
            if (valueObj instanceof String) // if string
            {
                headerList.add(key.toString());
                rowList.add(valueObj.toString());
            }
            else if (valueObj instanceof List)
            {
                // list outputs are skipped
            }
            else
            // if complex type
            {
                Map<String, Object> childParam = (Map<String, Object>) valueObj;
                // search the DOM tree for the element node with
                // local name given by variable 'key'
                if (rootElement.getNamespace() != null)
                {
                    foundElement = rootElement
                                              .getFirstChildWithName(new QName(rootElement.getNamespace().getNamespaceURI(), key.toString()));
                }
                if (null == foundElement)
                {
                    Iterator<OMElement> elements = rootElement.getChildElements();
                    while (elements.hasNext())
                    {
                        OMElement element = elements.next();
                        if (key.toString().equalsIgnoreCase(element.getLocalName()))
                        {
                            foundElement = element;
                            break;
                        }
                    }
                }
                // A selected complex output with no matching element aborts the whole mapping
                // instead of producing an empty table.
                if (null == foundElement)
                {
                    if (WSLogHelper.isDebugEnabled(this.getClass()))
                    {
                        WSLogHelper.logDebug(this.getClass(), "Error in mapping response: " + response + "\n with output selected. Error at node "
                                + rootElement.getLocalName());
                    }
                    throw new DataSourceException(ERROR_MSG_INVALID_RESPONSEMAPPING, 2, 4);
                }
                getTable(childParam, foundElement, tables);
            }
        }
        if (headerList.size() > 0)
        {
            // Rows are read from rootElement using the collected column names.
            rowsList = biSvcDataSourceUtil.getNextRows(headerList, rootElement);
            table = new TableInfo(headerList, rowList, rowsList);
            tables.add(table);
        }
    }

    public List<String> getTypesInfo(BIServiceExtnInfo extnInfo)
    {
        return typesList;
    }

    /**
     * Returns at most n rows, and fewer when the iterator runs out: with three rows left, n = 5
     * gives three rows and isEoF becomes true. An n of zero or less returns an empty list without
     * touching the iterator.
     */
    public List<List<String>> getNextNRecords(int n)
    {
        List<List<String>> rows = new ArrayList<List<String>>();
        List<String> row = null;
        int nRecords = 0;
        while (nRecords < n)
        {
            row = getNextRow();
            if (row != null)
            {
                rows.add(row);
                nRecords++;
            }
            if (row == null || isEoF())
            {
                break;
            }
        }
        return rows;
    }

    private List<String> getNextRow()
    {
        List<String> row = null;

        // Yields null once the iterator is exhausted, which getNextNRecords treats as the end.
        if (rowsIterator.hasNext())
        {
            row = rowsIterator.next();
        }
        return row;
    }

    public boolean isParamsComplete(String dsName, Map<String, Object> parsedParameterMap, boolean isRefresh)
    {
        return true;
    }

    /**
     * Releases the WSDL, schemas, parameters, response and iterator but keeps headers and types;
     * row reads afterwards need a new invokeService.
     */
    void clean()
    {
        definition = null;
        wsdlSchemas = null;
        serializedDSParams = null;
        rowsIterator = null;
        response = null;
        WSLogHelper.logInfo(this.getClass(), "finished performing GenericDPDriver clean");
    }

    /**
     * The flag only takes effect at one of the two checks in invokeService.
     */
    void setIsCancelled(boolean isCancelled)
    {
        this.isCancelled = isCancelled;
    }
}
