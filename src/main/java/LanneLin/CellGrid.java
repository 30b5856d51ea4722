/*
 * Stores CellValue objects in one flat array split into pages of 20 slots, with each type code
 * sent to a fixed slot inside its page. getCell and setCell work out the same index, page * stride
 * + slotFor(typeCode), so a value stored under a page and code is read back under the same pair.
 */
package LanneLin;

class CellGrid
{
	/**
	 * Matches the 20 slots (0 to 19) that slotFor can return, so pages never overlap.
	 */
	static private int stride = 20;
	private CellValue[] cells;

    /**
     * Valid pages are 0 to pageCount - 1, and any other page throws
     * ArrayIndexOutOfBoundsException.
     */
    public CellGrid(int pageCount)
    {
        this.cells = new CellValue[pageCount * stride];
    }

    public CellValue getCell(int page, int typeCode)
    {
        // For example, page 2 and code 91 give 2 * 20 + 5 = 45.
        int index = page * stride + slotFor(typeCode);
        return cells[index];
    }

    public void setCell(int page, int typeCode, CellValue value)
    {
        int index = page * stride + slotFor(typeCode);
        cells[index] = value;
    }

    // maps a type code to its slot within a page
    private int slotFor(int code)
    {
        // Each listed code has its own slot from 0 to 19. Any code not listed falls to slot 0, so
        // it shares one cell per page with code -2.
        switch (code)
        {
            case 16:
                return 4;
            case 91:
                return 5;
            case 93:
                return 6;
            case 3:
                return 7;
            case 8:
                return 8;
            case -6:
                return 9;
            case 5:
                return 10;
            case 4:
                return 11;
            case -5:
                return 12;
            case 6:
                return 13;
            case 12:
                return 14;
            case 92:
                return 15;
            case 2000:
                return 16;
            case 2:
                return 17;
            case 66647:
                return 18;
            case -99:
                return 19;
            case 2004:
                return 3;
            case -4:
                return 2;
            case -3:
                return 1;
            case -2:
                return 0;
            default:
                return 0;
        }
    }
}
