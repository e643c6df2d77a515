/*
 * Checks ResourceMessage: its lookups of message keys, and its search for plugin message jars
 * under a list of roots. registerMessages takes the roots as one string joined by the path
 * separator. Inside each root it looks in CDPPluginFolder, and it logs one warning for each jar
 * that it cannot add.
 */
package com.torvevia.ws.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ResourceMessageTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void missingMessageKeyShowsAPlaceholder()
    {
        // An unknown key comes back wrapped in "???" instead of failing, while a known key gives
        // its text.
        assertEquals("???NO_SUCH_KEY???", ResourceMessage.getResourceString("NO_SUCH_KEY"));
        assertEquals("The URL is not valid.", ResourceMessage.getResourceString("ERROR_MSG_MALFORMEDURL"));
    }

    @Test
    public void messageJarsOfEveryPluginRootAreTriedAndNotReportedAddedWhenRefused() throws Exception
    {
        File french = messageJar("first", "WebiWS_PluginDP_fr.jar");
        File german = messageJar("second", "WebiWS_PluginDP_de.jar");
        final List<String> reports = new ArrayList<String>();
        // Collects each record as level plus message, so the order and path of the warnings can be
        // checked.
        Handler handler = new Handler()
        {
            public void publish(LogRecord record)
            {
                reports.add(record.getLevel() + " " + record.getMessage());
            }

            public void flush()
            {
            }

            public void close()
            {
            }
        };
        // The handler is attached to the logger that is named after ResourceMessage.
        Logger logger = Logger.getLogger(ResourceMessage.class.getName());
        logger.addHandler(handler);
        try
        {
            ResourceMessage.registerMessages(folder.getRoot() + "/first" + File.pathSeparator + folder.getRoot() + "/second");
        }
        finally
        {
            // Removed in finally, so the handler does not keep collecting in later tests.
            logger.removeHandler(handler);
        }

        // this JVM's system class loader takes no URL, so neither jar can be added
        assertEquals(2, reports.size());
        // The warnings come in root order, and each starts with the path of the jar.
        assertTrue(reports.get(0), reports.get(0).startsWith(Level.WARNING + " " + french));
        assertTrue(reports.get(1), reports.get(1).startsWith(Level.WARNING + " " + german));
    }

    private File messageJar(String root, String name) throws Exception
    {
        // Builds root/CDPPluginFolder/name as an empty file. The test only checks that each jar is
        // tried.
        File plugins = new File(folder.getRoot(), root + File.separator + ResourceMessage.CDPPluginFolder);
        plugins.mkdirs();
        File jar = new File(plugins, name);
        jar.createNewFile();
        return jar;
    }
}
