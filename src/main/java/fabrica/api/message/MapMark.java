/*
 * Represents a map marker with an expiry byte, an id, short coordinates, a dna id and a tag, sent
 * in that order. lastModified is transient and is not serialized or copied. set updates the id,
 * dna id and position and tells the caller whether to treat the mark as changed.
 */
package fabrica.api.message;

import fabrica.network.Message;
import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;

import java.io.IOException;

public class MapMark implements Message
{
    public byte expires;
    public int id;
    public short x;
    public short y;
    public short dnaId;
    public String tag;
    
    public transient long lastModified;
    
    public void read( MessageInputStream in ) throws IOException
    {
        this.expires = in.readByte();
        this.id = in.readInt();
        this.x = in.readShort();
        this.y = in.readShort();
        this.dnaId = in.readShort();
        this.tag = in.readUTF();
    }

    public void write( MessageOutputStream out ) throws IOException
    {
        out.writeByte( this.expires );
        out.writeInt( this.id );
        out.writeShort( this.x );
        out.writeShort( this.y );
        out.writeShort( this.dnaId );
        out.writeUTF( this.tag );
    }
    
    public void copyFrom( MapMark src )
    {
        this.expires = src.expires;
        this.id = src.id;
        this.x = src.x;
        this.y = src.y;
        this.dnaId = src.dnaId;
        this.tag = src.tag;
    }
    
    public boolean set( int id, short dnaId, short x, short y )
    {
        // Also reports a change whenever expires is 0, even if nothing else differs. Setting the
        // same values on a mark with expires 0 therefore returns true, and set itself never
        // changes expires.
        boolean changed = ( this.id != id ) || ( this.dnaId != dnaId ) || ( this.x != x ) || ( this.y != y ) || ( this.expires == 0 );
        this.id = id;
        this.dnaId = dnaId;
        this.x = x;
        this.y = y;
        return changed;
    }
}
