/*
 * Sends a variable-length array of Clan entries, prefixed by a short count. read discards the
 * current array, allocates a new one of the received size and reads each Clan into it in turn.
 */
package fabrica.api.message;

import fabrica.network.Message;
import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;

import java.io.IOException;

public class ClanList implements Message
{
    public Clan items[];
    
    public ClanList()
    {
        // Starting with an empty array lets write on a fresh instance emit a count of zero.
        this.items = new Clan[ 0 ];
    }
    
    public void read( MessageInputStream in ) throws IOException
    {
        this.items = new Clan[ in.readShort() ];
        for ( int i = 0; i < this.items.length; ++i )
        {
            this.items[ i ] = new Clan();
            this.items[ i ].read( in );
        }
    }

    public void write( MessageOutputStream out ) throws IOException
    {
        out.writeShort( this.items.length );
        for ( int i = 0; i < this.items.length; ++i ) this.items[ i ].write( out );
    }
}
