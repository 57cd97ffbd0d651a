/*
 * Decodes a zlib-wrapped or raw stream as a resumable state machine held in mode. It reads the
 * header bytes, an optional four-byte dictionary id, the body through InflateCodes, and then a
 * four-byte big-endian trailer that is checked against computedCheck. Each consumed byte moves
 * availIn, inputPos and totalIn together. init must run first, and the stream's state must already
 * be this object, because init works through it.
 */
package unnamed;

public final class InflateState {

	/**
	 * Step to resume at: 0-5 header, 7 body, 8-11 trailer, 12 done, 13 failed.
	 */
	public int mode;
	public int currentByte;
	public long[] computedCheck = new long[1];
	public long check;

	public InflateCodes codes;

	public int noWrap;
	public int windowBits;

	private static final int reset(ZlibInflater stream) {
		if (stream == null || stream.state == null) return -2;

		stream.totalIn = stream.totalOut = 0;
		stream.state.mode = stream.state.noWrap != 0 ? 7 : 0;
		stream.state.codes.reset(stream, null);

		return 0;
	}

	/**
	 * A negative w selects noWrap, so init(s, -15) gives a 32768-byte window and starts in mode 7.
	 */
	public final int init(ZlibInflater stream, int w) {
		this.codes = null;

		this.noWrap = 0;
		if (w < 0) {
			w = -w;
			this.noWrap = 1;
		}

		this.windowBits = w;

		stream.state.codes = new InflateCodes(stream, stream.state.noWrap != 0 ? null : this,
				1 << w);

		reset(stream);
		return 0;
	}

	public static int inflate(ZlibInflater stream, int f) {
		if (stream == null || stream.state == null || stream.input == null) return -2;

		// With flush 4, calls that consume input return -5 rather than 0.
		f = f == 4 ? -5 : 0;
		int r = -5;
		int b;
		int k;

		// Cases fall through, so one call advances as far as the input allows.
		while (true) switch (stream.state.mode) {
		case 0:
			if (stream.availIn == 0) return r;
			r = f;

			stream.availIn--;
			stream.totalIn++;

			stream.state.currentByte =
					stream.input[stream.inputPos++];

			if ((stream.state.currentByte & 0xf) != 8) {
				stream.state.mode = 13;
				break;
			}
			// For first byte 0x78, 7 + 8 = 15 must not exceed windowBits.
			if (((stream.state.currentByte >> 4) + 8) > stream.state.windowBits) {
				stream.state.mode = 13;
				break;
			}
			stream.state.mode = 1;

		case 1:
			if (stream.availIn == 0) return r;
			r = f;

			stream.availIn--;
			stream.totalIn++;

			k = stream.input[stream.inputPos++] & 0xff;
			b = (stream.state.currentByte << 8) + k;
			// Both header bytes read as one number must divide by 31: 0x789c is 31 * 996.
			if (b % 31 != 0) {
				stream.state.mode = 13;
				break;
			}

			// Without bit 0x20 no dictionary id follows.
			if ((k & 0x20) == 0) {
				stream.state.mode = 7;
				break;
			}
			stream.state.mode = 2;

		case 2:
			if (stream.availIn == 0) return r;
			r = f;

			stream.availIn--;
			stream.totalIn++;

			stream.state.check =
					(stream.input[stream.inputPos++] & 0xff)
							<< 24 &
							0xff000000L;
			stream.state.mode = 3;

		case 3:
			if (stream.availIn == 0) return r;
			r = f;

			stream.availIn--;
			stream.totalIn++;

			stream.state.check +=
					(stream.input[stream.inputPos++] & 0xff)
							<< 16 & 0xff0000L;
			stream.state.mode = 4;

		case 4:
			if (stream.availIn == 0) return r;
			r = f;

			stream.availIn--;
			stream.totalIn++;

			stream.state.check +=
					(stream.input[stream.inputPos++] & 0xff)
							<< 8 & 0xff00L;
			stream.state.mode = 5;

		case 5:
			if (stream.availIn == 0) return r;

			stream.availIn--;
			stream.totalIn++;

			stream.state.check +=
					stream.input[stream.inputPos++] & 0xff;

			stream.state.mode = 6;
			// The call returns 2 with the dictionary id in check, and the next call fails in mode
			// 6.
			return 2;

		case 6:
			stream.state.mode = 13;
			return -2;

		case 7:
			r = stream.state.codes.process(stream, r);
			if (r == -3) {
				stream.state.mode = 13;
				break;
			}
			if (r == 0) r = f;
			// Only 1 from process means the body is done; other codes go back to the caller.
			if (r != 1) return r;
			r = f;

			// computedCheck[0] is later compared with the trailer.
			stream.state.codes.reset(stream, stream.state.computedCheck);

			if (stream.state.noWrap != 0) {
				stream.state.mode = 12;
				break;
			}
			stream.state.mode = 8;

		case 8:
			if (stream.availIn == 0) return r;
			r = f;

			stream.availIn--;
			stream.totalIn++;

			stream.state.check =
					(long)
							(stream.input[stream.inputPos++] & 0xff)
							<< 24 & 0xff000000;
			stream.state.mode = 9;

		case 9:
			if (stream.availIn == 0) return r;
			r = f;

			stream.availIn--;
			stream.totalIn++;

			stream.state.check +=
					(long)
							(stream.input[stream.inputPos++] & 0xff)
							<< 16 & 0xff0000;
			stream.state.mode = 10;

		case 10:
			if (stream.availIn == 0) return r;
			r = f;

			stream.availIn--;
			stream.totalIn++;

			stream.state.check +=
					(long)
							(stream.input[stream.inputPos++] & 0xff)
							<< 8 & 0xff00;
			stream.state.mode = 11;

		case 11:
			if (stream.availIn == 0) return r;
			r = f;

			stream.availIn--;
			stream.totalIn++;

			stream.state.check +=
					stream.input[stream.inputPos++] & 0xffL;

			// Only the low 32 bits of each value are compared.
			if ((int) stream.state.computedCheck[0] != (int) stream.state.check) {
				stream.state.mode = 13;
				break;
			}
			stream.state.mode = 12;

		case 12:
			return 1;

		case 13:
			return -3;

		default:
			return -2;
		}

	}

}
