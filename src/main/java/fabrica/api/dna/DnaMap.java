/*
 * Keeps a static registry of DNA definitions that init builds from a DnaList: an id-indexed array,
 * a lowercase-name map, the set of DNAs with recipes and the list of player DNAs. init must run
 * before any other method, because every lookup reads fields that are null until then, and calling
 * it again replaces all indexes.
 */
package fabrica.api.dna;

import fabrica.api.type.Group;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class DnaMap
{
    /**
     * Size of the id array; an id outside 0 to 4999 makes get or init throw
     * ArrayIndexOutOfBoundsException.
     */
    public static final int MAX_ID = 5000;
    
    private static DnaList dnaList;
    private static Dna[] mapById;
    private static HashMap<String, Dna> mapByName;
    private static ArrayList<Dna> players;
    private static Set<Dna> recipes;

    public static boolean isEmpty()
    {
        return mapByName.isEmpty();
    }

    public static Dna get(int id)
    {
        Dna dna = mapById[id];
        if (dna == null) throw new IllegalStateException("Unable to find DNA with id " + id);
        return dna;
    }

    public static Dna get(String name)
    {
        // Lowercasing the key makes lookups case-insensitive; a missing name throws instead of
        // returning null.
        Dna dna = mapByName.get(name.toLowerCase());
        if (dna == null) throw new IllegalStateException("Unable to find DNA with name " + name);
        return dna;
    }
    
    public static boolean contains(String name)
    {
        return mapByName.containsKey(name.toLowerCase());
    }

    public static void init(DnaList list)
    {
        DnaMap.recipes = new HashSet<>();
        DnaMap.mapById = new Dna[MAX_ID];
        DnaMap.mapByName = new HashMap<>();
        DnaMap.players = new ArrayList<>();
        DnaMap.dnaList = list;
        
        // A later entry with the same id or lowercased name overwrites an earlier one, so listAll
        // holds only the last of each name.
        for (int i = 0; i < dnaList.dnas.length; i++)
        {
            Dna dna = dnaList.dnas[i];
            mapById[dna.id] = dna;
            
            mapByName.put(dna.name.toLowerCase(), dna);
            
            if (dna.recipes.length > 0) recipes.add(dna);
            // Players are DNAs whose group carries the Player bit, with id 1 excluded.
            if (Group.hasGroup(dna.group, Group.Player) && dna.id != 1) players.add(dna);
        }
    }

    public static Collection<Dna> listAll()
    {
        return mapByName.values();
    }

    public synchronized static DnaList getDnaList()
    {
        return dnaList;
    }

    public static Set<Dna> getRecipes()
    {
        return recipes;
    }

    public static ArrayList<Dna> getPlayers()
    {
        return players;
    }
}
