/* Stand-in for the host program's SDK, which cannot be had: only the members the plug-in calls. */
package com.torvevia.customds;

import com.sap.customds.framework.common.CDSExtensionBaseDescriptor;
import com.torvevia.customds.common.ColumnSpec;
import com.torvevia.customds.common.ColumnsInfo;
import com.torvevia.customds.common.CustomDataSourceInfo;
import com.torvevia.customds.exception.DataSourceException;

import java.util.Map;

public interface CustomDataSource
{
    CDSExtensionBaseDescriptor getExtensionBaseDescriptor();

    void init(CustomDataSourceInfo context) throws DataSourceException;

    Map<String, String> getDSParameters(Map<String, String> dsParameters) throws DataSourceException;

    void clean();

    boolean isDataSourceParamsComplete(Map<String, String> dsParams) throws DataSourceException;

    ColumnsInfo getColumnsInfo(Map<String, String> dsParams) throws DataSourceException;

    int getChunkSize() throws DataSourceException;

    CustomDataProvider getCustomDataProvider(ColumnSpec[] requestColumnSpecs) throws DataSourceException;
}
