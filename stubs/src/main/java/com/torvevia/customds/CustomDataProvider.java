/* Stand-in for the host program's SDK, which cannot be had: only the members the plug-in calls. */
package com.torvevia.customds;

import com.torvevia.customds.common.Chunk;
import com.torvevia.customds.common.ColumnSpec;
import com.torvevia.customds.common.IteratorInfo;
import com.torvevia.customds.exception.DataSourceException;

public interface CustomDataProvider
{
    void openIterator(IteratorInfo iteratorInfo, ColumnSpec[] expectedColumns) throws DataSourceException;

    void setChunkSize(int iteratorId, int chunkSize) throws DataSourceException;

    boolean hasNextChunk(int iteratorId) throws DataSourceException;

    Chunk getNextChunk(int iteratorId, ColumnSpec[] expectedColumns) throws DataSourceException;

    void closeIterator(int iteratorId);

    void cancel(int iteratorId);
}
