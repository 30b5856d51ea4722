package LanneLin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the table file engine behind TableFileWriter, which cannot be had here. Storage
 * keeps in memory the column files and index definitions of each table path and the index entries
 * written for it; TableStore opens a table's layout from it; RowRecord holds one row's column
 * values with their modified, null and state flags.
 */
class TableStore {
    final List<ColumnFile> columnFiles = new ArrayList<>();
    final List<IndexInfo> indexes = new ArrayList<>();
    private Storage storage;
    private final String path;

    TableStore(Storage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    void open() {
        columnFiles.addAll(storage.columns.getOrDefault(path, List.of()));
        indexes.addAll(storage.indexes.getOrDefault(path, List.of()));
    }

    static void prepareIndex(IndexInfo index, int position, RowRecord record, boolean unique, String prefix) {
        index.position = position;
    }

    /** Appends the iterator's entry to the index file "<path>/<name>". */
    static void writeIndex(IndexInfo index, String name, String path, Storage storage, IndexIterator entries) {
        List<String> file = storage.files.computeIfAbsent(path + "/" + name, k -> new ArrayList<>());
        while (entries.hasNext())
            file.add(entries.next());
    }

    void flush() {
    }

    void setStorage(Storage storage) {
        this.storage = storage;
    }
}

class Storage {
    final Map<String, List<ColumnFile>> columns = new HashMap<>();
    final Map<String, List<IndexInfo>> indexes = new HashMap<>();
    final Map<String, List<String>> files = new HashMap<>();
}

class ColumnFile {
    final String name;
    boolean isNull;
    byte[] data = new byte[0];

    ColumnFile(String name) {
        this.name = name;
    }

    boolean hasData() {
        return data.length > 0;
    }
}

class IndexInfo {
    final String name;
    final List<Integer> columns;
    int position = -1;

    IndexInfo(String name, List<Integer> columns) {
        this.name = name;
        this.columns = columns;
    }
}

/** Gives one entry: the record's values of the index columns, joined by "|". */
class IndexIterator {
    private String entry;

    IndexIterator(IndexInfo index, List<ColumnFile> columnFiles, RowRecord record) {
        StringBuilder sb = new StringBuilder();
        for (int col : index.columns)
            sb.append(sb.length() > 0 ? "|" : "").append(record.nulls[col] ? "" : new String(record.values[col]));
        entry = sb.toString();
    }

    boolean hasNext() {
        return entry != null;
    }

    String next() {
        String result = entry;
        entry = null;
        return result;
    }

    void close() {
        entry = null;
    }
}

class RowRecord {
    final byte[][] values;
    final boolean[] modified;
    final boolean[] nulls;
    final int[] states;

    RowRecord(int columns) {
        values = new byte[columns][0];
        modified = new boolean[columns];
        nulls = new boolean[columns];
        states = new int[columns];
    }

    boolean isModified(int col) {
        return modified[col];
    }

    void setNull(int col, boolean isNull) {
        nulls[col] = isNull;
    }

    void setBytes(int col, byte[] data, int offset, int length) {
        values[col] = java.util.Arrays.copyOfRange(data, offset, offset + length);
        modified[col] = true;
    }

    void setState(int col, int state) {
        states[col] = state;
    }
}
