/*
 * Gives Tracker a new HTTP request object for each tracked path.
 */
package fabrica.tracking;

public class HttpTrackerRequestFactory implements TrackerRequestFactory {

    @Override
    public TrackerRequest createRequest() {
        return new HttpTrackerRequest();
    }
}
