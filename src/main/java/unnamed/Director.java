package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Runs a level: builds it from its script /levels/levelN.txt, fires timed events, applies what
 * the player takes or uses, and ends the mission.
 *
 * An event is {int[]{delay, type, a, b, c}, payload}. Types: 0 player control on (a != 0) or
 * off; 1 end of the hurt tint; 2 timer of a seconds (0 stops it); 3 set trigger flag a; 4 the
 * turret battle; 5 camera back on the player (a != 0) or left where the player stands; 6 turn
 * the camera to angle a over c ms; 7 move it to (a, b) over c ms; 9 end of the mission (a = 1
 * won, −1 lost); 10 view tint a; 12 add the payload sprite; 15 remove the payload sprite, or
 * the cutscene actor when null.
 */
public final class Director {
   public static int levelIndex = -1;
   public static int loadStep = 0;
   public static final Vector levelSprites = new Vector();
   public static final Vector activeSprites = new Vector();
   public static final Vector scheduledEvents = new Vector();
   /**
    * Hint groups of the level shown once on: [0] the first item taken, [1] the map taken, [2] a
    * weapon taken, [3] a code lock, [4] the first sprint.
    */
   public static int[] hintGroups;
   public static int reloadCurrent;
   public static int reloadTarget;
   public static int reloadDelta;
   public static boolean reloadReady;
   /**
    * The item that spawnPickup drops.
    */
   public static int pickupType = 13;
   public static int moveFromX;
   public static int moveFromY;
   public static int moveToX;
   public static int moveToY;
   public static long moveStart;
   public static int moveTime = 0;
   public static int turnFrom;
   public static int turnDelta;
   public static long turnStart;
   public static int turnTime = 0;

   public static Object[] makeEvent(int delay, int type, int a) {
      return makeEvent(delay, type, a, 0, 0);
   }

   public static Object[] makeEvent(int delay, int type, Object payload) {
      return new Object[]{new int[]{delay, type, 0, 0, 0}, payload};
   }

   public static Object[] makeEvent(int delay, int type, int a, int b, int c) {
      return new Object[]{new int[]{delay, type, a, b, c}, null};
   }

   /**
    * Queues an event to fire delay ms of game time from now. The event itself is not changed,
    * so a trigger can queue the same one again.
    */
   public static void schedule(Object event) {
      long time = GameScreen.gameTime + ((int[])((Object[])event)[0])[0];
      scheduledEvents.addElement(new Object[]{new Long(time), event});
   }

   public static int stateOf(int flag) {
      return flag > 0 && flag < GameScreen.triggerFlags.length ? GameScreen.triggerFlags[flag] : 0;
   }

   public static void processAnimations() {
      long now = GameScreen.gameTime;
      // Due events fire in the order they were queued; one may clear the queue.
      for(int i = 0; i < scheduledEvents.size(); ) {
         Object[] entry = (Object[])scheduledEvents.elementAt(i);
         if(((Long)entry[0]).longValue() <= now) {
            scheduledEvents.removeElementAt(i);
            run((Object[])entry[1]);
            i = 0;
         } else {
            ++i;
         }
      }

      if(moveTime > 0) {
         int elapsed = (int)(now - moveStart);
         if(elapsed > moveTime) {
            elapsed = moveTime;
         }

         GameScreen.cameraX = moveFromX + (moveToX - moveFromX) * elapsed / moveTime;
         GameScreen.cameraY = moveFromY + (moveToY - moveFromY) * elapsed / moveTime;
         if(elapsed == moveTime) {
            moveTime = 0;
         }
      }

      if(turnTime > 0) {
         int elapsed = (int)(now - turnStart);
         if(elapsed > turnTime) {
            elapsed = turnTime;
         }

         GameScreen.cameraAngle = (turnFrom + turnDelta * elapsed / turnTime + 360) % 360;
         if(elapsed == turnTime) {
            turnTime = 0;
         }
      }

   }

   private static void run(Object[] event) {
      int[] values = (int[])event[0];
      int a = values[2];
      switch(values[1]) {
      case 0:
         ColorPalette.playing = a != 0;
         if(ColorPalette.playing) {
            GameScreen.skipRequested = false;
         }

         GameScreen.markHudDirty();
         break;
      case 1:
         ColorPalette.setMode(0);
         break;
      case 2:
         GameScreen.timerEnabled = a > 0;
         GameScreen.timerEnd = GameScreen.gameTime + a * 1000L;
         GameScreen.secondsLeft = a;
         break;
      case 3:
         GameScreen.setTriggerFlag(a, 1, false);
         break;
      case 4:
         GameScreen.aimMode = true;
         GameScreen.enemiesLeft = 6;
         ColorPalette.player.x = 3136;
         ColorPalette.player.y = 1600;
         ColorPalette.player.angle = 270;
         GameScreen.spawnEnemyGroup(1000, 0);
         GameScreen.spawnEnemyGroup(6000, 1);
         // Only the panel parts the turret shows: a redrawn label strip would hide the count.
         GameScreen.hudDirtyEnemy = GameScreen.hudDirtyStatus = true;
         break;
      case 5:
         if(a != 0) {
            ColorPalette.attached = true;
         } else {
            ColorPalette.placeCamera(ColorPalette.player.x, ColorPalette.player.y, ColorPalette.player.angle);
         }
         break;
      case 6:
         turnFrom = GameScreen.cameraAngle;
         turnDelta = ((a - turnFrom) % 360 + 540) % 360 - 180;
         turnStart = GameScreen.gameTime;
         turnTime = values[4] > 0 ? values[4] : 1;
         break;
      case 7:
         moveFromX = GameScreen.cameraX;
         moveFromY = GameScreen.cameraY;
         moveToX = a;
         moveToY = values[3];
         moveStart = GameScreen.gameTime;
         moveTime = values[4] > 0 ? values[4] : 1;
         break;
      case 9:
         endMission(a);
         break;
      case 10:
         ColorPalette.setMode(a);
         break;
      case 12:
         add((Sprite)event[1]);
         break;
      case 15: {
         Sprite sprite = event[1] != null ? (Sprite)event[1] : GameScreen.playerSprite;
         levelSprites.removeElement(sprite);
         activeSprites.removeElement(sprite);
         break;
      }
      default:
         break;
      }

   }

   /**
    * Puts a sprite into the level. Enemies and people are actors as well.
    */
   public static void add(Sprite sprite) {
      levelSprites.addElement(sprite);
      if(sprite.kind.attack > 0 || sprite.type == 54) {
         activeSprites.addElement(sprite);
      }

      if(sprite.kind.attack > 0) {
         ++GameScreen.enemiesTotal;
      }

      if(sprite.type == 48) {
         GameScreen.playerSprite = sprite;
      }

      if(sprite.kind.life > 0) {
         sprite.expires = GameScreen.gameTime + sprite.kind.life;
      }

   }

   private static void endMission(int result) {
      scheduledEvents.removeAllElements();
      GameScreen.gameActive = false;
      GameScreen.timerEnabled = false;
      Screen.missionComplete = false;
      if(result < 0) {
         Screen.gameOverScreen.setText("Миссия провалена.", Screen.panelWidth, Screen.panelHeight);
         return;
      }

      if(levelIndex < 7 && GameScreen.levelData[0][0] <= levelIndex) {
         GameScreen.levelData[0][0] = (byte)(levelIndex + 1);
      }

      GameScreen.currentScreen.saveStore(1, levelIndex);
      if(levelIndex == 7) {
         Screen.missionComplete = true;
         Screen.gameOverScreen.setText("Все миссии выполнены! Враг разбит, а его секреты раскрыты.", Screen.panelWidth, Screen.panelHeight);
      } else {
         Screen.resultsScreen.show();
      }

   }

   public static void failTimer() {
      GameScreen.timerEnabled = false;
      GameScreen.gameActive = false;
      schedule(makeEvent(1500, 9, -1));
   }

   public static void spawnPickup(int x, int y) {
      add(new Sprite(x, y, pickupType, null, null));
   }

   /**
    * The best weapon that can still fire: one with a clip or magazines left, else the knife,
    * else the fists.
    */
   public static int findWeapon() {
      for(int weapon = 3; weapon > 0; --weapon) {
         if(GameScreen.weaponOwned[weapon] != 0 && (GameScreen.clipAmmo[weapon] != 0 || GameScreen.reserveAmmo[weapon] != 0)) {
            return weapon;
         }
      }

      return 0;
   }

   /**
    * Shows the level's hint group for an occasion once, when hints are on. False when there is
    * none to show.
    */
   private static boolean showHint(int slot) {
      int group = hintGroups[slot];
      if(group < 0 || (GameScreen.saveData[5] & 1) == 0) {
         return false;
      }

      hintGroups[slot] = -1;
      Screen.showHints(group);
      return true;
   }

   /**
    * The action key on a target: an item is taken, a door opens, a code lock shows the lock
    * screen and a person tells a hint group. True when the sprite leaves the level.
    */
   public static boolean useTarget(Sprite sprite) {
      if(sprite.pickable) {
         switch(sprite.type) {
         case 8:
            GameScreen.hasMapItem = true;
            GameScreen.showMap = true;
            break;
         case 46:
            ++GameScreen.treasuresFound;
            break;
         default:
            give(sprite.type);
            int weapon = sprite.type - 4;
            if(sprite.type < 8 && weapon > GameScreen.currentWeapon && GameScreen.actionPhase == 0) {
               GameScreen.startWeaponSwitch(weapon);
            }
         }

         GameScreen.addMessage(sprite.name);
         byte[] record = GameScreen.levelData[levelIndex];

         for(int i = 0; i < record.length; i += 2) {
            if(record[i] == sprite.type && record[i + 1] == 0) {
               record[i + 1] = 1;
               break;
            }
         }

         if(!showHint(sprite.type == 8 ? 1 : (sprite.type < 8 ? 2 : 0))) {
            showHint(0);
         }

         return true;
      }

      switch(sprite.type) {
      case 3:
         GameScreen.lockedDoor = sprite;
         Screen.lockScreen.show();
         showHint(3);
         return false;
      case 54:
         Screen.showHints(sprite.group);
         return false;
      default:
         GameScreen.mapCells[sprite.cellIndex] = 0;
         if("".equals(sprite.name)) {
            ++GameScreen.secretsFound;
         }

         return true;
      }
   }

   /**
    * A weapon brings a full clip, or a magazine when already owned. Magazines go to the pistol
    * (11), the rifle (12), or the rifle when in hand and else the pistol (13).
    */
   private static void give(int type) {
      int weapon = type < 11 ? type - 4 : (type == 12 || type == 13 && GameScreen.currentWeapon == 3 ? 3 : 2);
      if(type < 11 && GameScreen.weaponOwned[weapon] == 0) {
         GameScreen.weaponOwned[weapon] = 1;
         if(GameScreen.ammoCapacity[weapon] > 0) {
            GameScreen.clipAmmo[weapon] = GameScreen.ammoCapacity[weapon];
         }
      } else if(GameScreen.reserveAmmo[weapon] >= 0) {
         ++GameScreen.reserveAmmo[weapon];
      }

      GameScreen.hudDirtyWeapon = true;
      GameScreen.hudDirtyStatus = true;
   }

   /**
    * Drops the level's actors, events and triggers; the map stays behind the main menu.
    */
   public static void unloadLevel() {
      levelSprites.removeAllElements();
      activeSprites.removeAllElements();
      scheduledEvents.removeAllElements();
      GameScreen.triggerList.removeAllElements();
      GameScreen.triggerObjects.removeAllElements();
      GameScreen.gameActive = false;
      GameScreen.timerEnabled = false;
      GameScreen.aimMode = false;
      GameScreen.collectGarbage();
   }

   private static void progress(int from, int to) {
      GameScreen.currentScreen.showProgress(from + (to - from) * loadStep / 4);
      ++loadStep;
   }

   /**
    * Loads level 0 (the main menu's backdrop) or a mission, reporting progress from from to to.
    */
   public static void startTransition(int level, int from, int to) {
      // Past the last mission, which only the results cheat reaches, there is nothing to load.
      if(level > 7) {
         Screen.showMainMenu();
         return;
      }

      loadStep = 0;
      progress(from, to);
      unloadLevel();
      levelIndex = level;
      GameScreen.loadLevelTexts();
      progress(from, to);
      String[] lines = readLines("/levels/level" + level + ".txt");
      int cols = 0;
      int rows = 0;
      int line = 0;

      while(line < lines.length) {
         String[] words = split(lines[line++]);
         if(words.length == 3 && words[0].equals("map")) {
            cols = Integer.parseInt(words[1]);
            rows = Integer.parseInt(words[2]);
            buildMap(lines, line, cols, rows);
            line += rows;
            break;
         }
      }

      progress(from, to);
      resetPlayer();
      Vector unitList = new Vector();

      for(; line < lines.length; ++line) {
         runCommand(split(lines[line]), unitList);
      }

      ColorPalette.units = new Unit[unitList.size()];
      unitList.copyInto(ColorPalette.units);
      GameScreen.gameWorld.rebuild();
      progress(from, to);
      GameScreen.actionPhase = 0;
      GameScreen.animFrame = 0;
      reloadCurrent = 0;
      GameScreen.currentWeapon = findWeapon();
      GameScreen.nearestSprite = null;
      GameScreen.updateNearestTarget();
      // The HUD panel is redrawn only in parts, so it starts from the whole clean panel.
      GameScreen.hudBuffer.getGraphics().drawImage(GameScreen.hudSource, 0, 0, 0);
      GameScreen.markHudDirty();
      GameScreen.hudDirtySprint = true;
      GameScreen.gameActive = true;
      ColorPalette.playing = true;
      ColorPalette.attached = true;
      ColorPalette.setMode(0);
      GameScreen.clearInput();
      progress(from, to);
   }

   private static String[] readLines(String path) {
      String text = "";
      try {
         InputStream stream = Director.class.getResourceAsStream(path);
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         byte[] chunk = new byte[1024];
         int count;
         while((count = stream.read(chunk)) > 0) {
            bytes.write(chunk, 0, count);
         }

         stream.close();
         text = new String(bytes.toByteArray(), "UTF-8");
      } catch (Exception e) {
         e.printStackTrace();
      }

      Vector lines = new Vector();
      int start = 0;
      int end;
      while((end = text.indexOf('\n', start)) >= 0) {
         lines.addElement(text.substring(start, end));
         start = end + 1;
      }

      lines.addElement(text.substring(start));
      return strings(lines);
   }

   private static String[] split(String line) {
      Vector words = new Vector();
      int start = -1;

      for(int i = 0; i <= line.length(); ++i) {
         boolean blank = i == line.length() || line.charAt(i) <= ' ';
         if(blank && start >= 0) {
            words.addElement(line.substring(start, i));
            start = -1;
         } else if(!blank && start < 0) {
            start = i;
         }
      }

      return strings(words);
   }

   private static String[] strings(Vector vector) {
      String[] result = new String[vector.size()];
      vector.copyInto(result);
      return result;
   }

   /**
    * Map characters: '#' stone, 'B' brick, 'W' wood, 'C' concrete and 'M' metal walls, 'D' a
    * door, 'L' a locked door and 'E' the exit, all three fixed; anything else is floor. A wall
    * cell keeps its texture above bit 0.
    */
   private static void buildMap(String[] lines, int first, int cols, int rows) {
      byte[][] grid = new byte[rows][cols];

      for(int row = 0; row < rows; ++row) {
         String text = lines[first + row];
         for(int col = 0; col < cols && col < text.length(); ++col) {
            int texture = "#BWCMDLE".indexOf(text.charAt(col));
            if(texture >= 0) {
               grid[row][col] = (byte)(1 | texture << 1);
            }
         }
      }

      GameScreen.mapGrid = grid;
      GameScreen.initMapArrays();
      GameScreen.mapCells = new int[rows * cols];
      ColorPalette.gridCols = cols;
      ColorPalette.gridRows = rows * 4;
      ColorPalette.horizontalWalls = new int[(rows + 1) * cols * 4];
      ColorPalette.verticalWalls = new int[(cols + 1) * rows * 16];
      int[] radar = new int[cols * rows];

      // An edge is a wall where exactly one of its two cells is; outside the map is stone.
      for(int row = 0; row <= rows; ++row) {
         for(int col = 0; col < cols; ++col) {
            int above = GameScreen.cellAt(col, row - 1);
            int below = GameScreen.cellAt(col, row);
            if(((above ^ below) & 1) != 0) {
               int texture = ((above & 1) != 0 ? above : below) >> 1;
               for(int strip = 0; strip < 4; ++strip) {
                  ColorPalette.horizontalWalls[row * cols * 4 + col * 4 + strip] = texture + 1;
               }
            }

            if(row < rows) {
               radar[row * cols + col] = (below & 1) != 0 ? -1063214944 : 1610612736;
            }
         }
      }

      for(int col = 0; col <= cols; ++col) {
         for(int row = 0; row < rows; ++row) {
            int left = GameScreen.cellAt(col - 1, row);
            int right = GameScreen.cellAt(col, row);
            if(((left ^ right) & 1) != 0) {
               int texture = ((left & 1) != 0 ? left : right) >> 1;
               for(int strip = 0; strip < 4; ++strip) {
                  ColorPalette.verticalWalls[col * rows * 16 + (rows - row - 1) * 4 + strip] = texture + 1;
               }
            }
         }
      }

      GameScreen.radarBackground = Image.createRGBImage(radar, cols, rows, true);
      GameScreen.radarX = 204 - cols;
      GameScreen.radarY = 26;
      GameScreen.radarOffsetX = 0;
      GameScreen.radarOffsetY = 0;
   }

   /**
    * Full health, clean counters and flags, and the weapons of the earlier levels: those found
    * there, or all of them for a beginner.
    */
   private static void resetPlayer() {
      ColorPalette.player = new Sprite(0, 0, 0, null, null);
      GameScreen.playerHealth = GameScreen.playerMaxHealth = GameScreen.shownHealth = 200;
      GameScreen.stealth = GameScreen.maxStealth;
      GameScreen.sprintMode = false;
      GameScreen.noiseTicks = 0;
      GameScreen.aimMode = false;
      GameScreen.enemiesLeft = 0;
      GameScreen.skipRequested = false;
      GameScreen.hasMapItem = false;
      GameScreen.showMap = false;
      GameScreen.roomLocked = false;
      GameScreen.playerSprite = null;
      GameScreen.lockedDoor = null;
      GameScreen.triggerFlags = new int[8];
      GameScreen.messageQueue.removeAllElements();
      GameScreen.enemiesKilled = GameScreen.enemiesTotal = 0;
      GameScreen.secretsFound = GameScreen.secretsTotal = 0;
      GameScreen.treasuresFound = GameScreen.treasuresTotal = 0;
      Screen.missionComplete = false;
      hintGroups = new int[]{-1, -1, -1, -1, 0};
      pickupType = 13;
      moveTime = turnTime = 0;
      GameScreen.weaponOwned = new int[]{1, 0, 0, 0, 0};
      GameScreen.clipAmmo = new int[]{-1, -1, 0, 0, -1};
      GameScreen.reserveAmmo = new int[5];
      GameScreen.currentWeapon = 0;

      for(int level = 1; level < levelIndex; ++level) {
         byte[] record = GameScreen.levelData[level];
         for(int i = 0; i < record.length; i += 2) {
            int type = record[i];
            if((record[i + 1] != 0 || GameScreen.saveData[2] == 0) && type != 8 && type != 46) {
               give(type);
            }
         }
      }

   }

   private static int number(String[] words, int index) {
      return Integer.parseInt(words[index]);
   }

   private static int centre(String[] words, int index) {
      return (number(words, index) << 5) + 16;
   }

   /**
    * One script line; positions and sizes are in cells.
    */
   private static void runCommand(String[] words, Vector unitList) {
      if(words.length == 0 || words[0].startsWith("//")) {
         return;
      }

      String command = words[0];
      if(command.equals("start")) {
         ColorPalette.player.x = centre(words, 1);
         ColorPalette.player.y = centre(words, 2);
         ColorPalette.player.angle = number(words, 3);
      } else if(command.equals("hints")) {
         for(int i = 0; i < 5; ++i) {
            hintGroups[i] = number(words, i + 1);
         }
      } else if(command.equals("pickup")) {
         pickupType = number(words, 1);
      } else if(command.equals("item")) {
         Sprite item = new Sprite(centre(words, 2), centre(words, 3), number(words, 1), null, null);
         add(item);
         if(item.type == 46) {
            ++GameScreen.treasuresTotal;
         }
      } else if(command.equals("enemy")) {
         // enemy type col row angle deathTrigger [patrol cells...]
         int[] path = null;
         if(words.length > 6) {
            path = new int[words.length - 6];
            for(int i = 0; i < path.length; ++i) {
               path[i] = centre(words, 6 + i);
            }
         }

         add(Sprite.create(number(words, 1), new int[]{centre(words, 2), centre(words, 3)}, null, path, number(words, 5), false, number(words, 4)));
      } else if(command.equals("layout")) {
         // layout type n: an enemy walking GameScreen's path n (0 layoutA .. 7 layoutH) and back
         int[][] layouts = {GameScreen.layoutA, GameScreen.layoutB, GameScreen.layoutC, GameScreen.layoutD, GameScreen.layoutE, GameScreen.layoutF, GameScreen.layoutG, GameScreen.layoutH};
         add(Sprite.create(number(words, 1), null, null, layouts[number(words, 2)], 0, false, 180));
      } else if(command.equals("person")) {
         StringBuffer name = new StringBuffer(words[4]);
         for(int i = 5; i < words.length; ++i) {
            name.append(' ').append(words[i]);
         }

         Sprite person = new Sprite(centre(words, 1), centre(words, 2), 54, name.toString(), null);
         person.group = number(words, 3);
         add(person);
      } else if(command.equals("door")) {
         // door type col row texture: 2 plain, 3 code lock, 4 secret
         Sprite door = new Sprite(centre(words, 2), centre(words, 3), number(words, 1), null, null);
         door.cellIndex = number(words, 3) * GameScreen.mapCols + number(words, 2);
         GameScreen.mapCells[door.cellIndex] = number(words, 4) + 1;
         add(door);
         if(door.type == 4) {
            ++GameScreen.secretsTotal;
         }
      } else if(command.equals("unit")) {
         // unit col row texture mode enabled
         Unit unit = new Unit(number(words, 1), number(words, 2), number(words, 3), number(words, 4));
         unit.setEnabled(number(words, 5) != 0);
         unitList.addElement(unit);
      } else if(command.equals("rect")) {
         GameScreen.addLayoutRect(GameScreen.triggerList, number(words, 1) << 5, number(words, 2) << 5, number(words, 3) << 5, number(words, 4) << 5, number(words, 5), number(words, 6), number(words, 7), number(words, 8), number(words, 9));
      } else if(command.equals("hint")) {
         // A player area that shows a hint group once; left out when hints are off.
         if((GameScreen.saveData[5] & 1) != 0) {
            int left = number(words, 1) << 5;
            int top = number(words, 2) << 5;
            GameScreen.triggerList.addElement(new int[]{left, top, left + (number(words, 3) << 5) - 1, top + (number(words, 4) << 5) - 1, 1, 0, 0, 0, 100 + number(words, 5), -1, 1});
         }
      } else if(command.equals("event") || command.equals("exit")) {
         // event col row w h type a once; exit col row w h ends the mission and is marked on the map
         int type = 9;
         int value = 1;
         boolean once = true;
         if(command.equals("event")) {
            type = number(words, 5);
            value = number(words, 6);
            once = number(words, 7) != 0;
         } else {
            GameScreen.arrowX = (number(words, 1) << 1) + number(words, 3) >> 1;
            GameScreen.arrowY = (number(words, 2) << 1) + number(words, 4) >> 1;
         }

         GameScreen.addEventTrigger(number(words, 1) << 5, number(words, 2) << 5, number(words, 3) << 5, number(words, 4) << 5, makeEvent(0, type, value), null, 0, 0, once);
      } else if(command.equals("decor")) {
         GameScreen.placeWallSegment(number(words, 1), number(words, 2), number(words, 3), number(words, 4), number(words, 5));
      } else if(command.equals("scene")) {
         // scene delay type a b c: queued when the level starts
         schedule(makeEvent(number(words, 1), number(words, 2), number(words, 3), number(words, 4), number(words, 5)));
      }

   }
}
