package unnamed;

/**
 * newInstance always returns an XmlParserFactory. setNamespaceAware does nothing unless overridden.
 */
public abstract class SAXParserFactory
{
	public void setNamespaceAware(boolean value) {}
	
	public abstract SAXParser newSAXParser() throws ParserConfigurationException, SAXException;
	
	public static SAXParserFactory newInstance() throws FactoryConfigurationException {
		return new XmlParserFactory();
	}
}
