package unnamed;

/**
 * Reverse-geocoded placemark
 */
public final class Placemark
{
	public String name;

	public String street;

	public String city;

	public String state;

	public String zip;

	public double latitude;
	public double longitude;
}
