package com.torvevia.biservice.common;

import com.sap.customds.framework.common.CDSExtensionBaseDescriptor;

/**
 * Describes this extension to the framework. All three values are fixed constants, so every
 * instance reports the same type, name and version.
 */
public class BIServiceBaseDescriptor implements CDSExtensionBaseDescriptor
{
    private static final String dsType = WSConstant.BISERVICE_PLUGIN_DSTYPE;

    private static final String name = "WebiWebService";

    
    /**
     * Same constant that BIServiceDataSource.init compares against the context's extension
     * version, so the two always agree.
     */
    private static final String version = WSConstant.BISERVICE_PLUGIN_VERSION;


    /** 
     * Get the Data Source type 
     * @return the Data Source type 
     **/ 
    public String getDataSourceType()
    {
    	
        return dsType; 
    }

    /** 
     * Get the Data Source Extension name to be localized 
     * @return the Data Source extension name to be localized
     **/
    public String getName()
    {
       
    	return name;
    }


    /** 
     * Get the version of Data Source Extension specified as Major.Minor version
     * Example version( "0.1" or "1.0" ) 
     * @return the Data Source version   
     **/
    public String getVersion()
    {
    
        return version;
    }
}
