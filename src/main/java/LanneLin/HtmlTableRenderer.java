/*
 * Renders a record as an HTML page. The header and footer open and close html and body, and
 * renderTable writes one two-cell row per field, name then value, in sorted name order.
 */
package LanneLin;

import java.util.Arrays;

class HtmlTableRenderer
  implements RecordFormatter
{
  @Override
  public String getFooter()
    throws ApiException
  {
    return "</body></html>";
  }
  
  @Override
  public String getHeader(DataRecord table, String[] fields)
    throws ApiException
  {
    return "<html><body>";
  }
  
  @Override
  public String renderTable(DataRecord table)
    throws ApiException
  {
    String text = "<table>";
    
    String[] fields = table.getFieldNames();
    Arrays.sort(fields);
    for (int i = 0; i < fields.length; i++)
    {
      // Each value is read under the field name with "#1" appended, while the first cell shows the
      // plain name.
      String fieldvalue = table.getValue(fields[i] + "#1");
      text = text + "<tr><td>" + escape(fields[i]) + "</td><td>" + escape(fieldvalue) + "</td></tr>";
    }
    text = text + "</table>";
    
    return text;
  }
  
  // Names and values are written as text: &, <, > and " become entities (null stays "null").
  private static String escape(String text)
  {
    return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }
}
