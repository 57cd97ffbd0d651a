package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/* Stroke-based font: every glyph is a list of line segments drawn on the
 * shared Graphics context.
 *
 * Mode 0: reads the character map, metrics and glyph widths from a resource.
 * Mode 1: reads the character map from a resource and derives glyph widths
 *         and the line height from the built-in stroke table.
 *
 * Key subsystems:
 * - Glyph drawing: stroke-based character rendering
 * - Color stack: inline 0xFB (push) / 0xFA (pop) color codes
 * - Shadow pass: draws text twice (offset + shadow color) for a drop shadow
 * - Text chunking: word wrap and nested chunk tokens
 */
public final class BitmapFont {
   // ---- Character metrics ----

   /** Glyph advance widths by glyph index. The last entry belongs to the
    *  fallback glyph used for characters missing from the font. */
   public int[] charWidths;
   /** Maps a character's position in {@link #characters} to its glyph index.
    *  Entry [fallbackIndex] is the fallback glyph. */
   public int[] charIndexes;
   /** String of characters defined in this font, indexed by position. */
   public String characters;
   /** Number of character slots in the font (= characters.length()). */
   public int fallbackIndex;
   /** Pixel height of the font's glyph row. */
   public int lineHeight;
   /** Extra vertical gap added to the line height. */
   public int leading;
   /** Horizontal gap between adjacent characters. */
   public int letterSpacing;
   /** Baseline value read from the font data. */
   public int baseline;

   // ---- Rendering state ----

   /** Active mode: 0 = widths from the resource, 1 = widths from the stroke table. */
   public int mode;
   /** The Graphics context we draw onto. */
   public static Graphics graphics;
   /** Current text color (RGB). Modified by color codes and stack pops. */
   public int color;

   // ---- Clip rectangle ----
   /** Clip region restored after drawing a chunk. Defaults to 200000 px
    *  (effectively unlimited). */
   public int clipX;
   public int clipY;
   public int clipWidth;
   public int clipHeight;

   // ---- Drop shadow ----
   /** When true, text is rendered twice: once with the shadow color at the
    *  offset position, then again with the normal color at the true position. */
   public boolean shadowEnabled;
   public int shadowOffsetX;
   public int shadowOffsetY;
   public int shadowColor;
   /** Guards color code processing — color tags are ignored during the shadow
    *  pass so shadow text doesn't pick up inline color codes. */
   private boolean inShadowPass;

   // ---- Nested chunks ----
   /** Chunks referenced by 0xF9 tokens in chunked text.
    *  A 0xF9 NN sequence draws images[NN] inline at the current cursor position. */
   public StyledText[] images;

   // ---- Internal layout cursor ----
   /** Current draw position (updated as each glyph is drawn). */
   public int cursorX;
   public int cursorY;
   /** Advance used for space and break bytes, in pixels. Defaults to 3. */
   public int spaceWidth;
   /** Glyph index that is not drawn; set to the fallback glyph. */
   private int spaceIndex;

   // ---- Color stack ----
   /** 50-entry stack of pushed color values, used by color codes 0xFB/0xFA. */
   public static final int[] colorStack = new int[50];
   /** Top of the color stack. -1 = empty; 0..49 = active depth.
    *  Pushing past 49 is not guarded and throws. */
   public static int colorStackTop = 0;

   // ---- Stroke table ----
   /** Glyph stroke data: each entry is (x1, y1, x2, y2) line segments defining the glyph shape. */
   public static final byte[][] glyphStrokes = new byte[][] {
        {0, 4, 0, 1, 1, 0, 2, 0, 3, 1, 3, 4, 1, 3, 2, 3},
        {0, 0, 2, 0, 0, 1, 0, 4, 1, 4, 2, 4, 3, 3, 3, 3, 1, 2, 2, 2},
        {0, 0, 0, 4, 1, 0, 2, 0, 1, 2, 2, 2, 1, 4, 2, 4, 3, 1, 3, 1, 3, 3, 3, 3},
        {0, 0, 0, 4, 1, 0, 3, 0},
        {1, 1, 1, 3, 2, 0, 4, 0, 4, 1, 4, 3, 0, 4, 5, 4},
        {0, 0, 2, 0, 0, 1, 0, 4, 1, 2, 2, 2, 1, 4, 2, 4},
        {0, 0, 0, 1, 0, 3, 0, 4, 2, 0, 2, 4, 4, 0, 4, 1, 4, 3, 4, 4, 1, 2, 3, 2},
        {0, 0, 2, 0, 3, 1, 3, 1, 1, 2, 2, 2, 3, 3, 3, 3, 0, 4, 2, 4},
        {0, 0, 0, 4, 3, 0, 3, 4, 1, 3, 2, 2},
        {0, 0, 0, 4, 3, 0, 3, 4, 1, 3, 2, 2, 1, 0, 1, 0},
        {0, 0, 0, 4, 1, 2, 3, 0, 2, 3, 3, 4},
        {0, 1, 0, 4, 1, 0, 3, 0, 3, 1, 3, 4},
        {0, 0, 0, 4, 1, 1, 2, 2, 3, 1, 4, 0, 4, 1, 4, 4},
        {0, 0, 0, 4, 1, 3, 2, 3, 3, 0, 3, 4},
        {1, 0, 3, 0, 4, 1, 4, 3, 1, 4, 3, 4, 0, 1, 0, 3},
        {0, 0, 0, 4, 1, 0, 3, 0, 3, 1, 3, 4},
        {0, 0, 0, 4, 1, 0, 2, 0, 3, 1, 3, 2, 1, 3, 2, 3},
        {1, 0, 3, 0, 0, 1, 0, 3, 1, 4, 3, 4},
        {0, 0, 4, 0, 2, 1, 2, 4},
        {0, 0, 0, 1, 1, 2, 2, 2, 3, 0, 3, 3, 0, 4, 2, 4},
        {1, 0, 3, 0, 0, 1, 0, 2, 4, 1, 4, 2, 1, 3, 3, 3, 2, 1, 2, 4},
        {0, 0, 0, 1, 0, 3, 0, 4, 3, 0, 3, 1, 3, 3, 3, 4, 1, 2, 2, 2},
        {0, 0, 0, 4, 3, 0, 3, 3, 1, 4, 4, 4, 4, 5, 4, 5},
        {0, 0, 0, 2, 1, 3, 2, 3, 3, 0, 3, 4},
        {0, 0, 0, 4, 4, 0, 4, 4, 1, 4, 3, 4, 2, 2, 2, 3},
        {0, 0, 0, 4, 4, 0, 4, 4, 1, 4, 3, 4, 2, 2, 2, 3, 5, 4, 5, 5},
        {0, 0, 1, 0, 1, 1, 3, 1, 4, 2, 4, 3, 1, 4, 3, 4, 1, 2, 1, 3},
        {0, 0, 0, 4, 1, 1, 1, 1, 1, 4, 1, 4, 2, 2, 2, 3, 4, 0, 4, 4},
        {0, 0, 0, 4, 1, 1, 2, 1, 3, 2, 3, 3, 1, 4, 2, 4},
        {0, 0, 2, 0, 3, 1, 3, 3, 1, 2, 2, 2, 0, 4, 2, 4},
        {0, 0, 0, 4, 1, 2, 1, 2, 2, 1, 2, 3, 3, 0, 4, 0, 5, 1, 5, 3, 3, 4, 4, 4},
        {1, 0, 3, 0, 3, 1, 3, 4, 2, 3, 2, 3, 0, 1, 1, 4},
        {0, 0, 0, 4, 1, 0, 2, 0, 3, 1, 3, 3, 1, 4, 2, 4},
        {0, 0, 0, 4, 1, 0, 3, 0, 1, 2, 1, 2},
        {1, 0, 3, 0, 0, 1, 0, 3, 1, 4, 3, 4, 3, 2, 3, 3, 2, 2, 2, 2},
        {0, 0, 0, 4},
        {3, 0, 3, 3, 1, 4, 2, 4, 0, 3, 0, 3},
        {0, 0, 0, 4, 1, 4, 3, 4},
        {0, 0, 0, 4, 3, 0, 3, 4, 1, 2, 2, 3},
        {1, 0, 3, 0, 4, 1, 4, 3, 1, 4, 3, 4, 0, 1, 0, 3, 3, 3, 4, 4},
        {0, 0, 0, 4, 1, 0, 2, 0, 3, 1, 3, 1, 1, 2, 2, 2, 2, 3, 3, 4},
        {1, 0, 3, 0, 0, 1, 0, 1, 1, 2, 2, 2, 3, 3, 3, 3, 0, 4, 2, 4},
        {0, 0, 0, 3, 3, 0, 3, 3, 1, 4, 2, 4},
        {0, 0, 2, 4, 4, 0, 2, 4},
        {0, 0, 0, 2, 1, 3, 1, 4, 2, 2, 2, 2, 3, 3, 3, 4, 4, 0, 4, 2},
        {0, 0, 2, 2, 4, 0, 3, 1, 2, 3, 2, 4},
        {0, 0, 3, 0, 0, 3, 3, 1, 0, 4, 3, 4},
        {1, 1, 1, 3, 0, 2, 2, 2},
        {0, 2, 2, 2},
        {1, 0, 1, 2, 1, 2, 1, 4},
        {2, 0, 0, 4},
        {0, 0, 2, 4},
        {0, 0, 0, 1},
        {0, 0, 0, 1, 2, 0, 2, 1},
        {1, 0, 1, 0, 0, 1, 0, 3, 1, 4, 1, 4},
        {0, 0, 0, 0, 1, 1, 1, 3, 0, 4, 0, 4},
        {5, 0, 0, 5, 1, 0, 5, 4, 0, 1, 4, 5},
        {1, 1, 1, 1, 1, 4, 1, 4},
        {1, 1, 1, 1, 1, 4, 0, 5},
        {1, 4, 1, 4},
        {1, 4, 0, 5},
        {1, 0, 2, 0, 3, 1, 3, 1, 1, 2, 2, 2, 1, 4, 1, 4},
        {1, 0, 1, 2, 1, 4, 1, 4},
        {1, 0, 3, 0, 0, 1, 0, 3, 1, 4, 3, 4, 4, 1, 4, 3},
        {0, 1, 0, 1, 1, 0, 1, 4},
        {0, 0, 2, 0, 3, 1, 0, 3, 0, 4, 3, 4},
        {0, 0, 2, 0, 3, 1, 3, 1, 1, 2, 2, 2, 3, 3, 3, 3, 0, 4, 2, 4},
        {0, 0, 0, 2, 1, 3, 2, 3, 3, 0, 3, 4},
        {0, 0, 3, 0, 0, 1, 0, 2, 1, 2, 2, 2, 3, 3, 3, 3, 0, 4, 2, 4},
        {1, 0, 3, 0, 0, 1, 0, 3, 1, 4, 3, 4, 4, 3, 4, 3, 1, 2, 3, 2},
        {0, 0, 3, 0, 3, 1, 0, 4},
        {1, 0, 3, 0, 1, 2, 3, 2, 1, 4, 3, 4, 0, 1, 0, 1, 0, 3, 0, 3, 4, 1, 4, 1, 4, 3, 4, 3},
        {1, 0, 3, 0, 1, 2, 4, 2, 1, 4, 3, 4, 0, 1, 0, 1, 4, 1, 4, 1, 4, 3, 4, 3},
        {4, 0, 0, 2, 4, 4, 0, 2},
        {0, 0, 4, 2, 0, 4, 4, 2}
   };

    /**
     * Any mode other than 1 is stored as 0. The shadow offset starts at (1, 1) with color 0, and
     * images holds 10 slots for 0xF9 tokens.
     */
    public BitmapFont(int mode) {
        this.clipX = this.clipY = 0;
        this.clipWidth = this.clipHeight = 200000;
        this.spaceWidth = 3;
        this.inShadowPass = false;
        this.shadowEnabled = false;
        this.shadowOffsetX = this.shadowOffsetY = 1;
        this.shadowColor = 0;
        switch(mode) {
        case 1:
            this.mode = mode;
            break;
        default:
            this.mode = 0;
        }

        this.images = new StyledText[10];
    }

    /** Loads the font data from the named resource and closes the stream. */
    public final void loadFromResource(String name) {
        DataInputStream stream = new DataInputStream(BitmapFont.class.getResourceAsStream(name));
        this.readFontData(stream);

        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Both modes start with a UTF character string and one short glyph index per character. Mode 0
     * then reads metrics and a width byte per glyph. Mode 1 reads only a glyph count.
     */
    private void readFontData(DataInputStream in) {
        try {
            switch(this.mode) {
            case 0:
                this.characters = in.readUTF();
                this.fallbackIndex = this.characters.length();
                this.charIndexes = new int[this.fallbackIndex + 1];

                for(int index = 0; index < this.fallbackIndex; ++index) {
                    this.charIndexes[index] = in.readShort();
                }

                // The byte after the index table is skipped; the next byte is the line height.
                in.readByte();
                this.lineHeight = in.readByte();
                short glyphCount = in.readShort();
                this.baseline = in.readByte();
                in.readByte();
                this.charWidths = new int[glyphCount + 1];

                for(int glyph = 0; glyph < glyphCount; ++glyph) {
                    this.charWidths[glyph] = in.readByte();
                }

                // The extra slot after the glyphs is the 3 px fallback glyph, never drawn, as in
                // mode 1. Characters missing from the font reach it through
                // charIndexes[fallbackIndex].
                this.charWidths[glyphCount] = 3;
                this.spaceIndex = glyphCount;
                this.charIndexes[this.fallbackIndex] = glyphCount;
                break;
            default:
                this.characters = in.readUTF();
                this.fallbackIndex = this.characters.length();
                this.charIndexes = new int[this.fallbackIndex + 1];

                for(int index = 0; index < this.fallbackIndex; ++index) {
                    this.charIndexes[index] = in.readShort();
                }

                // This count must be at least glyphStrokes.length, because the loop below stores a
                // width for every stroke-table glyph.
                short strokeGlyphCount = in.readShort();
                this.charWidths = new int[strokeGlyphCount + 1];

                // Widths come from each glyph's largest x; the height from the largest y of all glyphs
                byte maxY = 0;

                for(int glyph = 0; glyph < glyphStrokes.length; ++glyph) {
                    byte maxX = 0;
                    byte[] strokes = glyphStrokes[glyph];

                    for(int point = 0; point < strokes.length; point += 2) {
                        if (maxX < strokes[point]) {
                            maxX = strokes[point];
                        }

                        if (maxY < strokes[point + 1]) {
                            maxY = strokes[point + 1];
                        }
                    }

                    // x values are offsets from the glyph's left edge, so a glyph reaching x = 3
                    // is 4 px wide.
                    this.charWidths[glyph] = maxX + 1;
                }

                // With the current table the largest y is 5, giving a line height of 6.
                this.lineHeight = maxY + 1;
                // The fallback glyph is also the space glyph: 3 px wide and never drawn.
                this.charWidths[strokeGlyphCount] = 3;
                this.spaceIndex = strokeGlyphCount;
                this.charIndexes[this.fallbackIndex] = this.spaceIndex;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /** Returns total line height (glyph height + leading gap). */
    public final int getHeight() {
        return this.lineHeight + this.leading;
    }

    public static final void setGraphics(Graphics g) {
        graphics = g;
    }

    /** Measures a string's pixel width including letter spacing. */
    private int measureWidth(String text) {
        int length = text.length();
        // Every character adds letterSpacing, the last one included. For example, "ab" with widths
        // 4 and 4 and spacing 1 measures 10.
        int width = length * this.letterSpacing;

        for(int i = 0; i < length; ++i) {
            int index;
            if ((index = this.characters.indexOf(text.charAt(i))) < 0) {
                index = this.fallbackIndex;
            }

            width += this.charWidths[this.charIndexes[index]];
        }

        return width;
    }

    /**
     * Linear search for the first slot mapped to glyph i; returns '?' when no slot maps to it.
     */
    public final char charForIndex(int i) {
        for (int j=0 ; j < this.fallbackIndex; j++) {
            if (this.charIndexes[j] == i) {
                return this.characters.charAt( j);
            }
        }
        return '?';
    }

    /**
     * Returns a glyph index, not a character position. Characters missing from the font give the
     * fallback glyph.
     */
    public final int indexForChar(int charCode) {
        int index;
        if ((index = characters.indexOf(charCode)) < 0) {
            index = fallbackIndex;
        }
        return charIndexes[index];
    }
    
    /** Draws a plain string at (x, y) using the given anchor alignment. */
    public final void drawString( String text, int x, int y, int anchor) {
        this.cursorX = x;
        this.cursorY = y;
        // The anchor bits match Graphics.BOTTOM (32), VCENTER (2), HCENTER (1) and RIGHT (8). Any
        // other anchor draws from the top-left.
        if ((anchor & 32) != 0) {
            y -= this.getHeight();
        } else if ((anchor & 2) != 0) {
            y -= this.getHeight() >> 1;
        }

        this.cursorY = y;
        if ((anchor & 1) != 0) {
            int width = this.measureWidth(text);
            this.cursorX -= width / 2;
        } else if ((anchor & 8) != 0) {
            int width = this.measureWidth(text);
            this.cursorX -= width;
        }

        int length = text.length();

        for(int i = 0; i < length; ++i) {
            int index;
            if ((index = this.characters.indexOf(text.charAt(i))) < 0) {
                index = this.fallbackIndex;
            }

            int glyph;
            // Text is mapped through characters here, whereas drawChunk treats its bytes as glyph
            // indexes already.
            if ((glyph = this.charIndexes[index]) != this.spaceIndex) {
                byte[] strokes = glyphStrokes[glyph];
                // Each stroke is four bytes, x1 y1 x2 y2, relative to the glyph origin. Equal ends
                // draw a single dot.
                for(int s = 0; s < strokes.length; s += 4) {
                    graphics.drawLine(this.cursorX + strokes[s], y + strokes[s + 1], this.cursorX + strokes[s + 2], y + strokes[s + 3]);

                }
            }

            // The cursor advances even for the undrawn space glyph.
            this.cursorX += ( this.charWidths[glyph]
                    + this.letterSpacing);
        }

    }

    public final void setColor(int color) {
        this.color = color;
        graphics.setColor(color);
    }

    /** Applies a chunk's color codes without drawing it, so lines scrolled
     *  out of view still leave the color stack in the right state. */
    private void applyColorCodes(StyledText chunk) {
        byte[] data = chunk.data;
        int end = chunk.end;

        for(int pos = chunk.start; pos < end; ++pos) {
            switch(data[pos] & 255) {
            // Pop restores the color saved by the matching 0xFB push.
            case 250:
                if (!this.inShadowPass) {
                    this.color = colorStack[colorStackTop];
                    if (colorStackTop > 0) {
                        --colorStackTop;
                    }

                    graphics.setColor(this.color);
                }
                break;
            case 251:
                // 0xFB is followed by R, G and B bytes. ++pos, pos += 2 and the loop increment
                // together step over all four bytes, in the shadow pass too.
                ++pos;
                if (!this.inShadowPass) {
                    int pushed = (data[pos] & 255) << 16 | (data[pos + 1] & 255) << 8 | data[pos + 2] & 255;
                    // The stack is static and shared by all fonts, with 50 entries.
                    ++colorStackTop;
                    colorStack[colorStackTop] = this.color;
                    this.color = pushed;
                    graphics.setColor(this.color);
                }

                pos += 2;
                break;
            default:
                break;
            }
        }

    }

    /** Draws one wrapped chunk, processing all inline control bytes
     *  (0xF9 nested chunk, 0xFA/FB color, 0xFC/FD/FE/FF breaks/spaces).
     *  Sets clip to the cached (clipX, clipY, clipWidth, clipHeight) on exit. */
    private void drawChunk(StyledText chunk, int startX, int startY, int align) {
        byte[] data = chunk.data;
        // Same anchor bits as drawString, applied to the whole chunk's measured width.
        if ((align & 32) != 0) {
            startY -= this.getHeight();
        } else if ((align & 2) != 0) {
            startY -= this.getHeight() >> 1;
        }
        this.cursorY = startY;
        int measuredWidth = chunk.measure(this.letterSpacing, this.spaceWidth);
        if ((align & 1) != 0) {
            startX -= measuredWidth >> 1;
        } else if ((align & 8) != 0) {
            startX -= measuredWidth;
        }
        this.cursorX = startX;
        int end = chunk.end;

        for(int pos = chunk.start; pos < end; ++pos) {
            int code = data[pos] & 255;
            switch(code) {
            // 0xF9 NN draws images[NN] at the cursor with a top-left anchor. The recursive call
            // leaves cursorX past it, so following glyphs continue after it.
            case 249:
                int imageIndex = data[pos + 1] & 255;
                this.drawChunk(this.images[imageIndex], this.cursorX, this.cursorY, 0);
                ++pos;
                break;
            case 250:
                if (!this.inShadowPass) {
                    this.color = colorStack[colorStackTop];
                    if (colorStackTop > 0) {
                        --colorStackTop;
                    }

                    graphics.setColor(this.color);
                }
                break;
            case 251:
                ++pos;
                if (!this.inShadowPass) {
                    int pushed = (data[pos] & 255) << 16 | (data[pos + 1] & 255) << 8 | data[pos + 2] & 255;
                    ++colorStackTop;
                    colorStack[colorStackTop] = this.color;
                    this.color = pushed;
                    graphics.setColor(this.color);
                }

                pos += 2;
                break;
            // When drawing, break and space bytes only advance by spaceWidth, since wrapping
            // already happened in splitChunk.
            case 252:
            case 253:
            case 254:
            case 255:
                this.cursorX += this.spaceWidth;
                break;
            default:
                // Any other byte is a glyph index used directly in glyphStrokes and charWidths.
                byte[] strokes = glyphStrokes[code];
                for(int s = 0; s < strokes.length; s += 4) {
                    graphics.drawLine(this.cursorX + strokes[s], this.cursorY + strokes[s + 1], this.cursorX + strokes[s + 2], this.cursorY + strokes[s + 3]);
                }

                this.cursorX += this.charWidths[code] + this.letterSpacing;
                break;
            }
        }

        // A nested 0xF9 chunk also resets the clip, to the same stored rectangle.
        graphics.setClip(this.clipX, this.clipY, this.clipWidth, this.clipHeight);
    }

    /** Extracts one line from parts[1] into parts[0], leaving the rest in
     *  parts[1] (null when the whole remainder fits). */
    private void splitChunk(StyledText[] parts, int maxWidth) {
        int lineWidth = 0;
        int breakPos = 0;
        StyledText text = parts[1];
        int end = parts[1].end;
        int start = parts[1].start;

        // Skip leading spaces
        while(start < end) {
            switch(text.data[start] & 255) {
            case 254:
            case 255:
                ++start;
                continue;
            default:
                break;
            }
            break;
        }

        boolean forcedBreak = false;
        int pos;
        scan:
        for(pos = start; pos < end; ++pos) {
            int code = text.data[pos] & 255;
            switch(code) {
            case 249:
                // A sprite adds its width, and its index byte is skipped. It never starts a line,
                // so one wider than the line cannot stall the split.
                lineWidth += this.images[text.data[++pos] & 255].measure(this.letterSpacing, this.spaceWidth);
                break;
            case 250:
                break;
            case 251:
                // Skips the three RGB bytes; with the loop increment that is four bytes.
                pos += 3;
                break;
            case 252:
            case 253:
                // A forced break ends the line here regardless of the width used.
                breakPos = pos;
                forcedBreak = true;
                break scan;
            case 254:
            case 255:
                // Remember the latest space as the wrap point; its width counts toward the line.
                breakPos = pos;
                lineWidth += this.spaceWidth;
                break;
            default:
                // The glyph that overflows stops the scan and is not part of this line.
                if ((lineWidth += this.charWidths[code] + this.letterSpacing) > maxWidth) {
                    break scan;
                }
                break;
            }
        }

        // The whole remainder fits, or is empty. It becomes the last line unsliced, leading spaces
        // included.
        if (pos >= end) {
            parts[0] = text;
            parts[1] = null;
            return;
        }

        // breakPos 0 means no break was seen. A space at index 0 is always skipped above, and a
        // break byte there sets forcedBreak. Without a break the line is cut mid-word, and the
        // overflowing glyph starts the next line.
        if (breakPos == 0 && !forcedBreak) {
            parts[0] = text.slice(start, pos);
            parts[1] = text.slice(pos, end);
            return;
        }

        // Wraps at the last space or break byte, which belongs to neither line.
        parts[0] = text.slice(start, breakPos);
        parts[1] = text.slice(breakPos + 1, end);
    }

    /**
     * Each splitChunk call yields exactly one line, so empty input still returns one line.
     */
    public final StyledText[] splitLines(StyledText rawData, int width) {
        Vector<StyledText> lines = new Vector<StyledText>();
        StyledText[] parts = new StyledText[2];
        parts[1] = rawData;

        while(parts[1] != null) {
            this.splitChunk(parts, width);
            lines.addElement(parts[0]);
        }

        StyledText[] result = new StyledText[lines.size()];

        for(int i = 0; i < result.length; ++i) {
            result[i] = lines.elementAt(i);
        }

        return result;
    }

    /** Renders the wrapped lines that fall inside the viewport (startY,
     *  startY + height), offset by scroll. Color codes of skipped lines are
     *  still applied. When startAtBottom is true only fully visible lines
     *  are drawn. When shadowEnabled, the lines are drawn first with
     *  shadowColor at the shadow offset, then with color at the true position. */
    public final void drawLines(StyledText[] lines, int startX, int startY, int height,
             int scroll, int anchor, boolean startAtBottom) {
        // The color stack is static, so it is emptied before and after each call to keep pushes
        // from carrying between calls.
        colorStackTop = -1;
        int viewportTop = startY + scroll;
        int viewportBottom = startY + height;
        int lineHeight = this.getHeight();
        int firstLine;
        int lastLine;
        if (startAtBottom) {
            // Bottom mode rounds up to skip a partly hidden top line. With lineHeight 10 and
            // scroll -15, first is 2 here and 1 otherwise. With height 50, last is 65 / 10 = 6
            // here and 7 otherwise.
            firstLine = (-scroll + lineHeight - 1) / lineHeight;
            lastLine = (viewportBottom - viewportTop) / lineHeight;
        } else {
            firstLine = -scroll / lineHeight;
            lastLine = (viewportBottom - viewportTop + lineHeight - 1) / lineHeight;
        }

        if (firstLine < 0) {
            firstLine = 0;
        }

        // With startY 0, scroll -15 and firstLine 1, the first line is drawn at y = -5, partly
        // above the viewport.
        int lineY = viewportTop + lineHeight * firstLine;
        if (lastLine > lines.length) {
            lastLine = lines.length;
        }

        if (firstLine > lines.length) {
            firstLine = lines.length;
        }

        // Skipped lines still apply their color codes, so the first drawn line starts in the right
        // color.
        for(int line = 0; line < firstLine; ++line) {
            this.applyColorCodes(lines[line]);
        }

        if (this.shadowEnabled) {
            graphics.setColor(this.shadowColor);
            // Color codes are ignored in this pass, so this.color stays at its pre-shadow value
            // for the main pass.
            this.inShadowPass = true;
            int shadowX = startX + this.shadowOffsetX;
            int shadowY = lineY + this.shadowOffsetY;

            for(int line = firstLine; line < lastLine; ++line) {
                this.drawChunk(lines[line], shadowX, shadowY, anchor);
                shadowY += lineHeight;
            }

            // Restores the text color, which the shadow pass never changed.
            graphics.setColor(this.color);
        }

        this.inShadowPass = false;

        for(int line = firstLine; line < lastLine; ++line) {
            this.drawChunk(lines[line], startX, lineY, anchor);
            lineY += lineHeight;
        }

        // Leaves the stack empty for the next caller.
        colorStackTop = -1;
    }

    /** Sets the space width and also stores it as the width of the
     *  glyph at spaceIndex. */
    public final void setSpaceWidth(int width) {
        this.charWidths[this.spaceIndex] = this.spaceWidth = width;
    }
   
}
