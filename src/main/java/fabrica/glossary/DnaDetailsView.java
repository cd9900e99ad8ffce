/*
 * Shows the selected entry's name, a line of health, energy and weight values, a row of point
 * meters, and a 3D model spinning under its own renderer. refresh copies everything from a Dna
 * into these controls. render draws the model only while a mesh is set, and refresh is what
 * assigns it. Entries whose controller resolves to a biped controller class are drawn skinned, in
 * the first pose of the armature's "Stand" animation. reload swaps in a fresh renderer, and
 * GlossaryScreen calls it when the app resumes.
 */
package fabrica.glossary;

import fabrica.C;
import fabrica.api.dna.Dna;
import fabrica.assets.Assets;
import fabrica.assets.Component;
import fabrica.g2d.Position;
import fabrica.g2d.UIGroup;
import fabrica.g2d.UIImage;
import fabrica.g2d.UILabel;
import fabrica.g3d.Renderable;
import fabrica.g3d.animation.Armature;
import fabrica.g3d.animation.Pose;
import fabrica.g3d.animation.Skin;
import fabrica.game.Environment;
import fabrica.game.GameRenderer;
import fabrica.game.controller.BipedControllerClass;
import fabrica.game.hud.ItemPointsHud;
import fabrica.i18n.Translate;

public class DnaDetailsView extends UIGroup {
  private final UIGroup panel = new UIGroup();
  private final UILabel titleLabel;
  private final UILabel descriptionLabel;
  private final Environment environment;
  private final UIGroup statsGroup;
  private final ItemPointsHud damageStats;
  private final ItemPointsHud defenseStats;
  private final ItemPointsHud addLifeStats;
  private final ItemPointsHud addEnergyStats;
  private final Renderable entity;
  private float angle;
  private GameRenderer renderer = new GameRenderer(C.directory);

  public DnaDetailsView() {
    panel.add(new UIImage(Assets.hud.panel));
    panel.height.set(100);
    panel.y.set(0, Position.TOP);
    add(panel);

    titleLabel = new UILabel("", Assets.font.normal);
    titleLabel.y.set(10, Position.TOP);
    titleLabel.x.set(10, Position.LEFT);
    panel.add(titleLabel);

    descriptionLabel = new UILabel("", Assets.font.light);
    descriptionLabel.wrap = true;
    descriptionLabel.y.set(40, Position.TOP);
    descriptionLabel.x.set(10, Position.LEFT);
    panel.add(descriptionLabel);

    entity = new Renderable();
    environment = new Environment();

    statsGroup = new UIGroup();
    statsGroup.hitEnabled = false;
    statsGroup.x.set(10, Position.LEFT);
    statsGroup.y.set(10, Position.BOTTOM);
    panel.add(statsGroup);

    damageStats = new ItemPointsHud(ItemPointsHud.SkillType.Damage);
    defenseStats = new ItemPointsHud(ItemPointsHud.SkillType.Defense);
    addLifeStats = new ItemPointsHud(ItemPointsHud.SkillType.AddLife);
    addEnergyStats = new ItemPointsHud(ItemPointsHud.SkillType.AddEnergy);

    statsGroup.add(damageStats);
    statsGroup.add(defenseStats);
    statsGroup.add(addLifeStats);
    statsGroup.add(addEnergyStats);
  }

  public void refresh(Dna dna) {
    // The second argument names a default model, passed along with the entry's own model key.
    entity.mesh = Assets.components.get(dna.model, "Entities/DefaultModel");

    Component controllerClass = Assets.components.get("Controllers/" + dna.controller, "Controllers/DefaultController");
    if (controllerClass instanceof BipedControllerClass) {
      // Layer 3 is used for skinned bipeds and layer 2 for every other model.
      entity.layer = 3;

      // The skin is created on the first biped refresh and then reused, so later refreshes only
      // recompute its matrices.
      if (entity.skin == null) {
        entity.skin = new Skin();
      }
      // The skinned layer draws only with bone matrices: the biped armature's first standing pose.
      Armature armature = Assets.components.get("Chars/Armature");
      Pose pose = armature.createPose();
      armature.computePose(armature.animations.get("Stand").poses[0], pose);
      armature.computeSkin(pose, entity.skin);
    } else {
      entity.layer = 2;
    }

    titleLabel.setText(dna.translatedName);
    String health = Translate.translate("Glossary.Health");
    short healthValue = dna.health;
    String energy = Translate.translate("Glossary.Energy");
    short energyValue = dna.energy;
    String weight = Translate.translate("Glossary.Weight");
    short weightValue = dna.weight;

    // The three base stats share one line with translated labels, e.g. "Health 100   Energy 50
    // Weight 20" for values 100, 50 and 20.
    descriptionLabel.setText(health + " " + healthValue + "   " + energy + " " + energyValue + "   " + weight + " " + weightValue);

    addLifeStats.setValue(dna.healthHeal, true);
    addEnergyStats.setValue(dna.energyHeal, true);
    damageStats.setValue(dna.healthDamage, true);
    defenseStats.setValue(dna.defense, true);

    // The meters are packed left to right 60 units apart, and x advances only past visible ones.
    // With defense hidden, damage sits at 0, life at 60 and energy at 120.
    float x = 0;

    damageStats.x.set(x, Position.LEFT);
    if (damageStats.visible) x += 60;

    defenseStats.x.set(x, Position.LEFT);
    if (defenseStats.visible) x += 60;

    addLifeStats.x.set(x, Position.LEFT);
    if (addLifeStats.visible) x += 60;

    addEnergyStats.x.set(x, Position.LEFT);
    if (addEnergyStats.visible) x += 60;

    // The new meter positions are applied through the group's layout invalidation.
    statsGroup.invalidate();
  }

  public void render(float delta) {
    if (entity.mesh != null) {
      // The angle grows by 10 per second of elapsed time, turning the model about the vertical
      // axis.
      angle += delta * 10;

      entity.useEnvironmentLights = false;
      entity.spatial.rotation.setFromAxis(0, 1, 0, angle);
      // The model sits right of and slightly below the origin, while the camera sits above and in
      // front of it, aimed at the origin.
      entity.spatial.position.x = 3;
      entity.spatial.position.y = -0.5f;
      entity.spatial.updateModelMatrix();

      renderer.camera.position.set(0, 8, 10);
      renderer.camera.up.set(0, 1, 0);
      renderer.camera.lookAt(0, 0, 0);

      environment.lights.ambientColor.set(1, 1, 1, 1);
      environment.lightPosition.set(0, 1, 0.5F).nor();

      // The entity is handed to the renderer on every frame, before the environment render call.
      renderer.drawAlways(entity);
      renderer.render(environment);
    }
  }

  public void reload() {
    // The old renderer is disposed before it is replaced, so its resources are released rather
    // than leaked.
    if (renderer != null) {
      renderer.dispose();
    }

    renderer = new GameRenderer(C.directory);
  }
}
