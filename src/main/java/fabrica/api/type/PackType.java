/*
 * Purchasable packs, each pairing a credit amount with a product id; findByProductId maps a
 * product id back to its constant.
 */
package fabrica.api.type;

public enum PackType {
    AdFree           (5000, "pack.adfree"),
    Bronze           (1000, "credits.bronze"),
    Silver           (5000, "credits.silver"),
    Gold            (15000, "credits.gold"),
    Diamond         (50000, "credits.diamond"),
    PackBuilder      (5000, "pack.builder"),
    PackChemist      (5000, "pack.chemist"),
    PackEngineer     (5000, "pack.engineer"),
    PackDecorator    (5000, "pack.decorator"),
    PackTailor       (5000, "pack.tailor"),
    PackWeaponsmith  (5000, "pack.weaponsmith"),
    PackFull        (25000, "pack.full");

    /**
     * All holds the four credit tiers from Diamond down to Bronze. AllAndAdFree lists AdFree
     * followed by the same tiers in ascending order.
     */
    public static final PackType[] All = {Diamond, Gold, Silver, Bronze};
    public static final PackType[] AllAndAdFree = {AdFree, Bronze, Silver, Gold, Diamond };

    public int    credits;
    public String productId;

    private PackType(int credits, String productId) {
        this.credits = credits;
        this.productId = productId;
    }

    /**
     * Scans values() in declaration order using case-sensitive equals and returns the first match,
     * or null if none matches. A null argument throws NullPointerException because equals is
     * called on it.
     */
    public static PackType findByProductId(String productId) {
        for (PackType p:PackType.values()) {
            if (productId.equals(p.productId)) { return p; }
        }
        return null;
    }
}
