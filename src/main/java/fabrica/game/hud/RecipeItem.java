/*
 * Extends ItemState with the recipe it comes from, purchase and crafting settings, and a price.
 * Equality and hashing combine ItemState's own result with the recipe. The natural order sorts by
 * the Dna's order and then by its category.
 */
package fabrica.game.hud;

import fabrica.api.dna.Dna;
import fabrica.api.dna.Recipe;
import fabrica.api.message.ItemState;

public class RecipeItem extends ItemState implements Comparable<RecipeItem> {

    public Dna dna;
    public Recipe recipe;
    public byte recipeIndex;
    public boolean canPurchase;
    public CraftingMode craftingMode;
    public short craftingAmount;
    protected float price;

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + ((recipe == null) ? 0 : recipe.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        if (getClass() != obj.getClass())
            return false;
        RecipeItem other = (RecipeItem) obj;
        if (recipe == null) {
            if (other.recipe != null)
                return false;
        } else if (!recipe.equals(other.recipe))
            return false;
        return true;
    }

    /**
     * Only dna.order and then dna.category decide the order, e.g. order 1 sorts before order 2
     * whatever the categories; both items must have dna set.
     */
    @Override
    public int compareTo(RecipeItem other) {
        if (dna.order < other.dna.order)
            return -1;
        if (dna.order > other.dna.order)
            return 1;

        if (dna.category < other.dna.category)
            return -1;
        if (dna.category > other.dna.category)
            return 1;

        return 0;
    }

    public static enum CraftingMode {
        Pick, Drop, Morph
    }
}
