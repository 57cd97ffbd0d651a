package unnamed;

import java.io.DataInputStream;

/**
 * Reads a pack resource entry by entry. An entry is a 4-byte big-endian length followed by
 * that many bytes.
 */
public final class PackReader {
   private DataInputStream stream;

   public final void open(String path) {
      this.close();
      this.stream = new DataInputStream(this.getClass().getResourceAsStream(path));
   }

   /**
    * The next entry's bytes. A missing or damaged entry gives an empty array.
    */
   public final byte[] readBytes() {
      try {
         byte[] data = new byte[this.stream.readInt()];
         this.stream.readFully(data);
         return data;
      } catch (Exception e) {
         return new byte[0];
      }
   }

   public final void skip(int entries) {
      for(int i = 0; i < entries; ++i) {
         try {
            this.stream.skipBytes(this.stream.readInt());
         } catch (Exception e) {
            return;
         }
      }

   }

   public final void close() {
      try {
         this.stream.close();
      } catch (Exception e) {
         ;
      }

      this.stream = null;
   }
}
