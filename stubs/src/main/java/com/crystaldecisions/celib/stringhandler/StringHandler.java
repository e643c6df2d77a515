/* Stand-in for the host program's SDK, which cannot be had: only the members the plug-in calls. */
package com.crystaldecisions.celib.stringhandler;

/** Turns a secret into a stored form and back. */
public interface StringHandler
{
    String pack(String text);

    /** Returns null for text that pack did not make. */
    String unpack(String packed);
}
