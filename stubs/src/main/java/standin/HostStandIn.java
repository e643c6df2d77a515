/*
 * Stand-in for the desktop reporting client that loads the plug-in, which cannot be had here. It
 * does the client's part and no more: loads both parts of the plug-in by name, opens the query
 * dialog on a WSDL URL, runs the query and shows and prints the rows; "Edit query" reopens the
 * dialog on the saved query.
 * Start: java standin.HostStandIn <WSDL URL> [session id]
 */
package standin;

import com.sap.customds.framework.common.CDSExtensionDescriptor;
import com.torvevia.customds.CustomDataProvider;
import com.torvevia.customds.CustomDataSource;
import com.torvevia.customds.common.ColumnSpec;
import com.torvevia.customds.common.CustomDataSourceInfo;
import com.torvevia.customds.common.IteratorInfo;
import com.torvevia.customds.common.Row;
import com.torvevia.customds.exception.DataSourceException;
import com.torvevia.customds.ui.AbstractCustomDSExtension;
import com.torvevia.customds.ui.CustomDSComponent;
import com.torvevia.customds.ui.common.DataHolder;
import com.torvevia.customds.ui.common.SessionInfo;
import com.torvevia.customds.ui.exception.CDSExtensionException;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;

public class HostStandIn
{
    private static final String CLIENT_NAME = "Interactive Analysis Desktop";

    private final CustomDataSource dataSource;
    private final AbstractCustomDSExtension extension;
    private final SessionInfo session;
    private final JFrame frame;
    private final DefaultTableModel table = new DefaultTableModel();
    private Map<String, String> savedParams;

    public static void main(final String[] args) throws Exception
    {
        if (args.length < 1)
        {
            System.err.println("usage: HostStandIn <WSDL URL> [session id]");
            System.exit(2);
        }
        final HostStandIn host = new HostStandIn(args[0], args.length > 1 ? args[1] : null);
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                host.start();
            }
        });
    }

    HostStandIn(String url, String sessionId) throws Exception
    {
        // 1. load the plug-in's entry classes by name
        dataSource = (CustomDataSource) Class.forName("com.torvevia.biservice.dataprovider.BIServiceDataSource")
                .getDeclaredConstructor().newInstance();
        extension = (AbstractCustomDSExtension) Class.forName("com.torvevia.biservice.ui.BIServiceCDSExtension")
                .getDeclaredConstructor().newInstance();
        // 2. the dialog side gets the session
        session = new SessionInfo(Locale.getDefault(), null, sessionId);
        extension.init(session);
        // 3. the data side opens the WSDL
        CDSExtensionDescriptor descriptor = extension.getExtensionDescriptor();
        dataSource.init(new CustomDataSourceInfo(url, null, Locale.getDefault(), sessionId, CLIENT_NAME,
                descriptor.getVersion(), descriptor.getDataSourceType()));
        savedParams = dataSource.getDSParameters(new HashMap<String, String>());

        frame = new JFrame(extension.getDisplayName());
        frame.setIconImage(extension.getImageIcon().getImage());
        frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter()
        {
            public void windowClosed(WindowEvent e)
            {
                dataSource.clean();
                System.exit(0);
            }
        });
        JButton edit = new JButton("Edit query");
        edit.addActionListener(e -> editQuery(true));
        JPanel buttons = new JPanel();
        buttons.add(edit);
        frame.add(new JScrollPane(new JTable(table)), BorderLayout.CENTER);
        frame.add(buttons, BorderLayout.SOUTH);
        frame.setSize(700, 400);
    }

    void start()
    {
        frame.setVisible(true);
        if (!editQuery(false))
        {
            frame.dispose();
        }
    }

    /** 4-6: shows the query dialog; on OK runs the query. Returns false when it was cancelled. */
    private boolean editQuery(boolean edit)
    {
        final CustomDSComponent component;
        try
        {
            component = extension.getCDSComponent(new DataHolder(savedParams, edit, session));
            final JDialog dialog = new JDialog(frame, component.getActionTitle(), true);
            final boolean[] accepted = { false };
            JButton ok = new JButton("OK");
            JButton cancel = new JButton("Cancel");
            ok.addActionListener(e -> {
                try
                {
                    Map<String, String> params = component.getUpdatedDSParams();
                    if (!dataSource.isDataSourceParamsComplete(params))
                    {
                        component.processMissingDSParams(params);
                        return;
                    }
                    savedParams = params;
                    accepted[0] = true;
                    dialog.dispose();
                }
                catch (CDSExtensionException ex)
                {
                    JOptionPane.showMessageDialog(dialog, ex.getErrorForUser());
                }
                catch (DataSourceException ex)
                {
                    showError(ex);
                }
            });
            cancel.addActionListener(e -> dialog.dispose());
            JPanel buttons = new JPanel();
            buttons.add(ok);
            buttons.add(cancel);
            dialog.add(component.getUIComponent(), BorderLayout.CENTER);
            dialog.add(buttons, BorderLayout.SOUTH);
            dialog.pack();
            dialog.setLocationRelativeTo(frame);
            dialog.setVisible(true);
            component.free();
            if (accepted[0])
            {
                runQuery();
            }
            return accepted[0];
        }
        catch (CDSExtensionException ex)
        {
            JOptionPane.showMessageDialog(frame, ex.getErrorForUser());
            return false;
        }
    }

    /** 6: columns, then the rows chunk by chunk, shown in the table and printed tab-separated. */
    private void runQuery()
    {
        try
        {
            ColumnSpec[] columns = dataSource.getColumnsInfo(savedParams).getColumns();
            CustomDataProvider provider = dataSource.getCustomDataProvider(columns);
            provider.openIterator(new IteratorInfo(), columns);
            List<String> names = new ArrayList<String>();
            for (ColumnSpec column : columns)
            {
                names.add(column.getColumnName());
            }
            table.setDataVector(new Object[0][], names.toArray());
            System.out.println(String.join("\t", names));
            while (provider.hasNextChunk(0))
            {
                for (Row row : provider.getNextChunk(0, columns).getRows())
                {
                    Object[] values = new Object[columns.length];
                    List<String> line = new ArrayList<String>();
                    for (int i = 0; i < columns.length; i++)
                    {
                        values[i] = row.getValue(i);
                        line.add(String.valueOf(values[i]));
                    }
                    table.addRow(values);
                    System.out.println(String.join("\t", line));
                }
            }
            provider.closeIterator(0);
        }
        catch (DataSourceException ex)
        {
            showError(ex);
        }
    }

    private void showError(DataSourceException ex)
    {
        System.err.println(ex.getMessage());
        JOptionPane.showMessageDialog(frame, ex.getMessage());
    }
}
