/* Stand-in for the host program's SDK, which cannot be had: only the members the plug-in calls. */
package com.sap.customds.framework.common;

/** How a data source is found: here only by URL. */
public enum CDSExtensionResourceType
{
    URL
}
