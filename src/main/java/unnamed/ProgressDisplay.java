package unnamed;

/**
 * A form item that shows progress, either as a fraction or as busy/idle.
 */
public interface ProgressDisplay extends FormItem {

    void setProgress(double current);

    void setBusy(boolean busy);
}
