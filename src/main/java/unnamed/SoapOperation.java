package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * The operation behind Operation.newInstance: one SOAP 1.1 document/literal call over HTTP POST.
 *
 * invoke(value) writes the input element with that value as the envelope's body, posts it
 * (text/xml; charset=utf-8) to the address set by setProperty(ADDRESS, url) with the SOAPAction set
 * by setProperty(ACTION, uri), reads the reply with the project's XML parser and returns the output
 * element's value (null without an output element).
 *
 * Values follow the element descriptions: a ComplexType content is an Object[] with one entry
 * per child element; a repeated element (maxOccurs above 1) is an Object[] of its occurrences; a
 * simple content is Boolean, Byte, Double, Float, Integer, Long, Short or String by its type code
 * 0-7; null is an xsi:nil element when the element isNillable, else an absent one.
 *
 * Everything that goes wrong is thrown as WrappedException: a SOAP fault with its faultstring as
 * the message and a FaultDetailException (detail's first element, or the faultcode) as the cause;
 * anything else with the failure as the cause. The reply body of a status other than 200 is read
 * for a fault when the connection allows it (a fault may come with 500 or 200).
 */
public final class SoapOperation extends Operation {

    public static final String ADDRESS = "address";
    public static final String ACTION = "action";

    private static final String ENVELOPE = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    private final Element input;
    private final Element output;
    private String address;
    private String action = "";

    /**
     * The name is not sent: in document/literal the input element names the operation.
     */
    public SoapOperation(QualifiedName name, Element input, Element output) {
        this.input = input;
        this.output = output;
    }

    public void setProperty(String key, String value) throws IllegalArgumentException {
        if (ADDRESS.equals(key)) {
            address = value;
        } else if (ACTION.equals(key)) {
            action = value == null ? "" : value;
        } else {
            throw new IllegalArgumentException("Unknown setting " + key);
        }
    }

    public Object invoke(Object value) throws WrappedException {
        if (address == null) {
            throw new WrappedException("No address set");
        }
        HttpConnection http = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            StringBuffer xml = new StringBuffer("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                    + "<soap:Envelope xmlns:soap=\"" + ENVELOPE + "\" xmlns:xsi=\"" + XSI
                    + "\"><soap:Body>");
            if (input != null) {
                write(xml, input, value, "");
            }
            byte[] body = xml.append("</soap:Body></soap:Envelope>").toString().getBytes("UTF-8");

            http = (HttpConnection) Connector.open(address);
            http.setRequestMethod(HttpConnection.POST);
            http.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            http.setRequestProperty("SOAPAction", '"' + action + '"');
            http.setRequestProperty("Content-Length", String.valueOf(body.length));
            out = http.openOutputStream();
            out.write(body);
            out.close();
            out = null;

            int status = http.getResponseCode();
            Node reply = null;
            try {
                in = http.openInputStream();
                reply = read(in);
            } catch (Exception e) {
                if (status == HttpConnection.HTTP_OK) {
                    throw e;
                }
            }
            if (reply != null && reply.is(ENVELOPE, "Fault")) {
                throw fault(reply);
            }
            if (status != HttpConnection.HTTP_OK) {
                throw new WrappedException("HTTP " + status + ' ' + http.getResponseMessage());
            }
            if (output == null) {
                return null;
            }
            if (reply == null || !reply.is(output.name.namespaceUri, output.name.localPart)) {
                throw new WrappedException("Unexpected reply "
                        + (reply == null ? "(empty)" : reply.name));
            }
            return decode(reply, output);
        } catch (WrappedException e) {
            throw e;
        } catch (Exception e) {
            throw new WrappedException(e);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
                if (http != null) {
                    http.close();
                }
            } catch (IOException e) {
                // nothing left to do with it
            }
        }
    }

    // Writing

    private static void write(StringBuffer xml, Element element, Object value,
            String namespace) {
        if (element.isArray && value != null) {
            Object[] all = (Object[]) value;
            for (int i = 0; i < all.length; i++) {
                writeOne(xml, element, all[i], namespace);
            }
        } else {
            writeOne(xml, element, value, namespace);
        }
    }

    private static void writeOne(StringBuffer xml, Element element, Object value,
            String namespace) {
        if (value == null && !element.isNillable) {
            if (element.isOptional) {
                return;
            }
            throw new IllegalArgumentException(element.name + " needs a value");
        }
        String name = element.name.localPart;
        xml.append('<').append(name);
        if (!element.name.namespaceUri.equals(namespace)) {
            xml.append(" xmlns=\"");
            escape(xml, element.name.namespaceUri);
            xml.append('"');
        }
        if (value == null) {
            xml.append(" xsi:nil=\"true\"/>");
            return;
        }
        xml.append('>');
        if (element.type instanceof ComplexType) {
            Element[] items = ((ComplexType) element.type).elements;
            Object[] values = (Object[]) value;
            if (values.length != items.length) {
                throw new IllegalArgumentException(element.name + " needs " + items.length
                        + " values");
            }
            for (int i = 0; i < items.length; i++) {
                write(xml, items[i], values[i], element.name.namespaceUri);
            }
        } else if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            xml.append(d == Double.POSITIVE_INFINITY ? "INF"
                    : d == Double.NEGATIVE_INFINITY ? "-INF" : value.toString());
        } else {
            escape(xml, value.toString());
        }
        xml.append("</").append(name).append('>');
    }

    /**
     * Escapes markup characters; '\r' goes as a reference so that it survives, and the other
     * control characters, which XML 1.0 cannot carry, are left out.
     */
    private static void escape(StringBuffer xml, String s) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '<') {
                xml.append("&lt;");
            } else if (c == '>') {
                xml.append("&gt;");
            } else if (c == '&') {
                xml.append("&amp;");
            } else if (c == '"') {
                xml.append("&quot;");
            } else if (c == '\r') {
                xml.append("&#13;");
            } else if (c >= ' ' || c == '\n' || c == '\t') {
                xml.append(c);
            }
        }
    }

    // Reading

    /**
     * One element of the reply: its name, text, children and whether it is xsi:nil.
     */
    private static final class Node {
        String uri;
        String name;
        boolean nil;
        final StringBuffer text = new StringBuffer();
        final Vector children = new Vector();

        boolean is(String uri, String name) {
            return this.uri.equals(uri) && this.name.equals(name);
        }

        Node child(String name) {
            for (int i = 0; i < children.size(); i++) {
                Node child = (Node) children.elementAt(i);
                if (child.name.equals(name)) {
                    return child;
                }
            }
            return null;
        }
    }

    /**
     * Builds the Node tree as the parser reports it.
     */
    private static final class TreeBuilder extends DefaultHandler {
        final Vector open = new Vector();
        Node root;

        public void startElement(String uri, String localName, String qName,
                Attributes attributes) {
            Node node = new Node();
            node.uri = uri;
            node.name = localName;
            String nil = attributes.getValue(XSI, "nil");
            node.nil = "true".equals(nil) || "1".equals(nil);
            if (open.size() == 0) {
                root = node;
            } else {
                ((Node) open.lastElement()).children.addElement(node);
            }
            open.addElement(node);
        }

        public void endElement(String uri, String localName, String qName) {
            open.removeElementAt(open.size() - 1);
        }

        public void characters(char[] chars, int start, int length) {
            ((Node) open.lastElement()).text.append(chars, start, length);
        }
    }

    /**
     * Parses the reply and returns the first element in its Body, null for an empty Body.
     */
    private static Node read(InputStream in) throws Exception {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        TreeBuilder tree = new TreeBuilder();
        factory.newSAXParser().parse(in, tree);
        if (!tree.root.is(ENVELOPE, "Envelope")) {
            throw new WrappedException("Not a SOAP envelope: " + tree.root.name);
        }
        for (int i = 0; i < tree.root.children.size(); i++) {
            Node body = (Node) tree.root.children.elementAt(i);
            if (body.is(ENVELOPE, "Body")) {
                return body.children.size() == 0 ? null : (Node) body.children.elementAt(0);
            }
        }
        throw new WrappedException("No SOAP body");
    }

    private static WrappedException fault(Node fault) {
        Node code = fault.child("faultcode");
        Node string = fault.child("faultstring");
        Node detail = fault.child("detail");
        FaultDetailException cause;
        if (detail != null && detail.children.size() > 0) {
            Node first = (Node) detail.children.elementAt(0);
            cause = new FaultDetailException(new QualifiedName(first.uri, first.name),
                    first.text.toString());
        } else {
            String value = code == null ? "" : code.text.toString().trim();
            cause = new FaultDetailException(new QualifiedName(ENVELOPE,
                    value.substring(value.indexOf(':') + 1)), null);
        }
        return new WrappedException(string == null ? "SOAP fault" : string.text.toString(), cause);
    }

    private static Object decode(Node node, Element element) {
        if (node.nil) {
            if (element.isNillable) {
                return null;
            }
            throw new WrappedException(element.name + " is nil");
        }
        if (!(element.type instanceof ComplexType)) {
            return simple(node.text.toString(), element.type.value);
        }
        Element[] items = ((ComplexType) element.type).elements;
        Object[] values = new Object[items.length];
        for (int i = 0; i < items.length; i++) {
            Vector found = new Vector();
            for (int j = 0; j < node.children.size(); j++) {
                Node child = (Node) node.children.elementAt(j);
                if (child.is(items[i].name.namespaceUri, items[i].name.localPart)) {
                    found.addElement(decode(child, items[i]));
                }
            }
            if (found.size() < items[i].minOccurs) {
                throw new WrappedException("Missing " + items[i].name + " in " + element.name);
            }
            if (items[i].isArray) {
                Object[] all = new Object[found.size()];
                found.copyInto(all);
                values[i] = all;
            } else if (found.size() > 0) {
                values[i] = found.elementAt(0);
            }
        }
        return values;
    }

    private static Object simple(String text, int type) {
        if (type == 7) {
            return text;
        }
        text = text.trim();
        switch (type) {
        case 0:
            return new Boolean(text.equals("true") || text.equals("1"));
        case 1:
            return new Byte(Byte.parseByte(text));
        case 2:
            return new Double(number(text));
        case 3:
            return new Float((float) number(text));
        case 4:
            return new Integer(Integer.parseInt(text));
        case 5:
            return new Long(Long.parseLong(text));
        case 6:
            return new Short(Short.parseShort(text));
        default:
            throw new WrappedException("Unknown type " + type);
        }
    }

    private static double number(String text) {
        return text.equals("INF") ? Double.POSITIVE_INFINITY
                : text.equals("-INF") ? Double.NEGATIVE_INFINITY : Double.parseDouble(text);
    }
}
