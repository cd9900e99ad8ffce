/*
 * Destination for Log's output: one method per level, plus report for a message with or without a
 * throwable.
 */
package fabrica.utils;

/**
 * Receives what Log writes; the tag is the one given to Log.init.
 */
public interface LogHandler {

	void v(String tag, String msg);

	void i(String tag, String msg);

	void e(String tag, String msg);

	void e(String tag, String msg, Throwable e);

	void report(String msg, Throwable ex);

	void report(String msg);

}
