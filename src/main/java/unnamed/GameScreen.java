/*
 * Runs the game's canvas and its single worker thread. The thread loads the font, the saved
 * options, the progress store and the resource packs, then runs a fixed 50 ms loop that calls
 * Screen.update and Screen.paint and flushes the off-screen buffer. Inside a level, updateGame
 * turns the key bitmasks built by keyPressed and keyReleased into movement, turning, stealth and
 * trigger checks, and into a timed attack, reload and weapon-switch state machine. drawFrame and
 * drawHud then compose the 3D view and a HUD that is repainted region by region through dirty
 * flags. Movement is clipped by traceRay against solid grid cells, and findPath runs a budgeted A*
 * over the same grid. Almost all state is static and shared with Director, Screen and
 * ColorPalette, so the order of calls inside updateGame matters.
 */
package unnamed;

import Container.GameMIDlet;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;

/**
 * The constructor publishes this instance as currentScreen and its off-screen Graphics as
 * screenGraphics, and the static drawing helpers below draw through that shared Graphics.
 */
public final class GameScreen extends GameCanvas implements Runnable {

   /**
    * Row stride of ColorPalette.pixelBuffer as rotateScreenBuffer and drawFrame use it; viewX and
    * viewY place that buffer on the screen.
    */
   public static int viewWidth;
   public static int bufferOrigin;
   public static int viewHeight;
   /**
    * Parallel to scalePercents; saveData[4] holds an index into both, wrapped into range by
    * setScaleIndex.
    */
   public static String[] scalePercentLabels = {"33%", "50%", "70%", "90%", "100%"};
   public static int[] scalePercents = {33, 50, 70, 90, 100};
   public static int viewX;
   public static int viewY;
   public static final int[][] tileNeighbours = {{0, 1, 3, 2, 31, 45, 24, 5, 6}, {0, 1, 7, 3, 2, 4, 21, 31, 34, 35, 36, 37, 38, 39, 9, 24, 25, 44, 22, 40, 33, 95, 47, 50, 51, 48, 49, 17, 18, 41, 42, 43, 45, 46, 30, 31, 32, 5, 6, 23, 27, 26, 28, 79, 20, 19}, {0, 57, 31, 24, 1, 7, 3, 2, 4, 21, 34, 35, 36, 37, 38, 39, 9, 95, 47, 50, 51, 48, 49, 25, 44, 22, 40, 33, 52, 53, 17, 18, 41, 42, 46, 45, 31, 32, 88, 5, 6, 23, 59, 60, 62, 61, 58, 54, 70, 71, 29, 26, 28, 79, 20, 54, 70, 56, 88, 71, 19, 55}, {0, 1, 31, 45, 21, 5, 6, 68, 23, 30, 32, 31, 61, 62, 63, 64, 65, 66, 1, 95, 3, 2, 4, 47, 42, 54, 69, 59, 60, 50, 51, 48, 49, 17, 18, 38, 39, 34, 35, 36, 37, 28, 79, 20, 70, 19, 80, 96, 97, 53, 22, 40, 7, 52}, new int[0], {0, 1, 3, 2, 45, 5, 6, 32, 54, 21, 31, 28, 79, 20, 19, 67, 24}, {0, 31, 45, 21, 5, 6, 68, 23, 30, 63, 64, 65, 66, 1, 95, 4, 47, 3, 2, 42, 69, 50, 51, 48, 49, 17, 18, 38, 39, 57, 34, 35, 36, 37, 25, 40, 33, 7, 52, 28, 79, 20, 19, 67, 69, 53, 94, 40, 24}, {0, 42, 46, 31, 43, 45, 4, 3, 2, 5, 6, 23, 31, 17, 18, 87, 88, 38, 39, 50, 51, 48, 49, 22, 40, 52, 25, 53, 4, 47, 19}};
   public static final int[][] tileDirections = {{0, 0}, {1}, {7}, {3, 2}, {3, 31}, {4}, {0, 21}, {0, 0}, {34, 35}, {36, 37}, {39}, {1}, {9}, {47}, {50, 51}, {48, 49}, {57, 57}, {1}, {0, 0, 0, 0}, {61, 61}, {-1, -1, 0, 0}, {64, 63, 65}, {57, 57, 57, 57}, {-1, -1, 57, 57}, {95}, {0, 0, 0, 0}};
   public static final int[] frameOffsets = {0, 64, 0, 0, 0, 14, 64, 1, 0, 0, 0, 64, 0, 0, 0, 0, 64, 0, 0, 0, 0, 64, 0, 0, 0, -64, 64, 0, 0, 0, 0, 64, 0, 0, 0, 0, 64, 0, 0, 0, 0, 64, 0, 0, 0, 0, 64, 0, 0, 0, 14, 24, 38, 0, 0, -36, 14, 38, 0, 0, -23, 64, 0, 0, 0, -64, 64, 0, 0, 0, 0, 64, 0, 0, 0, 0, 64, 0, 0, 0, 0, 64, 0, 0, 0, -36, 14, 1, 0, 0, 0, 64, 0, 0, 0, 0, 64, 0, 0, 0, 0, 64, 0, 0, 0, 0, 64, 0, 0, 0, 0, 64, 0, 0, 0, 0, 64, 0, 0, 0, -64, 64, 0, 0, 0, 0, 64, 0, 0, 0};
   public static Graphics screenGraphics = null;
   public static GameScreen currentScreen;
   public static boolean frozen = false;
   public static boolean quitRequested = false;
   public static boolean ignoreDestroy = false;
   public static boolean hidden = false;
   /**
    * Action bits pressed since the last tick; run clears them right after each Screen.update, so
    * every press is seen by exactly one update. heldKeys keeps a bit until keyReleased clears it.
    * The bit values come from keyToAction.
    */
   public static int pressedKeys = 0;
   public static int heldKeys = 0;
   /**
    * Raw key code of the latest press, cleared each tick like pressedKeys; cheatActivate compares
    * it with the entries of cheatCodes.
    */
   public static int lastKey = 0;
   public static Random random = new Random(System.currentTimeMillis());
   public static PackReader packReader = new PackReader();
   public static byte gameMode = 1;
   public static final BitmapFont textRenderer = new BitmapFont(1);
   public static ColorPalette gameWorld;
   public static String interfacePakPath = "/interface.pak";
   public static String texturePakPath = "/tex.pak";
   public static String soundPakPath = "/sound.pak";
   public static Image splashImage;
   public static Image logoImage;
   public static int[] backgroundPixels;
   public static Image hudFrame;
   public static Image hudBuffer;
   public static Image hudSource;
   public static Image hudIcons;
   public Image knifeImage;
   public Image pistolImage;
   public Image pistolFireImage;
   public Image handImage;
   public Image fistImage;
   public Image knifeIcon;
   public Image pistolIcon;
   public Image magazineIcon;
   public Image turretIcon;
   public Image rifleImage;
   public Image rifleFireImage;
   public Image rifleIcon;
   public Image turretImage;
   public Image turretFlash;
   public Image sceneIcon;
   public Image victoryTitle = null;
   public Image defeatTitle = null;
   public Image resultsTitle = null;
   public Image unlockedImage = null;
   public static Image radarBackground = null;
   public static Image radarArrow = null;
   public static Image[] lockTiles = new Image[4];
   public static Image lockBackground;
   /**
    * stealth drains while sprinting and refills otherwise, and updateGame never lets it exceed
    * maxStealth; a noisy shot in advanceFireCycle drops it to 10.
    */
   public static int maxStealth = 200;
   public static int stealth = maxStealth;
   /**
    * Clip size per weapon. -1 marks a weapon with no clip, so an empty clipAmmo entry does not
    * send it into a reload in handleFireInput.
    */
   public static final int[] ammoCapacity = {-1, -1, 6, 12, -1};
   public static int[] weaponSlots;
   /**
    * Display names per weapon or item slot; the null entries are slots with no name here.
    */
   public static final String[] weaponNames = {"Кулаки", "Десантный нож", "Пистолет", "Автомат", null, null, null, "Магазин", "Обойма", "Патроны"};
   /**
    * Damage per hit, indexed by weapon. Entry 4 belongs to the aim-mode weapon, because
    * advanceFireCycle uses index 4 whenever aimMode is set.
    */
   public static final int[] hitDamage = {1, 35, 50, 75, 100, 30, 40, 200, 100};
   /**
    * Squared distances. moveTowardPoint uses entry 1, 7168, as the squared reach within which a
    * ready knife strikes the focused sprite while the player moves.
    */
   public static final int[] weaponRanges = {1024, 7168, 65536, 102400, -1, -1, -1, -1};
   /**
    * One array of millisecond delays per weapon. advanceFireCycle walks through it and fires on
    * odd indices, so the pistol's {100, 100, 400} fires once per cycle and the automatic's seven
    * entries fire three times.
    */
   public static final int[][] attackFrameDelays = {{100, 400}, {100, 400}, {100, 100, 400}, {100, 100, 100, 100, 100, 100, 400}, {200, 50}, {100, 400}, {300, 800}, {300, 800}};
   /**
    * Delay in ms for each half of a reload, lowering and then raising the weapon, so the pistol's
    * 500 gives a 1000 ms reload; -1 marks weapons that never reload.
    */
   public static final int[] reloadDelays = {-1, -1, 500, 750, -1, 1500};
   /**
    * Spare magazines per weapon. A negative count, such as the -1 that the cheats set, is never
    * decremented by a reload, so it does not run out.
    */
   public static int[] reserveAmmo;
   public static int currentWeapon;
   /**
    * Weapon chosen by startWeaponSwitch. It becomes currentWeapon only when the lowering half of
    * the switch animation ends in handleFireInput.
    */
   public static int pendingWeapon;
   public static boolean soundsReady;
   /**
    * Nonzero where the player owns the weapon; findNextWeapon skips weapons whose entry is 0.
    */
   public static int[] weaponOwned;
   /**
    * Rounds left in the loaded magazine of each weapon, decremented once per fired frame outside
    * aim mode.
    */
   public static int[] clipAmmo;
   /**
    * Signed count of ticks a turn key has been held. It resets to 0 when the direction flips or
    * the keys are released, and updateTurning caps it at ±30 and turns faster as it grows.
    */
   public int turnAccel = 0;
   public static boolean gameActive = true;
   public static boolean showMap = true;
   public static boolean hasMapItem = false;
   /**
    * The sprite the player can act on, chosen by updateNearestTarget. updateGame copies it to
    * currentTarget at the start of a tick and compares the two at the end to decide whether the
    * HUD prompt must be redrawn.
    */
   public static Sprite nearestSprite = null;
   public static Sprite currentTarget = null;
   /**
    * Set by startShot, startReload and startWeaponSwitch and advanced by handleFireInput; drawHud
    * reads it to show a hand during a pistol reload.
    */
   public static int actionPhase;
   public static int horizontalWallCount;
   public static int[] mapCells;
   public static int verticalWallCount;
   public static int loadProgress = 0;
   public static SpriteType[] spriteTypes;
   public static Image menuLogo;
   public static Image logoSmall;
   public static int backWidth;
   public static int backHeight;
   /**
    * Counts ticks while frozen is false. nowMillis is the wall-clock time of the current tick, and
    * gameTime is the game clock that updateGame advances by frameDelta.
    */
   public static int frameCount = 0;
   public static long nowMillis = 0L;
   public static long gameTime;
   public static long lastFrameTime;
   public static long frameDelta;
   public static int bobOffset = 0;
   /**
    * Planned start of the next 50 ms tick, kept by run.
    */
   public static long nextTickTime = 0L;
   public static boolean sprintMode = false;
   /**
    * Ticks left of the noise signal raised when sprint stealth runs out. While it is above 0 and
    * sprinting is on, the sprint icon shows its third frame.
    */
   public static int noiseTicks = 0;
   public MathTable trigTable;
   public static boolean inGame = false;
   /**
    * Horizontal shift of the background panorama in pixels, from ColorPalette.compassFor of the
    * player angle; rotateScreenBuffer rotates each row by it.
    */
   public static int compassAngle = 0;
   public static Sprite lockedDoor;
   public static boolean aimMode;
   /**
    * Counted down by triggerEvent(1). In aim mode, reaching 0 ends the turret section in
    * updateGame.
    */
   public static int enemiesLeft;
   public static boolean roomLocked;
   public static Sprite playerSprite;
   public static int enemiesKilled;
   public static int enemiesTotal;
   public static int secretsFound;
   public static int secretsTotal;
   public static int treasuresFound;
   public static int treasuresTotal;
   public static String appVersion = "";
   public static int frameMillis;
   /**
    * Distance the player may move this tick, from 6 to 24 units, set by updateGame; the four bob
    * fields below derive bobOffset from gameTime.
    */
   public int moveStep;
   public int bobHalf;
   public int bobPeriod;
   public int bobMask;
   public int bobPhase;
   public static boolean skipRequested = false;
   public static int playerHealth;
   public static int playerMaxHealth;
   /**
    * Trails playerHealth by 5 per tick so the health bar can show the change. updateGame schedules
    * the death event when this value, not playerHealth, reaches 0.
    */
   public static int shownHealth;
   public static int cameraX = 0;
   public static int cameraY = 0;
   public static int cameraAngle = 0;
   /**
    * Trigger records as int arrays; the layouts are set by addLayoutRect and addEventTrigger, and
    * the records are scanned by updateTriggers.
    */
   public static final Vector triggerList = new Vector();
   /**
    * Events scheduled by event triggers. A record refers to them by index, so entries must not be
    * removed or reordered while records point at them.
    */
   public static final Vector triggerObjects = new Vector();
   /**
    * State per flag index. setTriggerFlag writes 0 or 1, and a once-only player trigger writes 2.
    */
   public static int[] triggerFlags;
   public int rectLeft;
   public int rectTop;
   public int rectRight;
   public int rectBottom;
   /**
    * Slot of the current record, 8 or 9, that fired during updateTriggers; a once-only event
    * trigger clears that slot.
    */
   public int firedSlot;
   /**
    * flagIndex, flagState and flagLocked are the per-record scratch values that updateTriggers
    * keeps in fields.
    */
   public int flagIndex;
   public int flagState;
   public boolean flagLocked;
   public static int unitIndex;
   public static byte[] packBytes;
   public static Image decodedImage;
   public static SoundPlayer musicSound;
   public static SoundPlayer shootSound;
   public static SoundPlayer painSound;
   public static SoundPlayer alertSound;
   /**
    * Each message expires messageTimeout ms after addMessage, and at most maxMessages are queued.
    */
   public static int messageTimeout = 5000;
   public static int maxMessages = 10;
   /**
    * Entries are Object[] {text, Long expiry time}, oldest first.
    */
   public static final Vector messageQueue = new Vector();
   public int messageCount;
   public int messageX;
   public int messageY;
   public long messageExpire;
   /**
    * Scratch values for rotateScreenBuffer: the destination offset, the split point of the row and
    * the target pixel array.
    */
   public int pixelRow = 0;
   public int wrapHead;
   public int wrapTail;
   public int[] rowBuffer;
   public static boolean showWarning = false;
   public static String alarmText = "ALARM";
   /**
    * Each flag marks one region of hudBuffer for repainting; drawHud clears a flag after drawing
    * its region. markHudDirty sets all of them except the sprint flag.
    */
   public static boolean hudDirtyStealth = false;
   public static boolean hudDirtyHealth = false;
   public static boolean hudDirtyWeapon = false;
   public static boolean hudDirtyStatus = false;
   public static boolean hudDirtyMain = false;
   public static boolean hudDirtyEnemy = false;
   public static boolean hudDirtySprint = true;
   /**
    * Cycles 0 to 3; the prompt indicator in drawHud is lit in phases 2 and 3, so it blinks every
    * two frames.
    */
   public static int blinkPhase = 0;
   public static Graphics hudGraphics;
   public static int radarX;
   public static int radarY;
   public static int radarOffsetY;
   public static int radarOffsetX;
   public static int arrowX;
   public static int arrowY;
   /**
    * Counts 0 to 4 in drawRadar; live sprites are drawn on the 4 frames where it is nonzero.
    */
   public static int radarBlink = 0;
   public static String timeText = "";
   public static int secondsLeft;
   /**
    * Coordinate lists passed to Sprite.create by spawnEnemyGroup.
    */
   public static final int[] layoutA = {2624, 1088, 2624, 1472, 3136, 1472};
   public static final int[] layoutB = {2624, 1088, 3136, 1472};
   public static final int[] layoutC = {3136, 1088, 3136, 1472};
   public static final int[] layoutD = {3648, 1088, 3648, 1472, 3136, 1472};
   public static final int[] layoutE = {3648, 1088, 3136, 1472};
   public static final int[] layoutF = {2496, 1088, 1984, 1088};
   public static final int[] layoutG = {2496, 1216, 1984, 1216};
   public static final int[] layoutH = {2496, 1344, 1984, 1344};
   public static String spriteName;
   /**
    * Index into the current weapon's attackFrameDelays row; startShot sets it to -1 so the first
    * advanceFireCycle call lands on 0.
    */
   public static int animFrame;
   public static int actionDelay;
   /**
    * gameTime at which the current attack, reload or switch step ends. Steps are compared as
    * actionDeadline - gameTime so the comparison stays correct if the clock wraps.
    */
   public static long actionDeadline;
   /**
    * gameTime at which the level timer runs out; drawHud turns it into secondsLeft.
    */
   public static long timerEnd;
   /**
    * Set by moveTowardPoint when a ready knife reaches the focused sprite; drawHud uses it to
    * colour the crosshair.
    */
   public static boolean targetInSight = false;
   /**
    * gameTime of the next flip of alertState, which updateGame flips every 600 to 699 ms of game
    * time.
    */
   public static long nextNoiseTime;
   public static boolean alertState = false;
   public static boolean timerEnabled;
   /**
    * Copy of targetInSight taken when a cycle starts and at each even frame; advanceFireCycle
    * deals damage outside aim mode only when it is set.
    */
   public static boolean hadTargetInSight;
   /**
    * Scratch state that traceRay keeps in fields between its steps: the start cell, the 26-unit
    * wall reach squared, the ray vector and the candidate hits on the x and y cell borders.
    */
   public int cellX;
   public int cellY;
   public int hitRadiusSq;
   public int rayDx;
   public int rayDy;
   public int rayLengthSq;
   public int xHitX = 0;
   public int xHitY = 0;
   public int xHitDistSq;
   public int yHitX = 0;
   public int yHitY = 0;
   public int yHitDistSq;
   public int xStep = 0;
   public int yStep;
   public int cellShift;
   /**
    * A* buffers sized by initMapArrays. pathCost holds the cost so far per cell, 30000 meaning
    * unreached, and heuristicCost holds the estimate to the goal.
    */
   public static short[] heuristicCost;
   public static short[] pathCost;
   /**
    * Open list stored as (row, col) pairs at even indices, with the last pair at index top in
    * findPath.
    */
   public static short[] openList;
   public static int mapCols;
   public static int mapRows;
   /**
    * Four straight (dx, dy) steps; diagonalOffsets holds the four diagonal ones.
    */
   public static final short[] neighborOffsets;
   public static final short[] diagonalOffsets;
   /**
    * Step per search direction: entries 0 to 3 are straight and cost 10, entries 4 to 7 are
    * diagonal and cost 14 in findPath.
    */
   public static final short[] pathDirX;
   public static final short[] pathDirY;
   /**
    * The four straight steps followed by the four diagonals, used when reconstructPath walks back
    * from the goal.
    */
   public static final short[] ringOffsets;
   /**
    * Bit n is set by computeNeighbourMask when the neighbour in direction n of pathDirX and
    * pathDirY is blocked or off the map.
    */
   public static int neighbourMask;
   /**
    * Indexed [row][col]. Bit 1 of a cell marks it solid for traceRay, findPath and
    * computeNeighbourMask.
    */
   public static byte[][] mapGrid;
   public static boolean soundEnabled;
   public static int soundMode;
   /**
    * Volume value per sound mode; applySoundMode passes soundVolumes[saveData[1]] to
    * SoundPlayer.setVolume.
    */
   public static final int[] soundVolumes;
   public static final String[] soundModeNames;
   /**
    * cheatFlags holds one toggle per cheat code, and cheatProgress holds the number of keys of
    * each code already matched.
    */
   public static byte[] cheatFlags;
   public static byte[] cheatProgress;
   /**
    * One sequence of raw key codes per cheat, compared with lastKey by cheatActivate.
    */
   public static final int[][] cheatCodes;
   /**
    * Default options record: byte 0 is the marker that loadStore checks, and bytes 1 to 5 are read
    * as sound mode, the damage-halving setting, quality, scale index and hint bits.
    */
   public static final byte[] defaultSave;
   public static final String[] saveStoreNames;
   /**
    * Options record currently in use, written back by saveStore(0, ...).
    */
   public static byte[] saveData;
   /**
    * Default progress, one record per entry; createStore copies these so the defaults themselves
    * are never changed.
    */
   public static final byte[][] defaultLevelData;
   /**
    * Progress records loaded from or written to the second record store; loadStore replaces a
    * missing record with an empty array.
    */
   public static byte[][] levelData;
   public static byte[] unusedBuffer;

   public GameScreen() {
      super(false);
      // Full screen first: the switch can replace the off-screen buffer that getGraphics draws to.
      this.setFullScreenMode(true);
      screenGraphics = this.getGraphics();
      currentScreen = this;
      // Reseeds with the construction time; the static Random was already seeded at class load.
      random.setSeed(System.currentTimeMillis());

      try {
         // appVersion stays empty if the property cannot be read.
         appVersion = GameMIDlet.instance.getAppProperty("MIDlet-Version");
      } catch (Exception e) {
         ;
      }

   }

   /**
    * Level 0 has no text file. For other levels the old hints are released and the heap collected
    * before the new file loads, so both sets never sit in memory together.
    */
   public static void loadLevelTexts() {
      if(Director.levelIndex != 0) {
         Screen.hints = null;
         collectGarbage();
         Screen.hints = StyledText.loadFromResource(new StringBuffer().append("/texts/texts").append(Director.levelIndex).append(".bin").toString());
         collectGarbage();
      }
   }

   /**
    * The 50 ms sleep gives the collector time to run; an interrupt is ignored.
    */
   public static void collectGarbage() {
      try {
         System.gc();
         Thread.sleep(50L);
      } catch (Exception e) {
         ;
      }

   }

   /**
    * Sets up shared rendering state, loads stores and resources, then runs the tick loop until
    * quitRequested is set.
    */
   public final void run() {
      try {
         // Keeps hideNotify from opening the pause screen during loading.
         inGame = false;
         Screen.graphics = screenGraphics;
         Screen.forcedStage = 4;
         Screen.splashStage = 4;
         Screen.soundChosen = false;
         Screen.soundLoaded = false;
         soundEnabled = false;
         this.showProgress(0);
         // One font instance is shared by StyledText, Screen and the HUD drawing below.
         textRenderer.loadFromResource("/fn.ini");
         BitmapFont.setGraphics(screenGraphics);
         textRenderer.mode = 1;
         textRenderer.setSpaceWidth(3);
         textRenderer.leading = 2;
         StyledText.font = textRenderer;
         Screen.font = textRenderer;
         Screen.forcedStage = 3;
         Screen.splashStage = 3;
         this.showProgress(0);
         Screen.stack.removeAllElements();

         try {
            this.trigTable = new MathTable();
            ColorPalette.screen = this;
            ColorPalette.graphics = screenGraphics;
            gameWorld = new ColorPalette();
         } catch (Exception e) {
            e.printStackTrace();
         }

         // The per-sprite arrays are sized from ColorPalette.sprites, so the palette must exist
         // before this line.
         gameWorld.samples = new int[100];
         ColorPalette.lastIndex = new int[ColorPalette.sprites.length];
         ColorPalette.lastStep = new int[ColorPalette.sprites.length];
         ColorPalette.timers = new long[ColorPalette.sprites.length];
         gameTime = 0L;

         for(int i = 0; i < ColorPalette.timers.length; ++i) {
            ColorPalette.timers[0] = gameTime;
         }

         // Gives Screen a reference back to this instance before loading.
         Screen.gameData = this;
         // The options store must be loaded before setQuality reads saveData[3].
         this.loadStore(0);
         this.loadStore(1);
         setQuality(saveData[3]);
         // Does not return until the splash sequence ends and the main menu has been shown.
         this.loadResources();
      } catch (Exception e) {
         e.printStackTrace();
      }

      // Starting both at the current time makes the first tick run at once.
      lastFrameTime = nextTickTime = System.currentTimeMillis();

      while(!quitRequested) {
         try {
            while(!quitRequested) {
               nowMillis = System.currentTimeMillis();
               // A tick is due when elapsed is zero or positive; while hidden nothing is updated
               // or drawn.
               long elapsed = nowMillis - nextTickTime;
               if(!hidden && elapsed >= 0L) {
                  if(!frozen) {
                     ++frameCount;
                  }

                  // If the loop is more than 50 ms late, for example after a 200 ms stall, the
                  // schedule restarts from now instead of running catch-up ticks; otherwise it
                  // moves forward exactly 50 ms to keep an even rate.
                  if(elapsed > 50L) {
                     nextTickTime = nowMillis;
                  } else {
                     nextTickTime += 50L;
                  }

                  Screen.update();
                  // One-shot input is cleared after update and before paint, so each press is seen
                  // by exactly one update.
                  lastKey = 0;
                  pressedKeys = 0;
                  Screen.paint();
                  this.flushGraphics();
                  lastFrameTime = nowMillis;
               }

               // The 1 ms sleep keeps the loop from spinning when no tick is due.
               Thread.sleep(1L);
            }
         } catch (Exception e) {
            e.printStackTrace();
         }

         pressedKeys = 0;
         lastKey = 0;
      }

      // Runs once after quitting. The flag is reset so a later run can start again, and the MIDlet
      // is destroyed unless ignoreDestroy asks otherwise.
      SoundPlayer.release();
      quitRequested = false;
      if(!ignoreDestroy) {
         GameMIDlet.instance.notifyDestroyed();
      }

   }

   /**
    * The left soft key and * map to 1, and the right soft key, # and −20 to 2. Digits 1–9 map to
    * bits 512..131072 and 0 to 262144. Otherwise the canvas game actions give up 8, left 32,
    * right 64, down 16 and fire 4.
    */
   private int keyToAction(int key) {
      switch(key) {
      case -20:
      case -7:
         return 2;
      case -6:
         return 1;
      case 35:
         return 2;
      case 42:
         return 1;
      case 48:
         return 262144;
      case 49:
         return 512;
      case 50:
         return 1024;
      case 51:
         return 2048;
      case 52:
         return 4096;
      case 53:
         return 8192;
      case 54:
         return 16384;
      case 55:
         return 32768;
      case 56:
         return 65536;
      case 57:
         return 131072;
      default:
         try {
            // getGameAction may throw for a key code it does not know; that case, and any action
            // not listed, maps to 0.
            switch(this.getGameAction(key)) {
            case 1:
               return 8;
            case 2:
               return 32;
            case 3:
            case 4:
            case 7:
            default:
               break;
            case 5:
               return 64;
            case 6:
               return 16;
            case 8:
               return 4;
            }
         } catch (Exception e) {
            ;
         }

         return 0;
      }
   }

   public static void clearInput() {
      pressedKeys = heldKeys = lastKey = 0;
   }

   /**
    * A press sets its bit in both masks, so a key tapped and released within one tick still counts
    * for that tick through pressedKeys.
    */
   public final void keyPressed(int keyCode) {
      lastKey = keyCode;
      int action = this.keyToAction(keyCode);
      pressedKeys |= action;
      heldKeys |= action;
   }

   /**
    * Clears only the held bit; pressedKeys is cleared by run.
    */
   public final void keyReleased(int keyCode) {
      heldKeys &= ~this.keyToAction(keyCode);
   }

   /**
    * Resuming sound and clearing input only happen while Screen.splashStage is 0.
    */
   public final synchronized void showNotify() {
      hidden = false;
      if(Screen.splashStage == 0) {
         SoundPlayer.resume();
         clearInput();
      }

   }

   /**
    * During play, losing the screen opens the pause screen before input is cleared and sound
    * paused; hidden is set last so run stops ticking.
    */
   public final synchronized void hideNotify() {
      if(Screen.splashStage == 0) {
         if(inGame) {
            Screen.pauseScreen.show();
         }

         clearInput();
         SoundPlayer.pause();
      }

      hidden = true;
   }

   /**
    * All drawing goes through the off-screen graphics and flushGraphics, which on some hosts
    * shows the buffer through paint.
    */
   public final void paint(Graphics g) {
      super.paint(g);
   }

   /**
    * Called once per tick during a level. The order matters: clocks and health first, then player
    * input and weapons, then stealth, then the world update and the triggers, which see the new
    * player position.
    */
   public final void updateGame() {
      // Schedules Director event type 9 after 1500 ms on every tick while shownHealth is at or
      // below 0.
      if(shownHealth <= 0) {
         Director.schedule(Director.makeEvent(1500, 9, -1));
      }

      // Remembered so the end of this method can tell whether the prompt target changed during the
      // tick.
      currentTarget = nearestSprite;
      // secondsLeft is computed in drawHud, so this check uses the value from the previous frame.
      if(timerEnabled && secondsLeft <= 0) {
         Director.failTimer();
      }

      // Moves the displayed health 5 per tick toward the real value. For example, from 52 toward
      // 40 it shows 47, 42 and then 40 after clamping.
      if(shownHealth > playerHealth) {
         shownHealth -= 5;
         if(shownHealth < playerHealth) {
            shownHealth = playerHealth;
         }

         hudDirtyHealth = true;
      } else if(shownHealth < playerHealth) {
         shownHealth += 5;
         if(shownHealth > playerHealth) {
            shownHealth = playerHealth;
         }

         hudDirtyHealth = true;
      }

      // The subtraction form stays correct if the clock wraps; randomInt(100) adds 0 to 99 ms of
      // jitter to the 600 ms base.
      if(nextNoiseTime - gameTime < 0L) {
         nextNoiseTime = gameTime + randomInt(100) + 600L;
         alertState = !alertState;
      }

      frameDelta = nowMillis - lastFrameTime;
      // With a skip requested outside active play, frameDelta is tripled, so game time and the
      // scheduled events run three times faster.
      if((!gameActive || !ColorPalette.playing) && skipRequested) {
         lastFrameTime -= frameDelta;
         frameDelta *= 3L;
      }

      gameTime += frameDelta;
      // frameMillis is the tick length in ms that the movement and stealth rates below scale by.
      frameMillis = (int)frameDelta;
      this.moveStep = 12;
      if(sprintMode) {
         this.moveStep <<= 1;
      }

      // Speed is 12 units per 128 ms, doubled while sprinting, and clamped to 6 to 24. At a 50 ms
      // tick, 12 × 50 >> 7 gives 4, raised to 6; a sprint gives 9. At 100 ms, walking gives 9 and
      // sprinting 18.
      this.moveStep = this.moveStep * frameMillis >> 7;
      if(this.moveStep > 24) {
         this.moveStep = 24;
      } else if(this.moveStep < 6) {
         this.moveStep = 6;
      }

      this.bobHalf = 16;
      this.bobPeriod = this.bobHalf << 1;
      this.bobMask = this.bobPeriod - 1;
      // Phase runs 0 to 31 over about 2 s and folds into a triangle wave of 0 to 16. At gameTime
      // 1000 the phase is 15 and the offset 15; at 1500 the phase is 23 and the offset 32 − 23 =
      // 9.
      this.bobPhase = (int)(gameTime * this.bobMask / 2000L);
      this.bobPhase &= this.bobMask;
      if(this.bobPhase < this.bobHalf) {
         bobOffset = this.bobPhase;
      } else {
         bobOffset = this.bobPeriod - this.bobPhase;
      }

      // Scheduled events and animations run before the player's input, and sprites that expired
      // during them are removed before targets and triggers are checked.
      Director.processAnimations();
      removeDeadSprites();
      if(playerHealth <= 0) {
         gameActive = false;
      }

      if(gameActive && ColorPalette.playing) {
         // In aim mode the movement keys are ignored; only turning and automatic fire are handled.
         if(aimMode) {
            // Right or digit 6 raises turnAccel, and left or digit 4 lowers it; a direction change
            // restarts the count from 0.
            if(((heldKeys | pressedKeys) & 64) == 0 && ((heldKeys | pressedKeys) & 16384) == 0) {
               if(((heldKeys | pressedKeys) & 32) == 0 && ((heldKeys | pressedKeys) & 4096) == 0) {
                  this.turnAccel = 0;
               } else {
                  if(this.turnAccel > 0) {
                     this.turnAccel = 0;
                  }

                  --this.turnAccel;
               }
            } else {
               if(this.turnAccel < 0) {
                  this.turnAccel = 0;
               }

               ++this.turnAccel;
            }

            this.updateTurning();
            // Once a fire cycle completes, the next one starts right away, so the turret keeps
            // firing.
            if(actionDeadline - gameTime <= 0L && advanceFireCycle()) {
               this.startShot();
            }

            // When the last enemy falls, the turret section ends: the weapon animation resets,
            // flag 5 is set, the player is moved to a fixed point and Director event type 3 with
            // value 4 is scheduled after 1 s.
            if(enemiesLeft <= 0) {
               animFrame = 0;
               actionPhase = 0;
               aimMode = false;
               setTriggerFlag(5, 1, false);
               markHudDirty();
               ColorPalette.player.x = 3136;
               ColorPalette.player.y = 1600;
               Director.schedule(Director.makeEvent(1000, 3, 4));
            }
         } else {
            // Movement runs before firing, so a knife strike started by moveTowardPoint during the
            // move is already in phase 1 when handleFireInput runs.
            this.handleMoveInput();
            this.handleFireInput();
            if(((heldKeys | pressedKeys) & 64) == 0 && ((heldKeys | pressedKeys) & 16384) == 0) {
               if(((heldKeys | pressedKeys) & 32) == 0 && ((heldKeys | pressedKeys) & 4096) == 0) {
                  this.turnAccel = 0;
               } else {
                  if(this.turnAccel > 0) {
                     this.turnAccel = 0;
                  }

                  --this.turnAccel;
               }
            } else {
               if(this.turnAccel < 0) {
                  this.turnAccel = 0;
               }

               ++this.turnAccel;
            }

            this.updateTurning();
         }
      } else if(gameActive && (pressedKeys & 1) != 0) {
         skipRequested = true;
         hudDirtyMain = true;
      }

      // The right soft key first hides the map if it is shown; the next press opens the pause
      // screen.
      if((pressedKeys & 2) != 0) {
         if(showMap) {
            showMap = false;
         } else {
            Screen.pauseScreen.show();
         }
      }

      // Mask of digits 1, 2, 3 and 8 and the up and down keys, the keys that move the player;
      // turning alone does not count as moving for the sprint drain.
      boolean moving = (heldKeys & 0x10e18) != 0;
      if(gameActive && ColorPalette.playing && sprintMode && moving) {
         hudDirtyStealth = true;
         // Sprinting drains stealth by the step length. When it runs out it refills, sets
         // noiseTicks for 3 ticks and alerts enemies within 256 units.
         stealth -= this.moveStep;
         if(stealth <= 0) {
            stealth = maxStealth;
            noiseTicks = 3;
            hudDirtySprint = true;
            alertEnemiesWithin(65536);
         }
      } else if(stealth < maxStealth) {
         // Otherwise stealth refills 12 per 128 ms up to maxStealth.
         stealth += 12 * frameMillis >> 7;
         if(stealth > maxStealth) {
            stealth = maxStealth;
         }

         hudDirtyStealth = true;
      }

      // Counts the noise signal down one per tick and asks for a sprint icon redraw when it ends.
      if(noiseTicks > 0) {
         --noiseTicks;
         if(noiseTicks <= 0) {
            noiseTicks = 0;
            hudDirtySprint = true;
         }
      }

      // The world update and the triggers run after the player has moved, so trigger areas are
      // tested against this tick's position.
      ColorPalette.update();
      this.updateTriggers();
      if(currentTarget != nearestSprite) {
         hudDirtyMain = true;
      }

   }

   /**
    * Digits 1 and 3 strafe (direction −1 and +1 of 90°), up or digit 2 moves forward, and down or
    * digit 8 moves back. Each call moves by the full moveStep, so diagonal key combinations move
    * farther than a single key.
    */
   private void handleMoveInput() {
      // Digit 7 toggles the map, but only once the map item has been collected.
      if(hasMapItem && (pressedKeys & 32768) != 0) {
         showMap = !showMap;
      }

      if((heldKeys & 512) != 0) {
         this.moveByAngle(-1, this.moveStep);
      }

      if((heldKeys & 2048) != 0) {
         this.moveByAngle(1, this.moveStep);
      }

      if((heldKeys & 8) != 0 || (heldKeys & 1024) != 0) {
         this.moveByAngle(0, this.moveStep);
      }

      if((heldKeys & 16) != 0 || (heldKeys & 65536) != 0) {
         this.moveByAngle(2, this.moveStep);
      }

      // A target that Director.useTarget takes leaves both sprite lists and the next nearest one is
      // chosen.
      if((pressedKeys & 1) != 0 && nearestSprite != null) {
         if(Director.useTarget(nearestSprite)) {
            Director.levelSprites.removeElement(nearestSprite);
            Director.activeSprites.removeElement(nearestSprite);
            nearestSprite.collected = true;
            nearestSprite = null;
            hudDirtyMain = true;
            updateNearestTarget();
         }

         // A remaining target that can be neither picked up nor used is dropped, so the prompt
         // does not linger on it.
         if(nearestSprite != null && !nearestSprite.pickable && !nearestSprite.usable) {
            nearestSprite = null;
         }
      }

      // Digit 0 toggles sprinting. The sprint hint is shown once: bit 32 of saveData[5] records
      // that and the options store is saved. It is skipped while saveData[5] is 0.
      if((pressedKeys & 262144) != 0) {
         sprintMode = !sprintMode;
         hudDirtySprint = true;
         if(saveData[5] != 0 && (saveData[5] & 32) == 0) {
            Screen.showHints(Director.hintGroups[4]);
            saveData[5] = (byte)(saveData[5] | 32);
            this.saveStore(0, 0);
         }
      }

   }

   private void handleFireInput() {
      // Phases are 0 idle, 1 attack cycle, 3 reload and 6 weapon switch. A case that breaks falls
      // through to startReload below.
      switch(actionPhase) {
      case 0:
         // Digit 9 starts switching to the next weapon with ammo; when there is none,
         // findNextWeapon returns 0, the fists.
         if((pressedKeys & 131072) != 0) {
            startWeaponSwitch(findNextWeapon());
            return;
         }

         // Fire is the fire game action or digit 5, either pressed this tick or held.
         if(((pressedKeys | heldKeys) & 4) == 0 && ((pressedKeys | heldKeys) & 8192) == 0) {
            return;
         }

         // An empty clip on a weapon that has one goes to the reload below instead of firing.
         if(clipAmmo[currentWeapon] == 0 && ammoCapacity[currentWeapon] != -1) {
            break;
         }

         this.startShot();
         return;
      case 1:
         // When a cycle completes, an empty clip starts a reload; otherwise the weapon returns to
         // idle.
         if(actionDeadline - gameTime <= 0L && advanceFireCycle()) {
            if(clipAmmo[currentWeapon] == 0) {
               break;
            }

            actionPhase = 0;
         }
         return;
      case 3: {
         // The reload has two halves of actionDelay each. The weapon sinks by reloadCurrent from 0
         // to 50 px, the clip refills at the bottom, and the weapon rises back to 0.
         int remaining = (int)(actionDeadline - gameTime);
         if(remaining <= 0) {
            // Snaps to the end of the half that just finished, so the offset lands exactly on 50
            // or 0.
            Director.reloadCurrent = Director.reloadTarget;
            if(Director.reloadReady) {
               Director.reloadReady = false;
               // With reserve left, the clip is filled to capacity and one magazine is used, and
               // enemies within 128 units (16384 squared) hear the reload. With no reserve the
               // clip is left empty.
               if(reserveAmmo[currentWeapon] != 0) {
                  clipAmmo[currentWeapon] = ammoCapacity[currentWeapon];
                  if(reserveAmmo[currentWeapon] > 0) {
                     --reserveAmmo[currentWeapon];
                  }

                  hudDirtyWeapon = true;
                  alertEnemiesWithin(16384);
               }

               // Sets up the rising half, which runs from the current 50 toward 0 over another
               // actionDelay.
               Director.reloadTarget = 0;
               Director.reloadDelta = Director.reloadTarget - Director.reloadCurrent;
               actionDeadline += actionDelay;
               return;
            }

            // Second half done: the ready message is shown and the weapon is idle.
            addMessage("готово");
            actionPhase = 0;
            return;
         }

         // Linear interpolation over the half. For a 500 ms pistol half with 250 ms left, the
         // lowering half gives 50 − 50 × 250 / 500 = 25, and the rising half gives 0 − (−50 × 250
         // / 500) = 25.
         Director.reloadCurrent = Director.reloadTarget - Director.reloadDelta * remaining / actionDelay;
         return;
      }
      case 6: {
         // Pressing digit 9 again during a switch commits the pending weapon at once and starts
         // switching to the weapon after it.
         if((pressedKeys & 131072) != 0) {
            currentWeapon = pendingWeapon;
            startWeaponSwitch(findNextWeapon());
            return;
         }

         int remaining = (int)(actionDeadline - gameTime);
         if(remaining <= 0) {
            Director.reloadCurrent = Director.reloadTarget;
            if(Director.reloadReady) {
               Director.reloadReady = false;
               // The weapon changes at the bottom of the lowering half, so the new one is drawn
               // rising.
               if(currentWeapon != pendingWeapon) {
                  hudDirtyWeapon = true;
                  hudDirtyStatus = true;
                  currentWeapon = pendingWeapon;
               }

               Director.reloadTarget = 0;
               Director.reloadDelta = Director.reloadTarget - Director.reloadCurrent;
               actionDeadline += actionDelay;
               return;
            }

            // A newly raised weapon with an empty clip goes straight into a reload.
            if(clipAmmo[currentWeapon] == 0) {
               break;
            }

            actionPhase = 0;
            return;
         }

         Director.reloadCurrent = Director.reloadTarget - Director.reloadDelta * remaining / actionDelay;
         return;
      }
      default:
         return;
      }

      this.startReload();
   }

   /**
    * Searches the slots after currentWeapon in order, wrapping around. With 4 slots and
    * currentWeapon 3 it checks 0, 1, 2 and 3, skipping slot 0, weapons not owned, and weapons with
    * no clip and no reserve. It returns 0 when nothing qualifies.
    */
   private static int findNextWeapon() {
      int length = weaponOwned.length;
      int start = currentWeapon + 1;
      int end = start + length;

      for(int i = start; i < end; ++i) {
         int index = i % length;
         if(weaponOwned[index] != 0 && index != 0 && (clipAmmo[index] != 0 || reserveAmmo[index] != 0)) {
            return index;
         }
      }

      return 0;
   }

   private static void removeDeadSprites() {
      // Walks backward so removing an element does not skip the next one; each expired sprite is
      // removed from both lists.
      for(int i = Director.levelSprites.size() - 1; i >= 0; --i) {
         Sprite sprite;
         if((sprite = (Sprite)Director.levelSprites.elementAt(i)).isExpired()) {
            Director.levelSprites.removeElementAt(i);
            Director.activeSprites.removeElement(sprite);
         }
      }

   }

   /**
    * Places a type 49 sprite. Near a point it lands within ±127 units of (x, y), clamped to
    * 448–960 on each axis; otherwise it lands at a random spot in 448–959.
    */
   public static Sprite spawnSprite(int x, int y, boolean nearPoint) {
      int spawnX;
      int spawnY;
      if(nearPoint) {
         spawnX = x + randomSigned(128);
         spawnY = y + randomSigned(128);
         if(spawnX < 448) {
            spawnX = 448;
         }

         if(spawnY < 448) {
            spawnY = 448;
         }

         if(spawnX > 960) {
            spawnX = 960;
         }

         if(spawnY > 960) {
            spawnY = 960;
         }
      } else {
         spawnX = randomInt(512) + 384 + 64;
         spawnY = randomInt(512) + 384 + 64;
      }

      return new Sprite(spawnX, spawnY, 49, null, null);
   }

   public static Sprite createSprite(int x, int y) {
      return new Sprite(x, y, 50, null, null);
   }

   /**
    * A type 49 sprite hurts the player by 2 to 5 when the player stands inside the square
    * 384–1024; other types do nothing here.
    */
   public static void applySpriteEffect(Sprite sprite) {
      switch(sprite.type) {
      case 49:
         if(pointInRect(ColorPalette.player.x, ColorPalette.player.y, 384, 384, 1024, 1024)) {
            damagePlayer(2 + randomInt(4));
         }
         break;
      default:
         break;
      }

   }

   /**
    * Wraps out-of-range indices: −1 becomes the last entry (100%) and 5 becomes 0 (33%). The index
    * is stored in saveData[4] and the view rebuilt, but the options store is not saved here.
    */
   public static void setScaleIndex(int index) {
      int clamped = index;
      if(index < 0) {
         clamped = scalePercents.length - 1;
      }

      if(clamped >= scalePercents.length) {
         clamped = 0;
      }

      saveData[4] = (byte)clamped;
      ColorPalette.refresh();
      gameWorld.rebuild();
   }

   /**
    * Mode 0 selects view mode 2, and any other mode selects 1; both refresh the palette and
    * rebuild the view.
    */
   public static void setQuality(int mode) {
      if(mode == 0) {
         ColorPalette.viewMode = 2;
         ColorPalette.refresh();
         gameWorld.rebuild();
      } else {
         ColorPalette.viewMode = 1;
         ColorPalette.refresh();
         gameWorld.rebuild();
      }

   }

   /**
    * Does nothing while cheat flag 4 is on or the player is already dead. When saveData[2] is 0
    * the damage is halved by a shift, so 5 becomes 2.
    */
   public static void damagePlayer(int amount) {
      if(cheatFlags[4] == 0) {
         if(playerHealth > 0) {
            if(saveData[2] == 0) {
               amount >>= 1;
            }

            playerHealth -= amount;
            // Each hit switches the palette to mode 1 and schedules Director event type 1 after
            // 200 ms.
            ColorPalette.setMode(1);
            Director.schedule(Director.makeEvent(200, 1, -1));
            hudDirtyHealth = true;
            // On death, pending events are dropped, health is clamped to 0 and the camera is put
            // at the player, so the view freezes where the player died.
            if(playerHealth <= 0) {
               Director.scheduledEvents.removeAllElements();
               ColorPalette.setMode(1);
               playerHealth = 0;
               ColorPalette.placeCamera(ColorPalette.player.x, ColorPalette.player.y, ColorPalette.player.angle);
               gameActive = false;
            }
         }

      }
   }

   /**
    * Types 0 and below do nothing. Type 2 spawns the pickup at (1600, 1728) once, using
    * triggerFlags[4] as a one-shot guard. Type 1 counts an enemy down, and type 4 runs a scripted
    * scene.
    */
   public static void triggerEvent(int type) {
      if(type > 0) {
         if(type == 2) {
            if(triggerFlags[4] != 0) {
               triggerFlags[4] = 0;
               Director.spawnPickup(1600, 1728);
            }

            return;
         }

         if(type == 1) {
            --enemiesLeft;
            hudDirtyEnemy = true;
         }

         if(type == 4) {
            if(playerHealth <= 0) {
               return;
            }

            // Type 4 is ignored after death. Otherwise it resets the player sprite, unlocks the
            // room and replaces all pending events with the scene's sequence.
            playerSprite.resetState();
            roomLocked = false;
            Director.scheduledEvents.removeAllElements();
            ColorPalette.setMode(0);
            Director.schedule(Director.makeEvent(0, 0, 0));
            Director.schedule(Director.makeEvent(0, 5, 0));
            playerSprite.state = 0;
            // Puts the camera 96 units off the player diagonally, toward the centre 704, facing
            // back at the player. At exactly (704, 704) all four tests pass and the last one,
            // angle 315, wins.
            if(playerSprite.x <= 704 && playerSprite.y <= 704) {
               cameraX = playerSprite.x + 96;
               cameraY = playerSprite.y + 96;
               cameraAngle = 225;
            }

            if(playerSprite.x <= 704 && playerSprite.y >= 704) {
               cameraX = playerSprite.x + 96;
               cameraY = playerSprite.y - 96;
               cameraAngle = 135;
            }

            if(playerSprite.x >= 704 && playerSprite.y >= 704) {
               cameraX = playerSprite.x - 96;
               cameraY = playerSprite.y - 96;
               cameraAngle = 45;
            }

            if(playerSprite.x >= 704 && playerSprite.y <= 704) {
               cameraX = playerSprite.x - 96;
               cameraY = playerSprite.y + 96;
               cameraAngle = 315;
            }

            // The camera moves and turns over 1500 ms. Eight type 50 sprites then appear at ±25
            // offsets around the player, one every 250 ms from 3500 ms to 5250 ms, followed by the
            // closing events at 6200, 7000 and 9000 ms.
            Director.schedule(Director.makeEvent(0, 7, cameraX, cameraY, 1500));
            Director.schedule(Director.makeEvent(0, 6, cameraAngle, 0, 1500));
            Director.schedule(Director.makeEvent(3000, 3, 1));
            Director.schedule(Director.makeEvent(3500, 12, createSprite(playerSprite.x - 25, playerSprite.y + 25)));
            Director.schedule(Director.makeEvent(3750, 12, createSprite(playerSprite.x + 25, playerSprite.y - 25)));
            Director.schedule(Director.makeEvent(4000, 12, createSprite(playerSprite.x + 25, playerSprite.y + 25)));
            Director.schedule(Director.makeEvent(4250, 12, createSprite(playerSprite.x - 25, playerSprite.y - 25)));
            Director.schedule(Director.makeEvent(4500, 12, createSprite(playerSprite.x - 25, playerSprite.y)));
            Director.schedule(Director.makeEvent(4750, 12, createSprite(playerSprite.x + 25, playerSprite.y)));
            Director.schedule(Director.makeEvent(5000, 12, createSprite(playerSprite.x, playerSprite.y - 25)));
            Director.schedule(Director.makeEvent(5250, 12, createSprite(playerSprite.x, playerSprite.y + 25)));
            Director.schedule(Director.makeEvent(6200, 15, null));
            Director.schedule(Director.makeEvent(7000, 10, 1));
            Director.schedule(Director.makeEvent(9000, 9, 1));
         }

      }
   }

   /**
    * Adds a record of kind 0: [0..3] is the inclusive rectangle, [4] the kind, [5] the flag index,
    * [6] the locked mark, [7] whether it is occupied, [8] and [9] the enter and leave actions, and
    * [10] and [11] two indexes into ColorPalette.units, negative for none.
    */
   public static void addLayoutRect(Vector list, int x, int y, int width, int height, int enterAction, int leaveAction, int flag, int firstUnit, int secondUnit) {
      // Right and bottom are stored inclusive, so a width of 64 at x 0 covers 0 to 63.
      list.addElement(new int[]{x, y, x + width - 1, y + height - 1, 0, flag, 0, 0, enterAction, leaveAction, firstUnit, secondUnit});
   }

   /**
    * Adds a record of kind 2: [5] whether the player is inside, [6] and [7] the flag indexes
    * passed to Director.stateOf, [8] and [9] indexes into triggerObjects (−1 for none), and [10]
    * the once-only mark.
    */
   public static void addEventTrigger(int x, int y, int width, int height, Object enterEvent, Object leaveEvent, int enterFlag, int leaveFlag, boolean once) {
      int enterIndex = -1;
      int leaveIndex = -1;
      if(enterEvent != null) {
         enterIndex = triggerObjects.size();
         triggerObjects.addElement(enterEvent);
      }

      if(leaveEvent != null) {
         leaveIndex = triggerObjects.size();
         triggerObjects.addElement(leaveEvent);
      }

      triggerList.addElement(new int[]{x, y, x + width - 1, y + height - 1, 2, 0, enterFlag, leaveFlag, enterIndex, leaveIndex, once ? 1 : 0});
   }

   /**
    * Checks every trigger record against the current player and sprite positions and fires enter
    * or leave actions on changes. Records removed during the scan step i and size back so the next
    * record is not skipped.
    */
   private void updateTriggers() {
      int size = triggerList.size();
      Vector sprites = Director.activeSprites;
      int spriteCount = sprites.size();

      for(int i = 0; i < size; ++i) {
         int[] trigger = (int[])triggerList.elementAt(i);
         if(trigger[4] == 2) {
            int enterState = Director.stateOf(trigger[6]);
            int leaveState = Director.stateOf(trigger[7]);
            // An event trigger works only while at least one of its two flag states is 0; the
            // enter event needs its own state to be 0, and so does the leave event.
            if(enterState * leaveState == 0) {
               int eventIndex = -1;
               this.firedSlot = 0;
               // The record keeps an inside mark, so an event fires only on the tick the player
               // crosses the edge, not while standing inside.
               if(pointInRect(ColorPalette.player.x, ColorPalette.player.y, trigger[0], trigger[1], trigger[2], trigger[3])) {
                  if(trigger[5] == 0) {
                     trigger[5] = 1;
                     if(enterState == 0) {
                        eventIndex = trigger[8];
                     }

                     this.firedSlot = 8;
                  }
               } else if(trigger[5] != 0) {
                  trigger[5] = 0;
                  if(leaveState == 0) {
                     eventIndex = trigger[9];
                  }

                  this.firedSlot = 9;
               }

               if(eventIndex >= 0) {
                  Director.schedule(triggerObjects.elementAt(eventIndex));
                  if(trigger[10] != 0) {
                     // A once trigger clears the slot that just fired to −1, so later crossings
                     // find no event for it, and goes when both slots are cleared.
                     trigger[this.firedSlot] = -1;
                     if(trigger[8] == -1 && trigger[9] == -1) {
                        triggerList.removeElementAt(i);
                        --i;
                        --size;
                     }
                  }
               }
            }
         } else {
            this.flagIndex = trigger[5];
            this.flagState = Director.stateOf(this.flagIndex);
            // Flag state 2 retires the record for good.
            if(this.flagState == 2) {
               triggerList.removeElementAt(i);
               --i;
               --size;
            } else {
               // A record whose flag is set and that has not been marked locked is skipped
               // entirely on this tick.
               this.flagLocked = this.flagState != 0 && trigger[6] == 0;
               if(!this.flagLocked) {
                  this.rectLeft = trigger[0];
                  this.rectTop = trigger[1];
                  this.rectRight = trigger[2];
                  this.rectBottom = trigger[3];
                  if(trigger[4] == 0) {
                     boolean occupied = false;
                     if(!this.flagLocked) {
                        for(int j = 0; j < spriteCount; ++j) {
                           Sprite sprite;
                           // The area counts as occupied while any active sprite not in state 2
                           // stands inside the rectangle.
                           if((sprite = (Sprite)sprites.elementAt(j)).state != 2 && pointInRect(sprite.x, sprite.y, this.rectLeft, this.rectTop, this.rectRight, this.rectBottom)) {
                              occupied = true;
                              break;
                           }
                        }
                     } else {
                        occupied = pointInRect(ColorPalette.player.x, ColorPalette.player.y, this.rectLeft, this.rectTop, this.rectRight, this.rectBottom);
                     }

                     int action = -1;
                     // Enter and leave actions fire only on a change of occupancy, tracked in [7].
                     if(occupied) {
                        if(trigger[7] == 0) {
                           trigger[7] = 1;
                           action = trigger[8];
                        }
                     } else if(trigger[7] != 0) {
                        trigger[7] = 0;
                        action = trigger[9];
                     }

                     if(action >= 0) {
                        applyTriggerAction(trigger, action);
                        if(this.flagLocked) {
                           trigger[6] = 1;
                        }
                     }
                  }

                  // Kind 1 reacts to the player instead of sprites, with the same change tracking
                  // in [7].
                  if(trigger[4] == 1) {
                     int action = -1;
                     if(pointInRect(ColorPalette.player.x, ColorPalette.player.y, this.rectLeft, this.rectTop, this.rectRight, this.rectBottom)) {
                        if(trigger[7] == 0) {
                           trigger[7] = 1;
                           action = trigger[8];
                        }
                     } else if(trigger[7] != 0) {
                        trigger[7] = 0;
                        action = trigger[9];
                     }

                     if(action >= 0) {
                        // Actions of 100 and up show a hint group, so 103 shows group 3.
                        if(action >= 100) {
                           Screen.showHints(action - 100);
                        }

                        if(this.flagLocked) {
                           trigger[6] = 1;
                        }

                        // A once-only player record is removed after its first action, and a
                        // positive flag index is marked 2 in triggerFlags.
                        if(trigger[10] != 0) {
                           triggerList.removeElementAt(i);
                           --i;
                           --size;
                           if(this.flagIndex > 0) {
                              triggerFlags[this.flagIndex] = 2;
                           }
                        }
                     }
                  }
               }
            }
         }
      }

   }

   /**
    * Edges are inclusive on all four sides.
    */
   public static boolean pointInRect(int x, int y, int left, int top, int right, int bottom) {
      return x >= left && x <= right && y >= top && y <= bottom;
   }

   /**
    * For each of the record's two unit indexes that is not negative, the unit is deactivated and
    * put into mode 4. Action 0 gives it action 1, action 1 gives it action 2, and other actions
    * only deactivate it.
    */
   private static void applyTriggerAction(int[] trigger, int action) {
      for(int i = 0; i < 2; ++i) {
         unitIndex = trigger[10 + i];
         if(unitIndex >= 0) {
            Unit unit;
            (unit = ColorPalette.units[unitIndex]).active = false;
            unit.mode = 4;
            switch(action) {
            case 0:
               unit.setAction(1);
               break;
            case 1:
               unit.setAction(2);
               break;
            default:
               break;
            }
         }
      }

   }

   /**
    * Each loadImage call takes the next block from packReader, so the calls must stay in the
    * pack's order; adding or removing one shifts every image after it. The first four images also
    * step the splash stage down to 0.
    */
   private void loadResources() {
      try {
         Resources.init();
         packReader.open(interfacePakPath);
         splashImage = loadImage();
         Screen.forcedStage = 2;
         this.showProgress(0);
         logoImage = loadImage();
         Screen.forcedStage = 1;
         this.showProgress(0);
         logoSmall = loadImage();
         Screen.forcedStage = 0;
         this.showProgress(0);
         menuLogo = loadImage();
         hudFrame = loadImage();
         this.showProgress(5);
         hudSource = loadImage();
         hudIcons = loadImage();
         // An empty image the size of hudSource, which drawHud paints into region by region.
         hudBuffer = Image.createImage(hudSource.getWidth(), hudSource.getHeight());
         this.showProgress(10);
         this.knifeImage = loadImage();
         this.pistolImage = loadImage();
         this.pistolFireImage = loadImage();
         this.showProgress(15);
         this.handImage = loadImage();
         this.fistImage = loadImage();
         this.knifeIcon = loadImage();
         this.pistolIcon = loadImage();
         this.magazineIcon = loadImage();
         this.turretIcon = loadImage();

         for(int i = 0; i < 4; ++i) {
            lockTiles[i] = loadImage();
         }

         lockBackground = loadImage();
         this.rifleImage = loadImage();
         this.rifleFireImage = loadImage();
         this.showProgress(25);
         this.rifleIcon = loadImage();
         this.turretImage = loadImage();
         this.victoryTitle = loadImage();
         this.defeatTitle = loadImage();
         this.resultsTitle = loadImage();
         this.unlockedImage = loadImage();
         radarArrow = loadImage();
         packReader.skip(5);
         this.turretFlash = loadImage();
         this.sceneIcon = loadImage();
         Image background;
         // The background is kept as a raw int array so rotateScreenBuffer can copy its rows with
         // arraycopy.
         backWidth = (background = loadImage()).getWidth();
         backHeight = background.getHeight();
         backgroundPixels = new int[backWidth * backHeight];
         background.getRGB(backgroundPixels, 0, backWidth, 0, 0, backWidth, backHeight);
         packReader.close();
         this.showProgress(30);
         packReader.open(soundPakPath);
         // The sound pack holds music, shot, alert and pain in that order. soundLoaded is set as
         // soon as music exists.
         musicSound = new SoundPlayer(packReader.readBytes(), -1, 1, 2);
         Screen.soundLoaded = true;
         this.showProgress(35);
         shootSound = new SoundPlayer(packReader.readBytes(), 1, 6, 1);
         alertSound = new SoundPlayer(packReader.readBytes(), 1, 1, 1);
         painSound = new SoundPlayer(packReader.readBytes(), 1, 1, 1);
         packReader.close();
         this.showProgress(40);
         // Type tables are built for ids 0 to 97.
         spriteTypes = new SpriteType[98];

         for(int i = 97; i >= 0; --i) {
            spriteTypes[i] = new SpriteType(i);
         }

         collectGarbage();
      } catch (Exception e) {
         // A failure here, including the abort thrown by showProgress when quitting, returns
         // before the main menu is shown.
         e.printStackTrace();
         return;
      }

      // After loading, the splash transition runs, and showProgress is called repeatedly until
      // Screen lowers splashStage to 0; only then does the main menu appear.
      Director.levelIndex = -1;
      Director.startTransition(0, loadProgress, 100);

      while(Screen.splashStage > 0) {
         this.showProgress(loadProgress);
      }

      Screen.showMainMenu();
   }

   /**
    * Reads the next block from the open pack and decodes it. An empty block yields null and still
    * uses up its position in the pack.
    */
   public static Image loadImage() {
      decodedImage = null;
      packBytes = packReader.readBytes();
      if(packBytes.length != 0) {
         decodedImage = Image.createImage(packBytes, 0, packBytes.length);
         packBytes = null;
      }

      return decodedImage;
   }

   public static void applySoundMode() {
      // When sound is on but the saved mode is 0, the last mode is used. The stored mode indexes
      // soundVolumes for the volume.
      if(!soundEnabled) {
         soundMode = 0;
      } else {
         soundMode = saveData[1];
         if(soundMode == 0) {
            soundMode = soundVolumes.length - 1;
         }
      }

      // The resolved mode is written back into saveData in memory only; the options store is not
      // saved here.
      saveData[1] = (byte)soundMode;
      SoundPlayer.setVolume(soundVolumes[saveData[1]]);
      musicSound.play();
   }

   public final void showProgress(int progress) {
      if(quitRequested) {
         // deliberate division by zero: aborts loading once quitting
         loadProgress = progress / (progress - progress);
      }

      // Stores progress for Screen.drawSplash and flushes right away, so loading steps show up
      // before the tick loop has started.
      loadProgress = progress;
      Screen.drawSplash();

      try {
         Thread.sleep(1L);
      } catch (Exception e) {
         ;
      }

      this.flushGraphics();
   }

   /**
    * Draws every queued message 10 px apart from y 27, then drops the oldest once it has expired.
    * Only one message can expire per call, so several that expire together disappear on successive
    * frames.
    */
   private void updateMessages() {
      this.messageCount = messageQueue.size();
      this.messageX = 2;
      this.messageY = 27;
      if(this.messageCount > 0) {
         for(int i = 0; i < this.messageCount; ++i) {
            screenGraphics.setColor(16777215);
            textRenderer.drawString(((Object[])messageQueue.elementAt(i))[0].toString(), this.messageX, this.messageY + 10 * i, 0);
         }

         this.messageExpire = ((Long)((Object[])messageQueue.elementAt(0))[1]).longValue();
         if(nowMillis > this.messageExpire) {
            messageQueue.removeElementAt(0);
         }
      }

   }

   /**
    * A full queue loses its oldest message to make room.
    */
   public static void addMessage(String text) {
      if(messageQueue.size() >= maxMessages) {
         messageQueue.removeElementAt(0);
      }

      messageQueue.addElement(new Object[]{text, new Long(nowMillis + messageTimeout)});
   }

   /**
    * Copies the background into ColorPalette.pixelBuffer with each row rotated by compassAngle,
    * but only when the palette is dirty. With backWidth 200 and compassAngle 30, source pixels
    * 170–199 go to 0–29 and 0–169 go to 30–199.
    */
   public final void rotateScreenBuffer() {
      if(ColorPalette.dirty) {
         this.pixelRow = 0;
         this.wrapHead = compassAngle;
         this.wrapTail = backWidth - this.wrapHead;
         this.rowBuffer = ColorPalette.pixelBuffer;
         int length = backgroundPixels.length;

         for(int i = 0; i < length; i += backWidth) {
            System.arraycopy(backgroundPixels, i + this.wrapTail, this.rowBuffer, this.pixelRow, this.wrapHead);
            System.arraycopy(backgroundPixels, i, this.rowBuffer, this.pixelRow + this.wrapHead, this.wrapTail);
            // Rows go into pixelBuffer with a stride of viewWidth.
            this.pixelRow += viewWidth;
         }
      }

   }

   /**
    * Draws one frame in a fixed order: clear the 208×208 view, blit the background, rotate the
    * panorama into the pixel buffer, render the scene into it, copy it to the screen, then the HUD
    * on top.
    */
   public final void drawFrame() {
      Graphics g;
      (g = screenGraphics).setClip(0, 0, 208, 208);
      g.setColor(0);
      g.fillRect(0, 0, 208, 208);
      gameWorld.blitBackground();
      this.rotateScreenBuffer();
      gameWorld.drawView();
      // The buffer is drawn with viewWidth as both offset and scanline length, and viewHeight − 2
      // rows tall.
      g.drawRGB(ColorPalette.pixelBuffer, viewWidth, viewWidth, viewX, viewY, viewWidth, viewHeight - 2, false);
      this.drawHud();
   }

   public static void markHudDirty() {
      hudDirtyStealth = hudDirtyHealth = hudDirtyWeapon = hudDirtyStatus = hudDirtyMain = hudDirtyEnemy = true;
   }

   /**
    * Draws the weapon in hand, the overlays and the dirty regions of hudBuffer, then blits
    * hudBuffer at the bottom of the screen. The anchors are Graphics constants: 33 is
    * bottom-centre, 36 bottom-left, 17 top-centre, 20 top-left and 3 centred.
    */
   public final void drawHud() {
      Graphics g = screenGraphics;
      int weapon = currentWeapon;
      // In aim mode everything is drawn as weapon 4, the turret.
      if(aimMode) {
         weapon = 4;
      }

      Sprite focus = ColorPalette.focusSprite;
      if(ColorPalette.playing && playerHealth > 0) {
         // The crosshair is white when the knife reach check saw the target and grey otherwise;
         // the turret crosshair below is always white.
         if(targetInSight) {
            g.setColor(16777215);
         } else {
            g.setColor(11579568);
         }

         switch(weapon) {
         case 0:
            // Director.reloadCurrent lowers the weapon sprites during reloads and switches, up to
            // 50 px.
            g.drawImage(this.handImage, 69, 162 + Director.reloadCurrent, 33);
            g.drawImage(this.fistImage, 139, 162 + Director.reloadCurrent, 33);
            break;
         case 1:
            // Odd animation frames are the attack frames in advanceFireCycle, so the knife is
            // drawn thrust and the guns with their muzzle-flash images.
            if((animFrame & 1) != 0) {
               g.drawImage(this.handImage, 64, 167 + Director.reloadCurrent, 33);
               g.drawImage(this.knifeImage, 129, 162 - this.knifeImage.getHeight() + Director.reloadCurrent, 17);
            } else {
               g.drawImage(this.handImage, 69, 162 + Director.reloadCurrent, 33);
               g.drawImage(this.knifeImage, 139, 162 - this.knifeImage.getHeight() + 10 + Director.reloadCurrent, 17);
            }
            break;
         case 2:
            g.drawLine(98, 89, 101, 89);
            g.drawLine(110, 89, 107, 89);
            g.drawLine(104, 83, 104, 86);
            g.drawLine(104, 95, 104, 92);
            if(actionPhase == 3) {
               g.drawImage(this.handImage, 129, 162 + Director.reloadCurrent, 33);
            }

            if((animFrame & 1) != 0) {
               g.drawImage(this.pistolFireImage, 142, 162 - this.pistolImage.getHeight() + 3 + Director.reloadCurrent, 17);
            } else {
               g.drawImage(this.pistolImage, 139, 162 - this.pistolImage.getHeight() + Director.reloadCurrent, 17);
            }
            break;
         case 3:
            g.drawLine(98, 89, 101, 89);
            g.drawLine(110, 89, 107, 89);
            g.drawLine(104, 83, 104, 86);
            g.drawLine(104, 95, 104, 92);
            if((animFrame & 1) != 0) {
               g.drawImage(this.rifleFireImage, 137, 162 - this.rifleImage.getHeight() + 3 + Director.reloadCurrent, 17);
            } else {
               g.drawImage(this.rifleImage, 134, 162 - this.rifleImage.getHeight() + Director.reloadCurrent, 17);
            }
            break;
         case 4:
            screenGraphics.setColor(16777215);
            screenGraphics.drawLine(98, 89, 101, 89);
            screenGraphics.drawLine(110, 89, 107, 89);
            screenGraphics.drawLine(104, 83, 104, 86);
            screenGraphics.drawLine(104, 95, 104, 92);
            if((animFrame & 1) != 0) {
               g.drawImage(this.turretImage, 115, 208 - hudSource.getHeight() + 3, 36);
               g.drawImage(this.turretFlash, 113, 208 - hudSource.getHeight() - this.turretImage.getHeight() + 3 - 1, 20);
            } else {
               g.drawImage(this.turretImage, 112, 208 - hudSource.getHeight(), 36);
            }
            break;
         default:
            break;
         }
      }

      if(!ColorPalette.playing) {
         g.drawImage(this.sceneIcon, 178, 29, 0);
      }

      g.drawImage(hudFrame, 0, 0, 0);
      // The alarm sign is drawn for one frame each time showWarning is set, then cleared.
      if(showWarning) {
         g.setColor(16711680);
         g.fillTriangle(89, 56, 120, 56, 104, 29);
         g.drawLine(89, 56, 120, 56);
         g.drawLine(89, 56, 104, 29);
         g.drawLine(120, 56, 104, 29);
         g.setColor(16777215);
         g.drawLine(91, 54, 118, 54);
         g.drawLine(91, 54, 104, 30);
         g.drawLine(118, 54, 104, 30);
         g.fillRect(103, 50, 3, 2);
         g.fillRect(103, 35, 3, 8);
         drawOutlinedText(alarmText, 92, 44, 16777215, 16711680, 20);
         showWarning = false;
      }

      // From here on the text helpers draw into hudBuffer; the font is pointed back at the screen
      // before hudBuffer is blitted.
      hudGraphics = hudBuffer.getGraphics();
      BitmapFont.setGraphics(hudGraphics);
      // Each region is restored by redrawing hudSource under a clip before its new content goes on
      // top.
      if(hudDirtyEnemy && aimMode) {
         hudGraphics.setClip(28, 31, 95, 8);
         hudGraphics.drawImage(hudSource, 0, 0, 0);
         drawOutlinedText(new StringBuffer().append("Враги: ").append(enemiesLeft).toString(), 31, 32, 16095752, 0, 20);
         hudDirtyEnemy = false;
      }

      if(hudDirtySprint) {
         hudGraphics.setClip(31, 12, 15, 15);
         // The icon strip holds three 15-px frames: 30 for sprint with noiseTicks running, 15 for
         // walking, 0 for sprint.
         hudGraphics.drawImage(hudIcons, 31 - (sprintMode ? (noiseTicks > 0 ? 30 : 0) : 15), 12, 0);
         hudDirtySprint = false;
      }

      // The turret has no ammo display, and its region is drawn by the status block below instead.
      if(weapon == 4) {
         hudDirtyWeapon = false;
      }

      if(hudDirtyWeapon) {
         this.drawWeaponHud(weapon);
      }

      if(hudDirtyStatus) {
         hudGraphics.setClip(119, 6, 47, 26);
         hudGraphics.drawImage(hudSource, 0, 0, 0);
         switch(weapon) {
         case 1:
            drawOutlinedText("Нож", 142, 8, 16095752, 0, 17);
            hudGraphics.drawImage(this.knifeIcon, 148, 22, 3);
            break;
         case 2:
            hudGraphics.drawImage(this.pistolIcon, 148, 23, 3);
            drawOutlinedText("Пистолет", 142, 8, 16095752, 0, 17);
            break;
         case 3:
            hudGraphics.drawImage(this.rifleIcon, 148, 23, 3);
            drawOutlinedText("Шмайсер", 142, 8, 16095752, 0, 17);
            break;
         case 4:
            this.drawWeaponHud(weapon);
            hudGraphics.setClip(119, 6, 47, 44);
            hudGraphics.drawImage(this.turretIcon, 148, 23, 3);
            break;
         default:
            break;
         }

         hudDirtyStatus = false;
      }

      if(hudDirtyStealth) {
         hudGraphics.setClip(47, 16, 36, 5);
         hudGraphics.setColor(15177756);
         hudGraphics.drawLine(47, 16, 82, 16);
         hudGraphics.drawLine(47, 20, 82, 20);
         hudGraphics.drawLine(82, 16, 82, 20);
         // fill runs 0..16 and grows inward from both ends of the 47..82 bar. stealth 100 of
         // 200 gives fill 8.
         int fill = 32 * stealth / (2 * maxStealth);
         hudGraphics.setColor(0, 17, 92);
         hudGraphics.fillRect(47, 17, fill + 1, 3);
         hudGraphics.fillRect(82 - fill - 1, 17, fill + 1, 3);
         hudGraphics.setColor(7770367);
         hudGraphics.drawLine(47 + fill + 1, 17, 81 - fill - 1, 17);
         hudGraphics.setColor(601287);
         hudGraphics.drawLine(47 + fill, 18, 81 - fill, 18);
         hudGraphics.setColor(467352);
         hudGraphics.drawLine(47 + fill + 1, 19, 81 - fill - 1, 19);
         hudDirtyStealth = false;
      }

      if(hudDirtyHealth) {
         // The bar length scales with max health: 70 px per 200, so a maximum of 100 gives 35 px.
         int barWidth = 70 * playerMaxHealth / 200;
         hudGraphics.setClip(47, 20, barWidth + 1, 8);
         hudGraphics.setColor(15177756);
         hudGraphics.drawLine(47, 20, 47 + barWidth + 1, 20);
         hudGraphics.drawLine(47, 27, 47 + barWidth, 27);
         hudGraphics.drawLine(47 + barWidth, 20, 47 + barWidth, 27);
         int low;
         int high;
         int changeColor;
         // The bar has three parts: the lower of real and shown health, the difference in one
         // colour for damage or another for healing, and the empty rest. With a 35 px bar, max
         // 100, health 60 and shown 80, that is 21 px, 7 px and 7 px.
         if(shownHealth > playerHealth) {
            low = playerHealth;
            high = shownHealth;
            changeColor = 11468817;
         } else {
            low = shownHealth;
            high = playerHealth;
            changeColor = 15417910;
         }

         int lowWidth = barWidth * low / playerMaxHealth;
         hudGraphics.setColor(14549013);
         hudGraphics.fillRect(47, 23, lowWidth, 4);
         hudGraphics.setColor(15225440);
         hudGraphics.fillRect(47, 21, lowWidth, 2);
         int changeX = 47 + lowWidth;
         int highWidth;
         int changeWidth = (highWidth = barWidth * high / playerMaxHealth) - lowWidth;
         hudGraphics.setColor(changeColor);
         hudGraphics.fillRect(changeX, 21, changeWidth, 6);
         int restX = changeX + changeWidth;
         int restWidth = barWidth - highWidth;
         hudGraphics.setColor(103, 0, 10);
         hudGraphics.fillRect(restX, 21, restWidth, 6);
         hudDirtyHealth = false;
      }

      if(hudDirtyMain) {
         hudGraphics.setClip(28, 31, 95, 8);
         hudGraphics.drawImage(hudSource, 0, 0, 0);
         // Outside active play the line offers the skip prompt; in aim mode it stays empty.
         if(!ColorPalette.playing && !skipRequested) {
            drawOutlinedText("пропустить", 36, 32, 16777215, 0, 20);
         } else if(!aimMode) {
            if(nearestSprite != null) {
               String text = nearestSprite.name;
               if(nearestSprite.pickable) {
                  text = new StringBuffer().append("взять: ").append(text).toString();
               }

               // Type 54 sprites are labelled as someone to talk to.
               if(nearestSprite.type == 54) {
                  text = new StringBuffer().append("разговор: ").append(text).toString();
               }

               drawOutlinedText(text, 36, 32, 16777215, 0, 20);
            }
         }

         hudDirtyMain = false;
      }

      BitmapFont.setGraphics(g);
      g.drawImage(hudBuffer, 0, 208, 36);
      // The blinking indicator appears while the skip prompt is available or the target has a
      // nonempty name.
      if(!ColorPalette.playing && !skipRequested || nearestSprite != null && !"".equals(nearestSprite.name)) {
         g.setClip(28, 193, 6, 7);
         g.setColor(16777215);
         if(blinkPhase > 1) {
            g.fillRect(28, 193, 6, 7);
         }

         ++blinkPhase;
         blinkPhase %= 4;
      }

      g.setClip(0, 0, 208, 208);
      if(ColorPalette.playing) {
         // Shows the focused sprite's health over 168 px. Health lost but not yet drawn down
         // (shownHealth above health) is shown in the damage colour after the filled part.
         if(focus != null && !focus.healthBarHidden) {
            g.setColor(103, 0, 10);
            g.fillRect(20, 8, 168, 9);
            g.setColor(231, 152, 28);
            g.drawRect(19, 7, 169, 10);
            g.setColor(222, 0, 21);
            int fill = 168 * focus.health / focus.maxHealth;
            g.fillRect(20, 10, fill, 7);
            g.setColor(232, 82, 96);
            g.fillRect(20, 8, fill, 2);
            if(focus.shownHealth > focus.health) {
               g.setColor(11468817);
               g.fillRect(20 + fill, 8, 168 * focus.shownHealth / focus.maxHealth - fill, 9);
            }

            g.setColor(16777215);
            textRenderer.drawString(focus.name, 104, 10, 17);
         }

         if(showMap && hasMapItem && !aimMode) {
            drawRadar();
         }

         if(timerEnabled) {
            // secondsLeft is computed here during drawing, and updateGame checks it on the next
            // tick to fail the level timer.
            secondsLeft = (int)((timerEnd - gameTime) / 1000L);
            if(secondsLeft < 0) {
               timeText = "0:00";
            } else if(secondsLeft < 10) {
               timeText = new StringBuffer().append("0:0").append(secondsLeft).toString();
            } else {
               timeText = new StringBuffer().append("0:").append(secondsLeft).toString();
            }

            BitmapFont.graphics.setColor(16777215);
            textRenderer.drawString(timeText, 89, 10, 20);
         }
      }

      this.updateMessages();
   }

   /**
    * Redraws the clip text and the spare-magazine icons from hudSource and asks for a health bar
    * redraw. One spare shows one icon and two show two; any other count, including −1, falls
    * through from default into case 2 and shows three.
    */
   private void drawWeaponHud(int weapon) {
      hudGraphics.setClip(130, 31, 36, 10);
      hudGraphics.drawImage(hudSource, 0, 0, 0);
      if(weapon == 2 || weapon == 3) {
         drawOutlinedText(new StringBuffer().append(clipAmmo[currentWeapon]).append("/").append(ammoCapacity[weapon]).toString(), 149, 34, 16095752, 0, 17);
      }

      hudGraphics.setClip(165, 9, 15, 32);
      hudGraphics.drawImage(hudSource, 0, 0, 0);
      if(weapon == 2 || weapon == 3) {
         drawOutlinedText(new StringBuffer().append(clipAmmo[currentWeapon]).append("/").append(ammoCapacity[weapon]).toString(), 149, 34, 16095752, 0, 17);
         switch(reserveAmmo[weapon]) {
         case 0:
            break;
         case 1:
            hudGraphics.drawImage(this.magazineIcon, 169, 22, 3);
            break;
         default:
            hudGraphics.drawImage(this.magazineIcon, 176, 31, 3);
         case 2:
            hudGraphics.drawImage(this.magazineIcon, 176, 16, 3);
            hudGraphics.drawImage(this.magazineIcon, 169, 22, 3);
            break;
         }
      }

      hudDirtyWeapon = false;
      hudDirtyHealth = true;
   }

   /**
    * Draws the radar at one pixel per 32 map units. Sprites in state 2 are drawn steadily, other
    * sprites in red on four frames of every five, and the player as a white dot with the arrow
    * image.
    */
   private static void drawRadar() {
      screenGraphics.drawImage(radarBackground, radarX, radarY, 0);
      int originX = radarX - radarOffsetX;
      int originY = radarY - radarOffsetY;

      for(int i = 0; i < Director.activeSprites.size(); ++i) {
         Sprite sprite;
         if((sprite = (Sprite)Director.activeSprites.elementAt(i)).state != 2) {
            if(radarBlink != 0) {
               screenGraphics.setColor(16711680);
               screenGraphics.fillRect(originX + (sprite.x >> 5), originY + (sprite.y >> 5), 2, 2);
            }
         } else {
            screenGraphics.setColor(5520674);
            screenGraphics.fillRect(originX + (sprite.x >> 5), originY + (sprite.y >> 5), 2, 2);
         }
      }

      screenGraphics.setColor(16777215);
      screenGraphics.fillRect(originX + (ColorPalette.player.x >> 5), originY + (ColorPalette.player.y >> 5), 2, 2);
      screenGraphics.drawImage(radarArrow, originX + arrowX, originY + arrowY, 3);
      ++radarBlink;
      if(radarBlink == 5) {
         radarBlink = 0;
      }

   }

   /**
    * Draws the text eight times in the shadow colour, offset one pixel in every direction, and
    * then once in the foreground colour, so it stays readable on any background.
    */
   private static void drawOutlinedText(String text, int x, int y, int fg, int shadow, int anchor) {
      BitmapFont.graphics.setColor(shadow);
      textRenderer.drawString(text, x - 1, y, anchor);
      textRenderer.drawString(text, x + 1, y, anchor);
      textRenderer.drawString(text, x, y + 1, anchor);
      textRenderer.drawString(text, x, y - 1, anchor);
      textRenderer.drawString(text, x - 1, y - 1, anchor);
      textRenderer.drawString(text, x + 1, y + 1, anchor);
      textRenderer.drawString(text, x - 1, y + 1, anchor);
      textRenderer.drawString(text, x + 1, y - 1, anchor);
      BitmapFont.graphics.setColor(fg);
      textRenderer.drawString(text, x, y, anchor);
   }

   /**
    * Returns −(range − 1) to range − 1, since the sign of the remainder follows nextInt.
    */
   private static int randomSigned(int range) {
      return random.nextInt() % range;
   }

   /**
    * Returns 0 to range − 1; taking the remainder before Math.abs keeps the result from going
    * negative.
    */
   public static int randomInt(int range) {
      return Math.abs(random.nextInt() % range);
   }

   /**
    * Alerts sprites of types 1, 45 and 47, in states other than 2, whose squared distance to the
    * player is below radiusSq: 65536 is 256 units, 16384 is 128 and 230400 is 480.
    */
   private static void alertEnemiesWithin(int radiusSq) {
      int size = Director.activeSprites.size();

      for(int i = 0; i < size; ++i) {
         Sprite sprite;
         if((sprite = (Sprite)Director.activeSprites.elementAt(i)).state != 2) {
            switch(sprite.type) {
            case 1:
            case 45:
            case 47: {
               int dx = sprite.x - ColorPalette.player.x;
               int dy = sprite.y - ColorPalette.player.y;
               if(dx * dx + dy * dy < radiusSq) {
                  sprite.alert(ColorPalette.player.x, ColorPalette.player.y);
               }
               break;
            }
            default:
               break;
            }
         }
      }

   }

   /**
    * Variant 0 schedules three type 1 sprites on layouts A, D and C, and variant 1 schedules three
    * type 47 sprites on layouts C, B and E; any other variant schedules nothing.
    */
   public static void spawnEnemyGroup(int delay, int variant) {
      if(variant == 0) {
         spriteName = null;
         // The first spawn comes after delay. The other two follow 1 s and 4 s later (variant 0)
         // or 5 s and 10 s later (variant 1).
         Director.schedule(Director.makeEvent(delay, 12, Sprite.create(1, null, spriteName, layoutA, 1, true, 90)));
         Director.schedule(Director.makeEvent(delay + 1000, 12, Sprite.create(1, null, spriteName, layoutD, 1, true, 90)));
         Director.schedule(Director.makeEvent(delay + 4000, 12, Sprite.create(1, null, spriteName, layoutC, 1, true, 90)));
      }

      if(variant == 1) {
         spriteName = null;
         Director.schedule(Director.makeEvent(delay, 12, Sprite.create(47, null, spriteName, layoutC, 1, true, 90)));
         Director.schedule(Director.makeEvent(delay + 5000, 12, Sprite.create(47, null, spriteName, layoutB, 1, true, 90)));
         Director.schedule(Director.makeEvent(delay + 10000, 12, Sprite.create(47, null, spriteName, layoutE, 1, true, 90)));
      }

   }

   /**
    * Direction 0 moves along the facing angle, 2 backward, and −1 or 1 sideways. The sine and
    * cosine values are shifted right by 10, so they are taken as fixed-point with 10 fractional
    * bits. The target is re-chosen after every step.
    */
   private void moveByAngle(int dir, int dist) {
      this.moveTowardPoint(ColorPalette.player.x + (MathTable.cos(ColorPalette.player.angle + dir * 90) * dist >> 10), ColorPalette.player.y + (MathTable.sin(ColorPalette.player.angle + dir * 90) * dist >> 10));
      updateNearestTarget();
   }

   /**
    * Fists cannot attack outside aim mode. Otherwise the cycle starts at once: animFrame −1 plus
    * the call below gives frame 0, with its delay counted from now.
    */
   public final void startShot() {
      if(!aimMode && currentWeapon == 0) {
         return;
      }

      actionPhase = 1;
      animFrame = -1;
      actionDeadline = gameTime;
      hadTargetInSight = targetInSight;
      advanceFireCycle();
   }

   /**
    * Starts the 300 ms lowering half of a switch to weapon; handleFireInput swaps the weapon at
    * the bottom and raises it again.
    */
   public static void startWeaponSwitch(int weapon) {
      pendingWeapon = weapon;
      actionPhase = 6;
      actionDelay = 300;
      actionDeadline = gameTime + actionDelay;
      Director.reloadReady = true;
      Director.reloadTarget = 50;
      Director.reloadCurrent = 0;
      Director.reloadDelta = Director.reloadTarget - Director.reloadCurrent;
   }

   /**
    * With no spare magazines, the out-of-ammo message is shown and a switch to the weapon picked
    * by Director.findWeapon starts. Otherwise the reload message is shown and the two-half reload
    * timed by reloadDelays begins.
    */
   private void startReload() {
      if(reserveAmmo[currentWeapon] == 0) {
         addMessage("кончились патроны");
         startWeaponSwitch(Director.findWeapon());
         return;
      }

      addMessage("перезаряжаю");
      actionPhase = 3;
      actionDelay = reloadDelays[currentWeapon];
      actionDeadline = gameTime + actionDelay;
      Director.reloadReady = true;
      Director.reloadTarget = 50;
      Director.reloadCurrent = 0;
      Director.reloadDelta = Director.reloadTarget - Director.reloadCurrent;
   }

   /**
    * Moves to the next frame of the current weapon's delay row and returns true once the row has
    * been passed, resetting animFrame to 0. Odd frames deal the hit; even frames only sample
    * targetInSight.
    */
   private static boolean advanceFireCycle() {
      int weapon = currentWeapon;
      if(aimMode) {
         weapon = 4;
      }

      int[] timings = attackFrameDelays[weapon];
      ++animFrame;
      if(animFrame >= timings.length) {
         animFrame = 0;
         return true;
      }

      actionDelay = timings[animFrame];
      actionDeadline = gameTime + actionDelay;
      if((animFrame & 1) != 0) {
         // Fists and the knife make no shot sound.
         if(weapon > 1) {
            shootSound.play();
         }

         int damage = hitDamage[weapon];
         int noiseRadiusSq = 230400;
         // Outside aim mode each fired frame uses one round if any are left; the knife makes no
         // noise.
         if(!aimMode) {
            int clip;
            if((clip = clipAmmo[currentWeapon]) > 0) {
               clipAmmo[currentWeapon] = clip - 1;
               hudDirtyWeapon = true;
            }

            if(weapon == 1) {
               noiseRadiusSq = 0;
            }
         } else {
            int angle = ColorPalette.player.angle;
            int spread;
            // In aim mode each shot jolts the view by −4, −2, 2 or 4 degrees: randomInt(4) − 2
            // gives −2 to 1, non-negative values are raised by one, and the result is doubled. The
            // angle wraps into 0–359.
            if((spread = randomInt(4) - 2) >= 0) {
               ++spread;
            }

            int newAngle;
            if((newAngle = angle + (spread << 1)) < 0) {
               newAngle += 360;
            } else if(newAngle >= 360) {
               newAngle -= 360;
            }

            if(ColorPalette.playing) {
               compassAngle = ColorPalette.compassFor(newAngle);
            }

            ColorPalette.player.angle = newAngle;
            noiseRadiusSq = 0;
         }

         // A noisy shot alerts enemies within 480 units (230400 squared) and drops stealth to
         // 10.
         if(noiseRadiusSq > 0) {
            alertEnemiesWithin(noiseRadiusSq);
            stealth = 10;
            hudDirtyStealth = true;
         }

         if(ColorPalette.focusSprite != null) {
            Sprite target = ColorPalette.focusSprite;
            // Outside aim mode a hit only counts if targetInSight was set when this cycle started or
            // at its last even frame.
            if(!hadTargetInSight && !aimMode) {
               damage = 0;
            } else if(weapon == 1) {
               if(target.type == 48) {
                  if(target.stunned) {
                     damage = 1;
                  } else {
                     target.pose = 2;
                     target.poseUntil = gameTime + 750L;
                     target.stunned = true;
                     damage = 25;
                  }
               } else if(!target.stunned) {
                  if(target.type == 47) {
                     damage = target.maxHealth >> 1;
                  } else {
                     damage = target.maxHealth;
                  }
               }
            } else if(target.type == 48) {
               damage = 3;
            }

            if(damage > 0) {
               target.damage(damage);
               // A surviving target that is not in behaviour 1 reacts: types 1, 45 and 47 turn
               // toward the player's position, and type 48 becomes provoked.
               if(target.state != 2 && target.behavior != 1) {
                  if(target.type != 47 && target.type != 45 && target.type != 1) {
                     if(target.type == 48) {
                        target.provoked = true;
                     }
                  } else {
                     target.alert(ColorPalette.player.x, ColorPalette.player.y);
                  }
               }
            }
         }
      } else {
         hadTargetInSight = targetInSight;
      }

      return false;
   }

   /**
    * Picks the closest usable sprite within 96 units, squared distance below 9217, that is at most
    * 9216 = 96². A previous target is cleared first only when it is usable, so a non-usable target
    * stays unless a usable one is in range.
    */
   public static void updateNearestTarget() {
      if(nearestSprite != null && nearestSprite.usable) {
         nearestSprite = null;
      }

      int bestDistSq = 9217;

      for(int i = Director.levelSprites.size() - 1; i >= 0; --i) {
         Sprite sprite;
         if((sprite = (Sprite)Director.levelSprites.elementAt(i)).usable) {
            int dx = ColorPalette.player.x - sprite.x;
            int dy = ColorPalette.player.y - sprite.y;
            int distSq;
            if((distSq = dx * dx + dy * dy) < bestDistSq) {
               bestDistSq = distSq;
               nearestSprite = sprite;
            }
         }
      }

   }

   /**
    * Sets a flag, or flips it between 0 and 1 when toggle is set. Each kind-0 record on that flag
    * then switches its units off when the value is 0, and on when the value is nonzero and the
    * record is not marked locked.
    */
   public static void setTriggerFlag(int index, int value, boolean toggle) {
      if(toggle) {
         value = triggerFlags[index] == 0 ? 1 : 0;
      }

      triggerFlags[index] = value;
      int size = triggerList.size();

      for(int i = 0; i < size; ++i) {
         int[] trigger;
         if((trigger = (int[])triggerList.elementAt(i))[4] == 0 && trigger[5] == index && (value == 0 || trigger[6] == 0)) {
            for(int j = 0; j < 2; ++j) {
               int unit;
               if((unit = trigger[10 + j]) >= 0) {
                  ColorPalette.units[unit].setEnabled(value != 0);
               }
            }
         }
      }

   }

   /**
    * The turn per tick is 5, 10 or 15 degrees in the step direction from MathTable.clampedStep,
    * for magnitudes below 10, below 20 and above. turnAccel is capped at ±30, and the angle wraps
    * into 0–359.
    */
   private void updateTurning() {
      if(this.turnAccel != 0) {
         int direction;
         int magnitude;
         if((magnitude = (direction = MathTable.clampedStep(this.turnAccel)) * this.turnAccel) > 30) {
            if(this.turnAccel > 0) {
               this.turnAccel = 30;
            } else {
               this.turnAccel = -30;
            }
         }

         int angle = ColorPalette.player.angle;
         int newAngle;
         if(magnitude < 10) {
            newAngle = angle + 5 * direction;
         } else if(magnitude < 20) {
            newAngle = angle + 10 * direction;
         } else {
            newAngle = angle + 15 * direction;
         }

         if(newAngle < 0) {
            newAngle += 360;
         } else if(newAngle >= 360) {
            newAngle -= 360;
         }

         if(ColorPalette.playing) {
            compassAngle = ColorPalette.compassFor(newAngle);
         }

         ColorPalette.player.angle = newAngle;
      }

   }

   /**
    * Moves the player toward the target with wall sliding. Each traceRay call gives a stop point
    * and a slide end point, and the loop repeats from the stop point until it no longer moves.
    */
   private void moveTowardPoint(int targetX, int targetY) {
      // With cheat flag 1 on, walls and sprites are ignored, and the position is only clamped to 1
      // through 32 × size − 1 on each axis.
      if(cheatFlags[1] != 0) {
         if(targetX <= 0) {
            targetX = 1;
         }

         if(targetX >= mapCols << 5) {
            targetX = (mapCols << 5) - 1;
         }

         if(targetY <= 0) {
            targetY = 1;
         }

         if(targetY >= mapRows << 5) {
            targetY = (mapRows << 5) - 1;
         }

         ColorPalette.player.x = targetX;
         ColorPalette.player.y = targetY;
         return;
      }

      try {
         int[] result = new int[5];
         int fromX = ColorPalette.player.x;
         int fromY = ColorPalette.player.y;
         int endX = targetX;
         int endY = targetY;

         while(fromX != endX || fromY != endY) {
            this.traceRay(fromX, fromY, endX, endY, result);
            int hitX = result[1];
            int hitY = result[2];
            int distX = hitX - fromX;
            int distY = hitY - fromY;
            boolean knifeReady = actionPhase == 0 && currentWeapon == 1;
            int range = weaponRanges[1];
            if(distX != 0 || distY != 0) {
               for(int i = Director.levelSprites.size() - 1; i >= 0; --i) {
                  Sprite sprite;
                  int diffX = (sprite = (Sprite)Director.levelSprites.elementAt(i)).x - hitX;
                  int diffY = sprite.y - hitY;
                  int dist = diffX * diffX + diffY * diffY;
                  // A knife ready in idle strikes the focused sprite once per call when the stop
                  // point comes within its reach; type 54 sprites are excluded.
                  if(knifeReady && sprite == ColorPalette.focusSprite && dist < range && sprite.type != 54) {
                     targetInSight = true;
                     knifeReady = false;
                     this.startShot();
                  }

                  // A solid sprite whose squared radius contains the stop point cancels this
                  // segment: the stop point and the end point both become the start, which ends
                  // the loop.
                  if(sprite.solid && dist < sprite.radiusSq) {
                     hitX = fromX;
                     hitY = fromY;
                     result[3] = hitX;
                     result[4] = hitY;
                     break;
                  }
               }
            }

            fromX = hitX;
            fromY = hitY;
            endX = result[3];
            endY = result[4];
         }

         ColorPalette.player.x = fromX;
         ColorPalette.player.y = fromY;
      } catch (Exception e) {
         ;
      }
   }

   // Clips a move from (startX, startY) to (endX, endY) against wall cells and slides along them
   private void traceRay(int startX, int startY, int endX, int endY, int[] result) {
      // Cells are 32 units (shift 5). A wall is hit 10 units before the cell border and counts
      // within 16 + 10 = 26 units of a cell centre across the ray, so hitRadiusSq is 676.
      this.cellShift = 5;
      this.hitRadiusSq = (1 << (this.cellShift - 1)) + 10;
      this.hitRadiusSq *= this.hitRadiusSq;
      this.cellX = startX >> this.cellShift;
      this.cellY = startY >> this.cellShift;
      this.rayDx = endX - startX;
      this.rayDy = endY - startY;
      this.rayLengthSq = this.rayDx * this.rayDx + this.rayDy * this.rayDy;
      this.xHitX = 0;
      this.xHitY = 0;
      this.yHitX = 0;
      this.yHitY = 0;
      this.xStep = 0;
      this.yStep = 0;
      // The x candidate is the point where the ray reaches 10 units short of the next vertical
      // cell border. From x 100 (cell 3) moving right, that is 4 × 32 − 10 = 118.
      if(this.rayDx > 0) {
         this.xStep = 1;
         this.xHitX = ((this.cellX + 1) << this.cellShift) - 10;
      }

      if(this.rayDx < 0) {
         this.xStep = -1;
         this.xHitX = (this.cellX << this.cellShift) + 10;
      }

      if(this.rayDx == 0) {
         this.xStep = 0;
         this.xHitX = 0;
         this.xHitY = 0;
      }

      if(this.xStep != 0 && this.rayDx != 0) {
         this.xHitY = (this.xHitX - startX) * this.rayDy / this.rayDx + startY;
         int dx = this.xHitX - startX;
         int dy = this.xHitY - startY;
         this.xHitDistSq = dx * dx + dy * dy;
         // A border behind the start, as when the start is already inside the 10-unit margin (x
         // 120 moving right gives 118), is rejected, so the ray is not pulled backward.
         if(dx * this.rayDx < 0) {
            this.xHitDistSq = -1;
            this.xStep = 0;
         }
      }

      if(this.xStep == 0) {
         this.xHitDistSq = -1;
      }

      if(this.rayDy > 0) {
         this.yStep = 1;
         this.yHitY = ((this.cellY + 1) << this.cellShift) - 10;
      }

      if(this.rayDy < 0) {
         this.yStep = -1;
         this.yHitY = (this.cellY << this.cellShift) + 10;
      }

      if(this.rayDy == 0) {
         this.yStep = 0;
         this.yHitX = 0;
         this.yHitY = 0;
      }

      if(this.yStep != 0) {
         this.yHitX = (this.yHitY - startY) * this.rayDx / this.rayDy + startX;
         int dx = this.yHitX - startX;
         int dy = this.yHitY - startY;
         this.yHitDistSq = dx * dx + dy * dy;
         if(dy * this.rayDy < 0) {
            this.yHitDistSq = -1;
            this.yStep = 0;
         }
      }

      if(this.yStep == 0) {
         this.yHitDistSq = -1;
      }

      // Tests the three cells of the next column, rows −1 to +1, whose centre lies within 26 units
      // of the crossing. From (100, 50) toward (130, 50), row 0 has centre y 48 and d = 2, so a
      // solid cell (4, 1) gives a hit at (118, 50).
      if(this.xStep != 0) {
         int row = -1;
         while(true) {
            if(row > 1) {
               this.xStep = 0;
               this.xHitDistSq = -1;
               break;
            }

            int d;
            if((d = this.xHitY - (1 << (this.cellShift - 1)) - ((this.cellY + row) << this.cellShift)) * d < this.hitRadiusSq && (cellAt(this.cellX + this.xStep, this.cellY + row) & 1) != 0) {
               break;
            }

            ++row;
         }
      }

      if(this.yStep != 0) {
         int col = -1;
         while(true) {
            if(col > 1) {
               this.yStep = 0;
               this.yHitDistSq = -1;
               break;
            }

            int d;
            if((d = this.yHitX - (1 << (this.cellShift - 1)) - ((this.cellX + col) << this.cellShift)) * d < this.hitRadiusSq && (cellAt(this.cellX + col, this.cellY + this.yStep) & 1) != 0) {
               break;
            }

            ++col;
         }
      }

      // The nearer of the two candidates wins, and a hit no nearer than the full ray length counts
      // as no hit.
      int minDist = 0;
      int hitKind;
      if(this.xHitDistSq == -1) {
         if(this.yHitDistSq == -1) {
            hitKind = 0;
         } else {
            minDist = this.yHitDistSq;
            hitKind = 2;
         }
      } else if(this.yHitDistSq == -1 || this.yHitDistSq >= this.xHitDistSq) {
         minDist = this.xHitDistSq;
         hitKind = 1;
      } else {
         minDist = this.yHitDistSq;
         hitKind = 2;
      }

      if(minDist >= this.rayLengthSq) {
         hitKind = 0;
      }

      // result holds [0] the squared hit distance or −1, [1] and [2] the stop point, and [3] and
      // [4] where to slide next.
      switch(hitKind) {
      case 0:
         result[0] = -1;
         result[3] = endX;
         result[1] = endX;
         result[4] = endY;
         result[2] = endY;
         return;
      case 1: {
         result[0] = this.xHitDistSq;
         result[1] = this.xHitX;
         result[2] = this.xHitY;
         // The slide runs along the wall in the ray's other-axis direction by the square root of
         // the squared length left. In the (100, 50) example, rayDy is 0, so the move simply stops
         // at (118, 50).
         int remaining = this.rayLengthSq - this.xHitDistSq;
         if(this.rayDy < 0) {
            result[3] = this.xHitX;
            result[4] = this.xHitY - MathTable.sqrt(remaining);
         }

         if(this.rayDy > 0) {
            result[3] = this.xHitX;
            result[4] = this.xHitY + MathTable.sqrt(remaining);
         }

         if(this.rayDy == 0) {
            result[3] = this.xHitX;
            result[4] = this.xHitY;
            return;
         }
         break;
      }
      case 2: {
         result[0] = this.yHitDistSq;
         result[1] = this.yHitX;
         result[2] = this.yHitY;
         int remaining = this.rayLengthSq - this.yHitDistSq;
         if(this.rayDx < 0) {
            result[3] = this.yHitX - MathTable.sqrt(remaining);
            result[4] = this.yHitY;
         }

         if(this.rayDx > 0) {
            result[3] = this.yHitX + MathTable.sqrt(remaining);
            result[4] = this.yHitY;
         }

         if(this.rayDx == 0) {
            result[3] = this.yHitX;
            result[4] = this.yHitY;
         }
         break;
      }
      default:
         break;
      }

   }

   /**
    * Cells outside the grid read as 1, so the map edge behaves like a solid wall.
    */
   public static int cellAt(int col, int row) {
      return col >= 0 && row >= 0 && col < mapCols && row < mapRows ? mapGrid[row][col] : 1;
   }

   /**
    * Must run after mapGrid is set and before findPath. The open list holds 500 (row, col) pairs;
    * findPath gives up when it nearly fills.
    */
   public static void initMapArrays() {
      mapRows = mapGrid.length;
      mapCols = mapGrid[0].length;
      heuristicCost = new short[mapRows * mapCols];
      pathCost = new short[mapRows * mapCols];
      openList = new short[1000];
   }

   // A* search over the tile grid; returns the path as (col, row) byte pairs
   public static byte[] findPath(int startCol, int startRow, int goalCol, int goalRow) {
      // Returns null when start and goal are the same, when 200 expansions pass without reaching
      // the goal, when a cost reaches 1000 on expansion, or when the open list would overflow.
      if(startCol == goalCol && startRow == goalRow) {
         return null;
      }

      int budget = 200;
      int top = 0;

      for(int row = 0; row < mapRows; ++row) {
         for(int col = 0; col < mapCols; ++col) {
            pathCost[row * mapCols + col] = 30000;
            int dx = Math.abs(goalCol - col);
            int dy = Math.abs(goalRow - row);
            if(dx > dy) {
               int swap = dx;
               dx = dy;
               dy = swap;
            }

            // Octile estimate, 10 per straight step and 14 per diagonal. From 3 columns and 1 row
            // away it gives (3 − 1) × 10 + 1 × 14 = 34.
            heuristicCost[row * mapCols + col] = (short)((dy - dx) * 10 + dx * 14);
         }
      }

      pathCost[startRow * mapCols + startCol] = 0;
      openList[1] = (short)startCol;
      openList[0] = (short)startRow;

      while(budget > 0) {
         --budget;
         // Linear scan for the lowest cost plus estimate, with ties going to the smaller estimate.
         // The chosen pair is removed by moving the last pair into its place.
         int best = top;
         int bestCell = openList[best] * mapCols + openList[best + 1];
         short bestHeuristic = heuristicCost[bestCell];
         int bestScore = pathCost[bestCell] + bestHeuristic;

         for(int i = top - 2; i >= 0; i -= 2) {
            int cell = openList[i] * mapCols + openList[i + 1];
            short heuristic = heuristicCost[cell];
            int score;
            if((score = pathCost[cell] + heuristic) <= bestScore && (score < bestScore || heuristic < bestHeuristic)) {
               bestScore = score;
               bestHeuristic = heuristic;
               best = i;
            }
         }

         short col = openList[best + 1];
         short row = openList[best];
         if(best != top) {
            openList[best] = openList[top];
            openList[best + 1] = openList[top + 1];
         }

         top -= 2;
         if(col == goalCol && row == goalRow) {
            break;
         }

         int stepCost;
         // Expanding a cell that was reached through a blocked neighbour, and so carries 1000 or
         // more, ends the search with no path.
         if((stepCost = pathCost[row * mapCols + col] + 10) >= 1000) {
            return null;
         }

         // A blocked or off-grid-adjacent neighbour is not forbidden but costs 1000 more, so a
         // wall cell as goal can still be reached and trimmed later.
         int blockedCost = stepCost + 1000;
         computeNeighbourMask(col, row);
         int from = 0;
         int to = 4;

         // The first pass covers directions 0–3 at cost +10; the second covers 4–7 at +14.
         do {
            for(int dir = from; dir < to; ++dir) {
               short nextCol = (short)(col + pathDirX[dir]);
               short nextRow = (short)(row + pathDirY[dir]);
               if(nextCol >= 0 && nextCol < mapCols && nextRow >= 0 && nextRow < mapRows) {
                  int cost = (neighbourMask & 1 << dir) == 0 ? stepCost : blockedCost;
                  // A cell whose cost drops is pushed again without removing its older entry.
                  if(pathCost[nextRow * mapCols + nextCol] > cost) {
                     if(top + 3 >= openList.length) {
                        return null;
                     }

                     pathCost[nextRow * mapCols + nextCol] = (short)cost;
                     top += 2;
                     openList[top] = nextRow;
                     openList[top + 1] = nextCol;
                  }
               }
            }

            from = 4;
            to += 4;
            stepCost += 4;
            blockedCost += 4;
         } while(to <= 8);
      }

      if(budget <= 0) {
         return null;
      }

      return reconstructPath(goalCol, goalRow);
   }

   /**
    * First walks back from the goal through cheaper neighbours until the cost is below 1000,
    * dropping blocked cells at the end, and returns null if no neighbour is cheaper. It then
    * follows falling costs to the start and records each cell as a (col, row) byte pair. The start
    * itself is left out.
    */
   private static byte[] reconstructPath(int col, int row) {
      int nextRow = row;
      int curRow = row;
      int nextCol = col;
      int curCol = col;

      for(short cost = pathCost[nextRow * mapCols + nextCol]; cost >= 1000; cost = pathCost[nextRow * mapCols + nextCol]) {
         for(int i = 0; i < 8; i += 2) {
            int x = curCol + neighborOffsets[i];
            int y = curRow + neighborOffsets[i + 1];
            if(x >= 0 && x < mapCols && y >= 0 && y < mapRows) {
               short neighbourCost = pathCost[y * mapCols + x];
               if(cost > neighbourCost) {
                  cost = neighbourCost;
                  nextCol = x;
                  nextRow = y;
               }
            }
         }

         for(int i = 0; i < 8; i += 2) {
            int x = curCol + diagonalOffsets[i];
            int y = curRow + diagonalOffsets[i + 1];
            if(x >= 0 && x < mapCols && y >= 0 && y < mapRows) {
               short neighbourCost = pathCost[y * mapCols + x];
               if(cost > neighbourCost) {
                  cost = neighbourCost;
                  nextCol = x;
                  nextRow = y;
               }
            }
         }

         if(cost == pathCost[curRow * mapCols + curCol]) {
            return null;
         }

         curRow = nextRow;
         curCol = nextCol;
      }

      // Each step costs at least 10, so cost / 10 pairs is enough room. A goal cost of 24, one
      // straight and one diagonal step, gives 4 bytes for the 2 steps recorded.
      int index = pathCost[nextRow * mapCols + nextCol] / 10 * 2;
      int steps = 0;
      byte[] path = new byte[index];
      int lowRow = 0;
      int lowCol = 0;

      while(pathCost[curRow * mapCols + curCol] != 0) {
         int stepRow = curRow;
         int stepCol = curCol;
         short cost = pathCost[curRow * mapCols + curCol];

         for(int i = 0; i < 8; ++i) {
            int offset = i << 1;
            int x = curCol + ringOffsets[offset];
            int y = curRow + ringOffsets[offset + 1];
            short neighbourCost;
            if(x >= 0 && x < mapCols && y >= 0 && y < mapRows && (neighbourCost = pathCost[y * mapCols + x]) < cost) {
               cost = neighbourCost;
               lowCol = x;
               lowRow = y;
            }
         }

         curRow = lowRow;
         curCol = lowCol;
         path[index - 1] = (byte)stepRow;
         path[index - 2] = (byte)stepCol;
         ++steps;
         index -= 2;
      }

      // The pairs were written from the end backward, so the last steps × 2 bytes hold the path in
      // order from the first step to the goal.
      byte[] trimmed = new byte[steps << 1];
      System.arraycopy(path, path.length - steps * 2, trimmed, 0, steps * 2);
      return trimmed;
   }

   /**
    * A blocked or off-grid straight neighbour also blocks the two diagonals beside it: left sets
    * 1, 16 and 128; right 2, 32 and 64; up 4, 64 and 128; down 8, 16 and 32. That is why the
    * diagonal checks below read the grid only where the bit is still clear, which keeps them
    * inside the grid.
    */
   private static void computeNeighbourMask(int col, int row) {
      neighbourMask = 0;
      if(col < 1 || (mapGrid[row][col - 1] & 1) != 0) {
         neighbourMask |= 145;
      }

      if(col >= mapCols - 1 || (mapGrid[row][col + 1] & 1) != 0) {
         neighbourMask |= 98;
      }

      if(row < 1 || (mapGrid[row - 1][col] & 1) != 0) {
         neighbourMask |= 196;
      }

      if(row >= mapRows - 1 || (mapGrid[row + 1][col] & 1) != 0) {
         neighbourMask |= 56;
      }

      if((neighbourMask & 128) == 0 && (mapGrid[row - 1][col - 1] & 1) != 0) {
         neighbourMask |= 128;
      }

      if((neighbourMask & 64) == 0 && (mapGrid[row - 1][col + 1] & 1) != 0) {
         neighbourMask |= 64;
      }

      if((neighbourMask & 32) == 0 && (mapGrid[row + 1][col + 1] & 1) != 0) {
         neighbourMask |= 32;
      }

      if((neighbourMask & 16) == 0 && (mapGrid[row + 1][col - 1] & 1) != 0) {
         neighbourMask |= 16;
      }

   }

   /**
    * Writes only when all four cells from start are nonzero, lack bit 65536 and have 0 in bits
    * 24–27. It then ORs in the wall type's four masks, in reverse order when forward is false.
    */
   private static boolean tryPlaceWall(int[] cells, int start, int wallType, boolean forward) {
      int end = start + 4;

      int cell;
      for(int i = start; i < end; ++i) {
         if((cell = cells[i]) == 0 || (cell & 65536) != 0 || (cell >> 24 & 15) > 0) {
            return false;
         }
      }

      for(int i = 0; i < 4; ++i) {
         int value = cells[i + start];
         if(forward) {
            cells[i + start] = value | ColorPalette.wallMasks[wallType][i];
         } else {
            cells[i + start] = value | ColorPalette.wallMasks[wallType][3 - i];
         }
      }

      return true;
   }

   /**
    * Tries the horizontal wall group first, on the near side when horizontalSide is positive and
    * one grid row further on otherwise, then the vertical group the same way. It stops at the
    * first successful write. With gridCols 8, column 2 and row 1 give horizontal index (2 + 8) × 4
    * = 40, and 72 for the other side.
    */
   public static void placeWallSegment(int col, int row, int wallType, int verticalSide, int horizontalSide) {
      int horizontalIndex = col * 4 + row * ColorPalette.gridCols * 4;
      int verticalIndex = (ColorPalette.gridRows / 4 - row - 1) * 4 + col * ColorPalette.gridRows * 4;
      if(horizontalSide > 0) {
         if(tryPlaceWall(ColorPalette.horizontalWalls, horizontalIndex + 0, wallType, true)) {
            return;
         }
      } else if(tryPlaceWall(ColorPalette.horizontalWalls, horizontalIndex + 4 * ColorPalette.gridCols, wallType, false)) {
         return;
      }

      if(verticalSide > 0) {
         if(tryPlaceWall(ColorPalette.verticalWalls, verticalIndex + 0, wallType, true)) {
            return;
         }
      } else if(tryPlaceWall(ColorPalette.verticalWalls, verticalIndex + 4 * ColorPalette.gridRows, wallType, false)) {
         return;
      }

   }

   /**
    * Matches lastKey against the next expected key of each code. Until code 0 has been entered
    * only code 0 is checked. A wrong key restarts that code, and the wrong key itself is not
    * counted as a new first key.
    */
   public static void cheatActivate() {
      if(lastKey != 0) {
         int key = lastKey;
         int first = cheatProgress.length - 1;
         if(cheatFlags[0] == 0) {
            first = 0;
         }

         for(int code = first; code >= 0; --code) {
            int progress = cheatProgress[code];
            if(cheatCodes[code][progress] == key) {
               ++progress;
               // A matching key is consumed, so it does not also act as game input on this tick.
               clearInput();
               if(progress >= cheatCodes[code].length) {
                  cheatProgress[code] = 0;
                  switch(code) {
                  case 0:
                     if(cheatFlags[code] == 0) {
                        Screen.showMessage("Активирован режим ввода спец. команд!");
                     } else {
                        Screen.showMessage("Отключен режим ввода спец. команд.");
                     }

                     cheatFlags[code] = (byte)(cheatFlags[code] ^ 1);
                     break;
                  case 1:
                     if(cheatFlags[code] == 0) {
                        Screen.showMessage("Активирован режим призрака!");
                     } else {
                        Screen.showMessage("Отключен режим призрака.");
                     }

                     cheatFlags[code] = (byte)(cheatFlags[code] ^ 1);
                     break;
                  case 2:
                     Screen.showMessage("Получено всё оружие!");

                     // All weapons are marked owned and all reserves set to −1, which reloads
                     // never count down.
                     for(int i = weaponOwned.length - 1; i >= 0; --i) {
                        weaponOwned[i] = 1;
                        reserveAmmo[i] = -1;
                     }

                     hudDirtyWeapon = true;
                     hudDirtyEnemy = true;
                     break;
                  case 3:
                     Screen.showMessage("Обоймы больше не кончаются!");

                     for(int i = reserveAmmo.length - 1; i >= 0; --i) {
                        reserveAmmo[i] = -1;
                     }

                     hudDirtyWeapon = true;
                     break;
                  case 4:
                     if(cheatFlags[code] == 0) {
                        Screen.showMessage("Получено бессмертие!");
                     } else {
                        Screen.showMessage("Бессмертие отключено.");
                     }

                     cheatFlags[code] = (byte)(cheatFlags[code] ^ 1);
                     break;
                  case 5:
                     // The map is given only in a level and never in level 7.
                     if(inGame && Director.levelIndex != 7 && !hasMapItem) {
                        Screen.showMessage("Получена карта!");
                        hasMapItem = true;
                        showMap = true;
                     }
                     break;
                  case 6:
                     // Jumps to the results screen: the pause screen closes, the view is rendered
                     // once in palette mode 1 and the results are shown.
                     Screen.pauseScreen.close();
                     ColorPalette.setMode(1);
                     gameWorld.drawView();
                     Screen.resultsScreen.show();
                     break;
                  case 7:
                     if(cheatFlags[code] == 0) {
                        Screen.showMessage("Получена отмычка! Кодовые замки моментально взламываются при нажатии #0x00FFFF;0#;.");
                     } else {
                        Screen.showMessage("У вас больше нет отмычки.");
                     }

                     cheatFlags[code] = (byte)(cheatFlags[code] ^ 1);
                     break;
                  case 8:
                     cheatFlags[7] = cheatFlags[4] = 1;

                     for(int i = weaponOwned.length - 1; i >= 0; --i) {
                        weaponOwned[i] = 1;
                        reserveAmmo[i] = -1;
                     }

                     hudDirtyWeapon = true;
                     hudDirtyEnemy = true;
                     if(Director.levelIndex != 7) {
                        showMap = true;
                        hasMapItem = true;
                     }

                     Screen.showMessage("Вы - сама смерть!\n\nПолучена карта!\nПолучена отмычка!\nПолучено бессмертие!\nПолучено всё оружие!");
                     break;
                  default:
                     break;
                  }
               } else {
                  cheatProgress[code] = (byte)progress;
               }
            } else {
               cheatProgress[code] = 0;
            }
         }

      }
   }

   /**
    * Opens an existing store; if it cannot be opened, that store is created with defaults instead.
    * The options must pass a check: 6 bytes with the marker at byte 0. A failed check, or a
    * failure to load progress, resets both stores.
    */
   private void loadStore(int storeIndex) {
      RecordStore store;
      try {
         store = RecordStore.openRecordStore(saveStoreNames[storeIndex], false);
      } catch (Exception e) {
         this.createStore(storeIndex);
         return;
      }

      try {
         switch(storeIndex) {
         case 0:
            saveData = store.getRecord(1);
            break;
         case 1: {
            int length;
            levelData = new byte[length = defaultLevelData.length][];

            // Progress has one record per default entry with ids starting at 1, and a null record
            // becomes an empty array.
            for(int i = 0; i < length; ++i) {
               byte[] record = store.getRecord(i + 1);
               levelData[i] = record != null ? record : new byte[0];
            }
            break;
         }
         default:
            break;
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      try {
         store.closeRecordStore();
      } catch (Exception e) {
         ;
      }

      try {
         switch(storeIndex) {
         case 0:
            if(saveData.length == 6 && saveData[0] == 25) {
               return;
            }

            this.resetStores();
            break;
         case 1:
            if(levelData == null) {
               this.resetStores();
            }
            return;
         default:
            return;
         }
      } catch (Exception e) {
         this.resetStores();
      }

   }

   /**
    * Opens the existing store and writes it; any failure is ignored, so the in-memory data stays
    * ahead of storage.
    */
   public final void saveStore(int storeIndex, int record) {
      try {
         RecordStore store;
         writeStore(store = RecordStore.openRecordStore(saveStoreNames[storeIndex], false), storeIndex, record);
         store.closeRecordStore();
      } catch (Exception e) {
         ;
      }
   }

   private static boolean writeStore(RecordStore store, int storeIndex, int record) {
      try {
         switch(storeIndex) {
         case 0: {
            // Every write stamps the marker that loadStore checks.
            saveData[0] = 25;
            byte[] data = saveData;
            store.setRecord(1, data, 0, data.length);
            break;
         }
         case 1: {
            // Writes one progress record, and record 1 as well whenever another record is written;
            // −1 writes them all. Returns false on any storage failure.
            if(record >= 0) {
               byte[] data = levelData[record];
               store.setRecord(record + 1, data, 0, data.length);
               if(record > 0) {
                  byte[] first = levelData[0];
                  store.setRecord(1, first, 0, first.length);
               }
               break;
            }

            int length = levelData.length;
            for(int i = 0; i < length; ++i) {
               byte[] data = levelData[i];
               store.setRecord(i + 1, data, 0, data.length);
            }
            break;
         }
         default:
            break;
         }

         return true;
      } catch (Exception e) {
         return false;
      }
   }

   /**
    * Deletes and recreates both stores with default data, replacing saveData and levelData in
    * memory.
    */
   public final void resetStores() {
      for(int i = 0; i < 2; ++i) {
         this.createStore(i);
      }

   }

   private void createStore(int storeIndex) {
      try {
         // Deleting a store that does not exist throws; that is ignored so creation still runs.
         RecordStore.deleteRecordStore(saveStoreNames[storeIndex]);
      } catch (Exception e) {
         ;
      }

      try {
         RecordStore store = RecordStore.openRecordStore(saveStoreNames[storeIndex], true);
         switch(storeIndex) {
         case 0:
            // Empty records are added first so that setRecord in writeStore finds ids 1 onward.
            // The defaults are copied so that later edits of saveData and levelData leave them
            // unchanged.
            store.addRecord(null, 0, 0);
            saveData = new byte[defaultSave.length];
            System.arraycopy(defaultSave, 0, saveData, 0, saveData.length);
            writeStore(store, storeIndex, 0);
            break;
         case 1: {
            int length;
            levelData = new byte[length = defaultLevelData.length][];

            for(int i = 0; i < length; ++i) {
               store.addRecord(null, 0, 0);
               byte[] defaults = defaultLevelData[i];
               levelData[i] = new byte[defaults.length];
               System.arraycopy(defaults, 0, levelData[i], 0, defaults.length);
            }

            writeStore(store, storeIndex, -1);
            break;
         }
         default:
            break;
         }

         store.closeRecordStore();
      } catch (Exception e) {
         ;
      }
   }

   static {
      // axisX and axisY are local and not kept.
      short[] axisX = new short[]{-1, 1, 0, 0};
      short[] axisY = new short[]{0, 0, -1, 1};
      neighborOffsets = new short[]{-1, 0, 1, 0, 0, -1, 0, 1};
      diagonalOffsets = new short[]{-1, 1, 1, 1, 1, -1, -1, -1};
      pathDirX = new short[]{-1, 1, 0, 0, -1, 1, 1, -1};
      pathDirY = new short[]{0, 0, -1, 1, 1, 1, -1, -1};
      ringOffsets = new short[]{-1, 0, 1, 0, 0, -1, 0, 1, -1, 1, 1, 1, 1, -1, -1, -1};
      neighbourMask = 0;
      soundVolumes = new int[]{-1, 2, 1, 0};
      soundModeNames = new String[]{"без звука", "только эффекты", "только музыка", "музыка и эффекты"};
      cheatFlags = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0};
      cheatProgress = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0};
      cheatCodes = new int[][]{{55, 54, 51, 55, 55, 52}, {52, 52, 54, 55, 56}, {57, 51, 50, 55, 54, 54}, {50, 54, 54, 54}, {52, 54, 51, 53, 52, 53, 51}, {53, 54, 54, 57, 53, 51, 51, 52, 51}, {56, 52, 50, 56, 54, 55, 57}, {53, 54, 50, 53, 55, 52, 50, 53}, {55, 52, 52, 54, 52, 52, 50, 54, 52}};
      // The default scale index is the last entry, 100%.
      defaultSave = new byte[]{25, 0, 1, 0, (byte)(scalePercents.length - 1), 1};
      saveStoreNames = new String[]{"smersh3d_opt", "smersh3d_progress"};
      defaultLevelData = new byte[][]{{1}, {5, 0, 6, 0, 46, 0}, {6, 0, 11, 0, 46, 0}, {11, 0, 46, 0, 46, 0}, {46, 0}, {7, 0, 46, 0, 46, 0}, {7, 0, 46, 0, 46, 0, 46, 0}, new byte[0]};
   }
}
