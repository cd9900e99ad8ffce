package fabrica.assets;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import fabrica.api.dna.Dna;
import fabrica.api.model.BodyModel;
import fabrica.api.model.HairModel;
import fabrica.api.model.LegsModel;
import fabrica.api.type.PlayerType;

import java.util.HashMap;

public class IconAssets extends TextureAsset {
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

        iconSize = 100;

        iconAttack = region(0, 700, 100, 100);
        iconChar = get(2, 17);

        int so = 2000;
        badgeAttack = region(so, 0, 24, 25);
        badgeOpen = region(so, 25, 24, 25);
        badgeSwitch = region(so, 50, 24, 25);
        badgePack = region(so, 150, 24, 25);

        badgeDefense = region(so, 75, 24, 25);
        badgeAddLife = region(so, 100, 24, 25);
        badgeAddEnergy = region(so, 125, 24, 25);
        badgeBronze = region(so, 175, 24, 25);

        badgeGoldPlate = region(so, 200, 24, 25);
        badgeModerator = region(so, 225, 24, 25);
        badgeAdmin = region(so, 250, 24, 25);
        badgeCheckOff = region(so, 275, 24, 25);

        badgeCheckOn = region(so, 300, 24, 25);
        badgeInfect = region(so, 375, 24, 25);
        badgeHealth = region(so, 400, 24, 25);
        badgeCrown = region(so, 425, 24, 25);

        badgeMapPin = region(so, 450, 24, 25);
        badgeVoice = region(so, 475, 24, 25);
        badgeMute = region(so, 500, 24, 25);
        badgeRate = region(so, 525, 24, 25);

        badgeSilver = region(so, 550, 24, 25);
        badgeGold = region(so, 575, 24, 25);
        badgeDiamond = region(so, 600, 24, 25);
        badgeEternal = region(so, 650, 24, 25);

        smallPanel = region(so + 5, 80, 5, 5);
    }

    public Drawable findByDna(Dna dna) {
        Drawable icon = iconMap.get(dna);

        if (icon == null) {
            icon = region((dna.iconX - 1) * iconSize,
                    (dna.iconY - 1) * iconSize, iconSize, iconSize);

            iconMap.put(dna, icon);
        }

        return icon;
    }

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
