/*
 * Routes log lines through one static LogHandler set by init, falling back to standard output and
 * standard error while none is set. Every call shares the static tag, verbose flag and handler, so
 * init affects all later calls in the process.
 */
package fabrica.utils;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;

/**
 * Static log front end. Until init is called, messages go to the standard streams.
 */
public class Log {

	public static boolean verbose;

	private static String tag = "fabrica";
	private static LogHandler handler;

	/**
	 * GdxLogHandler reads verbose when it is made, before this sets it, so the application's log
	 * level is set here again to match.
	 */
	public static void init(String tag, LogHandler handler, boolean verbose) {
		Log.tag = tag;
		Log.verbose = verbose;
		Log.handler = handler;
		if (Gdx.app != null) Gdx.app.setLogLevel(verbose ? Application.LOG_DEBUG : Application.LOG_INFO);
	}

	public static void v(String msg) {
		// With verbose off, verbose lines are dropped before reaching either the handler or the
		// console.
		if (!verbose) return;
		if (handler != null) handler.v(tag, msg);
		else System.out.println(tag + ": " + msg);
	}

	public static void i(String msg) {
		if (handler != null) handler.i(tag, msg);
		else System.out.println(tag + ": " + msg);
	}

	public static void e(String msg) {
		if (handler != null) handler.e(tag, msg);
		else System.err.println(tag + ": " + msg);
	}

	public static void e(String msg, Throwable e) {
		if (handler != null) handler.e(tag, msg, e);
		else {
			System.err.println(tag + ": " + msg);
			// Without a handler, the stack trace is printed to standard error after the message.
			e.printStackTrace();
		}
	}

}
