package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The first-person view: a ray caster over the wall edges of the level with textured walls,
 * door blocks and billboard sprites, drawn into an ARGB buffer. It also moves the level's
 * units and sprites each tick and finds the sprite under the crosshair.
 *
 * Wall edges hold 4 ints per cell side, one per 8-unit strip: the wall texture + 1 in the low
 * byte, a decoration in bits 24-27 and the decoration's strip in bits 28-29.
 * horizontalWalls holds gridCols * 4 ints per horizontal line, west to east; verticalWalls
 * holds gridRows ints per vertical line (gridRows = 4 per row) at a stride of 4 * gridRows,
 * south to north.
 */
public final class ColorPalette {
   public static GameScreen screen;
   public static Graphics graphics;
   public static Sprite player;
   public static Sprite focusSprite;
   public static boolean playing = true;
   /**
    * The panorama goes into the buffer before the view is drawn.
    */
   public static boolean dirty = false;
   public static int[] pixelBuffer = new int[0];
   /**
    * 1 draws every column, 2 every second one.
    */
   public static int viewMode = 1;
   public static int mode = 0;
   public static int gridCols;
   public static int gridRows;
   public static int[] horizontalWalls;
   public static int[] verticalWalls;
   public static final int[][] wallMasks = new int[3][4];
   public static Unit[] units = new Unit[0];
   /**
    * The sprites to draw this frame, far to near, with their sideways offset in lastIndex and
    * their depth in timers.
    */
   public static final Sprite[] sprites = new Sprite[48];
   public static int[] lastIndex;
   public static int[] lastStep;
   public static long[] timers;
   public static int spriteCount = 0;
   public static boolean attached = true;
   /**
    * The main menu turns the camera by frame degrees from baseAngle.
    */
   public static int frame = 0;
   public static int baseAngle = 0;
   public static int hitDistance;
   public static int hitTexture;
   public static int hitU;
   public static boolean hitSide;
   public static int hitDecoration;
   public int[] samples;
   public int[] columnDepths = new int[0];
   public int viewPointX;
   public int viewPointY;
   public int viewAngle;

   /**
    * At 100% the view is 176 x 138, the band the main menu shows it in; in a level it is
    * centred between the top bar and the HUD panel.
    */
   public static void refresh() {
      int percent = GameScreen.scalePercents[GameScreen.saveData[4]];
      GameScreen.viewWidth = 176 * percent / 100 / viewMode * viewMode;
      int rows = 138 * percent / 100;
      GameScreen.viewHeight = rows + 2;
      GameScreen.viewX = 208 - GameScreen.viewWidth >> 1;
      GameScreen.viewY = 23 + (139 - rows >> 1);
   }

   public final void rebuild() {
      int size = GameScreen.viewWidth * GameScreen.viewHeight;
      // rotateScreenBuffer writes whole panorama rows at the view's stride.
      int panorama = (GameScreen.backHeight - 1) * GameScreen.viewWidth + GameScreen.backWidth;
      pixelBuffer = new int[size > panorama ? size : panorama];
      this.columnDepths = new int[GameScreen.viewWidth];
   }

   /**
    * 1 tints the view red, 0 shows it plainly.
    */
   public static void setMode(int value) {
      mode = value;
   }

   public static void placeCamera(int x, int y, int angle) {
      GameScreen.cameraX = x;
      GameScreen.cameraY = y;
      GameScreen.cameraAngle = angle;
      attached = false;
   }

   public static void setFrame(int value) {
      frame = value % 360;
      placeCamera(player.x, player.y, (baseAngle + frame) % 360);
   }

   public static int compassFor(int angle) {
      return (360 - angle) % 360 * GameScreen.backWidth / 360;
   }

   public static void update() {
      for(int i = 0; i < units.length; ++i) {
         units[i].update();
      }

      for(int i = Director.levelSprites.size() - 1; i >= 0; --i) {
         ((Sprite)Director.levelSprites.elementAt(i)).update();
      }

      // The focus is the nearest live target within the weapon's range whose body covers the
      // crosshair in front of the nearest wall.
      focusSprite = null;
      if(playing && attached) {
         int range = GameScreen.weaponRanges[GameScreen.aimMode ? 4 : GameScreen.currentWeapon];
         int cos = MathTable.cos(player.angle);
         int sin = MathTable.sin(player.angle);
         castRay(player.x, player.y, cos, sin);
         int best = hitDistance >> 8;

         for(int i = Director.levelSprites.size() - 1; i >= 0; --i) {
            Sprite sprite = (Sprite)Director.levelSprites.elementAt(i);
            if(sprite.maxHealth > 0 && sprite.state != 2) {
               int dx = sprite.x - player.x;
               int dy = sprite.y - player.y;
               int ahead = dx * cos + dy * sin >> 10;
               int aside = dy * cos - dx * sin >> 10;
               if(ahead > 0 && ahead < best && aside > -10 && aside < 10 && (range < 0 || dx * dx + dy * dy < range)) {
                  best = ahead;
                  focusSprite = sprite;
               }
            }
         }
      }

      GameScreen.targetInSight = focusSprite != null;
   }

   /**
    * True when no wall or door lies between the two points.
    */
   public static boolean clearLine(int fromX, int fromY, int toX, int toY) {
      int dx = toX - fromX;
      int dy = toY - fromY;
      int dist = MathTable.sqrt(dx * dx + dy * dy);
      if(dist == 0) {
         return true;
      }

      castRay(fromX, fromY, dx * 1024 / dist, dy * 1024 / dist);
      return hitDistance >> 8 >= dist;
   }

   /**
    * Follows a ray with direction (rayX, rayY), 1024 per unit along the view, from cell line to
    * cell line until a wall edge or a closed part of a door block. hitDistance is along the
    * view direction in 1/256 units, hitU the texture column seen left to right.
    */
   public static void castRay(int x, int y, int rayX, int rayY) {
      int cellX = x >> 5;
      int cellY = y >> 5;
      int stepX = rayX > 0 ? 1 : -1;
      int stepY = rayY > 0 ? 1 : -1;
      int cols = GameScreen.mapCols;
      int rows = GameScreen.mapRows;
      hitDecoration = 0;

      while(true) {
         int lineX = stepX > 0 ? cellX + 1 : cellX;
         int lineY = stepY > 0 ? cellY + 1 : cellY;
         long toX = rayX == 0 ? Long.MAX_VALUE : ((long)((lineX << 5) - x) << 18) / rayX;
         long toY = rayY == 0 ? Long.MAX_VALUE : ((long)((lineY << 5) - y) << 18) / rayY;
         int edge;
         int along;
         if(toX < toY) {
            hitDistance = (int)toX;
            along = y + (int)(toX * rayY >> 18);
            hitSide = true;
            hitU = stepX > 0 ? along & 31 : 31 - (along & 31);
            edge = along >= 0 && along < rows << 5 ? verticalWalls[lineX * gridRows * 4 + gridRows - 1 - (along >> 3)] : 1;
            cellX += stepX;
         } else {
            hitDistance = (int)toY;
            along = x + (int)(toY * rayX >> 18);
            hitSide = false;
            hitU = stepY > 0 ? 31 - (along & 31) : along & 31;
            edge = along >= 0 && along < cols << 5 ? horizontalWalls[lineY * gridCols * 4 + (along >> 3)] : 1;
            cellY += stepY;
         }

         if(edge != 0) {
            hitTexture = (edge & 255) - 1;
            hitDecoration = edge;
            return;
         }

         if(cellX < 0 || cellY < 0 || cellX >= cols || cellY >= rows) {
            hitTexture = 0;
            return;
         }

         // A door block shows from its entry face, slid aside by its open offset.
         int door = GameScreen.mapCells[cellY * cols + cellX];
         if(door != 0 && hitU >= door >> 16) {
            hitTexture = (door & 65535) - 1;
            hitU -= door >> 16;
            return;
         }
      }
   }

   /**
    * Prepares a frame: the view point, the panorama's turn and the sprites to draw.
    */
   public final void blitBackground() {
      if(attached) {
         this.viewPointX = player.x;
         this.viewPointY = player.y;
         this.viewAngle = player.angle;
      } else {
         this.viewPointX = GameScreen.cameraX;
         this.viewPointY = GameScreen.cameraY;
         this.viewAngle = GameScreen.cameraAngle;
      }

      GameScreen.compassAngle = compassFor(this.viewAngle);
      dirty = GameScreen.backgroundPixels != null;
      int cos = MathTable.cos(this.viewAngle);
      int sin = MathTable.sin(this.viewAngle);
      spriteCount = 0;

      for(int i = Director.levelSprites.size() - 1; i >= 0 && spriteCount < sprites.length; --i) {
         Sprite sprite = (Sprite)Director.levelSprites.elementAt(i);
         if(sprite.kind.texture >= 0) {
            int dx = sprite.x - this.viewPointX;
            int dy = sprite.y - this.viewPointY;
            int depth = dx * cos + dy * sin >> 2;
            if(depth > 1024) {
               // Insertion by depth, far first.
               int slot = spriteCount++;
               while(slot > 0 && timers[slot - 1] < depth) {
                  sprites[slot] = sprites[slot - 1];
                  timers[slot] = timers[slot - 1];
                  lastIndex[slot] = lastIndex[slot - 1];
                  --slot;
               }

               sprites[slot] = sprite;
               timers[slot] = depth;
               lastIndex[slot] = dy * cos - dx * sin >> 2;
            }
         }
      }

   }

   public final void drawView() {
      int width = GameScreen.viewWidth;
      int height = GameScreen.viewHeight;
      int horizon = height >> 1;
      int[] buffer = pixelBuffer;
      int cos = MathTable.cos(this.viewAngle);
      int sin = MathTable.sin(this.viewAngle);
      // A 60° field of view: the camera plane is tan 30° = 591/1024 long, and the focal length
      // is (width / 2) / tan 30°.
      int planeX = -sin * 591 >> 10;
      int planeY = cos * 591 >> 10;
      int focal = width * 887 >> 10;

      for(int column = 0; column < width; column += viewMode) {
         int camera = ((column << 1) + viewMode) * 1024 / width - 1024;
         castRay(this.viewPointX, this.viewPointY, cos + (planeX * camera >> 10), sin + (planeY * camera >> 10));
         int distance = hitDistance < 64 ? 64 : hitDistance;
         int wallHeight = (int)(focal * 8192L / distance);
         int top = horizon - (wallHeight >> 1);
         int texture = hitTexture < Resources.textures.length ? hitTexture : 0;
         int[] texels = Resources.textures[texture];
         int texWidth = Resources.textureWidths[texture];
         int texHeight = Resources.textureHeights[texture];
         int u = hitU * texWidth >> 5;
         int[] decoration = null;
         int decorationU = 0;
         int decorationWidth = 0;
         int decorationHeight = 0;
         int decor = hitDecoration >> 24 & 15;
         if(decor != 0) {
            int index = 7 + decor;
            decoration = Resources.textures[index];
            decorationWidth = Resources.textureWidths[index];
            decorationHeight = Resources.textureHeights[index];
            decorationU = ((hitDecoration >> 28 & 3) << 3 | hitU & 7) * decorationWidth >> 5;
         }

         for(int c = column; c < column + viewMode; ++c) {
            this.columnDepths[c] = distance;
         }

         int start = top < 0 ? 0 : top;
         int end = top + wallHeight > height ? height : top + wallHeight;

         for(int row = start; row < height; ++row) {
            int color;
            if(row < end) {
               int v = row - top;
               color = 0;
               if(decoration != null) {
                  color = decoration[v * decorationHeight / wallHeight * decorationWidth + decorationU];
               }

               if(color >>> 24 == 0) {
                  color = texels[v * texHeight / wallHeight * texWidth + u];
               }

               // Walls along the x axis are shaded darker.
               if(hitSide) {
                  color = color >> 1 & 8355711;
               }
            } else {
               color = 4210752;
            }

            int offset = row * width + column;
            buffer[offset] = color | -16777216;
            if(viewMode == 2) {
               buffer[offset + 1] = color | -16777216;
            }
         }
      }

      this.drawSprites(width, height, horizon, focal);
      if(mode == 1) {
         for(int i = width * height - 1; i >= 0; --i) {
            buffer[i] = buffer[i] >> 1 & 8355711 | -8388608;
         }
      }

   }

   private void drawSprites(int width, int height, int horizon, int focal) {
      int[] buffer = pixelBuffer;

      for(int i = 0; i < spriteCount; ++i) {
         Sprite sprite = sprites[i];
         int depth = (int)timers[i];
         int texture = sprite.kind.texture;
         if(sprite.kind.attack > 0) {
            texture += sprite.state == 2 ? 3 : sprite.pose;
         }

         int[] texels = Resources.textures[texture];
         int texWidth = Resources.textureWidths[texture];
         int texHeight = Resources.textureHeights[texture];
         // Sizes are in world units; the sprite stands on the floor 16 units below the eye.
         int spriteWidth = (int)((long)texWidth * focal * 256L / depth);
         int spriteHeight = (int)((long)texHeight * focal * 256L / depth);
         int bottom = horizon + (int)(16L * focal * 256L / depth);
         int top = bottom - spriteHeight;
         int left = (width >> 1) + (int)((long)lastIndex[i] * focal / depth) - (spriteWidth >> 1);
         if(spriteWidth <= 0 || spriteHeight <= 0) {
            continue;
         }

         int firstColumn = left < 0 ? 0 : left;
         int lastColumn = left + spriteWidth > width ? width : left + spriteWidth;
         int firstRow = top < 0 ? 0 : top;
         int lastRow = bottom > height ? height : bottom;

         for(int column = firstColumn; column < lastColumn; ++column) {
            if(depth < this.columnDepths[column]) {
               int u = (column - left) * texWidth / spriteWidth;

               for(int row = firstRow; row < lastRow; ++row) {
                  int color = texels[(row - top) * texHeight / spriteHeight * texWidth + u];
                  if(color >>> 24 != 0) {
                     buffer[row * width + column] = color;
                  }
               }
            }
         }
      }

   }

   static {
      for(int type = 0; type < wallMasks.length; ++type) {
         for(int strip = 0; strip < 4; ++strip) {
            wallMasks[type][strip] = type + 1 << 24 | strip << 28;
         }
      }

   }
}
