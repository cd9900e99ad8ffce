/*
 * Asks to ignore or unignore a user: action is IGNORE (1) or UNIGNORE (2), and user names the
 * target. It is written as one byte followed by a string and read back in the same order.
 */
package fabrica.api.message;

import fabrica.network.Message;
import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;

import java.io.IOException;

public class Social implements Message
{
    public static final byte IGNORE = 1;
    public static final byte UNIGNORE = 2;
    
    public byte action; // State
    public String user; // State
    
    public Social(){}
    
    public Social( byte action, String user )
    {
        this.action = action;
        this.user = user;
    }
    
    public void read( MessageInputStream in ) throws IOException
    {
        this.action = in.readByte();
        this.user = in.readUTF();
    }

    public void write( MessageOutputStream out ) throws IOException
    {
        out.writeByte( this.action );
        out.writeUTF( this.user );
    }
}
