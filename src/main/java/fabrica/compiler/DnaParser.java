/*
 * Fills in the properties of Dna objects that are already in mapById from their XML definitions,
 * and throws if a file's Dna id was never registered there. visit parses each file whose name ends
 * in "xml" and skips any root not named Dna, so AbstractDna files only serve as BasedOn sources.
 * recurseBasedOn flattens the BasedOn chain into one detached Dna element, using the elements held
 * in mapElementByName. applyElement then reads every property from that merged element, applying
 * defaults for absent values and rejecting some invalid ones with a CompilerException.
 */
package fabrica.compiler;

import fabrica.api.dna.Container;
import fabrica.api.dna.CreateWith;
import fabrica.api.dna.Dna;
import fabrica.api.dna.Generate;
import fabrica.api.dna.Light;
import fabrica.api.dna.Location;
import fabrica.api.dna.Morph;
import fabrica.api.dna.Recipe;
import fabrica.api.dna.Spawn;
import fabrica.api.dna.Split;
import fabrica.api.dna.Wave;
import fabrica.api.model.BodyModel;
import fabrica.api.model.HairModel;
import fabrica.api.model.LegsModel;
import fabrica.api.type.ActionType;
import fabrica.api.type.CategoryType;
import fabrica.api.type.EquipType;
import fabrica.api.type.SecurityType;
import fabrica.api.type.Surface;
import fabrica.compiler.pricing.DnaPrice;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DnaParser extends Parser {

	public DnaParser(Compiler compiler) {
		super(compiler);
	}

	@Override
	public void visit(File dnaFile) throws Exception {
		// Files are picked only by this suffix, with no dot needed; any other file is ignored
		// without a message.
		if (dnaFile.getName().endsWith("xml")) {
			// Allright, we have a dna!
			DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
			// never resolve external entities or DTDs
			builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder documentBuilder = builderFactory.newDocumentBuilder();
			Document document = documentBuilder.parse(dnaFile);
			Element parent = document.getDocumentElement();
			// The name test ignores case, so "dna" and "DNA" roots are handled too.
			if ("Dna".equalsIgnoreCase(parent.getNodeName())) { // not abstractDna
				// A missing Id attribute comes back from DOM as an empty string, so parseShort
				// throws NumberFormatException here.
				final short id = Short.parseShort(parent.getAttribute("Id"));
				Dna dna = mapById.get(id);
				if (dna == null) {
					throw new Exception("Dna (" + dnaFile + ") wasn't registered correctly");
				}

				// merge based on only for dnas
				Document merged = documentBuilder.newDocument();
				Element dnaElement = merged.createElement("Dna");
				recurseBasedOn(merged, dnaElement, parent);

				applyElement(dna, dnaElement);
			}
		}
	}

	/**
	 * Copies the element children of el into dnaElement and then repeats with the element named by
	 * el's BasedOn attribute. Because a level's own children are added before its base is visited,
	 * the nearest definition wins for replaceable names. For example, a Dna with Health and
	 * BasedOn="Tree", where Tree has Health and Scale, ends up with its own Health plus Tree's
	 * Scale. CreateWith, Recipe and Waypoint children instead build up from every level of the
	 * chain. An unknown BasedOn name gives null from the map, and the next call fails on it.
	 */
	private void recurseBasedOn(Document mergedDoc, Element dnaElement, Element el) throws CompilerException {
		for (int i = 0; i < el.getChildNodes().getLength(); i++) {
			Node node = el.getChildNodes().item(i);
			if (node instanceof Element) {
				Node imported = mergedDoc.importNode(node, true);
				// Only element nodes reach this point; text and comment nodes between them are
				// dropped.
				if (replaceBasedOn(imported.getNodeName())) {
					Element existing = el(dnaElement, imported.getNodeName());
					if (existing != null) {
						// The import is dropped when the lookup finds an element of this name,
						// which can only come from a nearer level of the chain.
						continue; // didn't add the imported, use the existing
					}
				}
				dnaElement.appendChild(imported);
			}
		}
		// BasedOn is read from the level being visited, so a chain of any length is followed.
		if (el.hasAttribute("BasedOn")) {
			Element basedOnEl = mapElementByName.get(el.getAttribute("BasedOn"));
			recurseBasedOn(mergedDoc, dnaElement, basedOnEl);
		}
	}

	private void applyElement(Dna dna, Element parent) throws CompilerException {
		// Expects "#RRGGBBAA" and packs it with alpha in the high byte and red in the low byte.
		// For example, "#FF000080" gives r=255, a=128, so the result is 0x800000FF. A value
		// shorter than nine characters throws from substring.
		String color = getString(parent, "Color", "#000000FF");
		if (color != null && color.length() > 0) {
			int r = Integer.valueOf(color.substring(1, 3), 16);
			int g = Integer.valueOf(color.substring(3, 5), 16);
			int b = Integer.valueOf(color.substring(5, 7), 16);
			int a = Integer.valueOf(color.substring(7, 9), 16);
			dna.color = (a << 24) | (b << 16) | (g << 8) | r;
		}

		Element iconEl = el(parent, "Icon");
		if (iconEl != null) {
			dna.iconX = getShortAttribute(iconEl, "X", 0);
			dna.iconY = getShortAttribute(iconEl, "Y", 0);
			dna.iconIsChar = getBooleanAttribute(iconEl, "IsChar", false);
		}
		dna.controller = getString(parent, "Controller", "DefaultController");
		dna.model = getString(parent, "Model", "");
		// The default is the model read on the line above, so these two assignments must stay in
		// this order.
		dna.attachModel = getString(parent, "AttachModel", dna.model); // most of the time, attach
																		// model == model
		dna.wearModel = getString(parent, "WearModel", "");
		dna.hairModel = HairModel.parseValues(getString(parent, "HairModel", null));
		dna.bodyModel = BodyModel.parseValues(getString(parent, "BodyModel", null));
		dna.legsModel = LegsModel.parseValues(getString(parent, "LegsModel", null));
		dna.respawner = getBoolean(parent, "Respawner", false);
		dna.showOnMap = getBoolean(parent, "ShowOnMap", false);
		dna.scale = getFloat(parent, "Scale", 1.0f);
		dna.fixedRotation = getBoolean(parent, "FixedRotation", true);
		dna.spawnQuality = getFloat(parent, "SpawnQuality", 1.0f);
		// QualityCost is written as a percentage; the default 0.1 is stored as 0.001.
		dna.qualityCost = getFloat(parent, "QualityCost", 0.1f) / 100;
		dna.improve = CategoryType.parse(getString(parent, "Improve", "None"));
		dna.security = SecurityType.parse(getString(parent, "Security", "None"));
		dna.health = getShort(parent, "Health", 100);
		dna.energy = getShort(parent, "Energy", 100);
		dna.weight = getShort(parent, "Weight", 1);
		dna.maxWeight = getShort(parent, "MaxWeight", 0);
		dna.defense = getShort(parent, "Defense", 0);
		dna.credits = getFloat(parent, "Credits", 0);
		dna.equip = EquipType.parse(getString(parent, "Equip", "None"));
		dna.actions = ActionType.parseActions(getString(parent, "Actions", ""));
		dna.healthCost = getShort(parent, "HealthCost", 1);
		// Each cost is checked right after it is read; the exception stops the whole Dna.
		if (dna.healthCost < 0) {
			throw new CompilerException("HealthCost cannot be negavitve: " + dna.healthCost);
		}
		dna.energyCost = getShort(parent, "EnergyCost", 1);
		if (dna.energyCost < 0) {
			throw new CompilerException("EnergyCost cannot be negavitve: " + dna.energyCost);
		}
		dna.healthDamage = getShort(parent, "HealthDamage", 0);
		dna.ammoCost = getShort(parent, "AmmoCost", 0);
		dna.healthHeal = getShort(parent, "HealthHeal", 0);
		dna.energyHeal = getShort(parent, "EnergyHeal", 0);
		dna.autoHeal = getFloat(parent, "AutoHeal", 0);
		dna.rate = getFloat(parent, "Rate", 1f);
		dna.viewRange = getShort(parent, "ViewRange", 10);
		dna.actionRange = getFloat(parent, "ActionRange", 1.5f);
		dna.attentionRange = getByte(parent, "AttentionRange", 0);
		dna.explosionRange = getByte(parent, "ExplosionRange", 0);
		dna.healRange = getByte(parent, "HealRange", 0);
		dna.surface = Surface.parseSurface(getString(parent, "Surface", "None"));
		// The same Mobility element supplies both a Snap attribute and the value parsed into
		// surfaces below.
		Element mobilityEl = el(parent, "Mobility");
		if (mobilityEl != null) {
			dna.snap = getFloatAttribute(mobilityEl, "Snap", 0);
		}
		dna.mobility = Surface.parseSurfaces(getString(parent, "Mobility", ""));
		dna.useTerrainHeight = getBoolean(parent, "UseTerrainHeight", true);
		dna.useChannelQuality = getBoolean(parent, "UseChannelQuality", false);
		dna.modifiable = getBoolean(parent, "Modifiable", false);
		dna.fly = getShort(parent, "Fly", 0);
		dna.speed = getByte(parent, "Speed", 0);
		// Each axis defaults to 1, whether the Bounds element or just one attribute is missing.
		Element boundsEl = el(parent, "Bounds");
		if (boundsEl != null) {
			dna.boundsX = getFloatAttribute(boundsEl, "X", 1);
			dna.boundsY = getFloatAttribute(boundsEl, "Y", 1);
			dna.boundsZ = getFloatAttribute(boundsEl, "Z", 1);
		} else {
			dna.boundsX = 1;
			dna.boundsY = 1;
			dna.boundsZ = 1;
		}
		dna.density = getByte(parent, "Density", 0);
		dna.abundance = getByte(parent, "Abundance", 80);
		dna.order = getShort(parent, "Order", 100);
		dna.group = getGroups(parent, "Group", 0);
		dna.attackedBy = getGroups(parent, "AttackedBy", 0);
		dna.consumedBy = getGroups(parent, "ConsumedBy", 0);
		dna.healedBy = getGroups(parent, "HealedBy", 0);
		dna.chase = getGroups(parent, "Chase", 0);
		dna.evade = getGroups(parent, "Evade", 0);
		dna.follow = getGroups(parent, "Follow", 0);
		dna.guard = getGroups(parent, "Guard", 0);
		dna.switchDna = getDnaId(parent, "Switch", 0);
		Element expiredEl = el(parent, "Expired");
		// A text of "remove" (any case) stores -1 instead of a Dna id; without an Expired element
		// the field is left unassigned.
		if (expiredEl != null) {
			if ("remove".equalsIgnoreCase(expiredEl.getTextContent())) {
				dna.expiredDna = -1;
			} else {
				dna.expiredDna = getDnaId(parent, "Expired", 0);
			}
		}
		dna.consumedDna = getDnaId(parent, "Consumed", 0);
		dna.burntDna = getDnaId(parent, "Burnt", 0);
		dna.deadDna = getDnaId(parent, "Dead", 0);
		dna.impactDna = getDnaId(parent, "Impact", 0);
		dna.infectedDna = getDnaId(parent, "Infected", 0);
		dna.curedDna = getDnaId(parent, "Cured", 0);
		dna.ammoDna = getDnaId(parent, "Ammo", 0);
		dna.deathTimer = getShort(parent, "DeathTimer", 0);
		Element light = el(parent, "Light");
		if (light != null) {
			dna.light = new Light();
			dna.light.range = getFloatAttribute(light, "Range", 1f);
			dna.light.r = getFloatAttribute(light, "R", 1f);
			dna.light.g = getFloatAttribute(light, "G", 1f);
			dna.light.b = getFloatAttribute(light, "B", 1f);
		}
		Element split = el(parent, "Split");
		if (split != null) {
			dna.split = new Split();
			dna.split.random = getByteAttribute(split, "Random", 0);
			dna.split.range = getShortAttribute(split, "Range", 0);
			dna.split.amountsAndDnas = getListOfAmountAndDna(split);
		}
		Element spawn = el(parent, "Spawn");
		if (spawn != null) {
			dna.spawn = new Spawn();
			dna.spawn.interval = getShortAttribute(spawn, "Interval", 1);
			dna.spawn.range = getShortAttribute(spawn, "Range", 0);
			dna.spawn.dnas = getListOfDna(spawn);
		}
		Element generate = el(parent, "Generate");
		if (generate != null) {
			dna.generate = new Generate();
			dna.generate.interval = getShortAttribute(generate, "Interval", 10);
			dna.generate.dnas = getListOfDna(generate);
			dna.generate.always = getBooleanAttribute(generate, "Always", false);
			// Validation comes after the fields are assigned, but the exception aborts the Dna, so
			// a half-filled Generate is never kept.
			if (dna.generate.interval <= 0) {
				throw new CompilerException("Generate interval must be > 0", generate);
			}
		}
		Element morph = el(parent, "Morph");
		if (morph != null) {
			dna.morph = new Morph();
			dna.morph.delay = getShortAttribute(morph, "Delay", 0);
			dna.morph.dnas = getListOfDna(morph);
			if (dna.morph.delay <= 0) {
				throw new CompilerException("Morph delay must be > 0", morph);
			}
			// A Morph needs both a positive delay and at least one target Dna.
			if (dna.morph.dnas == null || dna.morph.dnas.length == 0) {
				throw new CompilerException("Morph needs a dna", morph);
			}
		}

		Element container = el(parent, "Container");
		if (container != null) {
			dna.container = new Container();
			dna.container.dnas = getDnasAttribute(container, "Dnas", new short[] {});
			dna.container.stash = getBooleanAttribute(container, "Stash", false);
			byte conservation = getByteAttribute(container, "Conservation", 50);
			// Conservation is a percentage kept, stored as the fraction lost: 50 gives 0.5 and 20
			// gives 0.8. Any value outside 0..100, such as 120 giving -0.2, falls outside [0,1]
			// and is rejected.
			dna.container.conservation = (100 - conservation) / 100f;
			if (dna.container.conservation < 0 || dna.container.conservation > 1) {
				throw new CompilerException("Invalid container conservation value: " + conservation);
			}
		}
		Element wave = el(parent, "Wave");
		if (wave != null) {
			dna.wave = new Wave();
			dna.wave.interval = getShortAttribute(wave, "Interval", 10);
			dna.wave.spawnerDnaId = getDnaIdAttribute(wave, "Spawner", 0);
			// A result of 0 stands for a missing attribute, so a Wave without Spawner is rejected.
			if (dna.wave.spawnerDnaId == 0) {
				throw new CompilerException("<Wave> requires the 'Spawner' attribute", parent);
			}

			dna.wave.amountsAndDnas = getListOfAmountAndDna(wave);
		}
		// getElementsByTagName searches all descendants, and every BasedOn level's CreateWith was
		// appended, so this array holds the entries of the whole chain.
		NodeList createWithList = parent.getElementsByTagName("CreateWith");
		int createWithListLength = createWithList.getLength();
		if (createWithListLength > 0) {
			dna.createWith = new CreateWith[createWithListLength];
			for (int i = 0; i < createWithListLength; i++) {
				Element el = (Element) createWithList.item(i);
				dna.createWith[i] = new CreateWith();
				dna.createWith[i].amount = getByteAttribute(el, "Amount", 1);
				dna.createWith[i].always = getBooleanAttribute(el, "Always", false);
				dna.createWith[i].dnas = getListOfDna(el);
			}
		}

		Element locationEl = el(parent, "Location");
		if (locationEl != null) {
			dna.location = new Location();
			dna.location.x = getShortAttribute(locationEl, "X", 256);
			dna.location.y = getShortAttribute(locationEl, "Y", 256);
			dna.location.channel = getStringAttribute(locationEl, "Channel", null);
			if (dna.location.channel == null) {
				throw new CompilerException("Location requires a Channel attribute", locationEl);
			}
		}

		// Travel is only assigned when the element exists; otherwise the field keeps its prior
		// value.
		if (el(parent, "Travel") != null) {
			dna.travel = getDnaIds(parent, "Travel", new short[] {});
		}

		// Created after the other fields are filled in, and reused for the sell, improve, eternal
		// and recipe prices.
		DnaPrice dnaPrice = new DnaPrice(dna);
		dna.sellPrice = dnaPrice.getPrice(getString(parent, "SellPrice", "0"), false);
		dna.improvePrice = dnaPrice.getPrice(getString(parent, "ImprovePrice", "0"), true);
		dna.eternalPrice = dnaPrice.getPrice(getString(parent, "EternalPrice", "0"), true);

		// Like CreateWith, recipes are gathered from every level of the BasedOn chain, with one
		// Recipe per element.
		NodeList recipeList = parent.getElementsByTagName("Recipe");
		int recipeListLength = recipeList.getLength();
		if (recipeListLength > 0) {
			dna.recipes = new Recipe[recipeListLength];
			for (int i = 0; i < recipeListLength; i++) {
				Element el = (Element) recipeList.item(i);
				dna.recipes[i] = new Recipe();
				dna.recipes[i].crafterDnaId = getDnaIdAttribute(el, "Crafter", 0);
				dna.recipes[i].morphCrafter = getBooleanAttribute(el, "MorphCrafter", false);
				dna.recipes[i].ingredients = getListOfAmountAndDna(el, true);
				dna.recipes[i].price = dnaPrice.getPrice(getStringAttribute(el, "Price", "0"), true);
			}
		}
	}

	/**
	 * True for every name except the three that may repeat; the comparison ignores case.
	 */
	private boolean replaceBasedOn(String elementName) {
		return !elementName.equalsIgnoreCase("CreateWith") && !elementName.equalsIgnoreCase("Recipe")
				&& !elementName.equalsIgnoreCase("Waypoint");
	}
}
