/*
 * Callback applied to one object; visit may throw any exception.
 */
package fabrica.utils;

public interface Visitor<T> {
	void visit (T object) throws Exception;
}
