/*
 * Wraps an array of Dna definitions as a single Message, sent as a signed short count followed by
 * each Dna's own encoding in array order.
 */
package fabrica.api.dna;

import fabrica.network.Message;
import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;

import java.io.IOException;

public class DnaList implements Message
{
    public Dna[] dnas;

    @Override
    public void read(MessageInputStream in) throws IOException
    {
        // The count is a signed short, so lists of up to 32767 entries round-trip; each Dna.read
        // leaves the stream at the start of the next entry.
        int size = in.readShort();

        dnas = new Dna[size];
        for (int i = 0; i < size; i++)
        {
            Dna dna = new Dna();
            dna.read(in);
            dnas[i] = dna;
        }
    }

    @Override
    public void write(MessageOutputStream out) throws IOException
    {
        // dnas must be set before write, since its length is sent first.
        out.writeShort(dnas.length);
        for (int i = 0; i < dnas.length; i++)
        {
            dnas[i].write(out);
        }
    }
}
