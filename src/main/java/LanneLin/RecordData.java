package LanneLin;

/**
 * The payload of a RangeRecord.
 */
class RecordData {
    RecordData copy() {
        return new RecordData();
    }
}
