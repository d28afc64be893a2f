package unnamed;

/**
 * A task that belongs to a MapControl and receives its contact events.
 */
public abstract class AbstractTask
    implements ContactEvents
{
    public boolean active;
    public MapControl owner;

    public AbstractTask(MapControl owner)
    {
        this.owner = owner;
        // Tasks start active; the owner is set only here and never changed by this class.
        this.active = true;
    }

    public abstract void onStop();
    public abstract void onDestroy();
    public abstract void draw(Painter g);
    public abstract void onPause();
    public abstract void onStart();
    public abstract void onResume();
}
