/*
 * One recipe entry, sent as crafter id, morph flag, price, then ingredients.
 */
package fabrica.api.dna;

public class Recipe
{
    public short crafterDnaId;
    public boolean morphCrafter;
    public short[] ingredients;
    public float price;
}
