package unnamed;

/**
 * The registry of the application's services. The MIDlet registers each service once at start
 * (BasicClient.registerServices, StandardClient.registerServices); everything else reads them
 * through the getters here.
 */
public final class Services {

    private static Logger logger;
    private static ObjectFactory objectFactory;
    private static PlatformInfo platformInfo;
    private static TileLoader tileLoader;
    private static AppResources resources;
    private static ExchangeService primaryExchangeService;
    private static ExchangeService exchangeService;
    // One position source: the broadcaster in the Basic Edition, replaced by the GPS service in the
    // Standard Edition.
    private static PositionSource positionSource;
    private static RecordStoreAccess recordStoreAccess;
    private static KeyCodes keyCodes;
    private static WidgetFactory widgetFactory;
    private static String edition;
    private static String version;
    private static FileSystem fileSystem;

    private Services() { }

    public static void setLogger(Logger l) { logger = l; }
    public static Logger getLogger() { return logger; }

    public static void setObjectFactory(ObjectFactory f) { objectFactory = f; }
    public static ObjectFactory getObjectFactory() { return objectFactory; }

    public static void setPlatformInfo(PlatformInfo p) { platformInfo = p; }
    public static PlatformInfo getPlatformInfo() { return platformInfo; }

    /** The tile loader: its queue, its worker thread and its progress listeners. */
    public static void setTileLoader(TileLoader n) { tileLoader = n; }
    public static TileLoader getTileLoader() { return tileLoader; }

    public static void setResources(AppResources r) { resources = r; }
    public static AppResources getResources() { return resources; }

    public static void setPrimaryExchangeService(ExchangeService e) { primaryExchangeService = e; }
    public static ExchangeService getPrimaryExchangeService() { return primaryExchangeService; }

    public static void setExchangeService(ExchangeService e) { exchangeService = e; }
    public static ExchangeService getExchangeService() { return exchangeService; }

    public static void setPositionSource(PositionSource p) { positionSource = p; }
    public static PositionSource getPositionSource() { return positionSource; }

    public static void setRecordStoreAccess(RecordStoreAccess r) { recordStoreAccess = r; }
    public static RecordStoreAccess getRecordStoreAccess() { return recordStoreAccess; }

    public static void setKeyCodes(KeyCodes k) { keyCodes = k; }
    public static KeyCodes getKeyCodes() { return keyCodes; }

    public static void setWidgetFactory(WidgetFactory w) { widgetFactory = w; }
    public static WidgetFactory getWidgetFactory() { return widgetFactory; }

    public static void setEdition(String e) { edition = e; }
    public static String getEdition() { return edition; }

    public static void setVersion(String v) { version = v; }
    public static String getVersion() { return version; }

    public static void setFileSystem(FileSystem f) { fileSystem = f; }
    public static FileSystem getFileSystem() { return fileSystem; }

    /** Share of the gap between text height and font size put above each line of map labels. */
    public static double getLineSpacing() { return 0.5; }

    /** The client description sent with each login: edition and version. */
    public static String getClientInfo() { return edition + " " + version; }
}
