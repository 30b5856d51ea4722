package LanneLin;

/**
 * A value held in a CellGrid cell.
 */
class CellValue {
}
