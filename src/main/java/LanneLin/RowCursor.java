/*
 * Row source offering open and fetchRows, which returns DataRecord lists.
 */
package LanneLin;

import java.util.List;

public interface RowCursor {

    void open() throws Exception;
    List<DataRecord> fetchRows() throws Exception;

}
