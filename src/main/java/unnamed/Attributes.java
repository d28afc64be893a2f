/*
 * Keeps attributes as rows of eight strings in one flat array and finds a value by uri and local
 * name, scanning only the first count rows. setCount must match the filled rows before a lookup.
 */
package unnamed;

public final class Attributes
{
    /**
     * Eight slots per row: uri at offset 0, local name at 2, value at 3. The initial 64 slots
     * hold 8 rows.
     */
    public String[] slots;
    private char count;

    public Attributes()
    {
        this.slots = new String[64];
    }
    
    public final void setCount( char count )
    {
        // Capacity in rows is slots.length / 8, so a count of 10 needs 80 slots; the new array
        // starts empty and old entries are not copied.
        if( count > (slots.length>>3) )
            this.slots = new String[(count<<3)];
        this.count = count;
    }
    
    private int indexOfKey( String uri, String localName )
    {
        char i = 0, j = count;

        while( i < j )
        {
            // equals is called on the stored strings, so every scanned row needs a non-null uri
            // and local name.
            if( slots[(i<<3)].equals( uri )
                    && slots[((i<<3)+2)].equals( localName ) )
            {
                return i;
            }
            i++;
        }

        return -1;
    }

    public final String getValue(String uri, String localName)
    {
        int index;
        
        if ((index = indexOfKey(uri, localName)) >= 0)
            return slots[((index << 3) + 3)];

        return null;
    }
}
