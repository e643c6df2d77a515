/*
 * Creates and copies data provider drivers. getCDSDriver(int, String) accepts only the BIService
 * type code, loads the WSDL at the given URL, and picks WSDPDriver when the definition is named
 * "BIServices", otherwise GenericDPDriver. getCDSDriver(DPDriver) duplicates an existing driver
 * through its subclass copy constructor, which the BIServiceExtnInfo copy constructor relies on.
 * One shared factory is handed out by getInstance.
 */
package com.torvevia.biservice.dataprovider;

import com.torvevia.biservice.common.WSLogHelper;
import com.torvevia.customds.exception.DataSourceException;
import com.torvevia.ws.common.ResourceMessage;
import com.torvevia.ws.common.WSDLInfoException;
import com.torvevia.ws.common.WSDLInfoFactory;
import com.torvevia.ws.common.WSDLUtil;

import java.net.MalformedURLException;

import javax.wsdl.Definition;

/**
 * 
 * Data provider factory which creates the appropriate derivation of the data
 * provider based on the data source type and the WSDL definition name.
 * 
 */
public class DPFactory
{

    // WSDL Definition Name handled by WSDPDriver
    private final static String WEBI_DEFNAME = "BIServices";

    private static DPFactory instance;

    private DPFactory()
    {
        super();
    }

    public static DPFactory getInstance()
    {
        // The factory is created on the first call and reused afterwards.
        if (instance == null)
            instance = new DPFactory();
        return instance;
    }

    public DPDriver getCDSDriver(int dsType, String dsUrl) throws DataSourceException
    {
        DPDriver dpDriver = null;

        WSLogHelper.logInfo(this.getClass(), "entering DPFactory getCDSDriver method");

        Definition wsdlDefn = null;

        // only the BIService data source type is supported

        switch (dsType)
        {
        	case BIServiceDataSourceUtil.BISERVICE_PLUGIN_INT_DSTYPE :
           	{
					try
					{
	
					    // A null or empty URL skips loading, leaving wsdlDefn null for the name
					    // lookup and driver construction below.
					    if (dsUrl != null && dsUrl.length() > 0)
                                            wsdlDefn = WSDLInfoFactory.getInstance().getWSDLDefinition(dsUrl, "", "");
					}
					catch (WSDLInfoException e)
					{
					    WSLogHelper.logError(getClass(), "ERROR: " + e.getMessage(), e);
					
					    int errorCode;
					    DataSourceException exception;
					
					    // Load failures become a DataSourceException with the WSDL exception as
					    // cause: a supported WSDL gets code 14 when the cause is a
					    // MalformedURLException and 15 otherwise, and an unsupported WSDL gets
					    // code 1.
					    if (e.isWSDLsupported)
					    {
						String localizedString = ResourceMessage.getResourceString("ERROR_MSG_INIT_DPDRIVER");
						// 14 - malformed URL, 15 - other WSDL failures
						if (e.getCause() instanceof MalformedURLException)
						    errorCode = 14;
						else
						    errorCode = 15;
					
						exception = new DataSourceException(localizedString,
							2, errorCode);
					    }
					    else
					    {
						exception = new DataSourceException(ResourceMessage
							.getResourceString("ERROR_MSG_WSDL_NOTSUPPORTED"),
							2,
							1);
					    }
					    exception.initCause(e);
					    throw exception;
					}
					
					String defName = WSDLUtil.getDefinitionName(wsdlDefn);
					
					if (defName != null && defName.equals(WEBI_DEFNAME))
					{
					    // BIServices definitions use WSDPDriver
					    dpDriver = new WSDPDriver(wsdlDefn);
					}
					else
					{
					    // any other definition uses the GenericDPDriver.
					    dpDriver = new GenericDPDriver(wsdlDefn);
					}
					
					WSLogHelper.logInfo(this.getClass(), "exit DPFactory getCDSDriver method");
					return dpDriver;
				}
		
	        // Any type code other than BIServiceDataSourceUtil.BISERVICE_PLUGIN_INT_DSTYPE,
	        // including the -1 from getDSType, ends here with a DataSourceException.
	        default :
	        {
		        if (WSLogHelper.isDebugEnabled(this.getClass()))
		            WSLogHelper.logDebug(this.getClass(), "Error: invalid ds Type");
		        throw new DataSourceException(ResourceMessage.getResourceString("ERROR_MSG_INVALID_DSTYPE"),
			        2,
			        1);
	        }
        
        }
    }

    /**
     * Returns null for null input and for any driver that is neither a WSDPDriver nor a
     * GenericDPDriver.
     */
    public DPDriver getCDSDriver(DPDriver dpDriver)
    {
        DPDriver _dpDriver = null;

        if (dpDriver == null)
        {
            _dpDriver = null;
        }
        else if (dpDriver instanceof WSDPDriver)
        {
            _dpDriver = new WSDPDriver((WSDPDriver) dpDriver);
        }
        else if (dpDriver instanceof GenericDPDriver)
        {
            _dpDriver = new GenericDPDriver((GenericDPDriver) dpDriver);
        }
        return _dpDriver;
    }
}
