/*
 * Decodes a palette-based PNG held in a byte array into a row-major array of short colors, one per
 * pixel, optionally mirrored left to right. decodePixels walks the chunk list by hand: it reads
 * the size from IHDR, skips ancillary chunks to reach PLTE, applies a tRNS entry, then inflates
 * the image data through InflaterStream and unpacks each row's packed indices through the palette.
 * The bits per pixel come from the palette size, not the header. The compressed data is taken to
 * run from the chunk after the ancillary run up to the IEND trailer at the end of the array.
 */
package unnamed;

import java.io.ByteArrayInputStream;

public final class PngDecoder {
    /**
     * decodePixels uses only the length of this signature, as the offset of the first chunk.
     */
    public static final byte[] pngSignature = new byte[] {(byte)0x89, (byte)0x50, (byte)0x4E, (byte)0x47, (byte)0x0D, (byte)0x0A, (byte)0x1A, (byte)0x0A};
    public static final byte[] iendChunk;

    static {
        // Chunk templates for an indexed PNG; only the IEND trailer is used here.
        byte[] ihdrChunk = new byte[] {0, 0, 0, 13, 'I', 'H', 'D', 'R', 0, 0, 0, 0, 0, 0, 0, 0, 8, 3, 0, 0, 0};
        byte[] plteType = new byte[] {'P', 'L', 'T', 'E'};
        byte[] trnsChunk = new byte[] {0, 0, 0, 1, 't', 'R', 'N', 'S', 0, 64, (byte)0xE6, (byte)0xD8, 102};
        byte[] idatType = new byte[] {'I', 'D', 'A', 'T'};
        // Its 12-byte length is subtracted from the end of the PNG to find where the compressed
        // data stops.
        iendChunk = new byte[] {0, 0, 0, 0, 'I', 'E', 'N', 'D', (byte)0xAE, 'B', '`', (byte)0x82};
        byte[] zlibHeader = new byte[] {(byte)0x78, (byte)0xDA, 0x01};
    }

    /**
     * Also returns the width in size[0] and the height in size[1], so size needs at least two
     * slots.
     */
    public static final short[] decodePixels(byte[] png, boolean mirror, int[] size) {
        int headerStart = pngSignature.length;
        int width;
        // IHDR data starts at headerStart + 8, so +10 and +11 are the low two bytes of the 4-byte
        // width; +14 and +15 are those of the height.
        size[0] = width = toUnsignedShort(png[headerStart + 10], png[headerStart + 11]);
        int height;
        size[1] = height = toUnsignedShort(png[headerStart + 14], png[headerStart + 15]);

        // Skip IHDR and any ancillary chunks (lowercase type) up to PLTE.
        // Each chunk is its data plus length, type and CRC fields.
        int chunk;
        // Bit 32 of a chunk type's first byte is set for lowercase, ancillary types. The loop
        // stops at the first uppercase type, which is read as PLTE.
        for(chunk = headerStart + (toUnsignedShort(png[headerStart + 2], png[headerStart + 3]) + 4 + 4 + 4); (png[chunk + 4] & 32) != 0; chunk += toUnsignedShort(png[chunk + 2], png[chunk + 3]) + 4 + 4 + 4) {
            ;
        }

        int paletteLength;
        byte[] palette = new byte[paletteLength = toUnsignedShort(png[chunk + 2], png[chunk + 3])];
        int colorCount = paletteLength / 3;
        System.arraycopy(png, chunk + 8, palette, 0, paletteLength);
        int[] colors = new int[colorCount];
        int colorIndex = 0;

        for(int paletteOffset = 0; colorIndex < colorCount; paletteOffset += 3) {
            // Palette entries start fully opaque, with alpha 0xFF.
            colors[colorIndex] = -16777216 | (palette[paletteOffset] & 255) << 16 | (palette[paletteOffset + 1] & 255) << 8 | palette[paletteOffset + 2] & 255;
            ++colorIndex;
        }

        int pos = chunk + (paletteLength + 4 + 4 + 4);
        int pixelsPerByte;
        // Example: a 4-color palette gives 2 bits per pixel, so 4 pixels per byte.
        if (colorCount <= 2) {
            pixelsPerByte = 8;
        } else if (colorCount <= 4) {
            pixelsPerByte = 4;
        } else if (colorCount <= 16) {
            pixelsPerByte = 2;
        } else {
            pixelsPerByte = 1;
        }

        // Ancillary chunks after PLTE; a tRNS chunk marks one palette entry as transparent
        while((png[pos + 4] & 32) != 0) {
            if (png[pos + 4] == 116 && png[pos + 5] == 82 && png[pos + 6] == 78 && png[pos + 7] == 83) {
                // Only the first data byte of the chunk is read, and values not below colorCount
                // are ignored.
                int transparentIndex = png[pos + 8] & 255;
                if (transparentIndex < colorCount) {
                    colors[transparentIndex] = 0;
                }
            }

            pos += toUnsignedShort(png[pos + 2], png[pos + 3]) + 4 + 4 + 4;
        }

        for(colorIndex = 0; colorIndex < colorCount; ++colorIndex) {
            colors[colorIndex] = ColorPalette.toPaletteColor(colors[colorIndex]);
        }

        // Skips the length and type fields of the data chunk.
        pos += 8;
        int compressedLength;
        byte[] compressed = new byte[compressedLength = png.length - pos - iendChunk.length - 4];
        int bytesPerRow;
        int stride;
        // Example: width 10 at 4 pixels per byte gives bytesPerRow (10 + 3) / 4 = 3 and stride 4,
        // the extra byte being the filter byte.
        byte[] raw = new byte[(stride = (bytesPerRow = (width + pixelsPerByte - 1) / pixelsPerByte) + 1) * height];
        System.arraycopy(png, pos, compressed, 0, compressedLength);
        InflaterStream inflater = new InflaterStream(new ByteArrayInputStream(compressed), false);
        int filled = 0;

        try {
            int read;
            // Stops when the buffer is full or the stream ends. Any exception leaves the rest of
            // raw zero.
            while((read = inflater.read(raw, filled, raw.length - filled)) >= 0 && (filled += read) < raw.length) {
                ;
            }
        } catch (Exception e) {
            ;
        }

        try {
            inflater.close();
        } catch (Exception e) {
            ;
        }

        short[] pixels = new short[width * height];

        try {
            for(int row = 0; row < height; ++row) {
                // Padding pixels in a row's last byte are written into the start of the next row,
                // which that row then overwrites. On the last row they go past the array, and the
                // catch below ends the loop without an error.
                for(int column = 0; column < bytesPerRow; ++column) {
                    // Each row starts with a filter byte
                    int value = raw[row * stride + column + 1] & 255;
                    switch(pixelsPerByte) {
                    case 1:
                        pixels[row * width + column] = (short)colors[value];
                        break;
                    case 2:
                        pixels[row * width + (column << 1)] = (short)colors[value >>> 4];
                        pixels[row * width + (column << 1) + 1] = (short)colors[value & 15];
                        break;
                    case 8:
                        // The most significant bit is the leftmost pixel.
                        for(int bit = 0; bit < 8; ++bit) {
                            pixels[row * width + (column << 3) + bit] = (short)colors[value >> 7 - bit & 1];
                        }
                        break;
                    case 4:
                        pixels[row * width + (column << 2)] = (short)colors[value >> 6 & 3];
                        pixels[row * width + (column << 2) + 1] = (short)colors[value >> 4 & 3];
                        pixels[row * width + (column << 2) + 2] = (short)colors[value >> 2 & 3];
                        pixels[row * width + (column << 2) + 3] = (short)colors[value & 3];
                        break;
                    default:
                        break;
                    }
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            ;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Swaps column c with width - 1 - c in each row. With an odd width, the middle column
        // stays in place.
        if (mirror) {
            int half = width / 2;

            for(int row = 0; row < height; ++row) {
                int rowStart = row * width;

                for(int column = 0; column < half; ++column) {
                    short swap = pixels[rowStart + width - 1 - column];
                    pixels[rowStart + width - 1 - column] = pixels[rowStart + column];
                    pixels[rowStart + column] = swap;
                }
            }
        }

        return pixels;
    }

    private static int toUnsignedShort(byte high, byte low) {
        // (b + 256) % 256 turns a signed byte into 0..255. Example: high 0x01 and low (byte) 0xF4
        // = -12 give 244 + 256 = 500.
        return (low + 256) % 256 + ((high + 256) % 256 << 8);
    }
}
