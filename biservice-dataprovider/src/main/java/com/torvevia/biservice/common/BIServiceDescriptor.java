package com.torvevia.biservice.common;

import com.sap.customds.framework.common.CDSExtensionDescriptor;
import com.sap.customds.framework.common.CDSExtensionResourceType;

public class BIServiceDescriptor extends BIServiceBaseDescriptor implements CDSExtensionDescriptor
{
  

    /**
     * Always returns true: this extension uses an extension dialog.
     */

    public boolean requiresExtensionDialog()
    {
      	return true;
    }

   

    /**
     * Returns null rather than an empty array, so no default locations are offered. The resource
     * is a URL, not a file.
     */
    public String[] getDSDefaultLocations()
    {
         return null;
  
	 }

     /**
      * Returns null: no file extensions are associated with a URL resource.
      */
     public String[] getDSFileExtension() 
     {
         return null;
         
     }

    /**
     * The data source resource is identified by a URL.
     */
  
    public CDSExtensionResourceType getDSResourceType()
    {
        return CDSExtensionResourceType.URL;
    }
}
