/*
 * Wraps a TableStore opened on a storage path. write rewrites each index that covers at least one
 * modified column of a record, and closeColumn resets a column's value in the record. open must
 * come first, since every other method uses the table it creates.
 */
package LanneLin;

class TableFileWriter {

	private TableStore table = null;

	public TableFileWriter() {
	}

	public void open(Storage iStorage, String iResourcePath) {
		table = new TableStore(iStorage, iResourcePath);
		table.open();
	}

	public int size() {
		return table.columnFiles.size();
	}

	public ColumnFile getColumnFile(int col) {
		return table.columnFiles.get(col);
	}

	public void write(RowRecord iRecord, String iResourcePath, Storage iStorage) {
		for (int i = 0; i < table.indexes.size(); i++) {
			IndexInfo ci = table.indexes.get(i);

			boolean isMatch = false;
			for (int j = 0; j < ci.columns.size(); j++) {
				int col = ci.columns.get(j);

				if (iRecord.isModified(col)) {
					isMatch = true;
					break;
				}
			}

			if (isMatch) {
				TableStore.prepareIndex(ci, i, iRecord, false, "");

				IndexIterator iterator = new IndexIterator(ci, table.columnFiles, iRecord);

				TableStore.writeIndex(ci, ci.name, iResourcePath, iStorage, iterator);

				iterator.close();
			}
		}
	}

	public void closeColumn(RowRecord iRecord, int col) {
		ColumnFile ci = getColumnFile(col);
		// A column file that still holds data throws. An unmodified column is left as it is; a
		// modified one becomes null or an empty byte array, following the file's isNull, with its
		// state set to -1.
		if (ci.hasData()) {
			throw new ComponentException("The file is not empty:" + ci.name);
		}

		if (!iRecord.isModified(col)) {
			return;
		}

		iRecord.setNull(col, ci.isNull);
		if (!ci.isNull)
			iRecord.setBytes(col, new byte[0], 0, 0);

		iRecord.setState(col, -1);
	}

	public void flush() {
		table.flush();
	}

	public void setBase(Storage iStorage) {
		table.setStorage(iStorage);
	}

}
