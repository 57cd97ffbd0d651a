/*
 * Gives whole-degree sine and cosine in fixed point from a static table that the constructor
 * fills, so lookups return 0 until one instance is built.
 */
package unnamed;

/**
 * Whole-degree sine table in fixed point, 1.0 = 1024.
 */
public final class MathTable {
   public static final int[] sines = new int[360];

   public MathTable() {
      for(int i = 0; i < 360; ++i) {
         sines[i] = (int)Math.floor(Math.sin(Math.toRadians(i)) * 1024.0 + 0.5);
      }

   }

   public static int sin(int degrees) {
      degrees %= 360;
      // Java's % keeps the dividend's sign, so -30 stays -30 and then becomes 330.
      if(degrees < 0) {
         degrees += 360;
      }

      return sines[degrees];
   }

   public static int cos(int degrees) {
      return sin(degrees + 90);
   }

   public static int sqrt(int value) {
      return (int)Math.sqrt(value);
   }

   /**
    * The sign: −1, 0 or 1.
    */
   public static int clampedStep(int value) {
      return value > 0 ? 1 : (value < 0 ? -1 : 0);
   }
}
