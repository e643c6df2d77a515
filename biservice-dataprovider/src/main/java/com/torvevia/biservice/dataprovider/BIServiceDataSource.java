/*
 * Entry point the custom data source framework calls for a web service source. init reads the
 * session ID, client name and service URL from the context, loads localized messages and builds a
 * DPDriver through DPFactory. isDataSourceParamsComplete deserializes saved parameters into the
 * shared BIServiceExtnInfo and sets isSSOEnabled. getColumnsInfo invokes the service to derive
 * column names and types, and getCustomDataProvider hands extnInfo to a new BIServiceDataProvider.
 * All later methods read the driver that init stores, and the session checks depend on
 * isSSOEnabled, which only isDataSourceParamsComplete sets.
 */
package com.torvevia.biservice.dataprovider;

import com.torvevia.biservice.common.BIServiceBaseDescriptor;
import com.torvevia.biservice.common.WSConstant;
import com.torvevia.biservice.common.WSLogHelper;
import com.torvevia.customds.CustomDataProvider;
import com.torvevia.customds.CustomDataSource;
import com.torvevia.customds.common.ColumnSpec;
import com.torvevia.customds.common.ColumnsInfo;
import com.torvevia.customds.common.CustomDataSourceInfo;
import com.torvevia.customds.exception.DataSourceException;
import com.torvevia.customds.utils.ParamsSerializer;
import com.torvevia.ws.common.ResourceMessage;
import com.torvevia.ws.common.TypesConverter;
import com.sap.customds.framework.common.CDSExtensionBaseDescriptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BIServiceDataSource implements CustomDataSource
{
	/**
	 * Flag indicating if SSO is enabled
	 */
	boolean isSSOEnabled = false;

	
	/**
	 * Shared by every method: init fills session, client and driver, and
	 * isDataSourceParamsComplete fills service, port, method, parameters and flags.
	 */
	BIServiceExtnInfo extnInfo = new BIServiceExtnInfo();
	
	/**
	 * Returned by getChunkSize; no method here changes it.
	 */
	private int chunkSize = 50;
	
    
	/**
	 * A new BIServiceBaseDescriptor on each call, reporting the WSConstant type and version.
	 */
	public CDSExtensionBaseDescriptor getExtensionBaseDescriptor()
    {
      return new BIServiceBaseDescriptor(); 
    }
   
 
    /** Initialize the CustomDataSource with required context information.
     *
     * Throws an exception if the context is missing, the plug-in version
     * is invalid or the data source is invalid.
     */
	public void init(CustomDataSourceInfo context) throws DataSourceException {
		
		WSLogHelper.logInfo(this.getClass(), "entering BIServiceDataSource init method");

		// 1.The WebService identifier.
		String serviceUrl = null;

		// 2.The Resource Bundle
		String sharedClassesDir = null;

		// 3. Locale information
		Locale locale = null;

		// 4. Check information
		if (context != null) {

			// 1. Get the WebServiceIdentifier
			serviceUrl = context.getSource();

			// 2.Get the shared classes directory
			sharedClassesDir = context.getSharedClassesDir();

			// 3.Get the Locale
			locale = context.getInterfaceLocale();
			
			// Messages are registered here, before the checks below, so their error texts use this
			// context's locale; the null-context branch throws without registering in this call.
			ResourceMessage.registerMessages(sharedClassesDir);
			ResourceMessage.setLocale(locale);
			
			// Session and client name are stored before validation, so extnInfo keeps them even
			// when a check below throws.
			String sessionId = context.getCESessionID();
			
			extnInfo.setSessionId(sessionId);
			
			String clientName = context.getClientName();
			
			extnInfo.setClientName(clientName);
  
   	/*
   	* Check that the plug-in version is valid.
   	*/
			if (!context.getExtensionVersion().equals(
					WSConstant.BISERVICE_PLUGIN_VERSION)) {
				// The extension version must equal BISERVICE_PLUGIN_VERSION exactly as a string:
				// "1.0" passes, "1" or "1.00" is rejected.
				if(WSLogHelper.isDebugEnabled(this.getClass())){
            		WSLogHelper.logDebug(this.getClass(), "invalid biservice plugin version");
            	}
				throw new DataSourceException(ResourceMessage.getResourceString("ERROR_MSG__EXTN_VER_INVALID"), 
						2, 4);
			}

			// A blank URL such as "   " counts as missing after trim().
			if (serviceUrl == null || serviceUrl.trim().length() == 0) {
				if(WSLogHelper.isDebugEnabled(this.getClass())){
            		WSLogHelper.logDebug(this.getClass(), "invalid datasource");
            	}
				throw new DataSourceException(ResourceMessage.getResourceString("ERROR_MSG_DATA_SOURCE_INVALID"), 
						2, 4);
			}

			
			// The driver type comes from BIServiceDataSourceUtil applied to the context's data
			// source type, bound to the URL; it is initialized before being stored in extnInfo.
			DPDriver cdsDriver = DPFactory.getInstance().getCDSDriver(BIServiceDataSourceUtil.getDSType(context.getDataSourceType()), serviceUrl);
			
			//Initialize DPDriver
			cdsDriver.init();
			
			//Set the DPDriver in the ServiceExtnInfo
			extnInfo.setDPDriver(cdsDriver);
			
			WSLogHelper.logInfo(this.getClass(), "exit BIServiceDataSource init method");
		

		} else {
			
			// A null context stops initialization with no driver set.
			if(WSLogHelper.isDebugEnabled(this.getClass())){
        		WSLogHelper.logDebug(this.getClass(), "Custom Data Source information is null");
        	}
	
			throw new DataSourceException(ResourceMessage.getResourceString("ERROR_MSG_CUSTOMDATASOURCEINFO_NULL"), 
					2, 4);
		}
	}

    /** Returns the serialized service details of the driver as the
     *  data source parameters.
     */
    
    public Map<String, String> getDSParameters(Map<String, String> dsParameters) throws DataSourceException {
    	
    	WSLogHelper.logInfo(this.getClass(), "getting BIServiceDataSource DSParameters");
    	
    	// The argument is ignored; the result comes entirely from the driver that init set.
    	return  extnInfo.getDPDriver().getSerializedServiceDetails();
    }
    
    
    public void clean()
    {
      // Clears only the extension info; unlike the provider's clean, the driver's own clean is not
      // called here.
      extnInfo.clean();
      WSLogHelper.logInfo(this.getClass(), "finished performing BIServiceDataSource clean");
    }
    
    
    public boolean isDataSourceParamsComplete(Map<String, String> dsParams) throws DataSourceException {
    	
    	WSLogHelper.logInfo(this.getClass(), "entering BIServiceDataSource isDataSourceParamsComplete method");
    	
    	// A null map is an error rather than incomplete parameters.
    	if ( dsParams == null ) {
            if(WSLogHelper.isDebugEnabled(this.getClass())){
            	WSLogHelper.logDebug(this.getClass(), "DS Params is null");
            }
            throw new DataSourceException(ResourceMessage.getResourceString("ERROR_MSG_DSPARAMETERS_NULL"),
            2, 4);
        }
    	
    	
    	
    	// This empty map is replaced by the result of deserialize.
    	Map<String, Object> deserializedDSParams = new HashMap<String, Object>();
		
		// Any exception from deserialization is logged and rethrown as a DataSourceException with
		// the original as cause.
		try {
		   
			//1. DeSerialize the DataSource parameters that was passed in
			deserializedDSParams = ParamsSerializer.deserialize(dsParams);
			if(WSLogHelper.isDebugEnabled(this.getClass())){
            	WSLogHelper.logDebug(this.getClass(), "DeSerialized DSParams: "+ deserializedDSParams.toString());
            }
		}
		catch(Exception ex) {
			//Adding to the Trace 
			WSLogHelper.logError(this.getClass(), "ERROR: " + ex.getMessage(), ex);

			DataSourceException dsEx = new DataSourceException(ResourceMessage.getResourceString("ERROR_MSG_DESERIALIZING_DSPARAMS"),
					2, 4);
			dsEx.initCause(ex);
			throw dsEx;      	
		}
		
    	// Values are cast as they stand, so a key holding another type throws ClassCastException;
    	// a missing key gives null.
    	final String serviceName = (String) deserializedDSParams.get(WSConstant.BISERVICE_PLUGIN_SERVICENAME);
    	final String portName = (String) deserializedDSParams.get(WSConstant.BISERVICE_PLUGIN_PORTNAME);
    	final String methodName = (String) deserializedDSParams.get(WSConstant.BISERVICE_PLUGIN_METHODNAME);
    	final Map<String, Object> inputParams = (Map<String, Object>) deserializedDSParams.get(WSConstant.BISERVICE_PLUGIN_INPUTSELECTED);
    	final Map<String, Object> outputParams = (Map<String, Object>) deserializedDSParams.get(WSConstant.BISERVICE_PLUGIN_OUTPUTSELECTED);
    	// parseBoolean of a missing value is false, so SSO is on only for "true" in any letter
    	// case.
    	isSSOEnabled = Boolean.parseBoolean((String) deserializedDSParams.get(WSConstant.BISERVICE_PLUGIN_SSO_AUTHETICATION));
    	boolean isAuditInfoReqd = false;
    	
        // Audit info defaults to false unless the key is present.
        if(deserializedDSParams.get(WSConstant.AUDIT_INFO_REQUIRED)!= null){
        	
        	isAuditInfoReqd = Boolean.parseBoolean((String) deserializedDSParams.get(WSConstant.AUDIT_INFO_REQUIRED));
        }
        // The values are stored before the completeness test, so extnInfo holds even an incomplete
        // set, and a second call overwrites the first.
        extnInfo.setServiceName(serviceName);
        extnInfo.setPortName(portName);
        extnInfo.setMethodName(methodName);
        extnInfo.setInputParameters(inputParams);
        extnInfo.setOutputParameters(outputParams);
        extnInfo.setIsSSOEnabled(isSSOEnabled);
        extnInfo.setAuditingReqd(isAuditInfoReqd);
    	
        // Check if every parameter is there
    	if(serviceName == null || serviceName.length() == 0 
    			  || portName == null || portName.length() == 0 || methodName == null || methodName.length() == 0)
    		  	return false;
    		  
    		  // Missing or empty service, port or method already returned false; otherwise the
    		  // driver judges the method, the inputs and the SSO flag.
    		  if (extnInfo.getDPDriver().isParamsComplete(methodName,inputParams,isSSOEnabled)) {
    			  
    			  if(WSLogHelper.isDebugEnabled(this.getClass())){
    				  WSLogHelper.logDebug(this.getClass(), "BIServiceDataSource isDataSourceParamsComplete successful");
    			  		}
    			  return true;
    		  }
    		  else {
    			  if(WSLogHelper.isDebugEnabled(this.getClass())){
    				  WSLogHelper.logDebug(this.getClass(), "BIServiceDataSource isDataSourceParamsComplete failed");
    			  		  }
    			  return false;
    		  }
    }
    
    
    public ColumnsInfo getColumnsInfo(Map<String, String> dsParams) throws DataSourceException {
    	
    	WSLogHelper.logInfo(this.getClass(), "entering BIServiceDataSource getColumnsInfo method");
    	
    	//1. First check if dsParams is null or not
		if ( dsParams == null ) {
			if(WSLogHelper.isDebugEnabled(this.getClass())){
	        	WSLogHelper.logDebug(this.getClass(), "DS Params is null");
	        }
			throw new DataSourceException(ResourceMessage.getResourceString("ERROR_MSG_DSPARAMETERS_NULL"),
					3, 4);
		}
		
		// The two lists below are never filled or read in this method.
		ColumnsInfo columnsInfo = new ColumnsInfo();
		
		List<String> inputParametersInfo =  new ArrayList<String>();
		List<String> inputMandatoryParameters = new ArrayList<String>();
		
		// Rerunning the check also refreshes extnInfo and isSSOEnabled from dsParams before the
		// service is invoked.
		if(!isDataSourceParamsComplete(dsParams)) {
			if(WSLogHelper.isDebugEnabled(this.getClass())){
	        	WSLogHelper.logDebug(this.getClass(), "DataSource Params is not complete");
	        }
				throw new DataSourceException(ResourceMessage.getResourceString("ERROR_MSG_DSPARAMETERS_INCOMPLETE"),
				     	3, 4);
		}
		
		if(isSSOEnabled) {
	    	  // With SSO the call requires a non-empty session ID from init; both branches then
	    	  // invoke the service the same way.
	    	  if(extnInfo.getSessionId() == null || extnInfo.getSessionId().length() == 0) {
	    		  if(WSLogHelper.isDebugEnabled(this.getClass())){
	    	        	WSLogHelper.logDebug(this.getClass(), "SSOEnabled: Session Information is null");
	    	        }
	    		  		throw new DataSourceException(ResourceMessage.getResourceString("ERROR_MSG_SESSIONID_NULL"),
	    		     	3, 4);
			  }
	    	  extnInfo.getDPDriver().invokeService(extnInfo);
	      }
		else {
			extnInfo.getDPDriver().invokeService(extnInfo); 
		}
    	
		// Headers and types are read from the driver only after the service call above.
		List<String> headers = extnInfo.getDPDriver().getHeaders(extnInfo);
		
		// 2.Retrieve DataType/Type Info from the Service
		List<String> typesInfo = extnInfo.getDPDriver().getTypesInfo(extnInfo);
		
		
		// Throw an exception if the types Info is not present 
    	if(typesInfo == null || typesInfo.isEmpty()) {
         	// Columns cannot be typed without type information, so the call fails here.
         	if(WSLogHelper.isDebugEnabled(this.getClass())){
                 WSLogHelper.logDebug(this.getClass(), "Types information for columns is not present");
               }
            	throw new DataSourceException(ResourceMessage.getResourceString("ERROR_MSG_TYPES_INFO_NOT_PRESENT"),
            	        3, 4);
            }
		
		// If headers information is not present
		if (headers == null || headers.isEmpty()) {
			// Without headers each type yields one unnamed column.
			for (int i = 0; i < typesInfo.size(); i++) {
				columnsInfo.addColumn(new ColumnSpec("",
						TypesConverter.convertType(typesInfo.get(i))));
			}
		} else {
			// Columns follow the headers and take typesInfo.get(i): with 3 headers and 2 types the
			// third header raises an index exception, while types beyond the headers are dropped.
			for (int i = 0; i < headers.size(); i++) {
			columnsInfo.addColumn(new ColumnSpec(headers.get(i), TypesConverter
						.convertType(typesInfo.get(i))));
			}
		}
		WSLogHelper.logInfo(this.getClass(), "exit BIServiceDataSource getColumnsInfo method"); 
		return columnsInfo;
    	
    }
    
 

    public int getChunkSize() throws DataSourceException {
    	 WSLogHelper.logInfo(this.getClass(), "getting BIServiceDataSource ChunkSize");
		 // Always 50, as nothing here assigns chunkSize.
		 return chunkSize;
    }
    

    public CustomDataProvider getCustomDataProvider(ColumnSpec[] requestColumnSpecs) throws DataSourceException {
    	WSLogHelper.logInfo(this.getClass(), "entering BIServiceDataSource getCustomDataProvider method");

    	//1. Check if WSDPDriver is not null
		BIServiceDataProvider dataProvider = null;
		// A null driver means init has not stored one, so no provider can be built.
		if (extnInfo.getDPDriver() != null) {
			if(isSSOEnabled) {
				// When SSO is on, a provider is built only if a session ID is present.
				if(extnInfo.getSessionId() == null || extnInfo.getSessionId().length() == 0) {
					if(WSLogHelper.isDebugEnabled(this.getClass())){
	                    WSLogHelper.logDebug(this.getClass(), "SSOEnabled: Session information not present");
	                  }
		         throw new DataSourceException(ResourceMessage.getResourceString("ERROR_MSG_SESSIONID_NULL"), 
			         4,
						 4);
				}
			} 
		// No service call happens here; the provider's openIterator invokes the service on its own
		// BIServiceExtnInfo built from this one.
		dataProvider = new BIServiceDataProvider(extnInfo);
	} else {
		if(WSLogHelper.isDebugEnabled(this.getClass())){
			WSLogHelper.logDebug(this.getClass(), "WSDPDriver is null");
		}
		throw new DataSourceException(ResourceMessage.getResourceString("ERROR_MSG_INIT_DPDRIVER"),
				4,
				4);
	}
	WSLogHelper.logInfo(this.getClass(), "exit BIServiceDataSource getCustomDataProvider method");
	return dataProvider;
	
    }
}
