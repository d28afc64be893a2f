package unnamed;

/**
 * A command that a screen shows; it also exposes its text label.
 */
public interface ScreenCommand
    extends FormItem
{
    String getLabel();
}
