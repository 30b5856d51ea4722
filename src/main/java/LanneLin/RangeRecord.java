/*
 * Holds a RecordData together with a first and last index, either read from a RecordReader or
 * deep-copied from another record.
 */
package LanneLin;

class RangeRecord
{
    public RecordData data;
    public short firstIndex;
    public short lastIndex;

    public RangeRecord()
    {

    }

    public RangeRecord(RecordReader stream)
    {
        // The three reads run in this order: data, then first index, then last index.
        data = stream.readData();
        firstIndex = stream.readFirstIndex();
        lastIndex = stream.readLastIndex();
    }

    public RangeRecord copy()
    {
        RangeRecord record = new RangeRecord();
        record.firstIndex = firstIndex;
        record.lastIndex = lastIndex;
        // Calls data.copy(), so copy needs data to be non-null.
        record.data = data.copy();
        return record;
    }
}
