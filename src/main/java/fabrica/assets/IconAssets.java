/*
 * Cuts drawables from the Icons.png sheet, treated as a grid of 100-pixel cells addressed by
 * 1-based column and row, plus a column of small badges at x 2000. Fixed icons and badges are
 * built in the constructor; per-item icons are computed on demand, and those for Dna are cached in
 * iconMap so repeated lookups of an equal Dna return one shared Drawable.
 */
package fabrica.assets;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import fabrica.api.dna.Dna;
import fabrica.api.model.BodyModel;
import fabrica.api.model.HairModel;
import fabrica.api.model.LegsModel;
import fabrica.api.type.PlayerType;

import java.util.HashMap;

public class IconAssets extends TextureAsset {
    /**
     * Memoizes findByDna results; entries are never removed, so it grows with the number of
     * distinct Dna keys looked up.
     */
    private final HashMap<Dna, Drawable>
            iconMap = new HashMap<Dna, Drawable>();
    private final int iconSize;

    public final Drawable iconAttack, iconChar,
            badgeAttack, badgeOpen, badgeSwitch, badgePack,
            badgeDefense, badgeAddLife, badgeAddEnergy, badgeBronze,
            badgeGoldPlate, badgeModerator, badgeAdmin, badgeCheckOff,
            badgeCheckOn, badgeInfect, badgeHealth, badgeCrown, badgeMapPin,
            badgeVoice, badgeMute, badgeRate, badgeSilver,
            badgeGold, badgeDiamond, badgeEternal, smallPanel;

    public IconAssets() {
        super("Icons.png");

        // Must be set before get() runs on the next lines, because get() multiplies by iconSize
        // and a final int reads 0 until assigned, which would produce a zero-sized region.
        iconSize = 100;

        iconAttack = region(0, 700, 100, 100);
        iconChar = get(2, 17);

        // Badges are 24 by 25 pixels stacked in one column at 25-pixel steps, so slot n starts at
        // y = 25 n; some slots, such as y 325 and 350, are not taken here.
        int badgeX = 2000;
        badgeAttack = region(badgeX, 0, 24, 25);
        badgeOpen = region(badgeX, 25, 24, 25);
        badgeSwitch = region(badgeX, 50, 24, 25);
        badgePack = region(badgeX, 150, 24, 25);

        badgeDefense = region(badgeX, 75, 24, 25);
        badgeAddLife = region(badgeX, 100, 24, 25);
        badgeAddEnergy = region(badgeX, 125, 24, 25);
        badgeBronze = region(badgeX, 175, 24, 25);

        badgeGoldPlate = region(badgeX, 200, 24, 25);
        badgeModerator = region(badgeX, 225, 24, 25);
        badgeAdmin = region(badgeX, 250, 24, 25);
        badgeCheckOff = region(badgeX, 275, 24, 25);

        badgeCheckOn = region(badgeX, 300, 24, 25);
        badgeInfect = region(badgeX, 375, 24, 25);
        badgeHealth = region(badgeX, 400, 24, 25);
        badgeCrown = region(badgeX, 425, 24, 25);

        badgeMapPin = region(badgeX, 450, 24, 25);
        badgeVoice = region(badgeX, 475, 24, 25);
        badgeMute = region(badgeX, 500, 24, 25);
        badgeRate = region(badgeX, 525, 24, 25);

        badgeSilver = region(badgeX, 550, 24, 25);
        badgeGold = region(badgeX, 575, 24, 25);
        badgeDiamond = region(badgeX, 600, 24, 25);
        badgeEternal = region(badgeX, 650, 24, 25);

        smallPanel = region(badgeX + 5, 80, 5, 5);
    }

    /**
     * Checks the cache first; on a miss, turns the 1-based iconX and iconY into that cell's
     * top-left pixel, e.g. iconX 3, iconY 2 gives region(200, 100, 100, 100) before scaling, then
     * stores it.
     */
    public Drawable findByDna(Dna dna) {
        Drawable icon = iconMap.get(dna);

        if (icon == null) {
            icon = region((dna.iconX - 1) * iconSize,
                    (dna.iconY - 1) * iconSize, iconSize, iconSize);

            iconMap.put(dna, icon);
        }

        return icon;
    }

    /**
     * Same cell arithmetic as findByDna but uncached, so every call creates a new Drawable; get(2,
     * 17) yields region(100, 1600, 100, 100).
     */
    public Drawable get(int x, int y) {
        return region((x - 1) * iconSize,
                (y - 1) * iconSize, iconSize, iconSize);
    }

    public Drawable findByHairType(HairModel item) {
        return get(item.iconX, item.iconY);
    }

    public Drawable findByBodyType(BodyModel item) {
        return get(item.iconX, item.iconY);
    }

    public Drawable findByLegsType(LegsModel item) {
        return get(item.iconX, item.iconY);
    }

    /**
     * Tests the PlayerType constants in order and returns the matching badge from the shared
     * Assets.icons instance rather than this object; any other value returns null.
     */
    public Drawable findPlayerBadge(byte playerType) {
        return playerType == PlayerType.Admin ? Assets.icons.badgeAdmin :
                playerType == PlayerType.Moderator ? Assets.icons.badgeModerator :
                        playerType == PlayerType.Bronze ? Assets.icons.badgeBronze :
                                playerType == PlayerType.Silver ? Assets.icons.badgeSilver :
                                        playerType == PlayerType.Gold ? Assets.icons.badgeGold :
                                                playerType == PlayerType.GoldPlate ? Assets.icons.badgeGoldPlate :
                                                        playerType == PlayerType.Diamond ? Assets.icons.badgeDiamond : null;
    }
}
