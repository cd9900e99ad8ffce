/*
 * Builds Objective records from XML files and registers them by id in the compiler's shared
 * objectiveMap. Each visited file is parsed, and every direct Objective child of its root gets Id
 * and Name from attributes and its other fields from child elements through the Parser helpers,
 * which fall back to defaults when a child is absent. A repeated id stops the file with a
 * CompilerException.
 */
package fabrica.compiler;

import fabrica.api.quest.Objective;
import fabrica.api.type.ObjectiveTriggerType;

import java.io.File;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads each XML file under Objectives/: a root element whose &lt;Objective Id Name&gt; children
 * are added to objectiveMap in the order they are written.
 */
public class ObjectiveParser extends Parser {

	public ObjectiveParser(Compiler compiler) {
		super(compiler);
	}

	@Override
	public void visit(File file) throws Exception {
		if (file.getName().endsWith("xml")) {
			Element root = parse(file).getDocumentElement();
			for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling()) {
				if (node instanceof Element && "Objective".equals(node.getNodeName())) {
					Element el = (Element) node;
					Objective objective = new Objective();
					// A missing Id reads as an empty attribute value, which Short.parseShort
					// rejects with a NumberFormatException.
					objective.id = Short.parseShort(el.getAttribute("Id"));
					objective.name = el.getAttribute("Name");
					objective.category = getString(el, "Category", "");
					objective.triggerType = ObjectiveTriggerType.parse(getString(el, "Trigger", null));
					objective.amountRequired = getShort(el, "AmountRequired", 1);
					objective.credits = getShort(el, "Credits", 0);
					objective.primary = getBoolean(el, "Primary", false);
					objective.dnaIds = getDnaIds(el, "Dnas", new short[0]);

					// The map is shared and kept across visits, so ids must be unique over all
					// objective files; the error names the objective already registered.
					Objective existing = objectiveMap.get(objective.id);
					if (existing != null) {
						throw new CompilerException("Objective " + objective.name + " has the same id as "
								+ existing.name, el);
					}
					objectiveMap.put(objective.id, objective);
				}
			}
		}
	}
}
