/*
 * Keeps a list of item states that is also a message, identified by an int id and a byte change
 * counter. Callers bump the counter with modified() after editing the list. sync() compares the
 * counter and id with a source and, only if either differs, copies the source in and returns true,
 * so holders can skip work when nothing changed. On the wire the message is the int id, a short
 * count, then each ItemState.
 */
package fabrica.api.message;

import fabrica.network.Message;
import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;
import fabrica.utils.List;

import java.io.IOException;

public class ContainerState extends List< ItemState > implements Message
{
    public int id;
    public byte changeCount;
    
    public void modified()
    {
        // sync tests only for inequality, so wrapping from 127 to -128 still counts as a change.
        this.changeCount++;
    }
    
    public boolean sync( ContainerState src )
    {
        boolean changed = false;
        // A null source is treated as unchanged and leaves this container as it is.
        if ( (src != null) && ( (src.changeCount != this.changeCount) || (src.id != this.id) ) )
        {
            this.changeCount = src.changeCount;
            this.copyFrom( src );
            changed = true;
        }
        return changed;
    }
    
    /**
     * Reuses existing ItemState objects and appends new ones only when src is longer. The change
     * count is not copied here; sync() sets it.
     */
    public void copyFrom( ContainerState src )
    {
        this.id = src.id;
        // Copy items
        for ( int i = 0; i < src.size; ++i )
        {
            // Indices beyond the current size get new ItemState objects. Lower indices are
            // overwritten in place, so references to existing items see the new values.
            if ( i >= this.size )
            {
                ItemState itemState = new ItemState();
                itemState.copyFrom( src.items[ i ] );
                this.add( itemState );
            }
            else
            {
                this.items[ i ].copyFrom( src.items[ i ] );
            }
        }
        // When src is shorter, this only lowers the logical size; surplus item objects remain in
        // the backing array.
        this.size = src.size;
    }
    
    protected ItemState[] createArray( int size )
    {
        return new ItemState[ size ];
    }
    
    public void read( MessageInputStream in ) throws IOException
    {
        this.id = in.readInt();
        // Existing items are dropped before the received ones are appended, so read replaces the
        // contents rather than merging.
        this.clear();
        int count = in.readShort();
        for ( int i = 0; i < count; ++i )
        {
            ItemState item = new ItemState();
            item.read( in );
            this.add( item );
        }
    }
    
    public void write( MessageOutputStream out ) throws IOException
    {
        out.writeInt( this.id );
        out.writeShort( this.size );
        for ( int i = 0; i < this.size; ++i ) this.items[ i ].write( out );
    }
    
    /**
     * Linear scan that returns the first item with that dna id, or null when none is found.
     */
    public ItemState findByDnaId( short dnaId )
    {
        for ( int i = 0; i < this.size; ++i ) if ( this.items[ i ].dnaId == dnaId ) return this.items[ i ];
        return null;
    }
    
    public ItemState findByFirstEntityId( int id )
    {
        for ( int i = 0; i < this.size; ++i ) if ( this.items[ i ].firstEntityId == id ) return this.items[ i ];
        return null;
    }
}
