/*
 * Holds one tracking request run on Tracker's executor: setup stores the tracker and URL, and run
 * hands them to the subclass's execute.
 */
package fabrica.tracking;

public abstract class TrackerRequest implements Runnable {

    private Tracker tracker;
    private String url;

    protected final void setup(Tracker tracker, String url) {
        this.tracker = tracker;
        this.url = url;
    }

    @Override
    public void run() {
        execute(tracker, url);
    }

    abstract protected void execute(Tracker tracker, String url);
}
