package unnamed;

/**
 * GoogleRoadMapTile
 * <P>
 * Map tile loaded from the Google road map tile servers
 */
public class GoogleRoadMapTile 
	extends AbstractMapTile
{
	/**
	 * Round-robin counter selecting the tile server host
	 */
	private static int	counter = 0;
	private String  apiKey = null;


	/**
	 * Default constructor
	 */
	public GoogleRoadMapTile()
	{
		this( new TilePoint( 0, 0 ), 0 );
	}

	/**
	 * Constructor with reference point and zoom level
	 * 
	 * @param refPoint reference point 
	 * @param zoomLevel zoom level 
	 */
	public GoogleRoadMapTile( GeoPoint refPoint, int zoomLevel )
	{
		super( refPoint, zoomLevel );
	}

	/**
	 * Constructor with tile point and zoom level
	 * 
	 * @param refPoint tile point 
	 * @param zoomLevel zoom level 
	 */

	public GoogleRoadMapTile( TilePoint refPoint, int zoomLevel )
	{
		super( refPoint, zoomLevel );
	}
	
	
	/** 
	 * Builds the map URL, storing it in the field <code>url</code>.
	 */
	public final void buildUrl()
	{
		// Hosts 0 to 3 are used in turn. The counter is static, so all tiles share the rotation.
		int host = counter % 4;
		counter++;
		
		// Zoom is inverted for the request: zoom 0 sends 17, and zoom 17 sends 0.
		url = "http://mt" + host + ".google.com/mt?v=" + getApiKey() + "&x=" + coords.tileX + "&y=" + coords.tileY + "&zoom=" + (17 - zoom);
	}

	/**
	 * Returns the "GRMT" resource value, loaded on first use
	 * 
	 * @return value used for the <code>v</code> URL parameter
	 */
	public String getApiKey ()
	{
		// Loaded on first use and kept. A null result is fetched again on the next call.
		if( null == apiKey )
		{
			apiKey = Services.getResources().getProperty("GRMT");
		 }
		return apiKey ;
	}
	
	/** 
	 * Builds the file name, storing it in the field <code>fileName</code>.
	 */
	public void buildFileName()
	{
		// The GRMT prefix keeps these cached files apart from other tile types, such as
		// AskAerialMapTile's AAMT files.
		fileName = "GRMT_Z" + zoom + "_X" + coords.tileX + "_Y" + coords.tileY + ".png" ;
	}


	/** 
	 * Returns a string representation of the tile.
	 * 
	 * @return 	string representation of this tile
	 */
	public String toString ()
	{
		String	result = new String();

		result += "GoogleRoadMapTile  : " + coords.toString() + '\n';
		result += " Ref. Pos   : " + refPoint.toString() + '\n'; 
		result += " Zoom Level : " + zoom + '\n';
		
		result += " Delta Lat. : " + deltaLat + '\n';
		result += " Delta Lon. : " + deltaLon + '\n';
		
		return( result );
	}
	
}
