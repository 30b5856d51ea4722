package LanneLin;

/**
 * The source a RangeRecord is read from: its data, then its first and last index.
 */
interface RecordReader {
    RecordData readData();

    short readFirstIndex();

    short readLastIndex();
}
