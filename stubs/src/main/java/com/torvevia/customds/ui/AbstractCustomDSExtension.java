/* Stand-in for the host program's SDK, which cannot be had: only the members the plug-in calls. */
package com.torvevia.customds.ui;

import com.sap.customds.framework.common.CDSExtensionDescriptor;
import com.torvevia.customds.ui.common.DataHolder;
import com.torvevia.customds.ui.common.SessionInfo;
import com.torvevia.customds.ui.exception.CDSExtensionException;

import java.util.Locale;

import javax.swing.ImageIcon;

public abstract class AbstractCustomDSExtension
{
    public abstract CDSExtensionDescriptor getExtensionDescriptor();

    public abstract void init(SessionInfo sessionInfo) throws CDSExtensionException;

    public abstract void setLocale(Locale locale);

    public abstract String getDisplayName();

    public abstract String getFileExtnDescription();

    public abstract CustomDSComponent getCDSComponent(DataHolder uiDataHolder) throws CDSExtensionException;

    public abstract ImageIcon getImageIcon() throws CDSExtensionException;

    public abstract boolean isExtensionHelpAvailable();

    public abstract String getHelpURL();

    public abstract String getHelpURL(String locale, String locale1);

    public abstract void clean();

    public abstract String getDataSourceDescription() throws CDSExtensionException;

    public abstract ImageIcon getDataProviderIcon() throws CDSExtensionException;

    public abstract ImageIcon getNewDataProviderIcon() throws CDSExtensionException;

    public abstract String getNewActionText() throws CDSExtensionException;

    public abstract String getNewActionTooltip() throws CDSExtensionException;
}
