/* Stand-in for the host program's SDK, which cannot be had: only the members the plug-in calls. */
package com.torvevia.customds.common;

import java.util.ArrayList;
import java.util.List;

/** A batch of rows for the requested columns. */
public class Chunk
{
    private final List<Row> rows = new ArrayList<Row>();

    public Chunk(ColumnSpec[] columns)
    {
    }

    public void addRow(Row row)
    {
        rows.add(row);
    }

    public List<Row> getRows()
    {
        return rows;
    }
}
