package com.torvevia.biservice.util;

import javax.swing.Action;
import javax.swing.Icon;

/**
 * Controls of a glass pane that covers a window while work runs.
 */
public interface GlassPaneController
{
    void start();

    void stop();

    /**
     * Ends the wait showing a final message and icon instead of hiding the pane.
     */
    void stop(String finalMessage, Icon finalIcon, Action finalAction);

    void interrupt();
}
