/*
 * Declares write operations for a record sink: ints, several string forms, names, sizes, binary
 * payloads with file details, and whole keyed records.
 */
package LanneLin;

public interface RecordWriter {

    void writeNamedValue(String name, int length, String value);
    void writeInt(int value);
    void writeTaggedString(int type, String value);
    void writeString(String value);
    void writeIndexedString(int length, String value);
    void writeBytes(byte[] buffer, String fileName, String mimeType, String rowType, boolean[] options);
    void writeName(String name);
    void writeSize(int length);
    void writeRecord(int recordId, long rowId, int rowIndex, byte[] buffer);

}
