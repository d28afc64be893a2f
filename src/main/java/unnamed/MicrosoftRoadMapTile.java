/*
 * Builds a quadkey tile URL and a file name for a road map tile. buildUrl rejects tiles outside
 * the grid at their zoom, then turns x and y into one base-4 digit per level. The server number
 * comes from the last digit, and the host letter and extension come from getUrlPrefix and
 * getExtension, which subclasses may override.
 */
package unnamed;

/**
 * Map tile from Microsoft VirtualEarth
 */
public class MicrosoftRoadMapTile extends AbstractMapTile {
    public MicrosoftRoadMapTile() {
        this( new TilePoint(0, 0), 0 );
    }

    public MicrosoftRoadMapTile( GeoPoint location, int zoom )
    {
        super(location, zoom);
    }

    public MicrosoftRoadMapTile( TilePoint tile, int zoom )
    {
        super(tile, zoom);
    }

    public final void buildUrl()
    {
        // Valid tiles lie in 0 to powersOfTwo[zoom] - 1 on both axes; any other tile gets a
        // placeholder text as its URL.
        if( (coords.tileX < 0) || (coords.tileX >= AbstractMapTile.powersOfTwo[zoom]) ||
                (coords.tileY < 0) || (coords.tileY >= AbstractMapTile.powersOfTwo[zoom]) )
        {
            url = "out of this world";
            return;
        }

        int y = coords.tileY;
        int x = coords.tileX;
        int box = 0;

        String newUrl = getUrlPrefix();
        // Append one quadkey digit per zoom level, from the top level down
        for( int i = zoom; i > 0; i-- )
        {
            int power = powersOfTwo[i];
            int divisor = (power / 2);

            // Bit 1 of the digit marks the right half and bit 2 the bottom half. With divisor 2,
            // tile x = 3, y = 1 gives 2*0 + 1 = 1, after which x drops to 1 and y stays 1.
            box = (2 * (y / divisor)) + (x / divisor);

            newUrl = newUrl + box;

            // Removing the half-width keeps x and y relative to the chosen quadrant for the next,
            // finer level.
            if( (box == 2) || (box == 3) )
                y = y - divisor;

            if( (box == 1) || (box == 3) )
                x = x - divisor;
        }
        // The digit is already 0 to 3, so the server is the last quadkey digit. At zoom 0 the loop
        // does not run, so the server is 0 and the key is empty.
        int serverNum = box % 4;

        newUrl = "http://" +
            getUrlPrefix() +
            serverNum +
            ".ortho.tiles.virtualearth.net/tiles/" +
            newUrl + "." + getExtension() +
            "?g=22";
        url = newUrl;
    }

    public String getUrlPrefix() {
        return "r";
    }

    public String getExtension() {
        return "png";
    }

    /**
     * The name uses its own fixed prefix and a ".png" suffix, independent of getUrlPrefix and
     * getExtension.
     */
    public void buildFileName() {
        fileName = new StringBuffer("MRMT_Z").append(zoom).append(
                "_X").append(coords.tileX).append("_Y").
                append(coords.tileY).append(".png").toString();
    }


    /**
     * refPoint, deltaLat and deltaLon come from the superclass.
     */
    public String toString() {
        String result = new String();

        result += "MicrosoftRoadMapTile  : " + coords.toString() + '\n';
        result += " Ref. Pos   : " + refPoint.toString() + '\n';
        result += " Zoom Level : " + zoom + '\n';
        result += " Delta Lat. : " + deltaLat + '\n';
        result += " Delta Lon. : " + deltaLon + '\n';

        return result;
    }

}
