/*
 * Map tile whose URL spreads requests over four numbered hosts. Tile coordinates are shifted by
 * half the grid size, and the zoom is counted down from 19. Cached files carry the AAMT prefix.
 */
package unnamed;

public final class AskAerialMapTile extends AbstractMapTile
{
	public static int counter = 0;

	public AskAerialMapTile()
	{
		this(new TilePoint(0, 0), 0);
	}


	public AskAerialMapTile(GeoPoint refPoint, int zoomLevel)
	{
		super(refPoint, zoomLevel);
	}


	public AskAerialMapTile(TilePoint refPoint, int zoomLevel)
	{
		super(refPoint, zoomLevel);
	}


	public final void buildUrl()
	{
		// counter is static and shared by every tile, so successive URLs use hosts 1, 2, 3, 4,
		// then 1 again.
		int host = 1 + (counter % 4);
		counter++;
		int y = coords.tileY - powersOfTwo[zoom] / 2;
		int x = coords.tileX - powersOfTwo[zoom] / 2;
		int z = 19 - zoom;
		url = "http://mapstatic" + host + ".ask.com/sat/" + z + "/" + x + "/" + y;
	}


	public final void buildFileName()
	{
		fileName = "AAMT_Z" + zoom + "_X" + coords.tileX + "_Y" + coords.tileY + ".png";
	}
}
