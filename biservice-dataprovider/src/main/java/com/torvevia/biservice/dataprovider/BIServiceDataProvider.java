/*
 * Serves a web service's result rows to the custom data source framework in chunks. openIterator
 * makes the driver held in this provider's BIServiceExtnInfo invoke the service and caches the
 * column type names. hasNextChunk and getNextChunk then pull records from the driver until it
 * reports end of file, converting each string cell to the requested column's type. cancel sets a
 * flag shared with the driver, and closeIterator clears the driver, the extension info and the
 * cached types. openIterator must run before getNextChunk, which throws when no types are cached.
 */
package com.torvevia.biservice.dataprovider;

import com.torvevia.biservice.common.WSLogHelper;
import com.torvevia.customds.CustomDataProvider;
import com.torvevia.customds.common.Chunk;
import com.torvevia.customds.common.ColumnSpec;
import com.torvevia.customds.common.IteratorInfo;
import com.torvevia.customds.common.Row;
import com.torvevia.customds.exception.DataSourceException;
import com.torvevia.ws.common.ResourceMessage;
import com.torvevia.ws.common.TypesConverter;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

@SuppressWarnings("unchecked")
public class BIServiceDataProvider implements CustomDataProvider
{
	/**
	 * Number of records asked for per getNextChunk until setChunkSize replaces it.
	 */
	private int chunkSize = 50;
	
	/**
	 * Service type name per column position; filled by openIterator, cleared by clean, and read by
	 * populateRow as typesInfo.get(i) for cell i.
	 */
	private List<String> typesInfo;
	
	/**
	 * Set by cancel and consumed by the next getNextChunk, which resets it.
	 */
	private boolean isCancelled = false;
	
	private BIServiceExtnInfo extnInfo;
	
	/**
	 * Leaves extnInfo null, while every iterator method goes through extnInfo; only the other
	 * constructor gives a provider those methods can use.
	 */
	public BIServiceDataProvider() {
	}

	public BIServiceDataProvider(BIServiceExtnInfo extnInfo) throws DataSourceException
	{
		
		// Holds a new BIServiceExtnInfo built from the one passed in, so clean() here acts on that
		// new object, not on the caller's.
		this.extnInfo = new BIServiceExtnInfo(extnInfo);

	}
   

    
	/**
	 * Each call invokes the service again through the driver; the types read afterwards are the
	 * ones getNextChunk checks and populateRow indexes by column.
	 */
	public void openIterator(IteratorInfo iteratorInfo, ColumnSpec[] expectedColumns) throws DataSourceException {
		WSLogHelper.logInfo(this.getClass(), "Entering BIServiceDataProvider OpenIterator method");
		
		//1. Invoke the service
		extnInfo.getDPDriver().invokeService(extnInfo);
		
		//2. Extract the datatypes information
		typesInfo = extnInfo.getDPDriver().getTypesInfo(extnInfo);
		
		//3. Set the record count reported by the driver
		iteratorInfo.setRowCount(extnInfo.getDPDriver().getRowCount());
		
		// 4. Iteration is not driven by the row count
		iteratorInfo.isRowCountBased = false; 
		WSLogHelper.logInfo(this.getClass(), "Exit BIServiceDataProvider OpenIterator method");

	}

	
	/**
	 * iteratorId is ignored; the size applies to every later getNextChunk of this provider.
	 */
	public void setChunkSize(int iteratorId, int chunkSize) throws DataSourceException  {
    		WSLogHelper.logInfo(this.getClass(), "setting BIServiceDataProvider Chunk size");
    		this.chunkSize = chunkSize;
	}

	
	/**
	 * The framework's chunk loop ends once the driver's isEoF turns true; iteratorId is not used.
	 */
	public boolean hasNextChunk(int iteratorId) throws DataSourceException {
		if(WSLogHelper.isDebugEnabled(this.getClass())){
           WSLogHelper.logDebug(this.getClass(), "hasNextChunk: " + Boolean.valueOf(!(extnInfo.getDPDriver().isEoF())).toString());
    	}
		return !(extnInfo.getDPDriver().isEoF());
	}

	
	public Chunk getNextChunk(int iteratorId, ColumnSpec[] expectedColumns) throws DataSourceException {
    	WSLogHelper.logInfo(this.getClass(), "entering BIServiceDataProvider getNextChunk method");
		List<List<String>> rowData;
		Chunk chunk = new Chunk(expectedColumns);
		// A pending cancel yields one empty chunk and clears the flag here and in the driver, so a
		// later call fetches normally again.
		if(isCancelled){
			isCancelled = false;
			extnInfo.getDPDriver().setIsCancelled(isCancelled);
			return chunk;
		} 
		// Without the types from openIterator no cell can be converted, so the call fails before
		// fetching anything.
		if(typesInfo == null || typesInfo.isEmpty()){
            	if(WSLogHelper.isDebugEnabled(this.getClass())){
            		WSLogHelper.logDebug(this.getClass(), "Types information for columns is not present");
            	}
            	throw new DataSourceException(ResourceMessage.getResourceString("ERROR_MSG_TYPES_INFO_NOT_PRESENT"),
            			4, 10);
            
		}
		
		// At end of file the chunk is returned with its column specs but no rows.
		if(!extnInfo.getDPDriver().isEoF()){
         
		// Fetch the next chunkSize records
		rowData = extnInfo.getDPDriver().getNextNRecords(chunkSize);
		
		// A null list from the driver is an error, while an empty list just gives an empty chunk.
		if(rowData == null){
            	if(WSLogHelper.isDebugEnabled(this.getClass())){
            		WSLogHelper.logDebug(this.getClass(), "Rows data is null");
            	}
            	throw new DataSourceException(ResourceMessage.getResourceString("ERROR_MSG_RETRIEVING_DATA"),
            			4, 10);
            
		}
		
	        
		// Each inner list is one record; its row is sized to expectedColumns and cell i fills
		// column i.
		for (int i = 0; i < rowData.size(); i++)
		{
			// create a row
			Row aRow = new Row(expectedColumns.length);
			
			// populate the row
			populateRow(aRow,rowData.get(i),expectedColumns);
			// Add the row to the chunk
			chunk.addRow(aRow);
		}

		}
		return chunk;
	}

	
	public void closeIterator(int iteratorId) {
		if(WSLogHelper.isDebugEnabled(this.getClass())){
            WSLogHelper.logDebug(this.getClass(), "entering BIServiceDataProvider closeIterator ");
    	}
		clean();
	}

	
	public void cancel(int iteratorId) {
		isCancelled= true;
		extnInfo.getDPDriver().setIsCancelled(isCancelled);
		WSLogHelper.logInfo(this.getClass(), "finished performing BIServiceDataProvider cancel");
	}

	
	// Column types: 1 = characters, 2 = numeric, 3 = date
	private void populateRow(Row aRow, List<String> rowData, ColumnSpec[] expectedColumns) throws DataSourceException {
		// Cells are indexed by position into expectedColumns and typesInfo, so a record with more
		// cells than either raises an index exception.
		if(rowData == null){
            	if(WSLogHelper.isDebugEnabled(this.getClass())){
            		WSLogHelper.logDebug(this.getClass(), "Row data is null");
            	}
            	throw new DataSourceException(ResourceMessage.getResourceString("ERROR_MSG_RETRIEVING_DATA"),
            			4, 10);
            
		}
		for(int i = 0 ;i < rowData.size() ;i++){
			ColumnSpec columnSpec = expectedColumns[i];
			String dataType = typesInfo.get(i);
			// The source type decides the outer case (1 characters, 2 numeric, 3 date) and the
			// requested column type the inner one; any other converted value adds nothing for that
			// cell.
			int convertedType = TypesConverter.convertType(dataType);
			switch(convertedType){
			    case 1 :
			    switch(columnSpec.getColumnType())
		        {
		          // Text into a numeric column: "3.5" becomes 3.5, a null cell stays null, and any
		          // parse failure such as "12abc" stores a null number instead of failing the
		          // chunk.
		          case 2      :
	                  try
	                  {
	             	  Double doubleData = null;
	             	  if(rowData.get(i) != null)
	             	  {
	             		  doubleData =  Double.valueOf(rowData.get(i));
	             	  }
	                  aRow.addNumber(doubleData, i);
	                  }
	                  catch(Throwable exception)
	                  {
	                    aRow.addNumber(null,i);
	                  }
	                  break;
		          // Text into a date column; any conversion failure stores a null date.
		          case 3       :
	                  Date dateData = null;
	                  try {
	                      // The text is read as an xsd dateTime, in GMT when it has no offset.
	                      dateData = TypesConverter.convertStringToDate(rowData.get(i), "dateTime");
	                      aRow.addDate(dateData, i);
	                  } catch (Throwable t) {
	                      aRow.addDate(null,i);
	                  }
	                  break;
	          // Any other column type keeps the text unchanged.
	          default      :
	        	  aRow.addString(rowData.get(i), i);
		        }
			    break;
			    
			case 2    :
				switch(columnSpec.getColumnType())
				{
				// Numeric source into a text column keeps the service's original string.
				case 1 :
					aRow.addString(rowData.get(i), i);
					break;
				// Numeric source into a date column always gets null; the value is dropped.
				case 3       :
					aRow.addDate(null, i);
					break;
				// Parsed with the source type name and stored as a double; a null number stays
				// null.
				default                     :
					Number number = TypesConverter.convertStringToNumber(rowData.get(i), dataType);
					Double doubleData = number == null ? null : number.doubleValue();
					aRow.addNumber(doubleData,i);
					break;

				}
				break;
			    
			case 3  :
				Date dateData = null;
			          
				// Unlike the text cases, a date that fails to parse aborts the whole chunk with a
				// DataSourceException carrying the ParseException as cause.
				try {
					dateData = TypesConverter.convertStringToDate(rowData.get(i), dataType);
				}
				catch(ParseException parseEx) {
					//Adding to the Trace 
					WSLogHelper.logError(this.getClass(), "ERROR: " + parseEx.getMessage(), parseEx);
					
					DataSourceException dsEx = new DataSourceException(ResourceMessage.getResourceString("ERROR_MSG_DATE_PASSED_IS_NOT_VALID"),
							4, 10);
					dsEx.initCause(parseEx);
					throw dsEx;      	
				}
				switch(columnSpec.getColumnType())
				{
				case 1 :
					// A date into a text column is written with Date.toString().
					if(dateData == null){
						aRow.addString(null, i);
					}
					else {
						aRow.addString(dateData.toString(), i);
					}
					break;
				case 2    :
					// A date into a numeric column becomes milliseconds since the epoch; one
					// second after the epoch gives 1000.0.
					if(dateData == null){
						aRow.addNumber(null, i);
					}
					else {
						aRow.addNumber(Double.valueOf(dateData.getTime()), i);
					}
					break;
				default                     :
					aRow.addDate(dateData, i);  
				break;

				}
				break;
			    
			}
			}
	}

	

	
	/**
	 * Driver first, then the extension info; typesInfo is set to null so getNextChunk throws the
	 * missing-types error until openIterator runs again.
	 */
	private void clean()
	{
	    
		extnInfo.getDPDriver().clean();
		extnInfo.clean();
		typesInfo = null;
		WSLogHelper.logInfo(this.getClass(), "finished performing BIServiceDataProvider clean");
	}

}
