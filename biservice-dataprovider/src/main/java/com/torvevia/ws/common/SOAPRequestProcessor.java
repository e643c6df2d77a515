/*
 * Turns a WSDL operation and nested parameter maps into a blocking SOAP 1.1 call through Axis2.
 * createSOAPRequest first builds call options from the service, port and operation in the
 * definition. It then converts the body map and the optional header map into element trees in the
 * WSDL target namespace and sends them through a new ServiceClient. The three createMessage
 * overloads recurse through maps and lists: a Map becomes a nested element, a String becomes a
 * text element, and a List repeats the same element name once per item; other value types are
 * skipped.
 */
package com.torvevia.ws.common;

import com.torvevia.biservice.common.WSLogHelper;
import com.torvevia.biservice.dataprovider.BIServiceDataSourceUtil;
import com.torvevia.customds.exception.DataSourceException;

import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.wsdl.BindingOperation;
import javax.wsdl.Definition;
import javax.wsdl.Port;
import javax.wsdl.Service;
import javax.xml.namespace.QName;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMFactory;
import org.apache.axiom.om.OMNamespace;
import org.apache.axiom.om.impl.OMNamespaceImpl;
import org.apache.axis2.AxisFault;
import org.apache.axis2.addressing.EndpointReference;
import org.apache.axis2.client.Options;
import org.apache.axis2.client.ServiceClient;
import org.apache.axis2.transport.http.HttpTransportProperties;

/**
 * SOAPRequestProcessor creates the SOAP request from the given body map and the
 * header map and makes the SOAP call.
 * 
 */
public class SOAPRequestProcessor
{

    public static OMElement createSOAPRequest(Definition definition, String serviceName, String portName,
                    String methodName, Map<String, Object> bodyParams, Map<String, Object> headerParams)
                    throws DataSourceException, AxisFault
    {
        Options options = createOptions(definition, serviceName, portName, methodName);
        // Every element, header included, is created in the WSDL target namespace with the prefix
        // the definition declares for it.
        OMNamespace omns=new OMNamespaceImpl(definition.getTargetNamespace(), definition.getPrefix(definition.getTargetNamespace()));
        OMElement omeHeaders = null;
        OMElement omeBodyParams = createMessage(bodyParams, omns, methodName);
        if (headerParams != null)
        {
            // Header elements are built only when a header map is given; without one,
            // sendSOAPRequest adds no header.
            omeHeaders = createMessage(headerParams, omns,methodName);
        }

        if (WSLogHelper.isDebugEnabled(SOAPRequestProcessor.class))
        {
            WSLogHelper.logDebug(SOAPRequestProcessor.class, omeBodyParams.toString());
        }

        return sendSOAPRequest(options, omeHeaders, omeBodyParams);

    }

    private static Options createOptions(Definition definition, String serviceName, String portName, String methodName)
                    throws DataSourceException
    {
        // The service is looked up by name in the target namespace; an unknown service name leads
        // to the DataSourceException at the end.
        Service service = definition.getService(new QName((definition.getTargetNamespace()), serviceName));
        BindingOperation bindingOperation = null;

        if (service != null)
        {
            Port port = service.getPort(portName);

            List<?> bindingOperations = port.getBinding().getBindingOperations();
            Iterator<?> bindingOp = bindingOperations.iterator();

            // If no operation matches methodName, bindingOperation is left null and no SOAP
            // action is sent.
            while (bindingOp.hasNext())
            {
                bindingOperation = (BindingOperation) bindingOp.next();
                if (bindingOperation.getOperation().getName().equals(methodName))
                {
                    break;
                }
                // Resetting to null keeps a non-matching last operation from being used when the
                // loop ends without a match.
                bindingOperation = null;
            }
            String endpoint = WSDLUtil.getTargetURL(port);

            String soapAction = bindingOperation == null ? null : WSDLUtil.getSoapAction(bindingOperation);

            Options options = new Options();
            // 300000 ms is five minutes.
            options.setTimeOutInMilliSeconds(300000L); // timeout value

            if (endpoint != null && endpoint.length() != 0)
            {
                options.setTo(new EndpointReference(endpoint));
            }

            if (soapAction != null && soapAction.length() != 0)
            {
                // SoapAction header was present, and if we found one, use it
                options.setAction(soapAction);
            }

            // The SOAP 1.1 envelope namespace matches the SOAP 1.1 factory that createMessage
            // uses.
            options.setSoapVersionURI("http://schemas.xmlsoap.org/soap/envelope/");

            URL url;
            try
            {
                url = new URL(endpoint == null ? null : endpoint.replaceAll(" ", "%20"));

            }
            catch (MalformedURLException mue)
            {
                WSLogHelper.logError(SOAPRequestProcessor.class, "ERROR: " + mue.getMessage(), mue);
                throw new DataSourceException(
                                ResourceMessage.getResourceString("ERROR_MSG_MALFORMEDURL"),
                                2, 1);
            }

            // This sets the Proxy information
            try
            {

                // A proxy is set only when findProxy returns something other than NO_PROXY with a
                // host name. Any exception here, including one from toURI, becomes a
                // DataSourceException with the original as cause.
                Proxy proxyServer = WSDLUtil.findProxy(url.toURI());
                if (!proxyServer.equals(Proxy.NO_PROXY))
                {
                    InetSocketAddress proxyInetSocketAddress = (InetSocketAddress) proxyServer.address();
                    if (proxyInetSocketAddress != null && proxyInetSocketAddress.getHostName() != null)
                    {
                        HttpTransportProperties.ProxyProperties proxy = new HttpTransportProperties.ProxyProperties();
                        proxy.setProxyName(proxyInetSocketAddress.getHostName());
                        proxy.setProxyPort(proxyInetSocketAddress.getPort());
                        options.setProperty("PROXY", proxy);
                    }
                }
            }
            catch (Exception e)
            {
                WSLogHelper.logError(SOAPRequestProcessor.class, "Error while getting proxy information", null);
                DataSourceException ex2 = new DataSourceException(
                    "Incorrect Proxy details ",
                    2, 11);
                ex2.initCause(e);
                throw ex2;
            }
            return options;
        }
        else
        {
            WSLogHelper.logError(SOAPRequestProcessor.class, "Null Service Name in CreateOptions", null);
            throw new DataSourceException("This service is not the same as the original ",
                            2, 11);
        }
    }

    private static OMElement sendSOAPRequest(Options options, OMElement omeHeaders, OMElement omeBodyParams)
                    throws AxisFault
    {
        WSLogHelper.logInfo(SOAPRequestProcessor.class, "Creating SOAP request");
        // Each request gets a new ServiceClient configured with the options from createOptions;
        // sendReceive waits for the reply or the timeout.
        ServiceClient serviceClient = new ServiceClient();
        serviceClient.setOptions(options);
        if (omeHeaders != null)
        {
            serviceClient.addHeader(omeHeaders);
        }

        // it is a blocking invocation.
        return serviceClient.sendReceive(omeBodyParams);
    }

    @SuppressWarnings("unchecked")
    private static OMElement createMessage(Map<String, Object> map, OMNamespace omns, String methodName)
    {
        OMFactory omFactory = OMAbstractFactory.getSOAP11Factory();
        OMElement ome = null;
        String eName;
        
        // A null map, as WSDPDriver passes when there are no input parameters, still sends an
        // empty element named after the method.
        if(map==null)
        {
            return omFactory.createOMElement(methodName, omns);
        }
        
        // Each entry builds a new element and ome keeps the last one built, so only that element
        // is returned; a single-entry map such as the QaaWSHeader header map yields exactly its
        // one element.
        for (Map.Entry<String, Object> entry : map.entrySet())
        {
            eName = entry.getKey();
            
            Object obj = entry.getValue();
            if (obj instanceof Map<?, ?>)
            {
                ome = omFactory.createOMElement(eName, omns);
                // Nested content is added by the (map, parent) overload, which attaches each child
                // to ome.
                createMessage((Map<String, Object>) obj, ome, omns);
            }
            else if (obj instanceof String)
            {
                ome = omFactory.createOMElement((eName), omns);
                // Values under a key named password go through
                // BIServiceDataSourceUtil.decryptMessage before being set as text; all other
                // strings are sent as they are.
                if (eName.equals("password"))
                {
                    ome.setText(BIServiceDataSourceUtil.decryptMessage((String) obj));
                } 
                else
                {
                    ome.setText(((String) obj));
                }
            }
            else if (obj instanceof List<?>)
            {
                List<Object> lst = (List<Object>) obj;
                createMessage(lst, ome, eName, omns);
            }
        }
        return ome;
    }
    
    @SuppressWarnings("unchecked")
    private static void createMessage(Map<String, Object> map, OMElement parent, OMNamespace omns)
    {
        OMFactory omFactory = OMAbstractFactory.getSOAP11Factory();
        OMElement child=null;     

        String eName;
        for (Iterator<String> itr = map.keySet().iterator(); itr.hasNext();)
        {
            eName = itr.next();
            
            Object obj = map.get(eName);
            // remove the '!' marker from the element name
            if(eName.endsWith("!"))
            {
                // E.g. "item!" becomes "item"; keys at the top level in the other overload are not
                // checked for this marker.
                eName=eName.replaceAll("!", "");
            }
            
            if (obj instanceof Map<?, ?>)
            {
                child = omFactory.createOMElement(eName, omns);
                createMessage((Map<String, Object>) obj, child, omns);
                // The child is attached only after its own children are filled in.
                parent.addChild(child);
            }
            else if (obj instanceof String)
            {
                child = omFactory.createOMElement((eName), omns);
                if (eName.equals("password"))
                {
                    child.setText(BIServiceDataSourceUtil.decryptMessage((String) obj));
                } 
                else
                {
                    child.setText(((String) obj));
                }
                parent.addChild(child);
            }
            else if (obj instanceof List<?>)
            {
                List<Object> lst = (List<Object>) obj;
                // A List gets no wrapper element: each item becomes a sibling element under
                // parent, all named after the list's key.
                createMessage(lst, parent, eName, omns);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static void createMessage(List<Object> list, OMElement parent, String eName, OMNamespace omns)
    {
        OMFactory omFactory = OMAbstractFactory.getSOAP11Factory();
        OMElement child;

        // Map items become elements with nested children and String items become text elements,
        // all named eName; other item types, including nested lists, are skipped.
        for (Iterator<Object> itr = list.iterator(); itr.hasNext();)
        {
            Object obj = itr.next();
            if (obj instanceof Map<?, ?>)
            {
                child = omFactory.createOMElement(eName, omns);
                createMessage((Map<String, Object>) obj, child, omns);
                parent.addChild(child);
            }
            else if (obj instanceof String)
            {
                child = omFactory.createOMElement((eName), omns);
                if (eName.equals("password"))
                {
                    // Same password handling as in the map overloads.
                    child.setText(BIServiceDataSourceUtil.decryptMessage((String) obj));
                }
                else 
                {
                    child.setText(((String) obj));
                }
                parent.addChild(child);
            }
        }
    }
}
