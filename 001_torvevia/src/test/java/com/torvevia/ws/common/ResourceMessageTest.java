package com.torvevia.ws.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ResourceMessageTest
{
    @Test
    public void missingMessageKeyShowsAPlaceholder()
    {
        assertEquals("???NO_SUCH_KEY???", ResourceMessage.getResourceString("NO_SUCH_KEY"));
        assertEquals("The URL is not valid.", ResourceMessage.getResourceString("ERROR_MSG_MALFORMEDURL"));
    }
}
