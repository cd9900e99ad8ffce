/*
 * Carries an entity's state as a delta message. A modifiedStates bitmask picks which field groups
 * (creation, character, position, motion, life, target, equipment) follow the id on the wire. Each
 * set method writes its fields and raises the group's bit both in modifiedStates, which decides
 * what write sends, and in the transient availableStates, which records what this object holds.
 * copyFrom pulls chosen groups from another instance and marks them modified. Groups follow one
 * another with no separators, so read and write must test the bits in the same order.
 */
package fabrica.api.message;

import fabrica.api.dna.Dna;
import fabrica.network.Message;
import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;

import java.io.IOException;

public class EntityState implements Message
{
    public static final short VERSION = 4;
    public static final short NO_VERSION = -1;
    
    public int id;
    
    /**
     * Bitmask of State flags whose groups write emits. read replaces it with the received mask but
     * leaves availableStates alone.
     */
    public byte modifiedStates = 0;
    /**
     * Transient, so it is never sent. It records the groups set on this object, and removeState
     * can clear bits from it.
     */
    public transient byte availableStates = 0;
    
    public short dnaId; // State
    public String name; // State
    public float x; // State
    public float y; // State
    public short rotation; // State
    
    public float destX; // State
    public float destY; // State
    public float destTime; // State
    
    public float health; // State
    public float energy; // State
    public float attention; // State
    public byte temperature; // State
    public float timer; // State
    public float credits; // State
    public byte playerType; // State
    public int creatorId; // State
    public short clanId; // State
    public float quality; // State

    public byte targetType; // State
    public int targetId; // State
    public short modifierDnaId; // State

    public short weight; // State
    public short damage; // State
    public short defense; // State
    
    public byte hairModel; // State
    public byte bodyModel; // State
    public byte legsModel; // State
    
    /**
     * Final, so read and copyFrom refill this same list in place instead of swapping in another.
     */
    public final EquipStateList equippedDnas = new EquipStateList();
    
    // Set states
    
    public void setCreationState( Dna dna, int creatorId, short clanId, byte playerType, float quality )
    {
        this.dnaId = dna.id;
        this.playerType = playerType;
        this.creatorId = creatorId;
        this.clanId = clanId;
        this.quality = quality;
        this.setCreationStateModified();
    }
    
    /**
     * For callers that changed creation fields directly, this flags the group so it gets sent.
     */
    public void setCreationStateModified()
    {
        this.modifiedStates |= State.Creation;
        this.availableStates |= State.Creation;
    }
    
    public void setCharState( String name, byte hairModel, byte bodyModel, byte legsModel )
    {
        this.name = name;
        this.hairModel = hairModel;
        this.bodyModel = bodyModel;
        this.legsModel = legsModel;
        this.setCharStateModified();
    }
    
    public void setCharStateModified()
    {
        this.modifiedStates |= State.Char;
        this.availableStates |= State.Char;
    }
    
    /**
     * rotation keeps its current value but is resent, because the whole position group is flagged.
     */
    public void setPositionState( float x, float y )
    {
        this.modifiedStates |= State.Position;
        this.availableStates |= State.Position;
        this.x = x;
        this.y = y;
    }
    
    /**
     * rotation is narrowed to a short, so values outside -32768..32767 wrap.
     */
    public void setPositionState( float x, float y, int rotation )
    {
        this.modifiedStates |= State.Position;
        this.availableStates |= State.Position;
        this.x = x;
        this.y = y;
        this.rotation = (short)rotation;
    }
    
    /**
     * Only rotation changes; x and y are resent with their current values.
     */
    public void setPositionState( int rotation )
    {
        this.modifiedStates |= State.Position;
        this.availableStates |= State.Position;
        this.rotation = (short)rotation;
    }
    
    /**
     * On the wire destX and destY keep 0.1 precision and destTime keeps 0.001 precision, so after
     * scaling they must fit a short (destTime at most 32.767).
     */
    public void setMotionState( float destX, float destY, float destTime, float speed )
    {
        this.modifiedStates |= State.Motion;
        this.availableStates |= State.Motion;
        this.destX = destX;
        this.destY = destY;
        this.destTime = destTime;
    }
    
    public void setLifeState( float health, float energy )
    {
        setLifeStateModified();
        this.health = health;
        this.energy = energy;
    }
    
    /**
     * attention is stored as a float here but is sent as a single byte.
     */
    public void setLifeState( float health, float energy, byte attention, byte temperature, float credits )
    {
        setLifeStateModified();
        this.health = health;
        this.energy = energy;
        this.credits = credits;
        this.attention = attention;
        this.temperature = temperature;
    }
    
    /**
     * The whole life group is flagged, so health, energy and credits are resent along with the
     * timer.
     */
    public void setLifeStateTimer( float timer )
    {
        setLifeStateModified();
        this.timer = timer;
    }
    
    public void setLifeStateModified()
    {
        this.modifiedStates |= State.Life;
        this.availableStates |= State.Life;
    }
    
    /**
     * weight, damage, defense and equippedDnas have no setter here; callers change them directly
     * and then call this.
     */
    public void setEquipStateModified()
    {
        this.modifiedStates |= State.Equip;
        this.availableStates |= State.Equip;
    }
    
    public void setTargetState( byte targetType, int targetId, short modifierDnaId )
    {
        this.modifiedStates |= State.Target;
        this.availableStates |= State.Target;
        this.targetType = targetType;
        this.targetId = targetId;
        this.modifierDnaId = modifierDnaId;
    }
    
    /**
     * Clears the target by zeroing its fields while still flagging the group, so receivers get the
     * zeros.
     */
    public void setTargetStateStopped()
    {
        this.availableStates |= State.Target;
        this.modifiedStates |= State.Target;
        this.targetType = 0;
        this.targetId = 0;
        this.modifierDnaId = 0;
    }
    
    /**
     * Reads the id and the mask, then each group whose bit is set, in the same order write uses.
     * Groups missing from the mask keep their previous values, so one instance can accumulate
     * successive deltas.
     */
    public void readVersion( MessageInputStream in, short version ) throws IOException
    {
        this.id = in.readInt();
        this.modifiedStates = in.readByte();
        if ( ( this.modifiedStates & State.Creation ) == State.Creation )
        {
            // States
            this.dnaId = in.readShort();
            this.creatorId = in.readInt();
            this.clanId = in.readShort();
            this.playerType = in.readByte();
            // Undoes the *60 scaling in write: a byte of 30 becomes 0.5.
            this.quality = in.readByte() / 60f;
        }
        if ( ( this.modifiedStates & State.Char ) == State.Char )
        {
            this.name = in.readUTF();
            this.hairModel = in.readByte();
            this.bodyModel = in.readByte();
            this.legsModel = in.readByte();
        }
        if ( ( this.modifiedStates & State.Position ) == State.Position )
        {
            // States
            this.x = in.readFloat();
            this.y = in.readFloat();
            this.rotation = in.readShort();
        }
        if ( ( this.modifiedStates & State.Motion ) == State.Motion )
        {
            // States
            this.destX = in.readShort() / 10f;
            this.destY = in.readShort() / 10f;
            this.destTime = in.readShort() / 1000f;
        }
        if ( ( this.modifiedStates & State.Life ) == State.Life )
        {
            // States
            this.health = in.readShort();
            this.energy = in.readShort();
            this.attention = in.readByte();
            this.temperature = in.readByte();
            this.timer = in.readShort();
            this.credits = in.readFloat();
        }
        if ( ( this.modifiedStates & State.Target ) == State.Target )
        {
            // States
            this.targetType = in.readByte();
            this.targetId = in.readInt();
            this.modifierDnaId = in.readShort();
        }
        if ( ( this.modifiedStates & State.Equip ) == State.Equip )
        {
            // States
            this.weight = in.readShort();
            this.damage = in.readShort();
            this.defense = in.readShort();
            // Refills the existing equipment list with the received entries.
            this.equippedDnas.read( in );
        }
    }
    
    public void read( MessageInputStream in ) throws IOException
    {
        this.readVersion( in, NO_VERSION );
    }

    public void write( MessageOutputStream out ) throws IOException
    {
        // Attrib
        out.writeInt( this.id );
        // The mask goes right after the id so the reader knows which groups follow.
        out.writeByte( this.modifiedStates );
        if ( ( this.modifiedStates & State.Creation ) == State.Creation )
        {
            // States
            out.writeShort( this.dnaId );
            out.writeInt( this.creatorId );
            out.writeShort( this.clanId );
            out.writeByte( this.playerType );
            // For example, 0.75 becomes 45 and reads back as 0.75, while 0.76 gives 45.6, which is
            // truncated to 45.
            out.writeByte( (byte)( this.quality * 60 ) );
        }
        if ( ( this.modifiedStates & State.Char ) == State.Char )
        {
            // States
            out.writeUTF( ( this.name == null ) ? "" : this.name );
            out.writeByte( this.hairModel );
            out.writeByte( this.bodyModel );
            out.writeByte( this.legsModel );
        }
        if ( ( this.modifiedStates & State.Position ) == State.Position )
        {
            // States
            out.writeFloat( this.x );
            out.writeFloat( this.y );
            out.writeShort( this.rotation );
        }
        if ( ( this.modifiedStates & State.Motion ) == State.Motion )
        {
            // States
            out.writeShort( (short)( this.destX * 10 ) );
            out.writeShort( (short)( this.destY * 10 ) );
            out.writeShort( (short)( this.destTime * 1000 ) );
        }
        if ( ( this.modifiedStates & State.Life ) == State.Life )
        {
            // States
            out.writeShort( (short)this.health );
            out.writeShort( (short)this.energy );
            out.writeByte( (byte)this.attention );
            out.writeByte( this.temperature );
            out.writeShort( (short)this.timer );
            out.writeFloat( this.credits );
        }
        if ( ( this.modifiedStates & State.Target ) == State.Target )
        {
            // States
            out.writeByte( this.targetType );
            out.writeInt( this.targetId );
            out.writeShort( this.modifierDnaId );
        }
        if ( ( this.modifiedStates & State.Equip ) == State.Equip )
        {
            // States
            out.writeShort( this.weight );
            out.writeShort( this.damage );
            out.writeShort( this.defense );
            this.equippedDnas.write( out );
        }
    }

    /**
     * Always copies the id, then only the groups flagged in states, OR-ing each copied group's bit
     * into modifiedStates. With resetModifiedStates true, the result marks exactly the copied
     * groups; otherwise the bits add to those already set. availableStates is not changed. For
     * example, states = Position|Life (0x06) with reset gives modifiedStates 0x06.
     */
    public void copyFrom( int states, EntityState src, boolean resetModifiedStates )
    {
        this.id = src.id;
        if ( resetModifiedStates ) this.modifiedStates = 0;
        if ( ( states & State.Creation ) == State.Creation )
        {
            // States
            this.dnaId = src.dnaId;
            this.creatorId = src.creatorId;
            this.clanId = src.clanId;
            this.playerType = src.playerType;
            this.quality = src.quality;
            this.modifiedStates |= State.Creation;
        }
        if ( ( states & State.Char ) == State.Char )
        {
            // States
            this.name = src.name;
            this.hairModel = src.hairModel;
            this.bodyModel = src.bodyModel;
            this.legsModel = src.legsModel;
            this.modifiedStates |= State.Char;
        }
        if ( ( states & State.Position ) == State.Position )
        {
            // States
            this.x = src.x;
            this.y = src.y;
            this.rotation = src.rotation;
            this.modifiedStates |= State.Position;
        }
        if ( ( states & State.Motion ) == State.Motion )
        {
            // States
            this.destX = src.destX;
            this.destY = src.destY;
            this.destTime = src.destTime;
            this.modifiedStates |= State.Motion;
        }
        if ( ( states & State.Life ) == State.Life )
        {
            // States
            this.health = src.health;
            this.energy = src.energy;
            this.attention = src.attention;
            this.temperature = src.temperature;
            this.timer = src.timer;
            this.credits = src.credits;
            this.modifiedStates |= State.Life;
        }
        if ( ( states & State.Target ) == State.Target )
        {
            // States
            this.targetType = src.targetType;
            this.targetId = src.targetId;
            this.modifierDnaId = src.modifierDnaId;
            this.modifiedStates |= State.Target;
        }
        if ( ( states & State.Equip ) == State.Equip )
        {
            // States
            this.weight = src.weight;
            this.damage = src.damage;
            this.defense = src.defense;
            // Copies the entries into this list rather than sharing src's list.
            this.equippedDnas.copyFrom( src.equippedDnas );
            this.modifiedStates |= State.Equip;
        }
    }
    
    /**
     * Uses only id, matching equals, so states with the same id hash alike whatever their other
     * fields.
     */
    public int hashCode()
    {
        return id + 31;
    }

    /**
     * Equal when both objects are exactly this class (getClass excludes subclasses) and share an
     * id.
     */
    public boolean equals( Object obj )
    {
        if ( this != obj )
        {
            if ( obj == null ) return false;
            if ( getClass() != obj.getClass() ) return false;
            EntityState other = (EntityState)obj;
            if ( id != other.id ) return false;
        }
        return true;
    }
    
    /**
     * Formats as id [dnaId] name x:y, leaving out the name when null, for example "7 [12] Bob
     * 1.0:2.0".
     */
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append( id );
        sb.append( " [" );
        sb.append( this.dnaId );
        sb.append( "] " );
        if ( this.name != null )
        {
            sb.append( this.name );
            sb.append( " " );
        }
        sb.append( this.x );
        sb.append( ":" );
        sb.append( this.y );
        return sb.toString();
    }
    
    /**
     * Clears bits in each mask only when all bits of state are set there. A multi-bit state that
     * is only partly set in a mask leaves that mask unchanged.
     */
    public void removeState( byte state )
    {
        if ( ( this.modifiedStates & state ) == state ) this.modifiedStates ^= state;
        if ( ( this.availableStates & state ) == state ) this.availableStates ^= state;
    }
    
    /**
     * Each set group adds its label followed by " |", for example "7 [12] Bob Position |Life |".
     */
    public String toStringModifiedStates()
    {
        StringBuilder sb = new StringBuilder();
        sb.append( id );
        sb.append( " [" );
        sb.append( this.dnaId );
        sb.append( "] " );
        if ( this.name != null )
        {
            sb.append( this.name );
            sb.append( " " );
        }
        if ( ( this.modifiedStates & State.Creation ) == State.Creation ) sb.append( "Creation |" );
        if ( ( this.modifiedStates & State.Position ) == State.Position ) sb.append( "Position |" );
        if ( ( this.modifiedStates & State.Motion ) == State.Motion ) sb.append( "Motion |" );
        if ( ( this.modifiedStates & State.Life ) == State.Life ) sb.append( "Life |" );
        if ( ( this.modifiedStates & State.Target ) == State.Target ) sb.append( "Target |" );
        if ( ( this.modifiedStates & State.Equip ) == State.Equip ) sb.append( "Equip |" );
        return sb.toString();
    }
}
