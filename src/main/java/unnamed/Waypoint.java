/*
 * Named position with e-mail, note and group; enabled defaults to true and toString() gives the
 * name.
 */
package unnamed;

public final class Waypoint {
	public String name;
	public String email;
	public String note;
	public String group;
	public double latitude;
	public double longitude;
	public boolean enabled = true;

	public String toString() {
		return name;
	}
}
