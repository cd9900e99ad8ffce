package fabrica.desktop;

import com.badlogic.gdx.Gdx;

import fabrica.AppEvents;
import fabrica.Constants;
import fabrica.DeviceException;
import fabrica.api.type.PackType;
import fabrica.stubs.BillingStandIn;
import fabrica.utils.Log;

import java.awt.Desktop;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;

/**
 * The desktop host's callbacks: pages open on the game's site in the desktop's browser, and the
 * store goes through the billing service.
 */
public class DesktopAppEvents implements AppEvents {

	/**
	 * Built once from Constants, ending in "/", so callers append a path directly.
	 */
	static final String SITE = "http://" + Constants.DEFAULT_HOST + ":" + Constants.DEFAULT_WEB_PORT + "/";

	private final BillingStandIn billing;

	public DesktopAppEvents(BillingStandIn billing) {
		this.billing = billing;
	}

	/** Opens the address in the desktop's browser where there is one, else logs it. */
	protected void open(String address) {
		try {
			// Without browse support, or when browse or the URI throws, the address is only
			// logged, so no page callback throws on a machine with no desktop.
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
				Desktop.getDesktop().browse(new URI(address));
				return;
			}
		} catch (Exception e) {
			Log.e("Unable to open " + address, e);
		}
		Log.i("Open " + address);
	}

	@Override
	public boolean isNetworkAvailable() {
		// Always reports a network, so callers never treat the desktop as offline.
		return true;
	}

	@Override
	public void onOpenForums() {
		open(SITE + "forums");
	}

	@Override
	public void onOpenHelp() {
		open(SITE + "help");
	}

	@Override
	public void onOpenSite() {
		open(SITE);
	}

	@Override
	public void onCreateAccount(String username) {
		try {
			// The username is form-encoded so spaces and symbols survive in the query; Java always
			// supports UTF-8, so the catch does not fire in practice.
			open(SITE + "signup?username=" + URLEncoder.encode(username, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void onUnhandledError(Throwable e) {
		Log.e("Unhandled error", e);
	}

	@Override
	public void onDeviceError(DeviceException deviceException) {
		Log.e(deviceException.getMessage(), deviceException);
		// The application is asked to exit after logging, since a device error means the game
		// cannot run.
		Gdx.app.exit();
	}

	@Override
	public void onOpenPackStore(PackType type) {
		billing.purchase(type);
	}

	@Override
	public String onRequestPackPrice(PackType type) {
		return billing.requestPrice(type);
	}

}
