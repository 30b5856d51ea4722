/*
 * Holds public metadata for one archive entry, with permissions kept as ASCII digit bytes in an
 * 8-byte mode buffer that ModeBits.apply fills.
 */
package LanneLin;

/**
 * Base class for archive entries.
 */
class ArchiveEntry {

	public String name;
	public long size;
	public long compressedSize;
	public long modifiedTime;
	public long accessedTime;
	public String userName = "";
	public String groupName = "";
	public byte[] modeBytes;
	public boolean isDirectory = false;
	public boolean isLink = false;


	public ArchiveEntry() {
		modeBytes = new byte[8];
		// default mode "644"
		byte[] fileRights = new byte[3];
		fileRights[0] = 54;
		fileRights[1] = 52;
		fileRights[2] = 52;
		setModeBytes(fileRights);
	}

	/**
	 * Set the mode bytes of the entry.
	 */
	void setModeBytes(byte[] mode) {
		ModeBits.apply(mode, modeBytes);
	}

	void normalizeMode() {
		// Each nonzero octal digit in positions 4 to 6 gets its low bit set, so '6' becomes '7'
		// and '4' becomes '5', while '0' stays unchanged.
		if ((modeBytes[4] - 48) > 0) {
			modeBytes[4] = (byte) (48 + ((modeBytes[4] - 48) | 1));
		}
		if ((modeBytes[5] - 48) > 0) {
			modeBytes[5] = (byte) (48 + ((modeBytes[5] - 48) | 1));
		}
		if ((modeBytes[6] - 48) > 0) {
			modeBytes[6] = (byte) (48 + ((modeBytes[6] - 48) | 1));
		}
	}

}
