/* Stand-in for the host program's SDK, which cannot be had: only the members the plug-in calls. */
package com.torvevia.customds.ui;

import com.torvevia.customds.ui.exception.CDSExtensionException;

import java.util.Map;

import javax.swing.JComponent;

public interface CustomDSComponent
{
    JComponent getUIComponent() throws CDSExtensionException;

    Map<String, String> getUpdatedDSParams() throws CDSExtensionException;

    void processMissingDSParams(Map<String, String> dsParams) throws CDSExtensionException;

    void free();

    String getActionTitle();
}
