/*
 * Loads a biped controller class's armature, looked up by its Armature attribute, and its gender
 * (Male if absent) from XML, and builds one BipedController per entity.
 */
package fabrica.game.controller;

import com.badlogic.gdx.utils.XmlReader;

import fabrica.api.type.GenderType;
import fabrica.assets.Assets;
import fabrica.assets.ComponentManager;
import fabrica.g3d.animation.Armature;
import fabrica.game.LocalEntity;

public class BipedControllerClass extends ControllerClass<BipedController> {
	protected Armature armature;
	protected byte gender;


	@Override
	public void loadProperties(ComponentManager components, XmlReader.Element data, XmlReader.Element xml, String root) {
		super.loadProperties(components, data, xml, root);

		// Attributes:
		armature = (Armature) Assets.components.get(xml.get("Armature"));
		gender = GenderType.parse(xml.get("Gender", "Male"));
	}

	@Override
	public BipedController create(LocalEntity entity) {
		// Each controller creates its own poses from the shared armature.
		return new BipedController(entity, this);
	}
}
