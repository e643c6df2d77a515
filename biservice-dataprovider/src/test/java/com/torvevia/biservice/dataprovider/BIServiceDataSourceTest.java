package com.torvevia.biservice.dataprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertThrows;

import com.crystaldecisions.celib.stringhandler.StringHandlerFactory;
import com.torvevia.biservice.common.WSConstant;
import com.torvevia.customds.CustomDataProvider;
import com.torvevia.customds.common.ColumnSpec;
import com.torvevia.customds.common.CustomDataSourceInfo;
import com.torvevia.customds.common.IteratorInfo;
import com.torvevia.customds.common.Row;
import com.torvevia.customds.exception.DataSourceException;
import com.torvevia.customds.utils.ParamsSerializer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;

import standin.WebServiceStandIn;

/**
 * The data side's jobs, through BIServiceDataSource as the host calls it, against the web service
 * stand-in.
 */
public class BIServiceDataSourceTest
{
    private static WebServiceStandIn server;
    private static String biservices;
    private static String catalog;

    @BeforeClass
    public static void startServer() throws Exception
    {
        server = new WebServiceStandIn(0, "analyst", "secret");
        server.start();
        // Two services on one server: the BI Services one, which carries a QaaWSHeader, and an
        // ordinary catalog.
        biservices = server.getAddress() + "/biservices?wsdl";
        catalog = server.getAddress() + "/catalog?wsdl";
    }

    @AfterClass
    public static void stopServer()
    {
        server.stop();
    }

    @Test
    public void opensBIServicesDataSource() throws Exception
    {
        // getDSParameters returns the map in serialized form, so it is deserialized into nested
        // maps before any lookup.
        Map<String, Object> params = ParamsSerializer.deserialize(open(biservices, null).getDSParameters(null));

        assertEquals("true", params.get(WSConstant.WEBI_DEFNAME));
        assertEquals("true", params.get(WSConstant.AUDIT_INFO_REQUIRED));
        Map<String, Object> input = path(params, "SalesService", "SalesPort", "GetSalesBlock", "input");
        Map<String, Object> arguments = path(input, "parameters", "GetSalesBlock");
        assertEquals("string", arguments.get("login"));
        // turnOutputToVTable is left out of the arguments that the user can fill in.
        assertFalse(arguments.containsKey("turnOutputToVTable"));
        assertEquals(Arrays.asList("EQUAL", "NOT_EQUAL"), path(arguments, "Country").get("operator_values"));
        Map<String, Object> header = path(input, "request_header", "QaaWSHeader");
        assertTrue(header.containsKey("serializedSession"));
        // The header keeps serializedSession but loses the audit fields, which is what
        // DPDriverTest checks on removeAuditInfo.
        assertFalse(header.containsKey("ClientType") || header.containsKey("AuditingObjectID"));
    }

    @Test
    public void opensOrdinaryDataSource() throws Exception
    {
        Map<String, Object> params = ParamsSerializer.deserialize(open(catalog, null).getDSParameters(null));

        assertEquals("false", params.get(WSConstant.WEBI_DEFNAME));
        assertEquals("false", params.get(WSConstant.AUDIT_INFO_REQUIRED));
        Map<String, Object> document = path(params, "CatalogService", "CatalogPort", "GetProducts");
        assertEquals("string", path(document, "input", "parameters", "GetProducts").get("category"));
        assertEquals("double", path(document, "output", "parameters", "GetProductsResponse", "product").get("price"));
        // The same operation is also listed under the RPC port. There its input parts sit directly
        // under "input", with no parameters element to wrap them.
        Map<String, Object> rpc = path(params, "CatalogService", "CatalogRpcPort", "GetProducts");
        assertEquals("string", path(rpc, "input").get("category"));
        assertEquals("dateTime", path(rpc, "output", "ProductList", "product").get("added"));
    }

    @Test
    public void opensOneWayOperations() throws Exception
    {
        Map<String, Object> params = ParamsSerializer.deserialize(open(testWsdl("oneway.wsdl"), null).getDSParameters(null));

        // Both the document port and the RPC port must list the input of an operation that has no
        // output.
        for (String port : new String[] { "AlertPort", "AlertRpcPort" })
        {
            assertEquals("string", path(params, "Alerts", port, "Notify", "input", "parameters", "Notify").get("text"));
        }
    }

    @Test
    public void refusesWhatCannotBeOpened() throws Exception
    {
        // open passes version "1.0", and the same info with "1.00" is refused by init.
        assertRefused(() -> new BIServiceDataSource().init(info(biservices, null, "1.00")), "version of the data source");
        assertRefused(() -> open("  ", null), "give the URL of a WSDL");
        assertRefused(() -> open(server.getAddress() + "/missing?wsdl", null), "could not be opened");
        assertRefused(() -> open(testWsdl("ms-types.wsdl"), null), "Microsoft types are not supported");
        // For the encoded and cyclic WSDLs, init succeeds and only getDSParameters refuses, which
        // is why these two calls chain it.
        assertRefused(() -> open(testWsdl("encoded.wsdl"), null).getDSParameters(null), "encoded messages");
        assertRefused(() -> open(testWsdl("cyclic.wsdl"), null).getDSParameters(null), "cyclic types");
    }

    @Test
    public void queriesBIServicesOperation() throws Exception
    {
        BIServiceDataSource dataSource = open(biservices, null);
        // The password is sent packed, as the dialog saves it. The unpacked "wrong" below is
        // refused with "Sign-in failed".
        String packed = StringHandlerFactory.getDefaultStringHandler().pack("secret");
        Map<String, String> params = salesQuery(dataSource,
                map("login", "analyst", "password", packed, "Country", map("value", "Italy", "operator", "EQUAL")), false);

        assertTrue(dataSource.isDataSourceParamsComplete(params));
        ColumnSpec[] columns = dataSource.getColumnsInfo(params).getColumns();
        // describe gives name:type code, and the codes follow TypesConverter.convertType.
        assertEquals(Arrays.asList("Country:1", "Revenue:2", "Quantity:2", "Order date:3"), describe(columns));
        List<Integer> chunks = new ArrayList<Integer>();
        List<Object[]> rows = rows(dataSource, columns, chunks);
        // With a chunk size of 1 the two rows come back as two chunks of one row each.
        assertEquals(Arrays.asList(1, 1), chunks);
        assertEquals(Arrays.asList("Italy", 760.0, 6.0, new Date(1772361000000L)), Arrays.asList(rows.get(0)));
        assertEquals("Italy", rows.get(1)[0]);

        Map<String, String> wrongPassword = salesQuery(dataSource, map("login", "analyst", "password", "wrong"), false);
        assertRefused(() -> dataSource.getColumnsInfo(wrongPassword), "Sign-in failed");
        // With no login the parameters are not complete, so the host would ask for the missing
        // ones.
        assertFalse(dataSource.isDataSourceParamsComplete(salesQuery(dataSource, map("password", "secret"), false)));
    }

    @Test
    public void singleSignOnSendsTheSession() throws Exception
    {
        // With single sign-on the arguments carry no login or password, only the session given to
        // init.
        BIServiceDataSource dataSource = open(biservices, "session-1");
        Map<String, String> params = salesQuery(dataSource, map("Country", map("value", "Japan")), true);

        assertTrue(dataSource.isDataSourceParamsComplete(params));
        ColumnSpec[] columns = dataSource.getColumnsInfo(params).getColumns();
        List<Object[]> rows = rows(dataSource, columns, new ArrayList<Integer>());
        assertEquals(2, rows.size());
        assertEquals("Japan", rows.get(1)[0]);

        // A null session and an empty session are both refused, both at getColumnsInfo and at
        // getCustomDataProvider. The second call reuses the columns of the signed-in source.
        for (String session : new String[] { null, "" })
        {
            BIServiceDataSource noSession = open(biservices, session);
            assertRefused(() -> noSession.getColumnsInfo(salesQuery(noSession, map(), true)), "needs a session");
            assertRefused(() -> noSession.getCustomDataProvider(columns), "needs a session");
        }
    }

    @Test
    public void queriesOrdinaryServiceDocumentStyle() throws Exception
    {
        BIServiceDataSource dataSource = open(catalog, null);
        Map<String, Object> books = map("parameters", map("GetProducts", map("category", "books")));
        Map<String, Object> outputs = map("parameters",
                map("GetProductsResponse", map("product", map("name", "string", "price", "double"))));

        // run orders the columns by name, so "name" comes before "price".
        List<Object[]> rows = run(dataSource, catalogQuery(dataSource, "CatalogPort", books, outputs));
        assertEquals(3, rows.size());
        assertEquals(Arrays.asList("Atlas of Rivers", 34.9), Arrays.asList(rows.get(0)));

        // Without an output selection the query is refused. Without inputs the call fails with a
        // message that names the missing category.
        assertRefused(() -> run(dataSource, catalogQuery(dataSource, "CatalogPort", books, null)),
                "No output parameters have been selected");
        assertRefused(() -> run(dataSource, catalogQuery(dataSource, "CatalogPort", null, outputs)),
                "GetProducts needs a category");
    }

    @Test
    public void queriesOrdinaryServiceRpcStyle() throws Exception
    {
        BIServiceDataSource dataSource = open(catalog, null);
        Map<String, Object> outputs = map("ProductList", map("product", map("name", "string", "added", "dateTime")));

        List<Object[]> rows = run(dataSource, catalogQuery(dataSource, "CatalogRpcPort", map("category", "music"), outputs));
        assertEquals(2, rows.size());
        // After sorting, "added" comes before "name", so the date is the first cell.
        assertEquals(Arrays.asList(new Date(1776761100000L), "Cello Suites"), Arrays.asList(rows.get(1)));

        // a copy, as each data provider takes, keeps the call style and the column types
        BIServiceExtnInfo copy = new BIServiceExtnInfo(dataSource.extnInfo);
        assertTrue(copy.isRPC());
        assertEquals(Arrays.asList("dateTime", "string"), copy.getDPDriver().getTypesInfo(copy));
    }

    /**
     * The message is also passed as the failure text, so a wrong reason shows what was actually
     * thrown.
     */
    private static void assertRefused(ThrowingRunnable call, String reason)
    {
        String message = assertThrows(DataSourceException.class, call).getMessage();
        assertTrue(message, message.contains(reason));
    }

    private static CustomDataSourceInfo info(String source, String session, String version)
    {
        // Locale, host name and plugin name are the same for every test; only the source, session
        // and version change.
        return new CustomDataSourceInfo(source, null, Locale.ENGLISH, session, "Interactive Analysis Desktop", version,
                "BIService");
    }

    private static BIServiceDataSource open(String source, String session) throws DataSourceException
    {
        BIServiceDataSource dataSource = new BIServiceDataSource();
        // Version "1.0" is the one that init accepts.
        dataSource.init(info(source, session, "1.0"));
        return dataSource;
    }

    private String testWsdl(String name)
    {
        return getClass().getResource("/wsdl/" + name).toString();
    }

    /** The parameters as the dialog saves them: the service details and the user's choices. */
    private static Map<String, String> query(BIServiceDataSource dataSource, String service, String port, String method,
            Map<String, Object> inputs, Map<String, Object> outputs, boolean sso) throws DataSourceException
    {
        // The choices are laid over the data source's own parameters, so the service description
        // stays in the saved map.
        Map<String, Object> params = ParamsSerializer.deserialize(dataSource.getDSParameters(null));
        params.put(WSConstant.BISERVICE_PLUGIN_SERVICENAME, service);
        params.put(WSConstant.BISERVICE_PLUGIN_PORTNAME, port);
        params.put(WSConstant.BISERVICE_PLUGIN_METHODNAME, method);
        params.put(WSConstant.BISERVICE_PLUGIN_INPUTSELECTED, inputs);
        params.put(WSConstant.BISERVICE_PLUGIN_OUTPUTSELECTED, outputs);
        // The sso flag is stored as the string "true" or "false".
        params.put(WSConstant.BISERVICE_PLUGIN_SSO_AUTHETICATION, String.valueOf(sso));
        return ParamsSerializer.serialize(params);
    }

    private static Map<String, String> salesQuery(BIServiceDataSource dataSource, Map<String, Object> arguments, boolean sso)
            throws DataSourceException
    {
        // No output selection is passed here, yet queriesBIServicesOperation still gets four
        // columns back.
        return query(dataSource, "SalesService", "SalesPort", "GetSalesBlock",
                map("parameters", map("GetSalesBlock", arguments)), null, sso);
    }

    private static Map<String, String> catalogQuery(BIServiceDataSource dataSource, String port, Map<String, Object> inputs,
            Map<String, Object> outputs) throws DataSourceException
    {
        return query(dataSource, "CatalogService", port, "GetProducts", inputs, outputs, false);
    }

    /** Columns then rows, as the host asks for them; the rows are ordered by column name. */
    private static List<Object[]> run(BIServiceDataSource dataSource, Map<String, String> params) throws DataSourceException
    {
        // The output selections are built as HashMaps. Sorting gives the assertions a fixed column
        // order, whatever order getColumnsInfo returns.
        ColumnSpec[] columns = dataSource.getColumnsInfo(params).getColumns();
        List<Object[]> rows = rows(dataSource, columns, new ArrayList<Integer>());
        List<String> names = describe(columns);
        List<String> sorted = new ArrayList<String>(names);
        // The sort works on the "name:type" strings, so it orders by name first.
        sorted.sort(null);
        for (int r = 0; r < rows.size(); r++)
        {
            Object[] byName = new Object[columns.length];
            for (int i = 0; i < columns.length; i++)
            {
                // Example: for columns [price:2, name:1], sorted is [name:1, price:2], so
                // byName[0] takes the cell at the index of name:1, which is 1.
                byName[i] = rows.get(r)[names.indexOf(sorted.get(i))];
            }
            rows.set(r, byName);
        }
        return rows;
    }

    /** Reads every chunk of one row each, noting the chunk sizes. */
    static List<Object[]> rows(BIServiceDataSource dataSource, ColumnSpec[] columns, List<Integer> chunks)
            throws DataSourceException
    {
        CustomDataProvider provider = dataSource.getCustomDataProvider(columns);
        // Iterator 0 is given a chunk size of 1, so the number of chunks equals the number of
        // rows.
        provider.setChunkSize(0, 1);
        // The iterator is opened before the first hasNextChunk and closed after the last chunk.
        provider.openIterator(new IteratorInfo(), columns);
        List<Object[]> rows = new ArrayList<Object[]>();
        while (provider.hasNextChunk(0))
        {
            List<Row> chunk = provider.getNextChunk(0, columns).getRows();
            chunks.add(chunk.size());
            for (Row row : chunk)
            {
                Object[] values = new Object[columns.length];
                for (int i = 0; i < columns.length; i++)
                {
                    // Cells are read by column index, in the order getColumnsInfo returned.
                    values[i] = row.getValue(i);
                }
                rows.add(values);
            }
        }
        provider.closeIterator(0);
        return rows;
    }

    private static List<String> describe(ColumnSpec[] columns)
    {
        List<String> described = new ArrayList<String>();
        for (ColumnSpec column : columns)
        {
            described.add(column.getColumnName() + ":" + column.getColumnType());
        }
        return described;
    }

    /**
     * Takes key and value pairs. An odd count throws ArrayIndexOutOfBoundsException, and a key
     * that is not a String throws ClassCastException. A repeated key keeps the later value.
     */
    static Map<String, Object> map(Object... keysAndValues)
    {
        Map<String, Object> map = new HashMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2)
        {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /**
     * Walks the nested maps one key at a time. A missing last key returns null, and a missing key
     * before that throws NullPointerException.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> path(Map<String, Object> map, String... keys)
    {
        for (String key : keys)
        {
            map = (Map<String, Object>) map.get(key);
        }
        return map;
    }
}
