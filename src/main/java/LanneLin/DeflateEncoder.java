/*
 * Sets up the encoder side of the shared codec base. The constructor fills the inherited length
 * and distance tables through initTables, resets the bit buffer, bit count and state, and creates
 * a Huffman coder and a 65536-byte sliding window.
 */
package LanneLin;

public class DeflateEncoder extends DeflateCodecBase {
	public DeflateEncoder() {
		// Runs first, so the overridden initTables fills the inherited arrays before the bit state
		// and coders are set.
		initTables();
		super.bitBuffer = 0;
		super.bitCount = 0;
		super.huffman = new HuffmanCoder();
		super.window = new SlidingWindow(32768*2);
		super.state = 0;
	}

	// base values and extra-bit counts of the length and distance codes
	@Override
	protected void initTables() {
		// Each base plus the range of its extra bits reaches the next base. For example, index 8
		// (base 11, 1 extra bit) covers 11 and 12, and index 9 starts at 13.
		int i = 0;
		lengthBase[i++] = 3;
		lengthBase[i++] = 4;
		lengthBase[i++] = 5;
		lengthBase[i++] = 6;
		lengthBase[i++] = 7;
		lengthBase[i++] = 8;
		lengthBase[i++] = 9;
		lengthBase[i++] = 10;
		lengthBase[i++] = 11;
		lengthBase[i++] = 13;
		lengthBase[i++] = 15;
		lengthBase[i++] = 17;
		lengthBase[i++] = 19;
		lengthBase[i++] = 23;
		lengthBase[i++] = 27;
		lengthBase[i++] = 31;
		lengthBase[i++] = 35;
		lengthBase[i++] = 43;
		lengthBase[i++] = 51;
		lengthBase[i++] = 59;
		lengthBase[i++] = 67;
		lengthBase[i++] = 83;
		lengthBase[i++] = 99;
		lengthBase[i++] = 115;
		lengthBase[i++] = 131;
		lengthBase[i++] = 163;
		lengthBase[i++] = 195;
		lengthBase[i++] = 227;
		lengthBase[i++] = 3;

		// Index-aligned with lengthBase; both hold 29 entries.
		int j = 0;
		lengthExtraBits[j++] = 0;
		lengthExtraBits[j++] = 0;
		lengthExtraBits[j++] = 0;
		lengthExtraBits[j++] = 0;
		lengthExtraBits[j++] = 0;
		lengthExtraBits[j++] = 0;
		lengthExtraBits[j++] = 0;
		lengthExtraBits[j++] = 0;
		lengthExtraBits[j++] = 1;
		lengthExtraBits[j++] = 1;
		lengthExtraBits[j++] = 1;
		lengthExtraBits[j++] = 1;
		lengthExtraBits[j++] = 2;
		lengthExtraBits[j++] = 2;
		lengthExtraBits[j++] = 2;
		lengthExtraBits[j++] = 2;
		lengthExtraBits[j++] = 3;
		lengthExtraBits[j++] = 3;
		lengthExtraBits[j++] = 3;
		lengthExtraBits[j++] = 3;
		lengthExtraBits[j++] = 4;
		lengthExtraBits[j++] = 4;
		lengthExtraBits[j++] = 4;
		lengthExtraBits[j++] = 4;
		lengthExtraBits[j++] = 5;
		lengthExtraBits[j++] = 5;
		lengthExtraBits[j++] = 5;
		lengthExtraBits[j++] = 5;
		lengthExtraBits[j++] = 16;

		// There are 32 entries. Index 29 (base 24577, 13 extra bits) ends where index 30 starts at
		// 32769. Index 31 (base 49153, 14 extra bits) reaches 65536, the size of the sliding
		// window.
		int k = 0;
		distanceBase[k++] = 1;
		distanceBase[k++] = 2;
		distanceBase[k++] = 3;
		distanceBase[k++] = 4;
		distanceBase[k++] = 5;
		distanceBase[k++] = 7;
		distanceBase[k++] = 9;
		distanceBase[k++] = 13;
		distanceBase[k++] = 17;
		distanceBase[k++] = 25;
		distanceBase[k++] = 33;
		distanceBase[k++] = 49;
		distanceBase[k++] = 65;
		distanceBase[k++] = 97;
		distanceBase[k++] = 129;
		distanceBase[k++] = 193;
		distanceBase[k++] = 257;
		distanceBase[k++] = 385;
		distanceBase[k++] = 513;
		distanceBase[k++] = 769;
		distanceBase[k++] = 1025;
		distanceBase[k++] = 1537;
		distanceBase[k++] = 2049;
		distanceBase[k++] = 3073;
		distanceBase[k++] = 4097;
		distanceBase[k++] = 6145;
		distanceBase[k++] = 8193;
		distanceBase[k++] = 12289;
		distanceBase[k++] = 16385;
		distanceBase[k++] = 24577;
		distanceBase[k++] = 32769;
		distanceBase[k++] = 49153;

		// Index-aligned with distanceBase; both hold 32 entries.
		int l = 0;
		distanceExtraBits[l++] = 0;
		distanceExtraBits[l++] = 0;
		distanceExtraBits[l++] = 0;
		distanceExtraBits[l++] = 0;
		distanceExtraBits[l++] = 1;
		distanceExtraBits[l++] = 1;
		distanceExtraBits[l++] = 2;
		distanceExtraBits[l++] = 2;
		distanceExtraBits[l++] = 3;
		distanceExtraBits[l++] = 3;
		distanceExtraBits[l++] = 4;
		distanceExtraBits[l++] = 4;
		distanceExtraBits[l++] = 5;
		distanceExtraBits[l++] = 5;
		distanceExtraBits[l++] = 6;
		distanceExtraBits[l++] = 6;
		distanceExtraBits[l++] = 7;
		distanceExtraBits[l++] = 7;
		distanceExtraBits[l++] = 8;
		distanceExtraBits[l++] = 8;
		distanceExtraBits[l++] = 9;
		distanceExtraBits[l++] = 9;
		distanceExtraBits[l++] = 10;
		distanceExtraBits[l++] = 10;
		distanceExtraBits[l++] = 11;
		distanceExtraBits[l++] = 11;
		distanceExtraBits[l++] = 12;
		distanceExtraBits[l++] = 12;
		distanceExtraBits[l++] = 13;
		distanceExtraBits[l++] = 13;
		distanceExtraBits[l++] = 14;
		distanceExtraBits[l++] = 14;
	}
}
