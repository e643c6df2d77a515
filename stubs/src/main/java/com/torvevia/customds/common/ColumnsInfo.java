/* Stand-in for the host program's SDK, which cannot be had: only the members the plug-in calls. */
package com.torvevia.customds.common;

import java.util.ArrayList;
import java.util.List;

public class ColumnsInfo
{
    private final List<ColumnSpec> columns = new ArrayList<ColumnSpec>();

    public void addColumn(ColumnSpec column)
    {
        columns.add(column);
    }

    public ColumnSpec[] getColumns()
    {
        return columns.toArray(new ColumnSpec[0]);
    }
}
