/*
 * Base for the compiler's file visitors, holding the compiler's shared maps so that every parser
 * fills or reads the same tables. Subclasses parse a file, then pull typed values out of elements:
 * element helpers find the first direct child by name and trim its text, while attribute helpers
 * read the raw attribute. Absent values give the caller's default; values that are present but
 * cannot be parsed, and dna names not in mapByName, raise a CompilerException naming the element.
 * Dna lists and amount-and-dna lists are split on whitespace and resolved one name at a time.
 */
package fabrica.compiler;

import fabrica.api.dna.Dna;
import fabrica.api.quest.Objective;
import fabrica.api.type.Group;
import fabrica.api.world.TerrainDna;
import fabrica.utils.Visitor;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Base of the compiler's visitors: shares the compiler's maps and reads values from the XML.
 * Helpers without "Attribute" read the text of a direct child element, those with "Attribute" read
 * an attribute; a missing one gives the default. Dna names become ids through mapByName.
 */
public abstract class Parser implements Visitor<File> {
	/**
	 * These are the compiler's own map instances, assigned by reference: a put by one parser is
	 * seen by every later parser built from the same compiler.
	 */
	protected final Map<String, Dna> mapByName;
	protected final Map<Short, Dna> mapById;
	protected final Map<String, Element> mapElementByName;
	protected final Map<String, TerrainDna> terrainMap;
	protected final Map<Short, Objective> objectiveMap;

	public Parser(Compiler compiler) {
		this.mapByName = compiler.mapByName;
		this.mapById = compiler.mapById;
		this.mapElementByName = compiler.mapElementByName;
		this.terrainMap = compiler.terrainMap;
		this.objectiveMap = compiler.objectiveMap;
	}

	/**
	 * Reads an XML file.
	 */
	protected Document parse(File file) throws Exception {
		// A fresh factory and builder for each file, so no parser state carries from one file to
		// the next.
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
	}

	/**
	 * The first direct child element with this name, or null (also when parent is null).
	 */
	protected Element el(Element parent, String name) {
		if (parent == null) {
			return null;
		}
		// Only direct children are searched, in document order, so a same-named element nested
		// deeper or a second sibling of that name is ignored.
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element && name.equals(node.getNodeName())) {
				return (Element) node;
			}
		}
		return null;
	}

	private static String text(Element child) {
		// Text content includes the text of nested elements; surrounding whitespace is trimmed, so
		// <Weight> 3 </Weight> reads as "3".
		return child == null ? null : child.getTextContent().trim();
	}

	private String attribute(Element el, String name) {
		// hasAttribute tells an absent attribute from a present one: absent gives null and so the
		// caller's default, while a present value is returned untrimmed, even when empty.
		return el == null || !el.hasAttribute(name) ? null : el.getAttribute(name);
	}

	protected String getString(Element parent, String name, String def) {
		String value = text(el(parent, name));
		return value == null ? def : value;
	}

	protected String getStringAttribute(Element el, String name, String def) {
		String value = attribute(el, name);
		return value == null ? def : value;
	}

	protected boolean getBoolean(Element parent, String name, boolean def) {
		String value = text(el(parent, name));
		// Boolean.parseBoolean is true only for "true" in any letter case; any other present text,
		// such as "yes" or "1", gives false rather than the default.
		return value == null ? def : Boolean.parseBoolean(value);
	}

	protected boolean getBooleanAttribute(Element el, String name, boolean def) {
		String value = attribute(el, name);
		return value == null ? def : Boolean.parseBoolean(value);
	}

	protected float getFloat(Element parent, String name, float def) throws CompilerException {
		Element child = el(parent, name);
		return toFloat(text(child), def, name, child);
	}

	protected float getFloatAttribute(Element el, String name, float def) throws CompilerException {
		return toFloat(attribute(el, name), def, name, el);
	}

	/**
	 * The default is an int so callers can pass plain literals; it is cast to short only when the
	 * child is absent.
	 */
	protected short getShort(Element parent, String name, int def) throws CompilerException {
		Element child = el(parent, name);
		return toShort(text(child), def, name, child);
	}

	protected short getShortAttribute(Element el, String name, int def) throws CompilerException {
		return toShort(attribute(el, name), def, name, el);
	}

	protected byte getByte(Element parent, String name, int def) throws CompilerException {
		Element child = el(parent, name);
		return toByte(text(child), def, name, child);
	}

	protected byte getByteAttribute(Element el, String name, int def) throws CompilerException {
		return toByte(attribute(el, name), def, name, el);
	}

	protected int getGroups(Element parent, String name, int def) throws CompilerException {
		Element child = el(parent, name);
		try {
			// A missing child gives def without parsing; only an IllegalStateException from
			// Group.parseGroup is turned into a CompilerException naming the child.
			return child == null ? def : Group.parseGroup(text(child));
		} catch (IllegalStateException e) {
			throw new CompilerException(e.getMessage(), child);
		}
	}

	protected short getDnaId(Element parent, String name, int def) throws CompilerException {
		Element child = el(parent, name);
		return child == null ? (short) def : dnaId(text(child), child);
	}

	protected short getDnaIdAttribute(Element el, String name, int def) throws CompilerException {
		String value = attribute(el, name);
		return value == null ? (short) def : dnaId(value, el);
	}

	protected short[] getDnaIds(Element parent, String name, short[] def) throws CompilerException {
		Element child = el(parent, name);
		return child == null ? def : dnaIds(text(child), child);
	}

	protected short[] getDnasAttribute(Element el, String name, short[] def) throws CompilerException {
		String value = attribute(el, name);
		return value == null ? def : dnaIds(value, el);
	}

	/**
	 * The element's own text as a list of dna names, e.g. "Wood Stone"; empty text gives an empty
	 * list.
	 */
	protected short[] getListOfDna(Element el) throws CompilerException {
		return dnaIds(el.getTextContent(), el);
	}

	protected short[] getListOfAmountAndDna(Element el) throws CompilerException {
		return getListOfAmountAndDna(el, false);
	}

	/**
	 * The element's own text as pairs of amount and dna name, "2 Wood 1 Stone" gives
	 * [2, id of Wood, 1, id of Stone]. An amount of 0 (an ingredient that must be present but is
	 * not used up) is allowed only with allowZero, as recipes have it.
	 */
	protected short[] getListOfAmountAndDna(Element el, boolean allowZero) throws CompilerException {
		String[] words = words(el.getTextContent());
		// An odd word count cannot form pairs, e.g. "2 Wood Stone" has three words and is rejected
		// before any name is resolved.
		if (words.length % 2 != 0) {
			throw new CompilerException("Expected pairs of amount and dna: " + el.getTextContent().trim(), el);
		}
		short[] result = new short[words.length];
		for (int i = 0; i < words.length; i += 2) {
			// words never yields null, so the default 0 passed here is never used; a word that is
			// not a short is reported as "Amount is not a short".
			result[i] = toShort(words[i], 0, "Amount", el);
			// Negative amounts are always rejected; "0 Wood" passes only when allowZero is true.
			if (result[i] < 0 || (result[i] == 0 && !allowZero)) {
				throw new CompilerException("Invalid amount " + result[i] + " of " + words[i + 1], el);
			}
			// The amount is checked before the name, so a pair with both a bad amount and an
			// unknown dna reports the amount.
			result[i + 1] = dnaId(words[i + 1], el);
		}
		return result;
	}

	private short dnaId(String name, Element where) throws CompilerException {
		// Names are trimmed before lookup, and an id comes only from a dna already in mapByName,
		// so a reference resolves only if that dna was registered before this parser reads it.
		Dna dna = mapByName.get(name.trim());
		if (dna == null) {
			throw new CompilerException("Unknown dna: " + name.trim(), where);
		}
		return dna.id;
	}

	private short[] dnaIds(String names, Element where) throws CompilerException {
		String[] words = words(names);
		short[] ids = new short[words.length];
		for (int i = 0; i < words.length; i++) {
			// Resolution stops at the first unknown name, and the error names that word.
			ids[i] = dnaId(words[i], where);
		}
		return ids;
	}

	private static String[] words(String text) {
		ArrayList<String> words = new ArrayList<String>();
		// The trimmed text is split on runs of whitespace; the length filter drops the single
		// empty word that splitting an empty text produces, so blank text gives an empty array.
		for (String word : text.trim().split("\\s+")) {
			if (word.length() > 0) {
				words.add(word);
			}
		}
		return words.toArray(new String[words.size()]);
	}

	private static float toFloat(String value, float def, String name, Element where) throws CompilerException {
		try {
			return value == null ? def : Float.parseFloat(value);
		} catch (NumberFormatException e) {
			throw new CompilerException(name + " is not a number: " + value, where);
		}
	}

	private static byte toByte(String value, int def, String name, Element where) throws CompilerException {
		try {
			// Byte.parseByte accepts -128..127; with name Density, the text "200" is reported as
			// "Density is not a byte: 200".
			return value == null ? (byte) def : Byte.parseByte(value);
		} catch (NumberFormatException e) {
			throw new CompilerException(name + " is not a byte: " + value, where);
		}
	}

	private static short toShort(String value, int def, String name, Element where) throws CompilerException {
		try {
			// Short.parseShort accepts -32768..32767; "40000" or "1.5" is reported under the given
			// name with its element.
			return value == null ? (short) def : Short.parseShort(value);
		} catch (NumberFormatException e) {
			throw new CompilerException(name + " is not a short: " + value, where);
		}
	}
}
