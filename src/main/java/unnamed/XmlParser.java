/*
 * Turns a byte stream into handler calls in one pass, without building a tree. parse picks the
 * decoder from the first byte, then document() pulls characters through read(), which refills a
 * 512-char window from the reader and folds line ends. Character data collects in text, and
 * flushText hands it over just before the next tag. startTag and end report elements, and name()
 * leaves one lookahead character in pending for its caller. Namespace declarations sit on the
 * prefixes/uris stacks, which startTag grows and end cuts back to the mark it saved, so uri() sees
 * exactly the declarations in scope.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Vector;

/**
 * The XML parser that XmlParserFactory.newSAXParser() returns: reads one document and reports it
 * to a DefaultHandler as it goes. startElement(uri, localName, qName, attributes) opens an element,
 * endElement(uri, localName, qName) closes it and characters(chars, start, length) gives its text,
 * with the five predefined entities, character references and CDATA sections resolved and line
 * ends made '\n'.
 * Comments and processing instructions are skipped; a DOCTYPE is refused.
 *
 * The input is UTF-8 (an initial byte order mark is dropped; read with the platform's decoder,
 * since Utf8Reader stops at four-byte sequences), or UTF-16 when it starts with a byte order mark.
 *
 * Namespace-aware, prefixes are resolved, xmlns attributes declare and are not reported, and each
 * attribute row of the Attributes holds namespace (slot 0), qName (1), local name (2) and value
 * (3). Otherwise uri is "" and localName is the qName, for elements and attributes alike, so
 * Attributes.getValue("", qName) finds an attribute either way.
 *
 * Input that is not well-formed goes to DefaultHandler.fatalError as a SAXParseException naming
 * the line.
 */
public final class XmlParser extends SAXParser {

    /**
     * uri() binds the xml prefix to this without any declaration.
     */
    private static final String XML_URI = "http://www.w3.org/XML/1998/namespace";

    /**
     * Fixed at construction; it decides whether prefixes are resolved and whether xmlns attributes
     * are taken as declarations.
     */
    private final boolean namespaceAware;

    private Reader reader;
    private DefaultHandler handler;
    private final char[] buffer = new char[512];
    /**
     * The unread part of buffer is position up to count; equal values mean the next raw() call
     * refills.
     */
    private int position, count;
    /**
     * A one-character pushback left by name(); -1 means empty, and read() hands it out before
     * touching the buffer.
     */
    private int pending = -1;
    /**
     * Counts '\n' after line ends are folded, starting at 1, for the messages built by fail.
     */
    private int line;
    /**
     * Holds character data, references and CDATA between two tags until flushText reports or
     * checks it.
     */
    private final StringBuffer text = new StringBuffer();

    /**
     * Declared prefixes and their uris, innermost last; marks holds their count before each open
     * element's own declarations.
     */
    private final Vector prefixes = new Vector();
    private final Vector uris = new Vector();
    private final Vector marks = new Vector();

    public XmlParser(boolean namespaceAware) {
        this.namespaceAware = namespaceAware;
    }

    /**
     * Not reentrant: one document at a time per instance.
     */
    public void parse(InputStream in, DefaultHandler handler) throws DataException, IOException {
        // Emptied first, so that a byte put back below is the only buffered character.
        position = count = 0;
        int first = in.read();
        if (first == 0xFE || first == 0xFF) {
            // The two bytes must be FE FF or FF FE, whose sum is the only one that passes. FE
            // first selects big-endian.
            if (first + in.read() != 0xFE + 0xFF) {
                throw new SAXParseException("Unknown byte order mark", this);
            }
            reader = new ByteOrderReader(in, first == 0xFE ? 'b' : 'l');
        } else {
            reader = new InputStreamReader(in, "UTF-8");
            if (first == 0xEF) {
                // The two bytes after 0xEF are dropped unchecked, as the rest of a UTF-8 byte
                // order mark.
                in.read();
                in.read();
            } else if (first >= 0x80) {
                throw new SAXParseException("Document does not start with markup", this);
            } else if (first >= 0) {
                // The ASCII byte was already taken from the stream, so it becomes the first
                // buffered character. An empty stream leaves count at 0, and document() then
                // reports no root element.
                buffer[0] = (char) first;
                count = 1;
            }
        }
        // The instance is reused, so every piece of per-document state is reset here.
        this.handler = handler;
        pending = -1;
        line = 1;
        text.setLength(0);
        prefixes.removeAllElements();
        uris.removeAllElements();
        marks.removeAllElements();
        try {
            document();
        } catch (DataException e) {
            throw e;
        } catch (SAXException e) {
            // Other SAXExceptions reach the caller as DataException, keeping only the message.
            throw new DataException(e.getMessage());
        } finally {
            // Runs on failure too, so the handler and reader are never held after the call.
            this.handler = null;
            reader = null;
        }
    }

    // Characters

    private int raw() throws IOException {
        if (position == count) {
            count = reader.read(buffer, 0, buffer.length);
            position = 0;
            // End of input also resets count to 0, so position equals count again and a later call
            // tries the reader once more.
            if (count <= 0) {
                count = 0;
                return -1;
            }
        }
        return buffer[position++];
    }

    /**
     * The next character with "\r\n" and a lone '\r' made '\n', or -1 at the end.
     */
    private int read() throws IOException {
        int c = pending;
        if (c != -1) {
            pending = -1;
            return c;
        }
        c = raw();
        if (c == '\r') {
            // Looks one character past '\r' and steps back unless it is '\n'. So "a\r\nb" gives a,
            // \n, b and "a\rb" gives a, \n, b. After a refill, position is 1 and steps back to 0.
            if (raw() >= 0 && buffer[position - 1] != '\n') {
                position--;
            }
            c = '\n';
        }
        // A pending character returns earlier, so it is never counted twice.
        if (c == '\n') {
            line++;
        }
        return c;
    }

    private int next() throws IOException, SAXException {
        int c = read();
        if (c < 0) {
            fail("Unexpected end of document");
        }
        return c;
    }

    private void expect(String s) throws IOException, SAXException {
        for (int i = 0; i < s.length(); i++) {
            if (next() != s.charAt(i)) {
                fail("Expected \"" + s + '"');
            }
        }
    }

    /**
     * Takes the character already read and returns the first non-space one, which may be -1.
     */
    private int skipSpace(int c) throws IOException {
        while (c == ' ' || c == '\n' || c == '\t') {
            c = read();
        }
        return c;
    }

    private void fail(String message) throws SAXException {
        DefaultHandler.fatalError(new SAXParseException(message + " (line " + line + ")", this));
    }

    // Structure

    private void document() throws IOException, SAXException {
        // qNames of the open elements, innermost last; end tags must match the last one exactly,
        // prefix included.
        Vector open = new Vector();
        boolean rooted = false;
        int c;
        while ((c = read()) >= 0) {
            if (c != '<') {
                // Outside any element this text is only checked later for being white space.
                if (c == '&') {
                    reference(text);
                } else {
                    text.append((char) c);
                }
                continue;
            }
            c = next();
            if (c == '!') {
                c = next();
                if (c == '-') {
                    // "<!-" must continue with a second '-', then everything through "-->" is
                    // skipped.
                    expect("-");
                    until("-->");
                } else if (c == '[' && open.size() > 0) {
                    expect("CDATA[");
                    text.append(until("]]>"));
                } else {
                    fail("DOCTYPE or unknown markup is not supported");
                }
            } else if (c == '?') {
                // Processing instructions, the XML declaration among them, are skipped through
                // "?>".
                until("?>");
            } else if (c == '/') {
                if (open.size() == 0) {
                    fail("End tag without a start tag");
                }
                // Text is reported before endElement, so it belongs to the closing element.
                flushText(true);
                String qName = name(next());
                // name() left the character after the name in pending, and next() returns it here.
                if (skipSpace(next()) != '>') {
                    fail("Expected '>' after </" + qName);
                }
                String expected = (String) open.lastElement();
                if (!qName.equals(expected)) {
                    fail("End tag </" + qName + "> does not match <" + expected + '>');
                }
                open.removeElementAt(open.size() - 1);
                end(qName);
            } else {
                if (open.size() == 0 && rooted) {
                    fail("More than one root element");
                }
                // Text before a nested start tag is reported, and text before the root is only
                // checked for being white space.
                flushText(open.size() > 0);
                rooted = true;
                String qName = name(c);
                if (startTag(qName)) {
                    open.addElement(qName);
                } else {
                    // An empty element is closed at once and never pushed on open.
                    end(qName);
                }
            }
        }
        if (open.size() > 0) {
            fail("Unexpected end of document inside <" + open.lastElement() + '>');
        }
        if (!rooted) {
            fail("No root element");
        }
        // Checks trailing text after the root.
        flushText(false);
    }

    /**
     * Reads the attributes up to '>' or "/>", reports the start tag and returns false for an empty
     * element.
     */
    private boolean startTag(String qName) throws IOException, SAXException {
        Vector names = new Vector();
        Vector values = new Vector();
        // Saved before this element's declarations, so end() drops exactly those, empty elements
        // included.
        marks.addElement(new Integer(prefixes.size()));
        int c = next();
        while (true) {
            int d = skipSpace(c);
            if (d == '>' || d == '/') {
                c = d;
                break;
            }
            // skipSpace returned its argument, so nothing separated the attribute from what came
            // before, as in <a b="1"c="2">.
            if (d == c) {
                fail("Expected white space in <" + qName);
            }
            String name = name(d);
            if (skipSpace(next()) != '=') {
                fail("Expected '=' after " + name);
            }
            int quote = skipSpace(next());
            if (quote != '"' && quote != '\'') {
                fail("Expected a quoted value for " + name);
            }
            StringBuffer value = new StringBuffer();
            while ((d = next()) != quote) {
                if (d == '<') {
                    fail("'<' in the value of " + name);
                } else if (d == '&') {
                    reference(value);
                } else {
                    // Attribute normalization: '\n' and '\t' become spaces, and '\r' was already
                    // folded to '\n'. A reference such as &#10; is appended directly and keeps its
                    // newline.
                    value.append(d == '\n' || d == '\t' ? ' ' : (char) d);
                }
            }
            if (names.indexOf(name) >= 0) {
                fail("Attribute " + name + " given twice");
            }
            if (namespaceAware && (name.equals("xmlns") || name.startsWith("xmlns:"))) {
                // Plain "xmlns" declares the default namespace under prefix ""; "xmlns:p" gives
                // "p". Declarations are stored before any name is resolved, so they apply to their
                // own element and its attributes whatever their order in the tag.
                prefixes.addElement(name.length() == 5 ? "" : name.substring(6));
                uris.addElement(value.toString());
            } else {
                names.addElement(name);
                values.addElement(value.toString());
            }
            c = next();
        }
        boolean empty = c == '/';
        if (empty && next() != '>') {
            fail("Expected '>' after '/' in <" + qName);
        }

        Attributes attributes = new Attributes();
        attributes.setCount((char) names.size());
        for (int i = 0; i < names.size(); i++) {
            String name = (String) names.elementAt(i);
            // Rows are 8 slots apart and only the first four are filled, so attribute 2 starts at
            // slot 16.
            int row = i << 3;
            int colon = namespaceAware ? name.indexOf(':') : -1;
            // An unprefixed attribute gets "" and not the default namespace. With colon at -1, the
            // local name is the whole name.
            attributes.slots[row] = colon < 0 ? "" : uri(name.substring(0, colon));
            attributes.slots[row + 1] = name;
            attributes.slots[row + 2] = name.substring(colon + 1);
            attributes.slots[row + 3] = (String) values.elementAt(i);
        }
        int colon = namespaceAware ? qName.indexOf(':') : -1;
        // An unprefixed element name takes the default namespace through uri(""), or "" when none
        // is declared.
        handler.startElement(namespaceAware ? uri(colon < 0 ? "" : qName.substring(0, colon)) : "",
                qName.substring(colon + 1), qName, attributes);
        return !empty;
    }

    private void end(String qName) throws SAXException {
        int colon = namespaceAware ? qName.indexOf(':') : -1;
        handler.endElement(namespaceAware ? uri(colon < 0 ? "" : qName.substring(0, colon)) : "",
                qName.substring(colon + 1), qName);
        // endElement has already resolved its uri with the element's own declarations, and only
        // now are they dropped.
        int mark = ((Integer) marks.lastElement()).intValue();
        marks.removeElementAt(marks.size() - 1);
        prefixes.setSize(mark);
        uris.setSize(mark);
    }

    private String uri(String prefix) throws SAXException {
        // lastIndexOf finds the innermost declaration, so inner ones shadow outer ones.
        int i = prefixes.lastIndexOf(prefix);
        if (i >= 0) {
            return (String) uris.elementAt(i);
        }
        if (prefix.equals("xml")) {
            return XML_URI;
        }
        // With no declaration, the empty prefix means no namespace, while any other prefix is an
        // error.
        if (prefix.length() > 0) {
            fail("Undeclared prefix " + prefix);
        }
        return "";
    }

    private static boolean isNameChar(int c, boolean first) {
        // Letters, '_', ':' and every character from 0x80 up may start a name; digits, '-' and '.'
        // may only follow.
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || c == '_' || c == ':'
                || c >= 0x80 || !first && ((c >= '0' && c <= '9') || c == '-' || c == '.');
    }

    private String name(int c) throws IOException, SAXException {
        if (!isNameChar(c, true)) {
            fail("Expected a name");
        }
        StringBuffer name = new StringBuffer();
        do {
            name.append((char) c);
            c = next();
        } while (isNameChar(c, false));
        // The character after the name is pushed back so the caller's next read sees it.
        pending = c;
        return name.toString();
    }

    // Text

    private void flushText(boolean inside) throws SAXException {
        if (text.length() == 0) {
            return;
        }
        if (inside) {
            // All buffered text, references and CDATA go out in one characters call on a fresh
            // array.
            char[] chars = new char[text.length()];
            text.getChars(0, chars.length, chars, 0);
            handler.characters(chars, 0, chars.length);
        } else {
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                if (c != ' ' && c != '\n' && c != '\t') {
                    fail("Text outside the root element");
                }
            }
        }
        text.setLength(0);
    }

    private void reference(StringBuffer out) throws IOException, SAXException {
        StringBuffer name = new StringBuffer();
        int c;
        while ((c = next()) != ';') {
            // Checked before each append, so up to 11 characters between '&' and ';' are accepted.
            if (name.length() > 10) {
                fail("Unterminated reference &" + name);
            }
            name.append((char) c);
        }
        String ref = name.toString();
        int code = -1;
        if (ref.startsWith("#")) {
            try {
                // Only a lowercase "#x" selects hex. A parse failure leaves code at -1, which the
                // range check below rejects together with 0.
                code = ref.startsWith("#x") ? Integer.parseInt(ref.substring(2), 16)
                        : Integer.parseInt(ref.substring(1));
            } catch (NumberFormatException e) {
                // reported below
            }
            if (code <= 0 || code > 0x10FFFF) {
                fail("Bad character reference &" + ref + ';');
            }
        } else {
            // The name is searched between spaces, and a name holding a space is refused. The
            // entity's character sits just before the match: " lt " is found at 7, and charAt(6)
            // is '<'.
            int i = ref.indexOf(' ') < 0 ? ENTITIES.indexOf(" " + ref + " ") : -1;
            if (i < 0) {
                fail("Unknown entity &" + ref + ';');
            }
            code = ENTITIES.charAt(i - 1);
        }
        if (code > 0xFFFF) {
            // Code points above 0xFFFF become a surrogate pair: 0x1F600 minus 0x10000 is 0xF600,
            // giving 0xD83D and then 0xDE00.
            code -= 0x10000;
            out.append((char) (0xD800 + (code >> 10)));
            code = 0xDC00 + (code & 0x3FF);
        }
        out.append((char) code);
    }

    /**
     * Each predefined entity's character, then its name between spaces.
     */
    private static final String ENTITIES = "& amp < lt > gt \" quot ' apos ";

    /**
     * Reads up to and past end and returns what came before it.
     */
    private StringBuffer until(String end) throws IOException, SAXException {
        StringBuffer seen = new StringBuffer();
        int n = end.length();
        while (true) {
            seen.append((char) next());
            int length = seen.length();
            int i = 0;
            // After each character, compares the last n characters with end. On "x-->" with end
            // "-->", the match comes on the final '>' and "x" is returned.
            while (i < n && length >= n && seen.charAt(length - n + i) == end.charAt(i)) {
                i++;
            }
            if (i == n) {
                seen.setLength(length - n);
                return seen;
            }
        }
    }
}
