package LanneLin;

import java.sql.Types;

class TypedValueConverter extends ValueConverter {
   /**
    * conn must not be null. UseRSBTime is off unless the connection sets it.
    */
   public static TypedValueConverter create(BaseConnection conn, ColumnInfo column) throws ApiException {
      if (conn == null) {
         throw new IllegalArgumentException("Parameter conn is null");
      } else {
         DateFormatSettings sourceFormat = readSourceFormat(conn);
         DateFormatSettings targetFormat = readTargetFormat(conn);
         TypedValueConverter converter = new TypedValueConverter();
         converter.setUseRsbTime(conn.getBooleanProperty(Setting.UseRSBTime, false));
         converter.initialize(column, sourceFormat, targetFormat);
         return converter;
      }
   }

   @Override
   public Object convert(String value, int type, int size) throws ApiException {
      // Types other than VARCHAR and CHAR are parsed straight to the requested type and size.
      if (type != Types.VARCHAR && type != Types.CHAR) {
         return this.parser.parse(value, type, size);
      } else {
         // string values are converted to the column's own type when it has one
         int columnType = this.column.getDataType();
         // Columns typed BINARY, VARBINARY, VARCHAR or CHAR get the raw string back unparsed.
         if (columnType != Types.BINARY && columnType != Types.VARBINARY) {
            if (columnType != Types.VARCHAR && columnType != Types.CHAR) {
               int columnSize = size;
               // A size of -1 means the column's own size is used.
               if (size == -1) {
                  columnSize = this.column.getSize();
               }

               Object parsed = this.parser.parse(value, columnType, columnSize);
               return this.formatter.convert(parsed);
            } else {
               return value;
            }
         } else {
            return value;
         }
      }
   }
}
