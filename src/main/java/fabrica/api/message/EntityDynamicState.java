/*
 * Holds an entity's id with its maximum health and energy, and sends them as an int and two
 * shorts. The two-argument constructor seeds both maximums from the Dna's health and energy.
 * lastModified is transient and is not read, written or copied here.
 */
package fabrica.api.message;

import fabrica.api.dna.Dna;
import fabrica.network.Message;
import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;

import java.io.IOException;

public class EntityDynamicState implements Message
{
    public int id;
    public short maxHealth;
    public short maxEnergy;
    
    public transient long lastModified;
    
    public EntityDynamicState(){}
    
    public EntityDynamicState( int id, Dna dna )
    {
        this.id = id;
        this.maxHealth = dna.health;
        this.maxEnergy = dna.energy;
    }
    
    public void read( MessageInputStream in ) throws IOException
    {
        this.id = in.readInt();
        this.maxHealth = in.readShort();
        this.maxEnergy = in.readShort();
    }

    public void write( MessageOutputStream out ) throws IOException
    {
        out.writeInt( this.id );
        out.writeShort( this.maxHealth );
        out.writeShort( this.maxEnergy );
    }

    public void copyFrom( EntityDynamicState src )
    {
        this.id = src.id;
        this.maxHealth = src.maxHealth;
        this.maxEnergy = src.maxEnergy;
    }
}
