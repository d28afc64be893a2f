/*
 * Builds the download URL and cache file name for one map tile, spreading requests over four
 * numbered servers. The URL shifts the tile coordinates by half of powersOfTwo[zoom] and subtracts
 * the zoom from 19.
 */
package unnamed;

public final class AskHybridMapTile extends AbstractMapTile
{
    public static int requestCount = 0;

    public AskHybridMapTile()
    {
        this(new TilePoint(0, 0), 0);
    }

    public AskHybridMapTile(GeoPoint location, int zoom)
    {
        super(location, zoom);
    }

    public AskHybridMapTile(TilePoint point, int zoom)
    {
        super(point, zoom);
    }

    public final void buildUrl()
    {
        // The static counter is shared by all tiles, so successive calls cycle through servers 1,
        // 2, 3, 4 and back to 1.
        int mapServer = 1 + requestCount % 4;
        requestCount++;
        int tileY = coords.tileY - powersOfTwo[zoom] / 2;
        int tileX = coords.tileX - powersOfTwo[zoom] / 2;
        int zoomLevel = 19 - zoom;
        url = "http://mapstatic" + mapServer + ".ask.com/mapt/" + zoomLevel + "/" + tileX + "/" + tileY;
    }

    public final void buildFileName()
    {
        fileName = "AHMT_Z" + zoom + "_" + "X" + coords.tileX + "_" + "Y" + coords.tileY + ".png";
    }

}
