/*
 * Carries a character's dna id and three appearance bytes (hair, body and legs models) as a
 * network message. read and write handle one short and then three bytes in the same order, and
 * copyFrom overwrites every field from another instance.
 */
package fabrica.api.message;

import fabrica.network.Message;
import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;

import java.io.IOException;

public class CharState implements Message
{
    public short dnaId;
    public byte hairModel;
    public byte bodyModel;
    public byte legsModel;
    
    public void read( MessageInputStream in ) throws IOException
    {
        dnaId = in.readShort();
        hairModel = in.readByte();
        bodyModel = in.readByte();
        legsModel = in.readByte();
    }

    public void write( MessageOutputStream out ) throws IOException
    {
        out.writeShort( dnaId );
        out.writeByte( hairModel );
        out.writeByte( bodyModel );
        out.writeByte( legsModel );
    }

    public void copyFrom( CharState src )
    {
        dnaId = src.dnaId;
        hairModel = src.hairModel;
        bodyModel = src.bodyModel;
        legsModel = src.legsModel;
    }
}
