/*
 * Stand-in web service for trying and testing the plug-in: no real service can be had here. It
 * serves two WSDLs and answers SOAP 1.1 calls, computing every answer from the request and from
 * small tables of its own:
 * - /biservices (definitions "BIServices"): GetSalesBlock, rows of sales behind a sign-in,
 *   filtered by Country conditions;
 * - /catalog (any other definition name): GetProducts, the products of a category, through a
 *   document/literal port (/catalog) and an rpc/literal port (/catalog/rpc).
 * Start: java standin.WebServiceStandIn [port], default 8089, on 127.0.0.1. The user the sign-in
 * takes is set by the system properties standin.login and standin.password.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class WebServiceStandIn
{
    private static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String SALES_NS = "http://standin.local/biservices";
    private static final String CATALOG_NS = "http://standin.local/catalog";

    /** Country, revenue, quantity, order date. */
    private static final String[][] SALES = {
        { "France", "1250.5", "10", "2026-01-05T09:00:00" },
        { "France", "980.0", "7", "2026-01-19T14:30:00" },
        { "Germany", "2100.75", "15", "2026-02-02T10:15:00" },
        { "Germany", "450.25", "3", "2026-02-20T16:45:00" },
        { "Italy", "760.0", "6", "2026-03-01T10:30:00" },
        { "Italy", "1320.4", "11", "2026-03-14T11:00:00" },
        { "Spain", "615.9", "5", "2026-03-28T08:20:00" },
        { "Spain", "1890.0", "14", "2026-04-09T13:10:00" },
        { "Japan", "3050.6", "21", "2026-04-22T07:55:00" },
        { "Japan", "275.3", "2", "2026-05-06T15:40:00" },
        { "Canada", "1405.0", "12", "2026-05-18T12:00:00" },
        { "Canada", "890.8", "8", "2026-06-01T17:25:00" },
    };
    private static final String[] SALES_HEADERS = { "Country", "Revenue", "Quantity", "Order date" };
    private static final String[] SALES_TYPES = { "xsd:string", "xsd:double", "xsd:integer", "xsd:dateTime" };

    /** Category, name, price, date added. */
    private static final String[][] PRODUCTS = {
        { "books", "Atlas of Rivers", "34.9", "2025-11-02T10:00:00" },
        { "books", "Garden Birds", "19.5", "2026-01-15T09:30:00" },
        { "books", "Night Sky Guide", "24.0", "2026-02-11T16:00:00" },
        { "music", "Harbour Songs", "12.99", "2026-03-03T12:00:00" },
        { "music", "Cello Suites", "15.49", "2026-04-21T08:45:00" },
        { "games", "Tile Quest", "39.0", "2026-05-30T18:20:00" },
    };

    private final HttpServer server;
    private final String login;
    private final String password;

    public WebServiceStandIn(int port, String login, String password) throws IOException
    {
        this.login = login;
        this.password = password;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/biservices", exchange -> handle(exchange, "biservices.wsdl"));
        server.createContext("/catalog", exchange -> handle(exchange, "catalog.wsdl"));
    }

    public static void main(String[] args) throws IOException
    {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        WebServiceStandIn standIn = new WebServiceStandIn(port, System.getProperty("standin.login", "analyst"),
                System.getProperty("standin.password", "secret"));
        standIn.start();
        System.out.println("Web service stand-in: " + standIn.getAddress() + "/biservices?wsdl and "
                + standIn.getAddress() + "/catalog?wsdl");
    }

    public void start()
    {
        server.start();
    }

    public void stop()
    {
        server.stop(0);
    }

    /** The base address, such as http://127.0.0.1:8089. */
    public String getAddress()
    {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange, String wsdl) throws IOException
    {
        try
        {
            String path = exchange.getRequestURI().getPath();
            if ("GET".equals(exchange.getRequestMethod()) && "wsdl".equals(exchange.getRequestURI().getQuery()))
            {
                String text = new String(WebServiceStandIn.class.getResourceAsStream(wsdl).readAllBytes(),
                        StandardCharsets.UTF_8);
                reply(exchange, 200, text.replace("http://SERVER_ADDRESS", getAddress()));
            }
            else if ("POST".equals(exchange.getRequestMethod()))
            {
                Element[] headerAndCall = parseEnvelope(exchange.getRequestBody());
                if (path.startsWith("/biservices"))
                {
                    reply(exchange, 200, envelope(salesBlock(headerAndCall[0], headerAndCall[1])));
                }
                else
                {
                    reply(exchange, 200, envelope(products(headerAndCall[1], path.endsWith("/rpc"))));
                }
            }
            else
            {
                reply(exchange, 404, "");
            }
        }
        catch (ClientFault fault)
        {
            reply(exchange, 500, envelope("<soapenv:Fault><faultcode>soapenv:Client</faultcode><faultstring>"
                    + escape(fault.getMessage()) + "</faultstring></soapenv:Fault>"));
        }
        catch (Exception e)
        {
            reply(exchange, 500, envelope("<soapenv:Fault><faultcode>soapenv:Server</faultcode><faultstring>"
                    + escape(String.valueOf(e)) + "</faultstring></soapenv:Fault>"));
        }
    }

    /** A request the service refuses, answered with a Client fault. */
    private static class ClientFault extends Exception
    {
        private static final long serialVersionUID = 1L;

        ClientFault(String message)
        {
            super(message);
        }
    }

    /** Returns the first header block (or null) and the first element of the body. */
    private static Element[] parseEnvelope(InputStream body) throws Exception
    {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document document = factory.newDocumentBuilder().parse(body);
        // The root element's name and namespace are not checked, and Header and Body are found by
        // local name in any namespace, so any XML with a Body child is accepted; a SOAP 1.1 node
        // instead answers an Envelope outside the SOAP 1.1 envelope namespace with a
        // VersionMismatch fault.
        Element root = document.getDocumentElement();
        Element header = child(root, "Header");
        Element bodyElement = child(root, "Body");
        if (bodyElement == null || child(bodyElement, null) == null)
        {
            throw new ClientFault("The request has no body");
        }
        // Only the first header block is kept, and its mustUnderstand attribute is ignored; SOAP
        // 1.1 instead requires a MustUnderstand fault for a mandatory header block that the
        // receiver does not process.
        return new Element[] { header == null ? null : child(header, null), child(bodyElement, null) };
    }

    private String salesBlock(Element header, Element call) throws ClientFault
    {
        if (!"GetSalesBlock".equals(call.getLocalName()))
        {
            throw new ClientFault("Unknown operation " + call.getLocalName());
        }
        StringBuilder out = new StringBuilder("<GetSalesBlockResponse xmlns=\"" + SALES_NS
                + "\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">");
        String session = header == null ? null : text(child(header, "serializedSession"));
        boolean signedIn = session != null && session.length() > 0
                || login.equals(text(child(call, "login"))) && password.equals(text(child(call, "password")));
        if (!signedIn)
        {
            return out.append("<message>Sign-in failed: wrong login or password</message></GetSalesBlockResponse>")
                    .toString();
        }
        List<String[]> conditions = new ArrayList<String[]>();
        for (Element condition : children(call, "Country"))
        {
            String operator = text(child(condition, "operator"));
            conditions.add(new String[] { text(child(condition, "value")), operator == null ? "EQUAL" : operator });
        }
        out.append("<table>");
        for (String[] sale : SALES)
        {
            if (meets(sale[0], conditions))
            {
                out.append("<row>");
                for (int i = 0; i < sale.length; i++)
                {
                    out.append("<cell xsi:type=\"").append(SALES_TYPES[i]).append("\">").append(escape(sale[i]))
                            .append("</cell>");
                }
                out.append("</row>");
            }
        }
        out.append("</table><headers><row>");
        for (String name : SALES_HEADERS)
        {
            out.append("<cell>").append(escape(name)).append("</cell>");
        }
        return out.append("</row></headers></GetSalesBlockResponse>").toString();
    }

    /** Conditions on one filter are OR'ed; with none every row passes. */
    private static boolean meets(String value, List<String[]> conditions) throws ClientFault
    {
        if (conditions.isEmpty())
        {
            return true;
        }
        for (String[] condition : conditions)
        {
            if ("EQUAL".equals(condition[1]) && value.equals(condition[0])
                    || "NOT_EQUAL".equals(condition[1]) && !value.equals(condition[0]))
            {
                return true;
            }
            if (!"EQUAL".equals(condition[1]) && !"NOT_EQUAL".equals(condition[1]))
            {
                throw new ClientFault("Unknown operator " + condition[1]);
            }
        }
        return false;
    }

    private static String products(Element call, boolean rpc) throws ClientFault
    {
        String category = text(child(call, "category"));
        if (!"GetProducts".equals(call.getLocalName()) || category == null || category.trim().length() == 0)
        {
            throw new ClientFault("GetProducts needs a category");
        }
        StringBuilder out = new StringBuilder("<GetProductsResponse xmlns=\"" + CATALOG_NS + "\">");
        out.append(rpc ? "<ProductList>" : "");
        for (String[] product : PRODUCTS)
        {
            if (product[0].equals(category.trim()))
            {
                out.append("<product><name>").append(escape(product[1])).append("</name><price>").append(product[2])
                        .append("</price><added>").append(product[3]).append("</added></product>");
            }
        }
        return out.append(rpc ? "</ProductList>" : "").append("</GetProductsResponse>").toString();
    }

    /** The first child element with this local name, or the first child element when it is null. */
    private static Element child(Element parent, String localName)
    {
        List<Element> found = children(parent, localName);
        return found.isEmpty() ? null : found.get(0);
    }

    private static List<Element> children(Element parent, String localName)
    {
        List<Element> found = new ArrayList<Element>();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling())
        {
            if (node instanceof Element && (localName == null || localName.equals(node.getLocalName())))
            {
                found.add((Element) node);
            }
        }
        return found;
    }

    private static String text(Element element)
    {
        return element == null ? null : element.getTextContent();
    }

    private static String envelope(String body)
    {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope xmlns:soapenv=\"" + SOAP_NS
                + "\"><soapenv:Body>" + body + "</soapenv:Body></soapenv:Envelope>";
    }

    private static String escape(String text)
    {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void reply(HttpExchange exchange, int status, String text) throws IOException
    {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
