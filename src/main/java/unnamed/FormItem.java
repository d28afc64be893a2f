/*
 * Marker type for form items; adds nothing to LabelledItem.
 */
package unnamed;

public interface FormItem extends LabelledItem {
}
