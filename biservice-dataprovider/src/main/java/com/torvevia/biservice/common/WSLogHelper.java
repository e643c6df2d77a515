/*
 * Forwards log messages to the LoggerManager logger of the caller's class. Each call looks up that
 * logger and writes the message only when its level is enabled, so callers pass a class literal
 * and hold no logger field.
 */
package com.torvevia.biservice.common;

import com.torvevia.foundation.logging.ILogger;
import com.torvevia.foundation.logging.LoggerManager;

public class WSLogHelper
{
   
    /**
     * Static and synchronized, so lookups from any thread are serialized on the WSLogHelper class
     * lock.
     */
    private static final synchronized ILogger get(Class<?> c)
    {
        return LoggerManager.getLogger(c);
    }

    public static boolean isDebugEnabled(Class<?> c)
    {
         return get(c).isDebugEnabled();
    }

    
    public static void logDebug(Class<?> c, String message) {
        ILogger log = get(c);
        if (log.isDebugEnabled()) {
            log.debug(message);
        }
    }
	 
    public static void logInfo(Class<?> c, String message) {
        ILogger log = get(c);
        if (log.isInfoEnabled()) {
            log.info(message);
        }
    }
	 
    public static void logWarn(Class<?> c, String message) {
        ILogger log = get(c);
        if (log.isWarnEnabled()) {
            log.warn(message);
        }
    }
	
    public static void logError(Class<?> c, String message) {
        ILogger log = get(c);
        if (log.isErrorEnabled()) {
            log.error(message);
        }
    }
	
    /**
     * Passes the throwable along with the message, so the logger receives the cause as well as the
     * text.
     */
    public static void logError(Class<?> c, String message, Throwable e) {
        ILogger log = get(c);
        if (log.isErrorEnabled()) {
            log.error(message, e);
        }
    }

}
