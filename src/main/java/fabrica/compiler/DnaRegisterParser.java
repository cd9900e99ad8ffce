/*
 * Registers every Dna and AbstractDna definition so that later lookups by id or name can find
 * them. For an XML file, an AbstractDna root is stored only by its Name in mapElementByName. A Dna
 * root becomes a new Dna with id, name and category; its filename is checked against them, and a
 * duplicate id is rejected before the Dna goes into mapById, mapByName and mapElementByName. Any
 * other root prints a warning and the file is skipped.
 */
package fabrica.compiler;

import fabrica.api.dna.Dna;
import fabrica.api.type.CategoryType;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DnaRegisterParser extends Parser {

	public DnaRegisterParser(Compiler compiler) {
		super(compiler);
	}

	@Override
	public void visit(File dnaFile) throws Exception {
		if (dnaFile.getName().endsWith("xml")) {
			// Allright, we have a dna!
			DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
			// never resolve external entities or DTDs
			builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder documentBuilder = builderFactory.newDocumentBuilder();
			Document document = documentBuilder.parse(dnaFile);
			Element el = document.getDocumentElement();
			String nodeName = el.getNodeName();
			if ("AbstractDna".equalsIgnoreCase(nodeName)) {
				mapElementByName.put(el.getAttribute("Name"), el);
			} else if ("Dna".equalsIgnoreCase(nodeName)) {
				Dna dna = new Dna();
				dna.id = Short.parseShort(el.getAttribute("Id"));
				dna.name = el.getAttribute("Name");
				// The filename must begin with "<id>.<name>.". For example, Id 12 and Name Tree
				// need a name like "12.Tree.xml".
				if (!dnaFile.getName().startsWith(dna.id + "." + dna.name + ".")) {
					throw new CompilerException(dnaFile + " - filename doesn't  match: " + dna.id + " " + dna.name);
				}
				boolean hasCategory = getBooleanAttribute(el, "Indexed", true);
				if (hasCategory) {
					// category is the part of the parent directory name after the first dot
					String folder = dnaFile.getParentFile().getName();
					// A folder "03.Plants" gives "Plants". A folder with no dot has indexOf of -1,
					// so its whole name is used.
					dna.category = CategoryType.parse(folder.substring(folder.indexOf('.') + 1));
				} else {
					dna.category = CategoryType.Hidden;
				}

				// Only ids are checked; a repeated name replaces the earlier entries in mapByName
				// and mapElementByName.
				Dna existingDna = mapById.get(dna.id);
				if (existingDna != null) {
					throw new CompilerException("Dna " + dna.name + " (" + dnaFile
							+ ") have the same id of " + existingDna.name);
				}
				mapById.put(dna.id, dna);
				mapByName.put(dna.name, dna);
				// Dna elements are also kept by name so they can be the target of another
				// definition's BasedOn.
				mapElementByName.put(dna.name, el);
			} else {
				System.err.println("Xml doesn't start with <Dna> or <AbstractDna>");
			}
		}
	}
}
