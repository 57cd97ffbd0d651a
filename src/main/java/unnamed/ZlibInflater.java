/*
 * Holds the input and output buffers and counters that InflateState advances, and creates a fresh
 * InflateState on each init. It also offers Adler-32 and a bit-mask table as static helpers.
 * Building an instance first loads the static decoding tables from a resource.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ZlibInflater {

	public ZlibInflater() {
		loadTables();
	}

	/**
	 * noWrap passes the window size negated, which InflateState.init reads as a raw
	 * stream with no zlib header or trailer.
	 */
	public final int init(int windowBits, boolean noWrap) {
		// state is assigned before InflateState.init runs because that init reads it through this
		// stream.
		this.state = new InflateState();
		return this.state.init(this, noWrap ? -windowBits : windowBits);
	}

	public final int inflate(int mode) {
		if (this.state == null) return -2;
		return InflateState.inflate(this, mode);
	}

	public byte[] input;
	public int inputPos;
	public int availIn;
	public long totalIn;

	public byte[] output;
	public int outputPos;
	public int availOut;
	public long totalOut;

	/**
	 * Entry n has the low n bits set, so maskTable[5] is 0x1f.
	 */
	public static final int[] maskTable = new int[]{
		0x0000,
		0x0001, 0x0003, 0x0007, 0x000f,
		0x001f, 0x003f, 0x007f, 0x00ff,
		0x01ff, 0x03ff, 0x07ff, 0x0fff,
		0x1fff, 0x3fff, 0x7fff, 0xffff
	};

	/**
	 * Adler-32 update: adler32(1, {'a'}, 0, 1) gives sums 98 and 98, so the result is 0x00620062;
	 * a null array returns the starting value 1.
	 */
	public static final long adler32(long adler, byte[] b, int off, int len) {
		if (b == null) return 1;

		long sum1 = adler & 0xffff;
		long sum2 = adler >> 16 & 0xffff;

		while (len > 0) {
			// 5552 is the longest run whose sums cannot exceed 32 bits before the modulo.
			int l = len < 5552 ? len : 5552;
			len -= l;
			while (l >= 16) {
				sum1 += b[off++] & 0xff; sum2 += sum1;
				sum1 += b[off++] & 0xff; sum2 += sum1;
				sum1 += b[off++] & 0xff; sum2 += sum1;
				sum1 += b[off++] & 0xff; sum2 += sum1;
				sum1 += b[off++] & 0xff; sum2 += sum1;
				sum1 += b[off++] & 0xff; sum2 += sum1;
				sum1 += b[off++] & 0xff; sum2 += sum1;
				sum1 += b[off++] & 0xff; sum2 += sum1;
				sum1 += b[off++] & 0xff; sum2 += sum1;
				sum1 += b[off++] & 0xff; sum2 += sum1;
				sum1 += b[off++] & 0xff; sum2 += sum1;
				sum1 += b[off++] & 0xff; sum2 += sum1;
				sum1 += b[off++] & 0xff; sum2 += sum1;
				sum1 += b[off++] & 0xff; sum2 += sum1;
				sum1 += b[off++] & 0xff; sum2 += sum1;
				sum1 += b[off++] & 0xff; sum2 += sum1;

				l -= 16;
			}
			if (l != 0) {
				do {
					sum1 += b[off++] & 0xff;
					sum2 += sum1;
				} while (--l != 0);
			}
			sum1 %= 65521L;
			sum2 %= 65521L;
		}

		return (sum2 << 16) | sum1;
	}

	public InflateState state;

	public static final void loadTables() {

		// Loading runs again only while fixedLiteralTree is still null; any error is swallowed and
		// can leave the tables null or partly set.
		if (InflateTables.fixedLiteralTree != null) return;

		DataInputStream dis = null;
		try {
			dis = new DataInputStream(ZlibInflater.class.getResourceAsStream("/z.pak"));

			InflateTables.fixedLiteralTree = readIntArray(dis);
			InflateTables.fixedDistanceTree = readIntArray(dis);
			InflateTables.lengthBase = readIntArray(dis);
			InflateTables.lengthExtraBits = readIntArray(dis);
			InflateTables.distanceBase = readIntArray(dis);
			InflateTables.distanceExtraBits = readIntArray(dis);

		} catch (Exception e) {
		}
		try { dis.close(); } catch (Exception e) {}
	}

	private static int[] readIntArray(DataInputStream dis)
			throws IOException
	{
		// Each array is a signed 16-bit length followed by that many big-endian ints.
		int[] a = new int[dis.readShort()];
		for (int i = 0; i < a.length; i++) a[i] = dis.readInt();
		return a;
	}
}
