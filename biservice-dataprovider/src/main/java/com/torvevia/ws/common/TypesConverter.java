package com.torvevia.ws.common;

import com.torvevia.biservice.common.WSLogHelper;
import com.torvevia.customds.exception.DataSourceException;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.DateTimeException;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.TimeZone;

/**
* A utility class with methods for converting xsd types.
*
*/
public class TypesConverter {

	/**
	 * Reference to xsdtypes.
	 */
	private static final String XSD_DATATYPE_INTEGER = "integer";
	private static final String XSD_DATATYPE_DATETIME = "dateTime";
	private static final String XSD_DATATYPE_DATE = "date";
	private static final String XSD_DATATYPE_DOUBLE = "double";
	private static final String XSD_DATATYPE_STRING = "string";
	private static final String XSD_DATATYPE_SHORT = "short";
	private static final String XSD_DATATYPE_BOOLEAN = "boolean";

	/**
	 * Reference to dateformats.
	 */
	private static final String DATE_FORMAT = "yyyy-MM-dd";
	private static final DateTimeFormatter XSD_DATE_TIME_PARSER = DateTimeFormatter.ISO_DATE_TIME.withZone(ZoneOffset.UTC);
	 
	public static String XML_SCHEMA_NAMESPACE = "http://www.w3.org/2001/XMLSchema-instance";
	private static final String XSD_IDENTIFIER = "xsd:";

	/** 
	* This method returns a type code for the xsd datatype:
	* 1 for string types, 2 for numeric types, 3 for date types.
	* @param xsdtype string of xsd datatypes
	* @return int the type code
	* @throws DataSourceException Data Source Exception
	*/
	public static int convertType(String xsdtype) throws DataSourceException 
	{
		// Defaults to 1, so any type not listed below (for example "float") is also reported as a
		// string type.
		int returnValue = 1;
		if(xsdtype == null || xsdtype.length() == 0)
		{
			if(WSLogHelper.isDebugEnabled(TypesConverter.class))
						WSLogHelper.logDebug(TypesConverter.class,"invalid xsdtype");
			throw new DataSourceException(ResourceMessage.getResourceString("ERROR_MSG_CONVERTTYPE"), 2, 11);
		}
		// Drops everything up to and including the first "xsd:", so "xsd:double" becomes "double".
		// A type with another prefix, such as "xs:double", stays as it is and falls through to 1.
		if(xsdtype.contains(XSD_IDENTIFIER))
		{
			int index = xsdtype.indexOf(XSD_IDENTIFIER);
			xsdtype = xsdtype.substring(index + XSD_IDENTIFIER.length(), xsdtype.length());
		}
				
		if(xsdtype.equals(XSD_DATATYPE_STRING) || xsdtype.equals(XSD_DATATYPE_SHORT) || 
				xsdtype.equals(XSD_DATATYPE_BOOLEAN))
		{
			returnValue = 1;
		} else if (xsdtype.equals(XSD_DATATYPE_DOUBLE) || xsdtype.equals(XSD_DATATYPE_INTEGER))
		{
			returnValue = 2;
		} else if (xsdtype.equals(XSD_DATATYPE_DATETIME) || xsdtype.equals(XSD_DATATYPE_DATE))
		{
			returnValue = 3;
		}
		return returnValue;
	}

	/**
	 * This method returns java object equivalent of a xsd string for numeric types.
	 * @param stringnumeric string to be converted
	 * @param xsdtype xsdtype of the string
	 * @return Number number for the string formatted as the xsd type
	 * @throws DataSourceException Data Source Exception
	 */
	public static Number convertStringToNumber(String stringnumeric, String xsdtype) throws DataSourceException 
	{
		// An empty or null value returns null before the type is checked, so an invalid type is
		// only reported for non-empty values.
		if(stringnumeric == null || stringnumeric.length() == 0)
		{
			return null;
		}
		if(xsdtype == null || xsdtype.length() == 0)
		{
			if(WSLogHelper.isDebugEnabled(TypesConverter.class))
				WSLogHelper.logDebug(TypesConverter.class,"invalid xsdtype");
			throw new DataSourceException(ResourceMessage.getResourceString("ERROR_MSG_STR_TO_NUM"), 2, 11);
		}
		if(xsdtype.contains(XSD_IDENTIFIER))
		{
			int index = xsdtype.indexOf(XSD_IDENTIFIER);
			xsdtype = xsdtype.substring(index + XSD_IDENTIFIER.length(), xsdtype.length());
		}
		Number numberValue = null;
		// Only "double" and "integer" are parsed; any other type returns null. Malformed text, or
		// an "integer" outside the int range, throws NumberFormatException rather than
		// DataSourceException.
		if(xsdtype.equals(XSD_DATATYPE_DOUBLE))
		{
			numberValue = Double.valueOf(stringnumeric);
		}
		if(xsdtype.equals(XSD_DATATYPE_INTEGER))
		{
			numberValue = Integer.valueOf(stringnumeric);
		}
		return numberValue;
	}

	/**
	 * This method returns java object equivalent of a xsd string for date/dateTime type.
	 * @param stringdate string to be converted
	 * @param xsddatatype xsdtype of the string
	 * @return Date date for the formatted string as the xsd datatype specified
	 * @throws ParseException the exception from parsing
	 * @throws DataSourceException Data Source Exception
     */
	
	public static Date convertStringToDate(String stringdate, String xsddatatype) throws ParseException, DataSourceException 
	{
		if(stringdate == null || stringdate.length() == 0)
		{
			return null;
		}
		if(xsddatatype == null || xsddatatype.length() == 0)
		{
			if(WSLogHelper.isDebugEnabled(TypesConverter.class))
						WSLogHelper.logDebug(TypesConverter.class,"invalid xsdtype");
			throw new DataSourceException(ResourceMessage.getResourceString("ERROR_MSG_STR_TO_DATE"), 2, 11);
		}
		if(xsddatatype.contains(XSD_IDENTIFIER))
		{
			int index = xsddatatype.indexOf(XSD_IDENTIFIER);
			xsddatatype = xsddatatype.substring(index + XSD_IDENTIFIER.length(), xsddatatype.length());
		}
		if(xsddatatype.equals(XSD_DATATYPE_DATETIME))
		{
			// Any number of fractional digits and an offset or Z are read; without one it is GMT.
			try {
				return Date.from(Instant.from(XSD_DATE_TIME_PARSER.parse(stringdate)));
			} catch (DateTimeException e) {
				throw new ParseException(e.getMessage(), 0);
			}
		}
		DateFormat dateformat = getDateFormat(xsddatatype);
		// The text is read as GMT, so the resulting Date does not depend on the server's default
		// time zone.
		dateformat.setTimeZone(TimeZone.getTimeZone("GMT"));
		return dateformat.parse(stringdate);
	}

	/**
	 * This method is used to get date format based on the xsd type.
	 * @param xsdtype xsd type of the string
	 * @return SimpleDateFormat date format for the String as per the xsd type, or null for other types.
	 * @throws DataSourceException Data Source Exception
	 */
	private static SimpleDateFormat getDateFormat(String xsdtype) throws DataSourceException 
	{
		if(xsdtype == null || xsdtype.length() == 0)
		{
			throw new DataSourceException(ResourceMessage.getResourceString("ERROR_MSG_STR_TO_DATE"), 2, 11);
		}
		if(xsdtype.contains(XSD_IDENTIFIER))
		{
			int index = xsdtype.indexOf(XSD_IDENTIFIER);
			xsdtype = xsdtype.substring(index + XSD_IDENTIFIER.length(), xsdtype.length());
		}
		// A new instance is made on each call because SimpleDateFormat is not thread-safe and
		// these methods are static.
		if(xsdtype.equals(XSD_DATATYPE_DATE))
		{
			return new SimpleDateFormat(DATE_FORMAT);
		}
		return null;
	}
}
