/*
 * Holds text as bytes in which values 0xf9 to 0xff are markup or spacing and lower values are font
 * glyph indices. It caches glyph, space and tag counts and the pixel width over the range start to
 * end. Texts come from a marked-up string, from a packed resource, or from slicing another text,
 * and toString turns the bytes back into plain text. Width and counts are read from the shared
 * static font, so font must be set before any text is built or loaded.
 */
package unnamed;

import java.io.InputStream;

public final class StyledText {

	public StyledText() {
	}

	private StyledText(int capacity) {this.data = new byte[capacity];}

	/**
	 * Half-open range of data in use; slices share data and differ only here.
	 */
	public int start;
	public int end;

	public byte[] data;

	public int charCount;
	public int spaceCount;
	public int tagCount;

	public int width;

	/**
	 * Bounds are clamped into this range: on 0..10, slice(-3, 20) covers 0..10 and slice(7, 4) is
	 * empty at 4.
	 */
	public final StyledText slice(int fr, int to) {
		if (to > this.end) to = this.end;
		if (to < 0) to = 0;
		if (fr < this.start) fr = this.start;
		if (fr > to) fr = to;

		StyledText c = new StyledText();

		c.start = fr;
		c.end = to;
		c.data = this.data;

		c.computeMetrics();

		return c;
	}

	/**
	 * Width 40 with 5 glyphs, 2 spaces, spacing 1 and space width 4 measures 40 + 5 + 8 = 53.
	 */
	public final int measure(int letterSpacing, int spaceWidth) {
		return this.width + this.charCount * letterSpacing + this.spaceCount * spaceWidth;
	}

	/**
	 * 0xfb counts as 4 tags and its 3 argument bytes are skipped. 0xf9 counts as 2 tags plus the
	 * sprite's own metrics, as the String constructor counts it.
	 */
	private void computeMetrics() {
		int skip = 0;
		int ch;

		byte[] data = this.data;

		this.width = 0;
		this.spaceCount = 0;
		this.charCount = 0;
		this.tagCount = 0;

		for (int i = this.start; i < this.end; i++) {
			ch = data[i] & 0xff;

			if (skip <= 0) {

				switch (ch) {
				case 0xf9:
					StyledText sprite = font.images[data[i + 1] & 0xff];
					this.width += sprite.width;
					this.spaceCount += sprite.spaceCount;
					this.tagCount += 2 + sprite.tagCount;
					this.charCount += sprite.charCount;
					skip = 1;
					break;

				case 0xfa:
					this.tagCount++;
					break;

				case 0xfb:
					this.tagCount += 4;
					skip = 3;
					break;

				// 0xfc and 0xfe count as spaces here, though the constructor only writes 0xfd and
				// 0xff.
				case 0xfc:
				case 0xfd:
				case 0xfe:
				case 0xff:
					this.spaceCount++;
					break;

				default:
					this.charCount++;

					this.width += font.charWidths[ch];
					break;
				}

			} else {
				skip--;
			}

		}

	}

	public StyledText(String string) {
		int n = string.length();

		// Every markup writes no more bytes than the characters it consumes (for example "#s5;"
		// yields two bytes), so the string length bounds end.
		this.data = new byte[n];

		StringBuffer sb = new StringBuffer();
		int ch;
		int mode = 0;
		this.end = 0;
		for (int j = 0; j < n; j++) {
			ch = string.charAt(j);

			switch (mode) {
			case 0: // normal
				switch (ch) {
				case '\n':
					this.data[this.end] = (byte) 0xfd;
					this.end++;
					this.spaceCount++;
					continue;

				case ' ':
					this.data[this.end] = (byte) 0xff;
					this.end++;
					this.spaceCount++;
					continue;

				case '\\':
					mode = 1;
					continue;

				case '#':
					mode = 2;
					sb.setLength(0);
					continue;
				}
				break;

			case 1: // after backslash - \\n = newline, any other character stands for itself
				mode = 0;
				switch (ch) {
				case 'n':
					this.data[this.end] = (byte) 0xfd;
					this.end++;
					this.spaceCount++;
					continue;
				}
				break;

			case 2: // after '#' - a sprite reference or a control value

				// A '#' with no closing ';' before the string ends writes nothing.
				if (ch == ';') {
					if (sb.length() == 0) {
						this.data[this.end] = (byte) 0xfa;
						this.end++;
						this.tagCount++;

					} else {
						int value = 0;
						// A malformed number or a missing sprite is caught, and the sequence adds nothing
						// to end.
						try {
							// "#s12;" embeds sprite 12 and adds its metrics; otherwise the first
							// two characters are dropped and the rest is read as hex, so
							// "#0xff8800;" stores the bytes ff 88 00.
							if (sb.charAt(0) == 's') {
								sb.delete(0, 1);
								value = Integer.parseInt(sb.toString(), 10);
								StyledText sprite = font.images[value];
								this.width += sprite.width;
								this.spaceCount += sprite.spaceCount;
								this.tagCount += sprite.tagCount;
								this.charCount += sprite.charCount;
								this.data[this.end] = (byte) 0xf9;
								this.data[this.end + 1] = (byte) value;
								this.end += 2;
								this.tagCount += 2;
							} else {
								sb.delete(0, 2);
								value = Integer.parseInt(sb.toString(), 16);
								this.data[this.end] = (byte) 0xfb;
								this.data[this.end + 1] = (byte) (value >> 16 & 0xff);
								this.data[this.end + 2] = (byte) (value >> 8 & 0xff);
								this.data[this.end + 3] = (byte) (value & 0xff);
								this.end += 4;
								this.tagCount += 4;
							}
						} catch (Exception e) {}
					}
					mode = 0;
					continue;
				}
				sb.append((char) ch);
				continue;
			}

			ch = font.indexForChar(ch);
			this.data[this.end] = (byte) ch;
			this.end++;
			this.charCount++;

			this.width += font.charWidths[ch];
		}

	}

	public static BitmapFont font;

	public static StyledText[] loadFromResource(String resource) {
		StyledText[] texts = null;
		InputStream dis = null;

		try {
			// The resource is one count byte, then for each text a big-endian two-byte length and
			// that many raw bytes.
			dis = StyledText.class.getResourceAsStream(resource);
			int count = dis.read();
			int tsize;
			texts = new StyledText[count];
			for (int j = tsize = 0; j < count; j++) {
				tsize = dis.read() << 8 | dis.read();
				texts[j] = new StyledText(tsize);

				texts[j].end = tsize;

				byte[] d = texts[j].data;
				for (int i = 0; i < tsize; i++) d[i] = (byte) dis.read();
				texts[j].computeMetrics();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (dis != null) dis.close();
			} catch (Exception e) {
			}
		}
		return texts;
	}

	public final String toString() {return format(false);}

	/**
	 * With encoding on, tags read back through the constructor to the same bytes, so 0xfb 00 00 ff
	 * becomes "#0xff;". Without it, tags vanish and sprites expand to their own text.
	 */
	private String format(boolean encodeControlSequences) {
		int ch;
		StringBuffer sb = new StringBuffer(this.charCount + this.spaceCount);

		byte[] data = this.data;

		for (int j = this.start; j < this.end; j++) {
			switch (ch = data[j] & 0xff) {
			case 0xff:
			case 0xfe:
				sb.append(' ');
				break;

			case 0xfd:
			case 0xfc:
				if (encodeControlSequences) {
					sb.append("\\n");
				} else {
					sb.append('\n');
				}

				break;

			case 0xfa:
				if (encodeControlSequences) {
					sb.append("#;");
				}
				break;

			case 0xfb:
				if (encodeControlSequences) {
					int v = (data[j + 1] & 0xff) << 16 | (data[j + 2] & 0xff) << 8 | data[j + 3] & 0xff;
					sb.append("#0x").append(Integer.toHexString(v)).append(';');
				}
				j += 3;
				break;

			case 0xf9:
				if (encodeControlSequences) {
					sb.append("#s").append(data[j + 1] & 0xff).append(';');
				} else {
					sb.append(font.images[data[j + 1] & 0xff]);
				}
				j++;
				break;

			default:
				sb.append(font.charForIndex(ch));
			}

		}

		return sb.toString();
	}

}
