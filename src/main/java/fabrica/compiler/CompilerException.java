/*
 * Checked exception for faults in game data; the element form appends the element's tag, so a
 * message reads like "Unknown dna: Rubble in <Dead>".
 */
package fabrica.compiler;

import org.w3c.dom.Element;

/**
 * A fault in the game's data. Compiler.recurse prints only the message, so the message names the
 * element it is about.
 */
public class CompilerException extends Exception {
	private static final long serialVersionUID = 1L;

	public CompilerException(String message) {
		super(message);
	}

	public CompilerException(String message, Element element) {
		super(message + " in <" + element.getNodeName() + ">");
	}
}
