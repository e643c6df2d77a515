/* Stand-in for the host program's SDK, which cannot be had: only the members the plug-in calls. */
package com.crystaldecisions.celib.stringhandler;

import java.nio.charset.StandardCharsets;

/**
 * The default handler stores text as a marker followed by the hexadecimal UTF-8 bytes, each
 * turned by a fixed mask: a small reversible encoding of this stand-in's own, not a protection.
 */
public class StringHandlerFactory
{
    private static final String MARKER = "pk1:";
    private static final int MASK = 0x5A;

    private static final StringHandler DEFAULT = new StringHandler()
    {
        public String pack(String text)
        {
            StringBuilder packed = new StringBuilder(MARKER);
            for (byte b : text.getBytes(StandardCharsets.UTF_8))
            {
                packed.append(String.format("%02x", (b ^ MASK) & 0xFF));
            }
            return packed.toString();
        }

        public String unpack(String packed)
        {
            if (!packed.startsWith(MARKER) || (packed.length() - MARKER.length()) % 2 != 0)
            {
                return null;
            }
            byte[] bytes = new byte[(packed.length() - MARKER.length()) / 2];
            try
            {
                for (int i = 0; i < bytes.length; i++)
                {
                    int at = MARKER.length() + 2 * i;
                    bytes[i] = (byte) (Integer.parseInt(packed.substring(at, at + 2), 16) ^ MASK);
                }
            }
            catch (NumberFormatException e)
            {
                return null;
            }
            return new String(bytes, StandardCharsets.UTF_8);
        }
    };

    public static StringHandler getDefaultStringHandler()
    {
        return DEFAULT;
    }
}
