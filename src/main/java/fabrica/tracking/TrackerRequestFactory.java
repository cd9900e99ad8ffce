/*
 * Supplies a new TrackerRequest each time Tracker tracks a path.
 */
package fabrica.tracking;

public interface TrackerRequestFactory {

    TrackerRequest createRequest();
}
