/*
 * Builds the download URL and the cache file name for one map tile from the zoom and tile
 * coordinates held by AbstractMapTile. buildUrl spreads requests over four numbered servers
 * through a counter shared by every instance.
 */
package unnamed;

/**
 * Map tile from ASK
 */
public final class AskElevationMapTile extends AbstractMapTile {

    /**
     * Starts at 0 and each buildUrl call adds one, so successive URLs use servers 1, 2, 3, 4, 1
     * and so on.
     */
    public static int serverIndex = 0;
    
    public AskElevationMapTile() {
        this( new TilePoint(0, 0), 0 );
    }

    public AskElevationMapTile( GeoPoint location, int zoom )
    {
        super(location, zoom);
    }

    public AskElevationMapTile( TilePoint tile, int zoom )
    {
        super(tile, zoom);
    }

    public final void buildUrl() {
        int server = (serverIndex % 4) + 1;    
        serverIndex++;

        int max = powersOfTwo[zoom];

        // Shifts the grid so its centre is zero: with max = 4, tile (3, 0) becomes x = 1, y = -2.
        int x = coords.tileX - (max / 2);
        int y = coords.tileY - (max / 2);
        // The level falls as zoom rises: zoom 0 gives 19, zoom 5 gives 14.
        int level = 19 - zoom;

        url = "http://mapstatic"+ server +".ask.com/phy/" +
                level + "/" + x + "/" + y;
    }

    public final void buildFileName() {
        fileName = new StringBuffer("AEMT_Z").append(zoom).append(
                "_X").append(coords.tileX).append("_Y").
                append(coords.tileY).append(".png").toString();
    }
}
