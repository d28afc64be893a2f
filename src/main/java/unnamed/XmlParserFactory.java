/*
 * Builds parsers whose namespace handling follows the last setNamespaceAware call. The constructor
 * and that setter keep two private flags as opposites, and newSAXParser reads both flags and
 * passes the matching boolean to XmlParser.
 */
package unnamed;

public final class XmlParserFactory extends SAXParserFactory
{

    /**
     * The two flags are always set as opposites.
     */
    private boolean namespaceAware, notNamespaceAware;

    public XmlParserFactory()
    {
        namespaceAware = false;
        notNamespaceAware = true;
    }

    /**
     * Returns a parser that follows the last setNamespaceAware value; not namespace-aware by
     * default.
     */
    public final SAXParser newSAXParser() throws UnsupportedConfigurationException, DataException
    {
        if( namespaceAware == true && notNamespaceAware == false )
        {
            return new XmlParser(true);
        }
        else if( namespaceAware == false && notNamespaceAware == true )
        {
            return new XmlParser(false);
        }
        else
        {
            throw new UnsupportedConfigurationException("");
        }
    }

    public final void setNamespaceAware(boolean aware)
    {
        // The superclass receives the value first, and then the private flags that newSAXParser
        // reads are set to match it.
        super.setNamespaceAware(aware);
        if(aware)
        {
            namespaceAware = true;
            notNamespaceAware = false;
        }
        else
        {
            namespaceAware = false;
            notNamespaceAware = true;
        }
    }
}
