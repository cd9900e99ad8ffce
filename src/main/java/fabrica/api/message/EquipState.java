/*
 * Pairs an equipped item's dna id with the slot byte it occupies.
 */
package fabrica.api.message;

public class EquipState
{
    public short dnaId;
    public byte slot;
    
    public void copyFrom( EquipState src )
    {
        dnaId = src.dnaId;
        slot = src.slot;
    }
}
