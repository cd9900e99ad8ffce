/*
 * Pairs a category's display label with the byte code used to match entries against it.
 */
package fabrica.glossary;

public class DnaCategory {
  public String name;
  public byte category;
}
