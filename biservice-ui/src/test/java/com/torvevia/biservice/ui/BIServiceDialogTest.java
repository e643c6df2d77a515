/*
 * Drives the BI service dialog and checks what it stores. A WebServiceStandIn server, started once
 * for the class, serves the WSDLs. open() initialises a BIServiceDataSource against one of them
 * and builds the extension's component inside a JRootPane, replacing dataSource, component and
 * rootPane on each call. The helpers pick combo items, select tree nodes, type into the value
 * field and click buttons, running each step on the event dispatch thread through onEdt, and they
 * find components by their position in a depth-first walk from rootPane. Each test ends by reading
 * getUpdatedDSParams, unpacking it with ParamsSerializer and feeding it to run(), which reads
 * columns and then chunked rows from the same data source; open() must come first because every
 * other helper reads the fields it sets.
 */
package com.torvevia.biservice.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.crystaldecisions.celib.stringhandler.StringHandlerFactory;
import com.torvevia.biservice.dataprovider.BIServiceDataSource;
import com.torvevia.customds.common.ColumnSpec;
import com.torvevia.customds.common.CustomDataSourceInfo;
import com.torvevia.customds.common.IteratorInfo;
import com.torvevia.customds.common.Row;
import com.torvevia.customds.CustomDataProvider;
import com.torvevia.customds.ui.CustomDSComponent;
import com.torvevia.customds.ui.common.DataHolder;
import com.torvevia.customds.ui.common.SessionInfo;
import com.torvevia.customds.ui.exception.CDSExtensionException;
import com.torvevia.customds.utils.ParamsSerializer;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.WebServiceStandIn;

/**
 * The dialog's jobs, headless: the component is built as the host builds it, inside a root pane
 * that gives the wait panel its glass pane, and driven through its own combos, trees, value field
 * and buttons. Its parameters then run through the data source as the host runs them.
 */
public class BIServiceDialogTest
{
    /**
     * Shared by every test; its getAddress() is the base URL that open() appends a WSDL path to.
     */
    private static WebServiceStandIn server;

    /**
     * Set anew by each open(), so run() reads from whichever data source the latest open()
     * created.
     */
    private BIServiceDataSource dataSource;
    private CustomDSComponent component;
    /**
     * Root of every component search; choose() polls its glass pane while the operation's trees
     * are being built.
     */
    private JRootPane rootPane;

    @BeforeClass
    public static void startServer() throws Exception
    {
        // The user and password given here are the same login and password that
        // buildsBIServicesQuery types into the input tree.
        server = new WebServiceStandIn(0, "analyst", "secret");
        server.start();
    }

    @AfterClass
    public static void stopServer()
    {
        server.stop();
    }

    @Test
    public void buildsBIServicesQuery() throws Exception
    {
        open("/biservices?wsdl", null);
        // Fills the service, port and operation combos in that order, then blocks until the input
        // tree has children.
        choose("SalesService", "SalesPort", "GetSalesBlock");
        // The input and output trees are told apart only by their order in the depth-first walk:
        // index 0 is the input tree and index 1 the output tree.
        JTree input = trees().get(0);

        enter(input, "analyst", "GetSalesBlock", "login");
        // The password is committed with Apply rather than Enter, so both ways of committing a
        // value are exercised.
        select(input, "GetSalesBlock", "password");
        onEdt(() -> valueField().setText("secret"));
        click("Apply");
        // For the six-character secret the label shows six asterisks, while the parameters read at
        // the end hold a packed form.
        assertEquals("password : \"******\"", node(input, "GetSalesBlock", "password").toString());

        select(input, "GetSalesBlock", "Country");
        // The input component is reached by reflection through the private fields wsUIGenerator
        // and then dataPaneGenerator, because the test needs its baseFilterMenu.
        WSInputComponent inputComponent = ((WSUIDataPaneGenerator) field(field(component, "wsUIGenerator"),
                "dataPaneGenerator")).getwsInputComponent();
        // Clicks the first item of baseFilterMenu while Country is selected; the entries below
        // expect groups named Country 1 and Country 2 under Country after this click.
        onEdt(() -> ((AbstractButton) ((JPopupMenu) field(inputComponent, "baseFilterMenu")).getComponent(0)).doClick());
        enter(input, "Spain", "GetSalesBlock", "Country", "Country 1", "value");
        // Reset clears only the selected leaf, whose label falls back from value : "Spain" to the
        // bare name.
        click("Reset");
        assertEquals("value", node(input, "GetSalesBlock", "Country", "Country 1", "value").toString());
        enter(input, "Italy", "GetSalesBlock", "Country", "Country 1", "value");
        enter(input, "Japan", "GetSalesBlock", "Country", "Country 2", "value");

        // The stored password must differ from the typed one and still unpack to it with the
        // default string handler; the first result column lists each entered country twice, Italy
        // before Japan.
        Map<String, String> params = component.getUpdatedDSParams();
        // The values sit under an extra "parameters" key, one level deeper than the GetSalesBlock
        // node sits in the tree.
        String stored = (String) path(ParamsSerializer.deserialize(params), "BIService_InputParameters", "parameters",
                "GetSalesBlock").get("password");
        assertNotEquals("secret", stored);
        assertEquals("secret", StringHandlerFactory.getDefaultStringHandler().unpack(stored));
        assertEquals(List.of("Italy", "Italy", "Japan", "Japan"), column(run(params), 0));
    }

    @Test
    public void buildsOrdinaryQuery() throws Exception
    {
        open("/catalog?wsdl", null);
        choose("CatalogService", "CatalogPort", "GetProducts");
        JTree input = trees().get(0);
        JTree output = trees().get(1);

        enter(input, "music", "parameters", "GetProducts", "category");
        // Reset All clears every entered value, so the category label returns to its bare name.
        click("Reset All");
        assertEquals("category", node(input, "parameters", "GetProducts", "category").toString());
        select(input, "parameters", "GetProducts", "category");
        onEdt(() -> valueField().setText("books"));
        click("Apply");
        // With no output leaf selected, getUpdatedDSParams throws, and the exception carries the
        // output-selection message for the user.
        assertEquals(WSCDSUIHelper.OUTPUT_SELECTION_ERROR_MESSAGE,
                assertThrows(CDSExtensionException.class, component::getUpdatedDSParams).getErrorForUser());
        // Selecting name and price and then removing price checks that deselecting a leaf drops it
        // from the stored outputs, which leaves name with its type string.
        for (String leaf : new String[] { "name", "price" })
        {
            TreePath path = new TreePath(node(output, "parameters", "GetProductsResponse", "product", leaf).getPath());
            onEdt(() -> output.addSelectionPath(path));
        }
        TreePath price = new TreePath(node(output, "parameters", "GetProductsResponse", "product", "price").getPath());
        onEdt(() -> output.removeSelectionPath(price));

        Map<String, String> params = component.getUpdatedDSParams();
        assertEquals(Map.of("name", "string"), path(ParamsSerializer.deserialize(params), "BIService_OutputParameters",
                "parameters", "GetProductsResponse", "product"));
        // With only name chosen each row has one cell, and three rows come back in this order for
        // category books.
        assertEquals(List.of(List.of("Atlas of Rivers"), List.of("Garden Birds"), List.of("Night Sky Guide")),
                run(params));

        // Clearing the selection brings the same error back, so the check runs on every call and
        // not only before the first selection.
        onEdt(output::clearSelection);
        assertEquals(WSCDSUIHelper.OUTPUT_SELECTION_ERROR_MESSAGE,
                assertThrows(CDSExtensionException.class, component::getUpdatedDSParams).getErrorForUser());
    }

    @Test
    public void flagsWhatIsMissing() throws Exception
    {
        // The returned map holds the data source's own parameters before any service is chosen.
        Map<String, String> params = open("/biservices?wsdl", null);
        component.processMissingDSParams(params);
        // Exactly these three labels, in walk order, gain the trailing asterisk.
        assertEquals(List.of("Service*", "Port*", "Operation*"), labelsEndingWith("*"));

        choose("SalesService", "SalesPort", "GetSalesBlock");
        // With no login entered the parameters are still incomplete; the second pass removes the
        // asterisks and shows one label carrying the login message instead.
        Map<String, String> updated = component.getUpdatedDSParams();
        assertFalse(dataSource.isDataSourceParamsComplete(updated));
        component.processMissingDSParams(updated);
        assertEquals(List.of(), labelsEndingWith("*"));
        assertEquals(List.of(WSCDSUIHelper.ENTER_LOGIN_MESSAGE), labelsEndingWith(WSCDSUIHelper.ENTER_LOGIN_MESSAGE));
    }

    @Test
    public void editsSavedQuery() throws Exception
    {
        // Starts from the parameters a first open() returns and adds the keys a saved query holds
        // for service, port, operation, inputs, authentication type and outputs.
        Map<String, Object> saved = ParamsSerializer.deserialize(open("/catalog?wsdl", null));
        saved.put("BIService_Name", "CatalogService");
        saved.put("BIService_PortName", "CatalogPort");
        saved.put("BIService_MethodName", "GetProducts");
        saved.put("BIService_InputParameters", Map.of("parameters", Map.of("GetProducts", Map.of("category", "books"))));
        saved.put("BIService_AuthType", "BIService_Explicit_AuthType");
        // an output the operation no longer has selects nothing
        saved.put("BIService_OutputParameters", Map.of("parameters",
                Map.of("GetProductsResponse", Map.of("product", Map.of("name", "string", "added", "dateTime"))),
                "stale", Map.of("x", "string")));

        // A non-null map sets the DataHolder's edit flag to true, and this second open() also
        // replaces dataSource.
        open("/catalog?wsdl", ParamsSerializer.serialize(saved));

        List<String> selected = new ArrayList<String>();
        // The three combos, in walk order, show the saved service, port and operation.
        for (Component combo : all(rootPane, JComboBox.class))
        {
            selected.add((String) ((JComboBox<?>) combo).getSelectedItem());
        }
        assertEquals(List.of("CatalogService", "CatalogPort", "GetProducts"), selected);
        JComboBox<?> services = (JComboBox<?>) all(rootPane, JComboBox.class).get(0);
        List<Object> serviceItems = new ArrayList<Object>();
        for (int i = 0; i < services.getItemCount(); i++)
        {
            serviceItems.add(services.getItemAt(i));
        }
        // The service combo lists only the placeholder item and the one service in the catalog
        // WSDL.
        assertEquals(List.of(WSCDSUIHelper.SELECT_FROM_COMBOBOX, "CatalogService"), serviceItems);
        assertEquals("category : \"books\"", node(trees().get(0), "parameters", "GetProducts", "category").toString());
        List<String> outputs = new ArrayList<String>();
        // Only outputs the operation still has are reselected; the names are sorted because Map.of
        // fixes no iteration order, so the selection order may vary.
        for (TreePath path : trees().get(1).getSelectionPaths())
        {
            outputs.add(path.getLastPathComponent().toString());
        }
        Collections.sort(outputs);
        assertEquals(List.of("added", "name"), outputs);

        // The rows come from the restored query with no further input, and the check uses contains
        // so it holds whichever column position name takes among the two selected outputs.
        List<List<Object>> rows = run(component.getUpdatedDSParams());
        assertEquals(3, rows.size());
        assertTrue(rows.get(2).contains("Night Sky Guide"));
    }

    @Test
    public void freesComponentWhoseDialogWasNeverShown() throws Exception
    {
        // Calls free() on a component whose getUIComponent() was never called; the test passes as
        // long as free() throws nothing.
        BIServiceCDSExtension extension = new BIServiceCDSExtension();
        extension.init(new SessionInfo(Locale.ENGLISH, null, null));
        extension.getCDSComponent(new DataHolder(new HashMap<String, String>(), false, null)).free();
    }

    /** Opens the data source and builds the dialog on its parameters, or in edit mode on saved ones. */
    private Map<String, String> open(String wsdl, Map<String, String> saved) throws Exception
    {
        // The session carries only a locale; its other two arguments are null.
        SessionInfo session = new SessionInfo(Locale.ENGLISH, null, null);
        BIServiceCDSExtension extension = new BIServiceCDSExtension();
        extension.init(session);
        dataSource = new BIServiceDataSource();
        // The source is a WSDL URL on the server; the version and data source type come from the
        // extension's descriptor.
        dataSource.init(new CustomDataSourceInfo(server.getAddress() + wsdl, null, Locale.ENGLISH, null,
                "Interactive Analysis Desktop", extension.getExtensionDescriptor().getVersion(),
                extension.getExtensionDescriptor().getDataSourceType()));
        // An empty map gives the initial parameters, which are returned to the caller even in edit
        // mode, where the component is built on the saved map instead.
        Map<String, String> params = dataSource.getDSParameters(new HashMap<String, String>());
        component = extension.getCDSComponent(new DataHolder(saved == null ? params : saved, saved != null, session));
        // The UI is built and laid out on the event dispatch thread. The root pane gives it the
        // glass pane that choose() polls, and the fixed 700 by 500 size gives validate() non-zero
        // bounds to lay out.
        onEdt(() -> {
            JComponent ui = component.getUIComponent();
            rootPane = new JRootPane();
            rootPane.getContentPane().add(ui);
            rootPane.setSize(700, 500);
            rootPane.validate();
        });
        return params;
    }

    /** Chooses service, port and operation, then waits for the worker that builds the trees. */
    private void choose(String... items) throws Exception
    {
        for (int i = 0; i < items.length; i++)
        {
            // The combo index follows the item index, so items must be given as service, port and
            // operation.
            JComboBox<?> combo = (JComboBox<?>) all(rootPane, JComboBox.class).get(i);
            String item = items[i];
            onEdt(() -> combo.setSelectedItem(item));
        }
        // Polls every 50 ms for up to 20 seconds until the glass pane is hidden and the input
        // tree's root has a child; once the deadline passes, the assertion fails the test.
        long end = System.currentTimeMillis() + 20000;
        while (rootPane.getGlassPane().isVisible() || trees().get(0).getModel().getChildCount(trees().get(0).getModel().getRoot()) == 0)
        {
            assertTrue("the operation's trees are built", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    /**
     * Follows the labels down from the root, one level per label. A child matches on its bare name
     * or on the name : value form a leaf takes once it holds a value, as in category : "books".
     * Because the loop never stops early, the last matching child wins; if none matches, the test
     * fails with the label and its parent.
     */
    private static DefaultMutableTreeNode node(JTree tree, String... labels)
    {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getModel().getRoot();
        for (String label : labels)
        {
            DefaultMutableTreeNode found = null;
            for (int i = 0; i < node.getChildCount(); i++)
            {
                String text = node.getChildAt(i).toString();
                if (text.equals(label) || text.startsWith(label + " : "))
                {
                    found = (DefaultMutableTreeNode) node.getChildAt(i);
                }
            }
            assertTrue(label + " under " + node, found != null);
            node = found;
        }
        return node;
    }

    private static void select(JTree tree, String... labels) throws Exception
    {
        TreePath path = new TreePath(node(tree, labels).getPath());
        onEdt(() -> tree.setSelectionPath(path));
    }

    /** Selects the leaf, types the value and presses Enter in the value field. */
    private void enter(JTree tree, String value, String... labels) throws Exception
    {
        select(tree, labels);
        onEdt(() -> {
            JPasswordField field = valueField();
            field.setText(value);
            // The Enter press goes straight to each of the field's key listeners instead of
            // through the event queue, so it takes effect before onEdt returns.
            KeyEvent enter = new KeyEvent(field, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n');
            for (KeyListener listener : field.getKeyListeners())
            {
                listener.keyPressed(enter);
            }
        });
        assertEquals(labels[labels.length - 1] + " : \"" + value + "\"", node(tree, labels).toString());
    }

    /**
     * Presses the first button, in walk order, whose text equals the given text exactly, so
     * "Reset" never matches "Reset All"; if no button matches, the test fails.
     */
    private void click(String text) throws Exception
    {
        for (Component button : all(rootPane, AbstractButton.class))
        {
            if (text.equals(((AbstractButton) button).getText()))
            {
                onEdt(() -> ((AbstractButton) button).doClick());
                return;
            }
        }
        fail("no button " + text);
    }

    /**
     * The value field is the first password field in the walk, and every value, not only the
     * password, is typed into it.
     */
    private JPasswordField valueField()
    {
        return (JPasswordField) all(rootPane, JPasswordField.class).get(0);
    }

    private List<JTree> trees()
    {
        List<JTree> trees = new ArrayList<JTree>();
        for (Component tree : all(rootPane, JTree.class))
        {
            trees.add((JTree) tree);
        }
        return trees;
    }

    /**
     * Null texts are skipped, and a text equal to the suffix itself also counts.
     */
    private List<String> labelsEndingWith(String end)
    {
        List<String> texts = new ArrayList<String>();
        for (Component label : all(rootPane, JLabel.class))
        {
            String text = ((JLabel) label).getText();
            if (text != null && text.endsWith(end))
            {
                texts.add(text);
            }
        }
        return texts;
    }

    /**
     * Walks depth-first, each parent before its descendants, and also descends into components
     * that matched; the index-based picks in choose, trees and valueField rely on this order.
     */
    private static List<Component> all(Container container, Class<?> type)
    {
        List<Component> found = new ArrayList<Component>();
        for (Component child : container.getComponents())
        {
            if (type.isInstance(child))
            {
                found.add(child);
            }
            if (child instanceof Container)
            {
                found.addAll(all((Container) child, type));
            }
        }
        return found;
    }

    /** Runs the saved parameters through the data source as the host does: columns, then rows. */
    private List<List<Object>> run(Map<String, String> params) throws Exception
    {
        // Asserts completeness first, so an incomplete query fails here rather than inside
        // getColumnsInfo.
        assertTrue(dataSource.isDataSourceParamsComplete(params));
        ColumnSpec[] columns = dataSource.getColumnsInfo(params).getColumns();
        CustomDataProvider provider = dataSource.getCustomDataProvider(columns);
        // Iterator id 0 is used throughout; rows are read chunk by chunk until hasNextChunk
        // returns false, and each cell is taken by its column index.
        provider.openIterator(new IteratorInfo(), columns);
        List<List<Object>> rows = new ArrayList<List<Object>>();
        while (provider.hasNextChunk(0))
        {
            for (Row row : provider.getNextChunk(0, columns).getRows())
            {
                List<Object> values = new ArrayList<Object>();
                for (int i = 0; i < columns.length; i++)
                {
                    values.add(row.getValue(i));
                }
                rows.add(values);
            }
        }
        provider.closeIterator(0);
        return rows;
    }

    private static List<Object> column(List<List<Object>> rows, int index)
    {
        List<Object> values = new ArrayList<Object>();
        for (List<Object> row : rows)
        {
            values.add(row.get(index));
        }
        return values;
    }

    /**
     * Walks nested maps one key per step; a missing last key returns null, while a missing earlier
     * key throws NullPointerException at the next step.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> path(Object map, String... keys)
    {
        for (String key : keys)
        {
            map = ((Map<String, Object>) map).get(key);
        }
        return (Map<String, Object>) map;
    }

    /**
     * Looks only at fields declared by the object's own runtime class, not at inherited ones, and
     * opens private access before reading.
     */
    private static Object field(Object owner, String name) throws Exception
    {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * Like Runnable but allowed to throw checked exceptions, so a step can call methods that
     * declare them.
     */
    interface Step
    {
        void run() throws Exception;
    }

    /**
     * Runs the step on the event dispatch thread and waits for it. Any Exception it throws is kept
     * in the one-element array and rethrown on the calling thread, while an Error such as a failed
     * assertion reaches the caller wrapped by invokeAndWait in an InvocationTargetException.
     */
    private static void onEdt(Step step) throws Exception
    {
        Exception[] failure = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try
            {
                step.run();
            }
            catch (Exception e)
            {
                failure[0] = e;
            }
        });
        if (failure[0] != null)
        {
            throw failure[0];
        }
    }
}
