/*
 * Wraps a MIDP Gauge as a progress display. It shows either a fraction on a 0–100 scale or a
 * running or idle animation with no fixed end.
 */
package unnamed;

import javax.microedition.lcdui.Gauge;

/**
 * Phone implementation of ProgressDisplay interface
 */
public final class ProgressIndicator extends Gauge implements ProgressDisplay {

    public ProgressIndicator() {

        super(null, false, 100, 0);
    }

    public final void setProgress(double current) {

        // The scale is reset to 100 because setBusy switches it to INDEFINITE. For example, 0.42
        // shows 42.
        if (super.getMaxValue() != 100)
            super.setMaxValue(100);
        super.setValue((int)(current*100.0));
    }

    public final void setBusy(boolean busy) {

        int value;
        if (busy) {
            // Both states use the indefinite mode; busy picks the running animation and not busy
            // the idle one.
            super.setMaxValue(INDEFINITE);
            value = CONTINUOUS_RUNNING;
        } else {
            super.setMaxValue(INDEFINITE);
            value = CONTINUOUS_IDLE;
        }
        super.setValue(value);
    }
}
