/*
 * Draws one 55 by 25 stat: a 25-pixel icon chosen from the SkillType, followed by a light-font
 * label. The value field caches the last number shown, starting at -1, so the numeric setters
 * rewrite the label only when the number changes. setTextValue bypasses the cache for free text
 * and always makes the widget visible.
 */
package fabrica.game.hud;

import fabrica.assets.Assets;
import fabrica.g2d.Position;
import fabrica.g2d.UIGroup;
import fabrica.g2d.UIIcon;
import fabrica.g2d.UILabel;

public class ItemPointsHud extends UIGroup {

    private final UIIcon icon;
    private final UILabel label;
    /**
     * The starting value of -1 makes the first setter call with any non-negative number update the
     * label.
     */
    public short value = -1;

    public ItemPointsHud(final SkillType type) {
        this.width.set(55f);
        this.height.set(25f);

        this.icon = new UIIcon();
        this.icon.width.set(25f);
        this.icon.height.set(25f);
        if (type == SkillType.Damage) {
            this.icon.drawable = Assets.icons.badgeAttack;
        } else if (type == SkillType.Defense) {
            this.icon.drawable = Assets.icons.badgeDefense;
        } else if (type == SkillType.AddLife) {
            this.icon.drawable = Assets.icons.badgeAddLife;
        } else if (type == SkillType.AddEnergy) {
            this.icon.drawable = Assets.icons.badgeAddEnergy;
        } else if (type == SkillType.Health) {
            this.icon.drawable = Assets.icons.badgeHealth;
        } else if (type == SkillType.Rate) {
            this.icon.drawable = Assets.icons.badgeRate;
        }
        this.label = new UILabel("", Assets.font.light);
        // The label starts right after the icon's 25-pixel width.
        this.label.x.set(this.icon.width.value, Position.LEFT);

        this.add(this.icon);
        this.add(this.label);
    }

    public boolean setValue(final short value) {
        if (value != this.value) {
            this.value = value;
            this.label.setText(this.value + "");
            return true;
        } else {
            return false;
        }
    }

    /**
     * Compares the raw float with the cached short but stores the truncated value. So 2.0 after 2
     * is skipped, while 2.5 (stored as 2) is rewritten every time. The label shows one decimal in
     * the default locale's format.
     */
    public boolean setDecimalValue(final float value) {
        if (value != this.value) {
            this.value = (short) value;
            this.label.setText(String.format("%.1f", value));
            return true;
        } else {
            return false;
        }
    }

    /**
     * Rounds up before caching, so 3.2 becomes 4 and -0.5 becomes 0. Visibility is recomputed only
     * when the rounded value changes, so a repeated value keeps the current visibility.
     */
    public void setValue(final float value, final boolean hideIfZero) {
        final short roundedValue = (short) Math.ceil(value);
        if (roundedValue != this.value) {
            this.value = roundedValue;
            this.label.setText(this.value + "");
            if (hideIfZero && (this.value == 0)) {
                this.visible = false;
            } else {
                this.visible = true;
            }
        }
    }

    public void setTextValue(final String value) {
        this.label.setText(value);
        this.visible = true;
    }

    public enum SkillType {
        Health,
        Damage,
        Defense,
        AddLife,
        AddEnergy,
        Rate,
    }

}
