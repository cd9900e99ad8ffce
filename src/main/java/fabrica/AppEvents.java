/*
 * Host-supplied callbacks: FabricaApplication stores the implementation in C.appEvents, and its
 * render loop calls onUnhandledError whenever a frame throws.
 */
package fabrica;

import fabrica.api.type.PackType;

public interface AppEvents {

	boolean isNetworkAvailable();

	void onOpenForums();

	void onOpenHelp();
	
	void onOpenSite();

	void onCreateAccount(String username);

	void onUnhandledError(Throwable e);

	void onDeviceError(DeviceException deviceException);

	void onOpenPackStore(PackType type);

	String onRequestPackPrice(PackType type);
}
