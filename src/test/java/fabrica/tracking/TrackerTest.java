/*
 * Tracks one screen through a Tracker whose request only records the URL it is given, then checks
 * how that URL starts.
 */
package fabrica.tracking;

import static org.junit.Assert.*;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** The tracker's hits, as the request that sends them gets them. */
public class TrackerTest {

	@Test
	public void aHitCarriesTheAnalyticsVersion() throws Exception {
		final ArrayBlockingQueue<String> urls = new ArrayBlockingQueue<String>(1);
		Tracker tracker = new Tracker("fabrica", "test", () -> new TrackerRequest() {
			@Override
			protected void execute(Tracker tracker, String url) {
				urls.add(url);
			}
		});
		tracker.track("screen/main");
		// Waits up to ten seconds for execute; on a timeout poll gives null and the next line
		// throws NullPointerException.
		String url = urls.poll(10, TimeUnit.SECONDS);
		assertTrue(url, url.startsWith("http://www.google-analytics.com/__utm.gif?utmwv=4.7.2&"));
		tracker.dispose();
	}

}
