package unnamed;

public final class StringTable
{
    /**
     * Eight slots per row: column at offset 0, name at 2, value at 3. The initial 64 slots hold 8
     * rows.
     */
    public String[] slots;
    private char count;

    public StringTable()
    {
        this.slots = new String[64];
    }
    
    public final void setCount( char count )
    {
        // Growing replaces the array, dropping all existing rows. A smaller count keeps the array.
        if( count > (slots.length>>3) )
            this.slots = new String[(count<<3)];
        this.count = count;
    }
    
    private int indexOfKey( String column, String name )
    {
        char i = 0, j = count;

        while( i < j )
        {
            if( slots[(i<<3)].equals( column )
                    && slots[((i<<3)+2)].equals( name ) )
            {
                return i;
            }
            i++;
        }

        return -1;
    }

    /**
     * Scans the first count rows in order and returns null when none match.
     */
    public final String get(String column, String name)
    {
        int index;
        
        if ((index = indexOfKey(column, name)) >= 0)
            return slots[((index << 3) + 3)];

        return null;
    }
}
