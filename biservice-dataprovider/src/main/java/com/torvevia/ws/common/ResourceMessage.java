/*
 * Looks up localized messages from one resource bundle, which is loaded lazily and then kept for
 * the life of the class. Because the bundle is cached after the first successful load, setLocale
 * and setResourceBundleName only affect lookups made before that load. It can also put message
 * jars from plugin folders on the class path: registerMessages scans each plugin root for matching
 * jars and hands them to addURL, which reflectively calls URLClassLoader.addURL on the system
 * loader.
 */
package com.torvevia.ws.common;

import com.torvevia.biservice.common.WSLogHelper;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Class to retrieve the messages from resource bundle for the current locale.
 * 
 */
public class ResourceMessage
{
    /**
     * Parameter list used to look up the protected URLClassLoader.addURL(URL) method by
     * reflection.
     */
    private static final Class<?>[] parameters = new Class[] { URL.class };

    private static Locale locale = Locale.getDefault();

    private static String resourceBundleName = "com.torvevia.biservice.dataprovider.messages.BIServiceMessages";

    private static ResourceBundle bundle;

    private static ResourceBundle getBundle(String msgFile, Locale locale)
    {
        return ResourceBundle.getBundle(msgFile, locale);
    }

    public static void setLocale(Locale locale)
    {
        ResourceMessage.locale = locale;
    }

    public static ResourceBundle getBundle()
    {
        if (null == bundle)
        {
            // If the bundle cannot be found, ResourceBundle.getBundle throws
            // MissingResourceException and bundle stays null, so the next call tries again.
            bundle = getBundle(getResourceBundleName(), getLocale());
        }
        return bundle;
    }

    public static String msg(String key)
    {
        return getResourceString(key);
    }

    public static String getResourceString(String key)
    {
        try
        {
            return getBundle().getString(key);
        }
        catch (MissingResourceException e)
        {
            // A missing key, or a bundle that failed to load, yields the key wrapped in question
            // marks, e.g. "???ERROR_CREATE_OUTPUTMAP???", instead of an exception.
            return "???" + key + "???";
        }
    }

    public static String getResourceBundleName()
    {
        return resourceBundleName;
    }

    public static void setResourceBundleName(String resourceBundleName)
    {
        ResourceMessage.resourceBundleName = resourceBundleName;
    }

    public static Locale getLocale()
    {
        // Falls back to the JVM default locale when null was set.
        return locale == null ? Locale.getDefault() : locale;
    }

    public static final String CDPPluginFolder = "PersonalDPPlugins";

    /**
     * Registers the message jars found in the plugin folders into the current
     * classpath.
     */
    public static void registerMessages(String pmiPluginsFolder)
    {
        // Separate the PMI root folder path (in case there are several)
        String[] messageRoots = String.valueOf(pmiPluginsFolder).split(File.pathSeparator);

        FilenameFilter msgFilter = new MessageJarNameFilter();

        // For all "Plugins" root folders
        for (String root : messageRoots)
        {
            // Each root gets the plugin subfolder appended, e.g. "/a:/b" on Unix checks
            // /a/PersonalDPPlugins and /b/PersonalDPPlugins; roots without that subfolder are
            // skipped.
            File rootDirectory = new File(root + File.separator + CDPPluginFolder);
            if (rootDirectory.isDirectory())
            {
                // Add every matching message jar
                File[] items = rootDirectory.listFiles(msgFilter);
                for (File item : items)
                {
                    try
                    {
                        // A jar that cannot be added is logged as a warning and the scan goes on
                        // with the next one.
                        ResourceMessage.addFile(item);
                        WSLogHelper.logInfo(ResourceMessage.class, "Message bundle added to classpath : " + item.toString());
                    }
                    catch (IOException e)
                    {
                        WSLogHelper.logWarn(ResourceMessage.class, item.toString() + e);
                    }
                }
            }
        }
    }

    /**
     * Only accept jar files that will potentially hold resource files required
     * by DPs to provide the translated messages
     * 
     */
    public static class MessageJarNameFilter implements FilenameFilter
    {
        /**
         * Whole-name match: "WebiWS_PluginDP_fr_FR.jar" is accepted, while a name with digits
         * after the prefix, such as "WebiWS_PluginDP_v2.jar", is rejected.
         */
        private static final String JAR_NAME_PATTERN = "WebiWS_PluginDP_[a-zA-Z_]+.jar";
        Pattern _pattern = Pattern.compile(JAR_NAME_PATTERN);
        Matcher _matcher;

        public boolean accept(File dir, String name)
        {
            _matcher = _pattern.matcher(name);
            return _matcher.matches();
        }
    }

    /***********************************************************************************************
     * Add a jar file to the current classpath
     **********************************************************************************************/
    public static void addFile(String itemPath) throws IOException
    {
        addFile(new File(itemPath));
    }

    /***********************************************************************************************
     * Add a jar file to the current classpath
     **********************************************************************************************/
    public static void addFile(File itemPath) throws IOException
    {
        addURL(itemPath.toURI().toURL());
    }

    /***********************************************************************************************
     * Add a jar file to the current classpath
     **********************************************************************************************/
    public static void addFile(URL itemPath) throws IOException
    {
        addURL(itemPath);
    }

    /***********************************************************************************************
     * Add a jar file to the current classpath
     **********************************************************************************************/
    public static void addURL(URL u) throws IOException
    {
        // Add an item to the system class loader
        if (ClassLoader.getSystemClassLoader() instanceof URLClassLoader)
        {
            URLClassLoader systemLoader = (URLClassLoader) ClassLoader.getSystemClassLoader();
            Class<?> sysclass = URLClassLoader.class;
            try
            {
                // addURL is protected on URLClassLoader, so it is looked up by reflection and made
                // accessible before being invoked on the system loader.
                Method method = sysclass.getDeclaredMethod("addURL", parameters);
                method.setAccessible(true);
                method.invoke(systemLoader, new Object[] { u });
            }
            catch (Throwable t)
            {
                // Any failure of the reflective call is printed and rethrown as IOException, which
                // registerMessages logs per jar before moving on.
                t.printStackTrace();
                throw new IOException("ClassPathCustomizer, Error, could not add URL to system classloader");
            }
        }
        else
        {
            // Reached when the system loader is not a URLClassLoader, so no entry can be added
            // this way.
            throw new IOException("ClassPathCustomizer, Error, the system classloader takes no URL");
        }
    }
}
