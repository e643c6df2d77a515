/*
 * Checks TypesConverter, which maps XSD type names to column type codes and turns cell text into
 * numbers and dates. Missing type names raise DataSourceException. Badly formed values let the
 * parser's own exception through. Empty text gives null.
 */
package com.torvevia.ws.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.torvevia.customds.exception.DataSourceException;

import java.text.ParseException;
import java.util.Date;

import org.junit.Test;

public class TypesConverterTest
{
    @Test
    public void typeCodesFollowTheXsdType() throws Exception
    {
        // Each loop asserts one code for a group of type names. Some names have a prefix and some
        // do not, and the codes 1, 2 and 3 are the ones seen in BIServiceDataSourceTest's columns.
        for (String text : new String[] { "xsd:string", "short", "boolean", "float", "xs:double" })
        {
            assertEquals(text, 1, TypesConverter.convertType(text));
        }
        for (String number : new String[] { "xsd:double", "integer" })
        {
            assertEquals(number, 2, TypesConverter.convertType(number));
        }
        for (String date : new String[] { "xsd:dateTime", "date" })
        {
            assertEquals(date, 3, TypesConverter.convertType(date));
        }
        // A null or empty type name is refused, not given a default code.
        assertThrows(DataSourceException.class, () -> TypesConverter.convertType(null));
        assertThrows(DataSourceException.class, () -> TypesConverter.convertType(""));
    }

    @Test
    public void numbersAreParsedByTheirType() throws Exception
    {
        // The type picks the class: integer gives an Integer and double gives a Double.
        assertEquals(Integer.valueOf(42), TypesConverter.convertStringToNumber("42", "xsd:integer"));
        assertEquals(Double.valueOf(2.5), TypesConverter.convertStringToNumber("2.5", "double"));
        assertNull(TypesConverter.convertStringToNumber("", "double"));
        // Empty text gives null, and so does float, which has no number parser here.
        assertNull(TypesConverter.convertStringToNumber("3", "float"));
        assertThrows(DataSourceException.class, () -> TypesConverter.convertStringToNumber("3", null));
        // "1.5" read as an integer lets NumberFormatException through instead of wrapping it.
        assertThrows(NumberFormatException.class, () -> TypesConverter.convertStringToNumber("1.5", "integer"));
    }

    @Test
    public void datesAreReadAsGmt() throws Exception
    {
        assertEquals(new Date(1772361000000L), TypesConverter.convertStringToDate("2026-03-01T10:30:00", "xsd:dateTime"));
        // A fraction of .5 adds 500 ms to the plain value.
        assertEquals(new Date(1772361000500L), TypesConverter.convertStringToDate("2026-03-01T10:30:00.5", "dateTime"));
        // The +02:00 value lies 7200000 ms before the plain one. A string with no zone and a
        // string ending in Z give the same instant, so both are read as GMT.
        assertEquals(new Date(1772353800000L), TypesConverter.convertStringToDate("2026-03-01T10:30:00+02:00", "dateTime"));
        assertEquals(new Date(1772361000000L), TypesConverter.convertStringToDate("2026-03-01T10:30:00Z", "dateTime"));
        assertEquals(new Date(1772323200000L), TypesConverter.convertStringToDate("2026-03-01", "date"));
        assertNull(TypesConverter.convertStringToDate("", "date"));
        assertThrows(DataSourceException.class, () -> TypesConverter.convertStringToDate("2026-03-01", ""));
        // An empty type name is refused first; an unreadable value lets ParseException through.
        assertThrows(ParseException.class, () -> TypesConverter.convertStringToDate("yesterday", "dateTime"));
    }
}
