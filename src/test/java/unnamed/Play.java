package unnamed;

/**
 * Plays the running game from a test. After the start sequence the game thread is stopped the
 * way destroyApp stops it, and each tick is run here on a clock of 50 ms steps, so key presses
 * land exactly on the tick that reads them.
 */
public final class Play {
   public static final int LEFT_SOFT = -6;
   public static final int RIGHT_SOFT = -7;
   public static final int DOWN = -2;
   public static long clock;

   /**
    * From the program's start to the main menu: "Loading...", the sound question answered with
    * the given soft key, the two logo stages, each skipped with a key, and the loading bar.
    */
   public static void start(int soundKey) throws Exception {
      if(clock != 0L) {
         return;
      }

      waitForStage(3);
      GameScreen.currentScreen.keyPressed(soundKey);
      GameScreen.currentScreen.keyReleased(soundKey);
      for(int stage = 2; stage > 0; --stage) {
         waitForStage(stage);
         GameScreen.currentScreen.keyPressed(48);
         GameScreen.currentScreen.keyReleased(48);
      }

      for(int i = 0; i < 800 && !Screen.stack.contains(Screen.mainMenu); ++i) {
         Thread.sleep(25L);
      }

      GameScreen.ignoreDestroy = true;
      GameScreen.quitRequested = true;
      while(GameScreen.quitRequested) {
         Thread.sleep(10L);
      }

      clock = GameScreen.nowMillis;
   }

   private static void waitForStage(int stage) throws Exception {
      for(int i = 0; i < 800 && (Screen.splashStage != stage || Screen.forcedStage > stage); ++i) {
         Thread.sleep(25L);
      }

   }

   /**
    * One tick as the game loop runs it, with the given key bits pressed for that tick.
    */
   public static void tick(int keys) {
      clock += 50L;
      GameScreen.nowMillis = clock;
      ++GameScreen.frameCount;
      GameScreen.pressedKeys |= keys;
      Screen.update();
      GameScreen.lastKey = 0;
      GameScreen.pressedKeys = 0;
      Screen.paint();
      GameScreen.lastFrameTime = clock;
   }

   public static void ticks(int count) {
      for(int i = 0; i < count; ++i) {
         tick(0);
      }

   }

   /**
    * A key pressed for one tick through the canvas, as the phone delivers it.
    */
   public static void press(int keyCode) {
      GameScreen.currentScreen.keyPressed(keyCode);
      tick(0);
      GameScreen.currentScreen.keyReleased(keyCode);
   }

   public static void hold(int keyCode, int count) {
      GameScreen.currentScreen.keyPressed(keyCode);
      ticks(count);
      GameScreen.currentScreen.keyReleased(keyCode);
   }

   /**
    * Pages through and closes any hint boxes on top.
    */
   public static void closeHints() {
      for(int i = 0; i < 40 && Screen.current == Screen.hintScreen; ++i) {
         press(LEFT_SOFT);
         ticks(7);
      }

   }

   /**
    * From the main menu through level select to the given mission, with every level unlocked;
    * a camera scene at the start is skipped and run out.
    */
   public static void level(int level) {
      Screen.showMainMenu();
      GameScreen.levelData[0][0] = 7;
      press(LEFT_SOFT);
      Screen.levelSelectScreen.menu.selected = level - 1;
      press(LEFT_SOFT);
      ticks(1);
      closeHints();
      if(!ColorPalette.playing) {
         press(LEFT_SOFT);
         for(int i = 0; i < 200 && !ColorPalette.playing; ++i) {
            tick(0);
         }
      }

      closeHints();
   }

   /**
    * Puts the player in the middle of a cell, facing angle, and lets a tick pass.
    */
   public static void stand(int col, int row, int angle) {
      ColorPalette.player.x = (col << 5) + 16;
      ColorPalette.player.y = (row << 5) + 16;
      ColorPalette.player.angle = angle;
      GameScreen.updateNearestTarget();
      tick(0);
   }

   /**
    * Turns the player to face the sprite, to the nearest degree.
    */
   public static void face(Sprite sprite) {
      int best = 0;
      long bestDot = Long.MIN_VALUE;
      for(int angle = 0; angle < 360; ++angle) {
         long dot = (long)(sprite.x - ColorPalette.player.x) * MathTable.cos(angle) + (long)(sprite.y - ColorPalette.player.y) * MathTable.sin(angle);
         if(dot > bestDot) {
            bestDot = dot;
            best = angle;
         }
      }

      ColorPalette.player.angle = best;
   }

   /**
    * The first sprite of the type in the level.
    */
   public static Sprite find(int type) {
      for(int i = 0; i < Director.levelSprites.size(); ++i) {
         Sprite sprite = (Sprite)Director.levelSprites.elementAt(i);
         if(sprite.type == type) {
            return sprite;
         }
      }

      return null;
   }

   /**
    * Stands in the cell facing angle and presses the action key on what is there.
    */
   public static void use(int col, int row, int angle) {
      stand(col, row, angle);
      closeHints();
      press(LEFT_SOFT);
   }

   /**
    * Chooses a menu item with key 5.
    */
   public static void open(Menu menu, int item) {
      menu.selected = item;
      press(53);
   }

   public static String labels(Menu menu) {
      StringBuffer text = new StringBuffer();
      for(int i = 0; i < menu.items.size(); ++i) {
         text.append(((MenuItem)menu.items.elementAt(i)).label).append('|');
      }

      return text.toString();
   }

   /**
    * The screen's text; the font shares glyphs between cases, so it reads back in capitals.
    */
   public static String text(Screen screen) {
      StringBuffer text = new StringBuffer();
      for(int i = 0; i < screen.lines.length; ++i) {
         text.append(screen.lines[i]).append(' ');
      }

      return text.toString();
   }
}
