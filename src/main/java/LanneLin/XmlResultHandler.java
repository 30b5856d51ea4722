/*
 * Result handler that sends all output through an XmlWriter. open must run first, since the write
 * methods use xmlWriter without a null check. writeValue emits only ResultRecord values as nodes.
 * finish writes the columns, merges extraPaths into paths, then writes the paths.
 */
package LanneLin;

import java.util.Enumeration;

public class XmlResultHandler extends ResultHandlerBase
{
	public XmlWriter xmlWriter;

	public XmlResultHandler() throws ApiException
	{
	}

	public XmlResultHandler(ExecutionContext context) throws ApiException
	{
		super(context);
	}

	@Override
	public void writeString(String value)
	{
		xmlWriter.writeString(value);
	}

	@Override
	public void open(ExecutionContext context) throws ApiException
	{
		super.initialize(context);

		// A writer assigned to the public field before open is kept.
		if (xmlWriter == null)
			xmlWriter = new XmlWriter(context);

		columns.addAll(requiredColumns);
	}

	@Override
	public void writeValue(Object val)
	{
		// Null values, and any value that is not a ResultRecord, are skipped silently.
		if (val == null)
			return;
		if (val instanceof ResultRecord)
			xmlWriter.writeNode((ResultNode) val);
	}

	@Override
	public void finish() throws ApiException
	{
		xmlWriter.writeColumns(columns);

		// extraPaths entries overwrite any same-named keys in paths before the paths are written.
		if (extraPaths.size() > 0)
		{
			Enumeration e = extraPaths.keys();
			while (e.hasMoreElements())
			{
				String key = (String) e.nextElement();
				String spath = (String) extraPaths.get(key);
				paths.put(key, spath);
			}
		}

		xmlWriter.writePaths(paths);
	}

	@Override
	public void writeChars(char[] data, int offset, int length) throws Exception
	{
		xmlWriter.writeChars(data, offset, length);
	}

	@Override
	public void close() throws ApiException
	{
		if (xmlWriter != null)
			xmlWriter.close();
	}
}
