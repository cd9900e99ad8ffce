/*
 * Defines every drawable cut from the Hud.png sheet: plain regions, stretchable nine-patches, and
 * lookup maps for skill and pack icons. All fields are built by instance initializers, which Java
 * runs in textual order only after the TextureAsset constructor has loaded the texture, so
 * region() and nine() always find a texture to cut from. Coordinates are in the sheet's base pixel
 * units and are scaled to the current resolution inside those helpers. Several fields share the
 * same rectangle, and one reuses another field's object.
 */
package fabrica.assets;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import fabrica.api.skill.Skill;
import fabrica.api.type.PackType;

import java.util.HashMap;

public class HudAssets extends TextureAsset {
    /**
     * nine() entries take a fifth argument, the edge width left unstretched on every side; for
     * buttonDown that is 10 base pixels per edge, so of its 100-pixel width only the middle 80
     * stretches.
     */
    public final Drawable logo = region(0, 800, 500, 150),
            iconPlay = region(150, 700, 100, 100),
            iconStore = region(350, 500, 50, 50),
            iconOptions = region(300, 550, 50, 50),
            iconForums = region(200, 600, 50, 50),
            iconSupport = region(350, 550, 50, 50),
            iconSite = region(250, 700, 50, 50),
            iconWarning = region(300, 700, 50, 50),
            buttonDown = nine(400, 0, 100, 100, 10),
            buttonUp = nine(400, 100, 100, 100, 10),
            tabButtonDown = nine(300, 300, 50, 50, 5),
            tabButtonUp = nine(300, 350, 50, 50, 5),
            buttonItemBackpack = nine(100, 400, 100, 100, 15),
            buttonItemCraft = nine(200, 400, 100, 100, 15),
            buttonItemEquipped = nine(300, 400, 100, 100, 10),
            buttonItemSelectedUp = nine(400, 400, 100, 100, 10),
            buttonItemSelectedDown = nine(400, 500, 100, 100, 10),
            headerBack = nine(410, 510, 80, 80, 10),
            white = region(355, 705, 40, 40);

    /**
     * Unlike the other fields this is a raw TextureRegion built directly on the texture, so its
     * coordinates do not pass through C.resolution scaling and are used as given.
     */
    public final TextureRegion bloodPanel = new TextureRegion(texture, 200, 0, 100, 100);

    public final Drawable storePanel = nine(400, 700, 100, 100, 10),
            panel = nine(0, 0, 100, 100, 10),
            smallPanel = region(0, 0, 100, 100),
            iconButtonUp = nine(0, 300, 100, 100, 10),
            iconButtonDown = nine(0, 400, 100, 100, 10),
            highlightButtonUp = nine(200, 200, 100, 100, 10),
            textfield = nine(0, 100, 100, 100, 10),
            textfieldFocused = nine(0, 200, 100, 100, 10),
            progressBarBack = nine(300, 200, 100, 100, 10),
            progressBarFront = nine(400, 200, 100, 100, 5),
            progressBarBackSmall = region(5, 5, 10, 10),
            progressBarFrontSmall = region(10, 110, 10, 10);

    /**
     * Some entries repeat a rectangle: iconCure matches iconAddLife, iconInfect and iconInject
     * match iconAddEnergy, and iconTabSocial, iconTabFriends and iconUser share one cell, each
     * still as its own Drawable object; iconCraftPick, by contrast, is the very same object as
     * iconTransferToBackpack.
     */
    public final Drawable iconChatToggle = region(100, 300, 50, 50),
            iconChatGlobal = region(100, 350, 50, 50),
            iconChatLocal = region(150, 350, 50, 50),
            iconChatClan = region(150, 300, 50, 50),
            iconChatSystem = region(250, 650, 50, 50),
            iconHold = region(500, 0, 100, 100),
            iconEquip = region(800, 200, 100, 100),
            iconStrip = region(900, 200, 100, 100),
            iconSlotBackpack = region(600, 0, 100, 100),
            iconSlotBody = region(700, 0, 100, 100),
            iconSlotLegs = region(800, 300, 100, 100),
            iconSlotHead = region(800, 0, 100, 100),
            iconSlotHand = region(900, 0, 100, 100),
            iconRotate = region(500, 100, 100, 100),
            iconLabel = region(600, 100, 100, 100),
            iconAddLife = region(700, 100, 100, 100),
            iconAddEnergy = region(800, 100, 100, 100),
            iconTalk = region(600, 300, 100, 100),
            iconLink = region(100, 0, 100, 100),
            iconUnlink = region(100, 100, 100, 100),
            iconImprove = region(900, 100, 100, 100),
            iconCure = region(700, 100, 100, 100),
            iconInfect = region(800, 100, 100, 100),
            iconInject = region(800, 100, 100, 100),
            iconTransferToBackpack = region(500, 200, 100, 100),
            iconTransferToStash = region(600, 200, 100, 100),
            iconCraftPick = iconTransferToBackpack,
            iconCraftMorph = region(700, 200, 100, 100),
            iconCraftDrop = region(700, 300, 100, 100),
            iconTrade = region(900, 300, 100, 100),
            iconThrow = region(500, 300, 100, 100),
            iconLabelTalk = region(400, 300, 50, 50),
            iconTabChar = region(200, 300, 50, 50),
            iconTabHair = region(248, 300, 50, 50),
            iconTabBody = region(200, 350, 50, 50),
            iconTabLegs = region(248, 350, 50, 50),
            iconTabCraft = region(352, 300, 50, 50),
            iconTabBackpack = region(352, 350, 50, 50),
            iconTabGrid = region(400, 350, 50, 50),
            iconTabList = region(450, 350, 50, 50),
            iconTabSkills = region(250, 500, 50, 50),
            iconTabMap = region(250, 550, 50, 50),
            iconTabSuicide = region(150, 200, 50, 50),
            iconTabSocial = region(300, 600, 50, 50),
            iconTabFriends = region(300, 600, 50, 50),
            iconUser = region(300, 600, 50, 50),
            iconPause = region(200, 650, 50, 50),
            virtualPadKnob = region(150, 650, 50, 50),
            virtualPad = region(0, 650, 150, 150),
            iconQuestOff = region(300, 650, 50, 50),
            iconQuestOn = region(350, 650, 50, 50),
            checkOn = region(450, 650, 50, 50),
            checkOff = region(400, 650, 50, 50),
            clearUp = region(100, 250, 50, 50),
            clearDown = region(150, 250, 50, 50),
            iconMapPin = region(350, 600, 50, 50),
            iconMapMark = region(400, 600, 50, 50),
            iconMapMarkSelected = region(450, 600, 50, 50),
            iconCharOptions = region(300, 500, 50, 50);

    /**
     * Keyed by skill name strings; findBySkillType reads it with Skill.name, so a key's spelling
     * must match that name exactly.
     */
    public final HashMap<String, Drawable>
            skillIcons = new HashMap<String, Drawable>();

    {
        // This initializer block has to stay below the map's declaration, since Java rejects
        // reading a field by simple name in an initializer placed before it.
        skillIcons.put("Strength", region(0, 500, 50, 50));
        skillIcons.put("Defense", region(50, 500, 50, 50));
        skillIcons.put("Aim", region(100, 500, 50, 50));
        skillIcons.put("MaxHealth", region(150, 500, 50, 50));
        skillIcons.put("MaxEnergy", region(200, 500, 50, 50));
    }

    /**
     * packIcons holds a square icon per PackType and packValues a wide 150-by-50 strip per type;
     * both are filled in the block below.
     */
    public final HashMap<PackType, Drawable>
            packIcons = new HashMap<PackType, Drawable>();
    public final HashMap<PackType, Drawable>
            packValues = new HashMap<PackType, Drawable>();

    {
        packIcons.put(PackType.Bronze, region(700, 915, 100, 100));
        packIcons.put(PackType.Silver, region(800, 915, 100, 100));
        packIcons.put(PackType.Gold, region(900, 915, 100, 100));
        packIcons.put(PackType.Diamond, region(0, 550, 100, 100));

        // Filled in Diamond-to-Bronze order, the reverse of packIcons; HashMap ignores insertion
        // order, so lookups are unaffected.
        packValues.put(PackType.Diamond, region(0, 950, 150, 50));
        packValues.put(PackType.Gold, region(150, 950, 150, 50));
        packValues.put(PackType.Silver, region(300, 950, 150, 50));
        packValues.put(PackType.Bronze, region(450, 950, 150, 50));
    }

    public final Drawable globalMap = region(500, 400, 512, 512);

    /**
     * The super call runs first; Java then runs the field initializers and blocks above, so every
     * drawable exists by the time construction returns.
     */
    public HudAssets() {
        super("Hud.png");
    }

    /**
     * Returns the icon whose key equals skill.name, or null for any name not among the five
     * registered above; a null skill throws NullPointerException.
     */
    public Drawable findBySkillType(Skill skill) {
        return skillIcons.get(skill.name);
    }
}
