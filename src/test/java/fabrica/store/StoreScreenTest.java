/*
 * Starts the client with its debug flag set and opens the store from the main screen, expecting
 * four packs shown as Unavailable. Tapping Unavailable records no purchase while billing is unpaid
 * and records purchase data once billing is marked paid; Back then returns to the main screen.
 */
package fabrica.store;

import static fabrica.ClientHarness.*;
import static fabrica.g2d.UIDriver.*;
import static org.junit.Assert.*;

import fabrica.C;
import fabrica.main.MainScreen;

import org.junit.Test;

/** The store in debug mode, where an unavailable pack's Buy still reaches the billing service. */
public class StoreScreenTest {

	@Test
	public void packsAreUnavailableAndOnlyAPaidPurchaseIsCredited() throws Exception {
		start("localhost", closedPort(), true);
		final MainScreen main = (MainScreen) screen();
		final StoreScreen store = onGl(() -> {
			StoreScreen screen = new StoreScreen(main);
			C.navigate(screen);
			return screen;
		});
		waitFor(() -> button(stage(store), "Unavailable") != null && button(stage(store), "Unavailable").getActualWidth() > 0);
		assertEquals(4, (int) onGl(() -> ((fabrica.g2d.UIListView<?>) field(store, "packsView")).items.size()));

		onGl(() -> tap(stage(store), "Unavailable"));
		// A missing purchase cannot be waited for, so a fixed pause lets any billing reply arrive
		// before checking.
		Thread.sleep(200);
		assertNull(onGl(() -> field(store, "purchaseData")));

		billing.setPaid(true);
		onGl(() -> tap(stage(store), "Unavailable"));
		waitFor(() -> field(store, "purchaseData") != null);

		onGl(() -> tap(stage(store), "Back"));
		assertSame(main, screen());
	}

}
