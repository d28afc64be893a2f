package unnamed;

/**
 * A layer that belongs to a MapControl and receives its view events.
 */
public abstract class ViewLayer
    implements ViewLayerListener
{
    public boolean active;
    public MapControl owner;

    public ViewLayer(MapControl owner)
    {
        this.owner = owner;
        // Layers start active; the owner is set only here and never changed by this class.
        this.active = true;
    }

    public abstract void onZoomChanged();
    public abstract void onOffsetChanged();
    public abstract void draw(Painter g);
    public abstract void onMinSizeChanged();
    public abstract void onCenterChanged();
    public abstract void onScreenSizeChanged();
}
