/*
 * Describes a stack of items, its owner, quality, equip slot, rotation, health and energy as a
 * fixed-layout message whose fields are read and written in declaration order. quality is packed
 * into one byte. copyFrom overwrites every field. equals and hashCode depend only on dnaId and
 * ownerId, so stacks of the same kind held by the same owner count as equal whatever their amount
 * or quality.
 */
package fabrica.api.message;

import fabrica.network.Message;
import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;

import java.io.IOException;

public class ItemState implements Message
{
    public short amount;
    public int firstEntityId;
    public short dnaId;
    public int ownerId;
    public short ownerDnaId;
    public float quality;
    public byte equippedAt;
    public short rotation;
    public short health;
    public short energy;
    
    public void read( MessageInputStream in ) throws IOException
    {
        this.amount = in.readShort();
        this.firstEntityId = in.readInt();
        this.dnaId = in.readShort();
        this.ownerId = in.readInt();
        this.ownerDnaId = in.readShort();
        // quality travels as a byte holding quality*60: 1.0 is sent as 60 and read back as 1.0.
        // The cast in write truncates any step finer than 1/60.
        this.quality = in.readByte() / 60f;
        this.equippedAt = in.readByte();
        this.rotation = in.readShort();
        this.health = in.readShort();
        this.energy = in.readShort();
    }

    public void write( MessageOutputStream out ) throws IOException
    {
        out.writeShort( this.amount );
        out.writeInt( this.firstEntityId );
        out.writeShort( this.dnaId );
        out.writeInt( this.ownerId );
        out.writeShort( this.ownerDnaId );
        out.writeByte( (byte)( this.quality * 60 ) );
        out.writeByte( this.equippedAt );
        out.writeShort( this.rotation );
        out.writeShort( this.health );
        out.writeShort( this.energy );
    }

    public void copyFrom( ItemState src )
    {
        this.amount = src.amount;
        this.firstEntityId = src.firstEntityId;
        this.dnaId = src.dnaId;
        this.ownerId = src.ownerId;
        this.ownerDnaId = src.ownerDnaId;
        this.quality = src.quality;
        this.equippedAt = src.equippedAt;
        this.rotation = src.rotation;
        this.health = src.health;
        this.energy = src.energy;
    }
    
    public String toString()
    {
        return "ItemState: " + this.ownerDnaId + ". " + this.amount + " " + this.dnaId + " quality=" + this.quality + " id=" + this.firstEntityId + " equippedAt=" + this.equippedAt;
    }
    
    /**
     * For example, dnaId 2 and ownerId 5 give 31*(31*1+2)+5 = 1028.
     */
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + dnaId;
        result = prime * result + ownerId;
        return result;
    }

    /**
     * Consistent with hashCode: equality needs the same class, dnaId and ownerId.
     */
    public boolean equals( Object obj )
    {
        if ( this != obj )
        {
            if ( obj == null ) return false;
            if ( getClass() != obj.getClass() ) return false;
            ItemState other = (ItemState)obj;
            if ( dnaId != other.dnaId ) return false;
            if ( ownerId != other.ownerId ) return false;
        }
        return true;
    }
}
