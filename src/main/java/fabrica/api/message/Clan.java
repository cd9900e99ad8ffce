/*
 * Describes a clan as a message made of a short id, a tag string, an int color and a name string,
 * serialized in that order. toString gives "[id] tag name", for example "[3] ABC Alpha" for id 3,
 * tag ABC and name Alpha.
 */
package fabrica.api.message;

import fabrica.network.Message;
import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;

import java.io.IOException;

public class Clan implements Message
{
    public short id;
    public String tag;
    public int color;
    public String name;
    
    public void read( MessageInputStream in ) throws IOException
    {
        this.id = in.readShort();
        this.tag = in.readUTF();
        this.color = in.readInt();
        this.name = in.readUTF();
    }

    public void write( MessageOutputStream out ) throws IOException
    {
        out.writeShort( this.id );
        out.writeUTF( this.tag );
        out.writeInt( this.color );
        out.writeUTF( this.name );
    }
    
    public String toString()
    {
        return "[" + id + "] " + tag + " " + name;
    }
}
