/*
 * Single-method callback that applies some action to a given control.
 */
package fabrica.g2d;

public interface UIEffect
{
	public void execute( UIControl ctrl );
}
