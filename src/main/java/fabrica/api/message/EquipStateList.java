/*
 * Keeps a growable array of EquipState entries in which only the first size slots are live. It is
 * sent as a byte count, then a short dna id and a byte slot for each entry. Entry objects beyond
 * size are kept and reused by add, so copyFrom and read reset size and refill without allocating
 * new entries once capacity is enough.
 */
package fabrica.api.message;

import fabrica.network.Message;
import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;

import java.io.IOException;

public class EquipStateList implements Message
{
    public EquipState[] items;
    public int size = 0;
    
    public void add( short dnaId, byte slot )
    {
        // The array is created with 8 slots on first use and grows by 8 whenever full, so the
        // ninth add grows it from 8 to 16.
        if ( ( items == null ) || ( size >= items.length ) ) expandCapacity();
        if ( items[ size ] == null ) items[ size ] = new EquipState();
        items[ size ].dnaId = dnaId;
        items[ size ].slot = slot;
        size++;
    }

    private void expandCapacity()
    {
        if ( items == null ) items = new EquipState[ 8 ];
        else
        {
            EquipState[] newItems = new EquipState[ items.length + 8 ];
            if ( size > 0 ) System.arraycopy( items, 0, newItems, 0, items.length );
            items = newItems;
        }
    }
    
    public void removeByValue( EquipState item )
    {
        // Matches by reference, not by field values, and removes only the first identical object.
        if ( items != null ) for ( int i = 0; i < size; ++i ) if ( items[ i ] == item )
        {
            removeByIndex( i );
            return;
        }
    }
    
    /**
     * Moves the last live entry into the gap, so order is not kept. The removed object is parked
     * just past size for reuse: removing index 0 of [A,B,C] leaves [C,B] with A at index 2.
     */
    public void removeByIndex( int index )
    {
        if ( items != null )
        {
            size--;
            EquipState item = items[ index ];
            items[ index ] = items[ size ];
            items[ size ] = item;
        }
    }
    
    public void copyFrom( EquipStateList src )
    {
        // Resetting size first overwrites the existing entry objects instead of appending to them.
        size = 0;
        for ( int i = 0; i < src.size; ++i ) add( src.items[ i ].dnaId, src.items[ i ].slot );
    }
    
    public void read( MessageInputStream in ) throws IOException
    {
        this.size = 0;
        int count = in.readByte();
        for ( int i = 0; i < count; ++i ) add( in.readShort(), in.readByte() );
    }

    public void write( MessageOutputStream out ) throws IOException
    {
        out.writeByte( size );
        for ( int i = 0; i < size; ++i )
        {
            out.writeShort( items[ i ].dnaId );
            out.writeByte( items[ i ].slot );
        }
    }
}
