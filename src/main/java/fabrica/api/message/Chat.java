/*
 * Holds one chat line (an int id, a channel byte, a sender and a message) and exchanges it as a
 * message in that field order. write sends an empty string in place of a null sender or message,
 * so a reader gets "" and never null. copyFrom copies all four fields and returns this, so calls
 * can be chained.
 */
package fabrica.api.message;

import fabrica.api.type.ChatChannel;
import fabrica.network.Message;
import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;

import java.io.IOException;

public class Chat implements Message
{
    public int id;
    public byte channel;
    public String sender;
    public String message;
    
    public Chat(){}
    
    /**
     * Defaults to id 0 and the SYSTEM channel for callers that only have a sender and text.
     */
    public Chat( String sender, String message )
    {
        id = 0;
        channel = ChatChannel.SYSTEM;
        this.sender = sender;
        this.message = message;
    }
    
    public Chat( int id, byte channel, String sender, String message )
    {
        this.id = id;
        this.channel = channel;
        this.sender = sender;
        this.message = message;
    }
    
    public void read( MessageInputStream in ) throws IOException
    {
        id = in.readInt();
        channel = in.readByte();
        sender = in.readUTF();
        message = in.readUTF();
    }

    public void write( MessageOutputStream out ) throws IOException
    {
        out.writeInt( id );
        out.writeByte( channel );
        // Null becomes "" only on the way out; the object's own fields stay null.
        out.writeUTF( ((sender == null) ? "" : sender) );
        out.writeUTF( ((message == null) ? "" : message) );
    }
    
    public Chat copyFrom( Chat src )
    {
        id = src.id;
        sender = src.sender;
        message = src.message;
        channel = src.channel;
        return this;
    }
}
