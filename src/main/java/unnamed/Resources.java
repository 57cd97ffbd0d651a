package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * The textures of the 3-D view, read once from the texture pack as ARGB pixels. Walls, doors
 * and wall decorations are 32 pixels to a cell side; a sprite's texture is its size in world
 * units.
 */
public final class Resources {
   public static int[][] textures;
   public static int[] textureWidths;
   public static int[] textureHeights;

   public static void init() {
      Vector images = new Vector();
      GameScreen.packReader.open(GameScreen.texturePakPath);

      Image image;
      while((image = GameScreen.loadImage()) != null) {
         images.addElement(image);
      }

      GameScreen.packReader.close();
      int count = images.size();
      textures = new int[count][];
      textureWidths = new int[count];
      textureHeights = new int[count];

      for(int i = 0; i < count; ++i) {
         image = (Image)images.elementAt(i);
         int width = textureWidths[i] = image.getWidth();
         int height = textureHeights[i] = image.getHeight();
         textures[i] = new int[width * height];
         image.getRGB(textures[i], 0, width, 0, 0, width, height);
      }

   }
}
