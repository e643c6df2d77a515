/*
 * Static helpers for fetching WSDL documents and reading SOAP details out of parsed WSDL. Streams
 * come either from a URL, optionally sent with HTTP Basic credentials, or from serializing a JDOM
 * element into memory. The lookup helpers all go through findExtensibilityElement, which scans a
 * WSDL element's extensibility list for the first recognised entry with a given local name.
 * getTargetURL, getSoapAction, getElementNamespace and getBindingType each cast that result to the
 * matching SOAP type and return null when nothing matches. isRPC chains the service, port and
 * binding lookups to test the binding style.
 */
package com.torvevia.ws.common;

import com.torvevia.biservice.common.WSLogHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;
import java.util.List;

import javax.wsdl.Binding;
import javax.wsdl.BindingOperation;
import javax.wsdl.Definition;
import javax.wsdl.Port;
import javax.wsdl.Service;
import javax.wsdl.WSDLElement;
import javax.wsdl.extensions.ExtensibilityElement;
import javax.wsdl.extensions.UnknownExtensibilityElement;
import javax.wsdl.extensions.soap.SOAPAddress;
import javax.wsdl.extensions.soap.SOAPBinding;
import javax.wsdl.extensions.soap.SOAPBody;
import javax.wsdl.extensions.soap.SOAPOperation;
import javax.xml.namespace.QName;

import org.jdom.Element;
import org.jdom.output.XMLOutputter;

import java.util.Base64;

public class WSDLUtil
{
	private final static String	SOAP_EXTEN_ELEMENT_OPERATION					= "operation"; //$NON-NLS-1$
	private final static String	SOAP_EXTEN_ELEMENT_ADDRESS						= "address"; //$NON-NLS-1$
	private final static String	SOAP_EXTEN_ELEMENT_BINDING						= "binding"; //$NON-NLS-1$
	private final static String	SOAP_EXTEN_ELEMENT_BODY							= "body"; //$NON-NLS-1$
	private static final String	HTTP_AUTHORIZATION_PROPERTY_TYPE				= "Basic ";
	private static final String	HTTP_AUTHORIZATION_PROPERTY_NAME				= "Authorization";

	/**
	 * Asks the default ProxySelector which proxies it would use for the URI and returns the first
	 * one, or Proxy.NO_PROXY when the list is empty; an IllegalArgumentException from select, such
	 * as for a null URI, is logged and wrapped.
	 */
	public static Proxy findProxy(final URI uri) throws WSDLInfoException
	{
		try
		{
			List<Proxy> proxies = ProxySelector.getDefault().select(uri);

			if (proxies.size() > 0)
			{
				return proxies.get(0);
			}
		}
		catch (IllegalArgumentException e)
		{
			WSLogHelper.logError(WSDLUtil.class, "ERROR: " + e.getMessage(), e);
			WSDLInfoException wsdlInfoException = new WSDLInfoException("Unable to FindProxy");
			wsdlInfoException.initCause(e);
			throw wsdlInfoException;
		}
		return Proxy.NO_PROXY;
	}

	/**
	 * Returns an open stream that the caller owns and must close; a null or empty URL is rejected
	 * before any parsing or connecting.
	 */
	public static InputStream getStreamFromURL(String wsdlURL, String user, String password) throws WSDLInfoException
	{
		InputStream stream = null;
		URL url = null;
		if (wsdlURL == null || wsdlURL.length() == 0)
		{
			if (WSLogHelper.isDebugEnabled(WSDLUtil.class))
				WSLogHelper.logDebug(WSDLUtil.class, "Thw wsdl url is empty ");
			throw new WSDLInfoException(ResourceMessage.getResourceString("INVALID_URL"));
		}

		try
		{
			// Only spaces are escaped, so "my service.wsdl" becomes "my%20service.wsdl" while
			// other characters pass through unchanged.
			url = new URL(wsdlURL.replaceAll(" ", "%20"));
		}
		catch (MalformedURLException e)
		{
			WSLogHelper.logError(WSDLUtil.class, "ERROR: " + e.getMessage(), e);
			throw new WSDLInfoException(ResourceMessage.getResourceString("ERROR_MSG_MALFORMEDURL"), e);
		}

		try
		{
			URLConnection connection = url.openConnection();

			// Credentials are added only for a non-empty user; for example, user "a" and password
			// "b" join as "a:b" and produce the header value "Basic YTpi".
			if (user != null && !user.equals("")) {
				String combinedUserPassword = user + ":" + password;
				String base64encoded = Base64.getEncoder().encodeToString(combinedUserPassword.getBytes("UTF-8"));
				combinedUserPassword = null;
				connection.setRequestProperty(HTTP_AUTHORIZATION_PROPERTY_NAME, HTTP_AUTHORIZATION_PROPERTY_TYPE + base64encoded);
			}
			// The Authorization header has to be set before this call, because getInputStream
			// connects, and request properties cannot be changed after the connection is made.
			stream = connection.getInputStream();
		}
		catch (IOException e)
		{
			WSLogHelper.logError(WSDLUtil.class, "ERROR: " + e.getMessage(), e);
			WSDLInfoException ex = new WSDLInfoException(ResourceMessage.getResourceString("ERROR_MSG_CREATING_STREAM"));
			ex.initCause(e);
			throw ex;
		}

		return stream;
	}

	/**
	 * Writes the element with the default XMLOutputter format into a byte buffer, so the whole
	 * serialized XML is held in memory before it is handed back as a stream.
	 */
	public static InputStream getStreamFromJDOMElement(Element node)
			throws WSDLInfoException
	{
		XMLOutputter xmlOutputter = new XMLOutputter();
		final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		try
		{
			xmlOutputter.output(node, byteArrayOutputStream);
		}
		catch (IOException e)
		{
			WSLogHelper.logError(WSDLUtil.class, "ERROR: " + e.getMessage(), e);
			throw new WSDLInfoException(ResourceMessage.getResourceString("ERROR_MSG_CONVERT_JDOMELEM"));
		}
		return new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
	}

	/**
	 * Returns the first match by case-insensitive local name, skipping UnknownExtensibilityElement
	 * entries, and returns null for an empty list or when nothing matches; an entry that is not an
	 * ExtensibilityElement fails with ClassCastException.
	 */
	public static ExtensibilityElement findExtensibilityElement(final List<?> elements, final String localName)
	{
		Iterator<ExtensibilityElement> i = (Iterator<ExtensibilityElement>)(elements.iterator());

		while (i.hasNext())
		{
			ExtensibilityElement element = i.next();
			if (!(element instanceof UnknownExtensibilityElement) && element.getElementType().getLocalPart().equalsIgnoreCase(localName))
			{
				return element;
			}
		}
		return null;
	}

	public static String getTargetURL(Port port)
	{
		// Reads the location attribute of the port's SOAP address element.
		SOAPAddress address = (SOAPAddress) findExtensibilityElement(port.getExtensibilityElements(), SOAP_EXTEN_ELEMENT_ADDRESS);
		if (address != null)
		{
			return address.getLocationURI();
		}
		return null;
	}

	public static String getSoapAction(BindingOperation bindingOperation)
	{
		SOAPOperation soapOperation = (SOAPOperation) findExtensibilityElement(bindingOperation.getExtensibilityElements(),
				SOAP_EXTEN_ELEMENT_OPERATION);
		if (soapOperation != null)
			return soapOperation.getSoapActionURI();
		return null;
	}

	public static String getElementNamespace(WSDLElement element)
	{
		SOAPBody body = (SOAPBody) findExtensibilityElement(element.getExtensibilityElements(), SOAP_EXTEN_ELEMENT_BODY);
		if (body != null)
			return body.getNamespaceURI();
		return null;
	}

	/**
	 * Get the binding type from a SOAP binding.
	 */
	public static String getBindingType(Binding binding)
	{
		SOAPBinding soapBinding = (SOAPBinding) findExtensibilityElement(binding.getExtensibilityElements(), SOAP_EXTEN_ELEMENT_BINDING);
		if (soapBinding != null)
			return soapBinding.getStyle();
		else
			return null;
	}

	/**
	 * Get a definition name from a WSDL definition
	 *
	 * @return String
	 */
	public static String getDefinitionName(Definition definition)
	{
		if (definition.getQName() != null)
			return definition.getQName().getLocalPart();
		return null;
	}

	public static boolean isRPC(Definition definition, String servicename, String portname)
	{
		// The service is looked up in the definition's target namespace; if the service or port is
		// absent, these chained calls end in a NullPointerException.
		Service service = definition.getService(new QName(definition.getTargetNamespace(), servicename));
		Binding binding = service.getPort(portname).getBinding();
		String bindingType = getBindingType(binding);

		// Compares case-insensitively, so "RPC" also counts, while a null style returns false.
		if ("rpc".equalsIgnoreCase(bindingType))
		{
			return true;
		}
		else
		{
			return false;
		}
	}
}
