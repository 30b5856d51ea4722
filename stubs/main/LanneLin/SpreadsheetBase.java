package LanneLin;

/**
 * Stand-in for the base of the archive engine (see SpreadsheetEngine): the format, trimming and
 * the active sheet, the path of the archive to read, kept as settings.
 */
class SpreadsheetBase extends xj {
    SpreadsheetBase(Object events, Object owner) {
        super(events, owner);
    }

    public void setFormat(String value) throws ComponentException { put("Format", value); }
    public void setTrimValues(boolean value) throws ComponentException { put("TrimValues", value); }
    public void setActiveSheet(String value) throws ComponentException { put("ActiveSheet", value); }
}
