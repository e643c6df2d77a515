/*
 * Resolves schema URIs for Castor by delegating to its default URIResolverImpl; a URN is resolved
 * as an ordinary URI with a null base, so it must stand on its own.
 */
package com.torvevia.ws.common;

import org.exolab.castor.net.URIException;
import org.exolab.castor.net.URILocation;
import org.exolab.castor.net.URIResolver;
import org.exolab.castor.net.util.URIResolverImpl;

public class BOURIResolver implements URIResolver
{
    private URIResolverImpl m_default;

    public BOURIResolver()
    {
        m_default = new URIResolverImpl();
    }

    public URILocation resolve(String anURI, String anURIBase) throws URIException
    {
        return m_default.resolve(anURI, anURIBase);
    }

    public URILocation resolveURN(String anURN) throws URIException
    {
        return m_default.resolve(anURN, null);
    }
}
