/* Stand-in for the host program's SDK, which cannot be had: only the members the plug-in calls. */
package com.sap.customds.framework.common;

public interface CDSExtensionBaseDescriptor
{
    String getDataSourceType();

    String getName();

    String getVersion();
}
