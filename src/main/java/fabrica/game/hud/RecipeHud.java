/*
 * Shows a centred panel, hidden until opened, that describes one recipe. It holds an icon, a
 * translated title, a stat summary built from the item's Dna fields, a two-column grid of
 * ingredients inside a scroll view, and a price box with a buy button. Callers use open, which
 * rebuilds the contents through setDna only when the Dna or Recipe reference differs from the one
 * shown, then makes the panel visible; close just hides it. setDna resizes the whole panel, shows
 * or hides the child panels depending on price and ingredients, then invalidates the layout.
 */
package fabrica.game.hud;

import fabrica.C;
import fabrica.Credit;
import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaMap;
import fabrica.api.dna.Recipe;
import fabrica.api.type.ActionType;
import fabrica.api.type.EquipType;
import fabrica.api.type.SecurityType;
import fabrica.assets.Assets;
import fabrica.g2d.Position;
import fabrica.g2d.UIButton;
import fabrica.g2d.UIControl;
import fabrica.g2d.UIGroup;
import fabrica.g2d.UIIcon;
import fabrica.g2d.UIImage;
import fabrica.g2d.UILabel;
import fabrica.g2d.UIListener;
import fabrica.g2d.UIScrollView;
import fabrica.i18n.Translate;
import fabrica.store.StoreScreen;

public class RecipeHud extends UIGroup {

    private final UIIcon icon;
    private final UILabel title;
    private final UIImage titleLine;
    private final UILabel description;
    private final UIGroup itemsGroup;
    private final UIScrollView scrollView;
    private final UIImage ingPanel;
    private final UIImage pricePanel;
    private final UILabel priceLabel;
    private final UIButton buyButton;

    /**
     * The Dna currently displayed; the buy listener reads it for its tracking event and open
     * compares it by reference to skip rebuilds.
     */
    public Dna dna;
    /**
     * The Recipe currently displayed, compared by reference in open together with dna.
     */
    private Recipe recipe;

    /**
     * Builds the fixed layout once, 600 wide and centred on screen; setDna assigns the height
     * later (400 with ingredients, 230 without), and the panel starts hidden.
     */
    public RecipeHud() {
        hitEnabled = true;
        touchabled = true;
        width.set(600);
        x.center();
        y.center();
        // background
        UIImage panel = new UIImage(Assets.hud.panel);
        add(panel);
        // icon
        icon = new UIIcon();
        icon.setSize(100, 100);
        icon.y.set(10, Position.TOP);
        icon.x.set(10, Position.LEFT);
        add(icon);
        // title
        title = new UILabel("", Assets.font.normal);
        title.x.set(120, Position.LEFT);
        title.y.set(10, Position.TOP);
        title.height.set(30);
        title.color(120, 220, 255);
        add(title);
        // title line
        titleLine = new UIImage(Assets.hud.white);
        titleLine.setSize(470, 1);
        titleLine.color(220, 220, 220);
        titleLine.x.set(120, Position.LEFT);
        titleLine.y.set(40, Position.TOP);
        add(titleLine);
        // description
        description = new UILabel("", Assets.font.normal);
        description.x.set(120, Position.LEFT);
        description.y.set(50, Position.TOP);
        description.height.set(30);
        add(description);
        // items
        itemsGroup = new UIGroup();
        scrollView = new UIScrollView(itemsGroup);
        // The ingredient panel is sized by margins, and setDna later switches its bottom margin
        // between 90, which leaves room for the price row, and 5.
        ingPanel = add(new UIImage(Assets.hud.iconButtonUp));
        ingPanel.margin(5, 140, 5, 100);
        ingPanel.y.set(0, Position.BOTTOM);
        ingPanel.add(scrollView);
        // price label
        pricePanel = add(new UIImage(Assets.hud.iconButtonUp));
        pricePanel.setBounds(5, 10, 210, 80);
        priceLabel = pricePanel.add(new UILabel("", Assets.font.normal, true));
        // buy buton
        buyButton = add(new UIButton(Assets.hud.buttonUp, Assets.hud.buttonDown));
        buyButton.color(20, 250, 50);
        buyButton.width.set(380);
        buyButton.height.set(80);
        buyButton.x.set(5, Position.RIGHT);
        buyButton.y.set(10, Position.BOTTOM);
        buyButton.add(new UILabel(Translate.translate("RecipeHud.BuyCredits"), Assets.font.normal, true));
        // Tapping goes to the store screen, then tracks an event path ending in the displayed
        // Dna's name; dna is read at tap time, so it reflects the last setDna.
        buyButton.listener = new UIListener() {
            @Override
            public void onTap(UIControl sender, float x, float y, int pointer) {
                C.navigate(new StoreScreen(C.game));
                C.track("event/recipe/buy/" + RecipeHud.this.dna.name);
            }
        };
        UIImage icon = new UIImage(Assets.hud.iconStore);
        icon.setBounds(20, 0, 50, 50);
        icon.y.center();
        buyButton.add(icon);
        // hide
        visible = false;
    }

    /**
     * Rebuilds every dynamic part for the given pair; recipe and its ingredients array are
     * dereferenced, so both must be non-null.
     */
    public void setDna(Dna dna, Recipe recipe) {
        this.recipe = recipe;
        this.dna = dna;
        // set icon
        icon.drawable = Assets.icons.findByDna(dna);
        // set header
        title.setText(Translate.translate(dna));
        // set description
        StringBuilder sb = describeDna(dna);
        description.setText(sb.toString());
        // clear items
        itemsGroup.clear();
        // check if the dna has a price
        if (recipe.price > 0) {
            ingPanel.marginBottom = 90;
            buyButton.visible = true;
            pricePanel.visible = true;
            priceLabel.setText(new Credit(recipe.price).toString());
            // The price turns red when the player's credits fall short, e.g. a price of 500
            // against 300 credits, and white otherwise.
            int playerCredits = C.getPlayerCredits();
            if (recipe.price > playerCredits) {
                priceLabel.color(255, 80, 80);
            } else {
                priceLabel.color(255, 255, 255);
            }
        } else {
            ingPanel.marginBottom = 5;
            buyButton.visible = false;
            pricePanel.visible = false;
        }
        // check if the dna has ingredients
        if (recipe.ingredients.length != 0) {
            ingPanel.visible = true;
            height.set(400);
            // set items
            int col = 0;
            int row = 0;
            // Steps two at a time, so a trailing unpaired element is never read; each pair fills
            // the next cell, and col wraps to 0 while row grows after every second cell.
            for (int i = 0; i < recipe.ingredients.length - 1; i += 2) {
                short amountRequired = recipe.ingredients[i];
                int ingredientDnaId = recipe.ingredients[i+1];
                Dna ingredientDna = DnaMap.get(ingredientDnaId);
                String description;
                // An amount of zero or less shows only the ingredient name, without a count.
                if (amountRequired > 0)
                    description = amountRequired + " " + Translate.translate(ingredientDna);
                else
                    description = Translate.translate(ingredientDna);
                // label
                UILabel item = new UILabel(description, Assets.font.normal);
                // Indented 50 pixels so the text sits to the right of the 50 by 50 icon in the
                // same cell.
                item.marginLeft = 50;
                item.height.set(50);
                // At the top of the ingredient's own 50 pixel cell, whatever the last recipe left
                // in the group's height.
                item.y.set(0, Position.TOP);
                // icon
                UIIcon icon = new UIIcon(Assets.icons.findByDna(ingredientDna));
                icon.setBounds(0, 0, 50, 50);
                icon.y.set(0, Position.TOP);
                // group
                UIGroup group = new UIGroup();
                group.add(icon);
                group.add(item);
                addIngredient(group, col, row);
                if (++col >= 2) {
                    col = 0;
                    row++;
                }
            }
            // row counts the rows already filled: 4 or 5 ingredients leave row at 2 and give a
            // height of 50, while 3 or fewer give 0.
            if (row > 1)
                itemsGroup.height.set((row - 1) * 50);
            else
                itemsGroup.height.set(0);
            // Every rebuilt recipe resets the scroll offset to 0.
            scrollView.scrollToVertically(0);
        } else {
            height.set(230);
            ingPanel.visible = false;
        }
        // Requests a layout pass so the new height, margins and visibility take effect.
        invalidate();
    }

    /**
     * Places a cell half the hud's width wide and 50 high at the given column and row of
     * itemsGroup; with width 600, col 1 and row 2 land at x 300 and y 100 from the top.
     */
    private void addIngredient(UIControl control, int col, int row) {
        float w = width.value / 2f;
        float h = 50;
        control.x.set(col * w, Position.LEFT);
        control.y.set(row * h, Position.TOP);
        control.height.set(h);
        control.width.set(w);
        itemsGroup.add(control);
    }

    /**
     * Builds a multi-line summary with one translated line per positive stat or set flag, each
     * ending in a newline. It closes with the item's own description when the key
     * dna.<name>.Description exists. An item with none of these yields an empty builder.
     */
    private StringBuilder describeDna(Dna dna) {
        StringBuilder sb = new StringBuilder();
        if (dna.healthHeal > 0) {
            // With Hand equip, heal amounts are shown per second, as the amount divided by rate.
            if (dna.equip == EquipType.Hand) {
                sb.append(Translate.translateFormat("RecipeHud.Item.HealthHealPerSecond", dna.healthHeal / dna.rate));
            } else {
                sb.append(Translate.translateFormat("RecipeHud.Item.HealthHeal", dna.healthHeal));
            }
            sb.append("\n");
        }
        if (dna.energyHeal > 0) {
            if (dna.equip == EquipType.Hand) {
                sb.append(Translate.translateFormat("RecipeHud.Item.EnergyHealPerSecond", dna.energyHeal / dna.rate));
            } else {
                sb.append(Translate.translateFormat("RecipeHud.Item.EnergyHeal", dna.energyHeal));
            }
            sb.append("\n");
        }
        if (dna.healthDamage > 0) {
            // Explosive items show damage and range as two lines instead of an attack or throw
            // line.
            if (dna.explosionRange > 0) {
                sb.append(Translate.translateFormat("RecipeHud.Item.ExplosionDamage", dna.healthDamage));
                sb.append("\n");
                sb.append(Translate.translateFormat("RecipeHud.Item.ExplosionRange", dna.explosionRange));
            } else {
                // With the Throw action the damage is shown unscaled as throw damage. Otherwise it
                // is shown as an attack divided by rate.
                if (ActionType.match(dna.actions, ActionType.Throw))
                    sb.append(Translate.translateFormat("RecipeHud.Item.ThrowDamage", dna.healthDamage));
                else
                    sb.append(Translate.translateFormat("RecipeHud.Item.Attack", dna.healthDamage / dna.rate));
            }
            sb.append("\n");
        }
        if (dna.defense > 0) {
            sb.append(Translate.translateFormat("RecipeHud.Item.Defense", dna.defense));
            sb.append("\n");
        }
        // Any item that has a container shows its maxWeight capacity.
        if (dna.container != null) {
            sb.append(Translate.translateFormat("RecipeHud.Item.MaxWeight", dna.maxWeight));
            sb.append("\n");
        }
        // Only the Player and Clan security types add a line.
        if (dna.security == SecurityType.Player) {
            sb.append(Translate.translate("RecipeHud.Item.SecurityPlayer"));
            sb.append("\n");
        } else if (dna.security == SecurityType.Clan) {
            sb.append(Translate.translate("RecipeHud.Item.SecurityClan"));
            sb.append("\n");
        }
        if (dna.respawner) {
            sb.append(Translate.translate("RecipeHud.Item.Respawner"));
            sb.append("\n");
        }
        // description
        if (Translate.contains("dna." + dna.name + ".Description")) {
            sb.append(Translate.translate("dna." + dna.name + ".Description"));
            sb.append("\n");
        }
        return sb;
    }

    /**
     * Reference comparison: passing the same objects again only shows the hud again without
     * rebuilding, so the price colour keeps its earlier value.
     */
    public void open(Dna dna, Recipe recipe) {
        if (this.dna != dna || this.recipe != recipe)
            setDna(dna, recipe);
        visible = true;
    }

    public void close() {
        this.visible = false;
    }
}
