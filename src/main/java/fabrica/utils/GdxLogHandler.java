/*
 * Sends LogHandler calls to the libGDX application log: v goes to debug, i to log, and e and
 * report to error, with report using the tag "report".
 */
package fabrica.utils;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;

public class GdxLogHandler implements LogHandler {

	public GdxLogHandler() {
		// Gdx.app must already exist; the level is read from Log.verbose once, here.
		Gdx.app.setLogLevel(Log.verbose ? Application.LOG_DEBUG : Application.LOG_INFO);
	}

	@Override
	public void v(String tag, String msg) {
		Gdx.app.debug(tag, msg);
	}

	@Override
	public void i(String tag, String msg) {
		Gdx.app.log(tag, msg);
	}

	@Override
	public void e(String tag, String msg) {
		Gdx.app.error(tag, msg);
	}

	@Override
	public void e(String tag, String msg, Throwable e) {
		Gdx.app.error(tag, msg, e);
	}

	@Override
	public void report(String msg, Throwable ex) {
		Gdx.app.error("report", msg, ex);
	}

	@Override
	public void report(String msg) {
		Gdx.app.error("report", msg);
	}

}
