/* Stand-in for the host program's SDK, which cannot be had: only the members the plug-in calls. */
package com.torvevia.foundation.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/** Hands logging on to java.util.logging: debug is FINE, info INFO, warn WARNING, error SEVERE. */
public class LoggerManager
{
    public static ILogger getLogger(Class<?> c)
    {
        final Logger logger = Logger.getLogger(c.getName());
        return new ILogger()
        {
            public boolean isDebugEnabled()
            {
                return logger.isLoggable(Level.FINE);
            }

            public boolean isInfoEnabled()
            {
                return logger.isLoggable(Level.INFO);
            }

            public boolean isWarnEnabled()
            {
                return logger.isLoggable(Level.WARNING);
            }

            public boolean isErrorEnabled()
            {
                return logger.isLoggable(Level.SEVERE);
            }

            public void debug(String message)
            {
                logger.fine(message);
            }

            public void info(String message)
            {
                logger.info(message);
            }

            public void warn(String message)
            {
                logger.warning(message);
            }

            public void error(String message)
            {
                logger.severe(message);
            }

            public void error(String message, Throwable t)
            {
                logger.log(Level.SEVERE, message, t);
            }
        };
    }
}
