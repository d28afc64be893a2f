/*
 * Builds the cache file name and the download URL of one elevation tile. The URL path holds the
 * zoom padded to two digits and the row padded with leading zeros.
 */
package unnamed;

public final class ElevationMapTile extends AbstractMapTile
{

    public ElevationMapTile(GeoPoint location, int zoom)
    {
        super(location, zoom);
    }

    public ElevationMapTile(TilePoint point, int zoom)
    {
        super(point, zoom);
    }

    public final void buildFileName()
    {
        fileName = "NEMT_Z" + zoom + "_" + "X" + coords.tileX + "_" +
                "Y" + coords.tileY + ".png";
    }

    public final void buildUrl()
    {
        // This must run first, since the URL ends with the file name.
        buildFileName();
        String zString = "";
        if (zoom < 10)
        {
            zString += "0";
        }
        zString += zoom;

        int maxTileNum = (int) MathUtils.pow(2.0, zoom);
        int maxTileDigits = (int) MathUtils.log10(maxTileNum);
        String yString = "";
        // Adds one zero for each power of ten the row is below. If maxTileDigits is 3, a tileY of
        // 5 gets two zeros and becomes 005.
        for (int i = 1; i < maxTileDigits; i++)
        {
            if (coords.tileY < MathUtils.pow(10.0, i))
            {
                yString += "0";
            }
        }
        yString += coords.tileY;
        url = "http://203.0.113.6/mapmate/maps/elevation/z" +
                zString + "/y" + yString + "/" + fileName;
    }

}
