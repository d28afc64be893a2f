/*
 * Holds the label and icon of one menu entry; when the public owner field has been set, each
 * setter asks that ListMenu to refresh the entry through updateItem.
 */
package unnamed;

public final class MenuItem implements MenuEntry {
	
	private String label;
	private ImageHolder icon;
	public ListMenu owner;
	
	public MenuItem(String label, ImageHolder icon) {
		this.label = label;
		this.icon = icon;
	}
	
	public final void setIcon(ImageHolder icon) {
		this.icon = icon;
		// With no owner, the change is only stored and nothing is redrawn.
		if (owner!=null) {
			owner.updateItem(this);
		}
	}

	public final ImageHolder getIcon() {
		return icon;
	}

	public final void setLabel(String label) {
		this.label = label;
		if (owner!=null) {
			owner.updateItem(this);
		}
	}

	public final String getLabel() {
		return label;
	}
	
}
