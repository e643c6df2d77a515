package com.torvevia.biservice.common;

/**
 * Shared keys and values. BIServiceDataSource looks the parameter keys up in the deserialized data
 * source parameters, so changing a key string means values serialized under the old key are no
 * longer found.
 */
public interface WSConstant
{
	
  
    // Version of the DataSourceExtension, in the form major.minor
    public static final String BISERVICE_PLUGIN_VERSION = "1.0";

    
    // Unique identifier for the data source type
    public static final String BISERVICE_PLUGIN_DSTYPE = "BIService";

   
    // Data source parameter keys
    public static final String BISERVICE_PLUGIN_SERVICENAME = "BIService_Name";
    public static final String BISERVICE_PLUGIN_PORTNAME = "BIService_PortName";
    public static final String BISERVICE_PLUGIN_METHODNAME = "BIService_MethodName";
    public static final String BISERVICE_PLUGIN_INPUTSELECTED = "BIService_InputParameters";
    public static final String BISERVICE_PLUGIN_OUTPUTSELECTED = "BIService_OutputParameters";
    public static final String BISERVICE_PLUGIN_LOGIN = "BIService_Login";
    public static final String BISERVICE_PLUGIN_AUTHETICATION_TYPE = "BIService_AuthType";
    /**
     * Read with Boolean.parseBoolean, so a missing key or any value other than "true" (case
     * ignored) leaves SSO off.
     */
    public static final String BISERVICE_PLUGIN_SSO_AUTHETICATION = "BIService_SSO_AuthType";
    public static final String BISERVICE_PLUGIN_EXPLICIT_AUTHETICATION = "BIService_Explicit_AuthType";
    //Input parameter spec
    public static final String BISERVICE_PLUGIN_LEVEL1_INPUT_PARAMETER = "input";
    public static final String BISERVICE_PLUGIN_LEVEL2_INPUT_PARAMETER = "parameters";
    
    //Output parameter spec
    public static final String BISERVICE_PLUGIN_LEVEL1_OUTPUT_PARAMETER = "output";
    
    //Identifier for tree node when multiple input and output parameters are present
    public static final String BISERVICE_PLUGIN_MULTIPLENODE_IDENTIFIER = "!";
    

    //Constants for WebI Web Service Date Source
    
    public static final String WEBI_DEFNAME = "BIService_WebiWS";
    
    /**
     * Optional key. When it is absent, auditing defaults to false.
     */
    public static final String AUDIT_INFO_REQUIRED = "IsAuditInfoRequired";
    
    public static final String WSDL_ATTRIBUTES = "_attributes";
    
    public static final String WSDL_ENUMERATION = "_values"; 
    
    public static final String BISERVICE_PASSWORD_IDENTIFIER = "password";
}
