/*
 * Plays whole missions on the shared emulated game and checks what each mission leaves in the
 * static game state. Every test starts through begin, which seeds GameScreen.random, fixes the
 * difficulty and hint slots, and lets Play.level load the mission; the test then moves the game on
 * 50 ms ticks with Play's helpers. The code-lock test pairs solve with pressCell. solve is a
 * backtracking search over a copy of Screen.patternGrid that finds a press order rebuilding it,
 * and pressCell carries out each press by walking the lock cursor with the digit keys.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Missions as wholes: their ends, what carries over, code locks, camera scenes, the timed
 * maze, the turret battle, the boss and the cheat codes.
 */
@RunWith(InEmulator.class)
public class MissionTest {

   /**
    * A fixed seed makes runs that draw on GameScreen.random repeat. cheatFlags[4] is cleared
    * because some tests set it to 1. Slot 2 is set to 1 rather than the beginner value 0, and slot
    * 5 is set to 1 so hint boxes appear.
    */
   private static void begin(int level) throws Exception {
      Play.start(Play.LEFT_SOFT);
      GameScreen.random.setSeed(2L);
      GameScreen.cheatFlags[4] = 0;
      GameScreen.saveData[2] = 1;
      GameScreen.saveData[5] = 1;
      Play.level(level);
   }

   /**
    * A press order that rebuilds the lock's pattern: the last cell pressed is one showing 1,
    * and taking it back turns its neighbours one step back.
    */
   private static boolean solve(byte[][] grid, int left, int[] order) {
      // All presses have been placed, from the last one down to the first, so the search has
      // succeeded.
      if(left == 0) {
         return true;
      }

      for(int x = 0; x < 5; ++x) {
         for(int y = 0; y < 5; ++y) {
            if(grid[x][y] == 1) {
               // Each branch works on a copy of every row, so backtracking never changes the
               // caller's grid, including Screen.patternGrid itself.
               byte[][] rest = new byte[5][];
               for(int i = 0; i < 5; ++i) {
                  rest[i] = (byte[])grid[i].clone();
               }

               rest[x][y] = 0;
               // Undoing a press steps each in-bounds, nonzero neighbour back by one, with 1
               // wrapping to 4: for example, 3 becomes 2 and 1 becomes 4, while zeros stay zero.
               int[][] near = {{x - 1, y}, {x + 1, y}, {x, y - 1}, {x, y + 1}};
               for(int i = 0; i < 4; ++i) {
                  int nx = near[i][0];
                  int ny = near[i][1];
                  if(nx >= 0 && ny >= 0 && nx < 5 && ny < 5 && rest[nx][ny] != 0) {
                     rest[nx][ny] = (byte)(rest[nx][ny] == 1 ? 4 : rest[nx][ny] - 1);
                  }
               }

               // The order is filled from the back: with 6 presses, order[5] is written first, so
               // the array ends up in pressing order. Each cell is stored as x*5+y and read back
               // with /5 and %5.
               order[left - 1] = x * 5 + y;
               if(solve(rest, left - 1, order)) {
                  return true;
               }
            }
         }
      }

      // No cell showing 1 led to a full order, so the caller goes on to its next cell.
      return false;
   }

   private static void pressCell(int x, int y) {
      // Key 6 raises cursorX, key 4 lowers it, key 8 raises cursorY and key 2 lowers it, then key
      // 5 presses the cell. Each loop relies on a press moving the cursor exactly one step toward
      // the target.
      while(Screen.cursorX < x) {
         Play.press(54);
      }

      while(Screen.cursorX > x) {
         Play.press(52);
      }

      while(Screen.cursorY < y) {
         Play.press(56);
      }

      while(Screen.cursorY > y) {
         Play.press(50);
      }

      Play.press(53);
   }

   @Test
   public void finishingAMissionShowsResultsUnlocksSavesAndGoesOn() throws Exception {
      // Stands at cell 23,12 facing angle 0 and holds key 2, the forward key, for three ticks.
      // This ends mission 1: levelData[0][0] goes from 1 to 2, and the first byte of record 1 in
      // the second save store holds the same 2.
      begin(1);
      GameScreen.levelData[0][0] = 1;
      Play.stand(23, 12, 0);
      Play.closeHints();
      Play.hold(50, 3);
      Play.tick(0);
      assertSame(Screen.resultsScreen, Screen.current);
      assertEquals(4, GameScreen.enemiesTotal);
      assertEquals(1, GameScreen.secretsTotal);
      assertEquals(1, GameScreen.treasuresTotal);
      assertEquals(2, GameScreen.levelData[0][0]);
      RecordStore store = RecordStore.openRecordStore(GameScreen.saveStoreNames[1], false);
      assertEquals(2, store.getRecord(1)[0]);
      store.closeRecordStore();

      // An early press only shows every line; the next one goes on to the next mission. The
      // screen times its lines on the phone's clock, which the test's clock stands in for.
      Screen.resultsStartTime = Play.clock;
      // The first LEFT_SOFT only sets resultsStartTime to 0 and keeps the results screen on the
      // stack; the second loads mission 2.
      Play.press(Play.LEFT_SOFT);
      assertTrue(Screen.stack.contains(Screen.resultsScreen));
      assertEquals(0L, Screen.resultsStartTime);
      Play.press(Play.LEFT_SOFT);
      assertEquals(2, Director.levelIndex);
      assertFalse(Screen.stack.contains(Screen.resultsScreen));
   }

   @Test
   public void aBeginnerStartsWithTheItemsOfEarlierMissions() throws Exception {
      // At difficulty 1, mission 3 starts with weapon 0 only. Replayed at difficulty 0, it gives
      // weapons 1 and 2, with weapon 2 selected and holding 6 rounds in the clip and 2 in reserve.
      begin(3);
      assertEquals(0, GameScreen.weaponOwned[1]);
      assertEquals(0, GameScreen.currentWeapon);
      GameScreen.saveData[2] = 0;
      Play.level(3);
      assertEquals(1, GameScreen.weaponOwned[1]);
      assertEquals(1, GameScreen.weaponOwned[2]);
      assertEquals(6, GameScreen.clipAmmo[2]);
      assertEquals(2, GameScreen.reserveAmmo[2]);
      assertEquals(2, GameScreen.currentWeapon);
   }

   @Test
   public void frauSchmidtTellsHerHintsWhenSpokenTo() throws Exception {
      // Using the sprite from cell 2,3 facing 270 opens hints 3 to 6, and leaves a type-54 sprite
      // in the level.
      begin(3);
      Play.use(2, 3, 270);
      assertEquals("Фрау Шмидт", GameScreen.nearestSprite.name);
      assertSame(Screen.hintScreen, Screen.current);
      assertEquals(3, Screen.currentHint);
      assertEquals(6, Screen.lastHint);
      assertTrue(Director.levelSprites.contains(Play.find(54)));
   }

   @Test
   public void aCodeLockFailsAndRetriesThenOpensItsDoor() throws Exception {
      begin(2);
      GameScreen.cheatFlags[4] = 1;
      // The lock at cell 14,7 opens with 6 moves allowed.
      Play.use(14, 7, 0);
      Play.closeHints();
      assertSame(Screen.lockScreen, Screen.current);
      assertEquals(6, Screen.lockMoves);

      // Pressing the corners and edges never rebuilds a pattern grown from the middle.
      int[] wrong = {0, 4, 20, 24, 2, 10};
      // With x = i/5 and y = i%5, 20 is x 4, y 0. Six wrong presses use up the moves and bring up
      // a dialog; accepting it and one more tick give 6 moves again and a cleared codeGrid.
      for(int i = 0; i < wrong.length; ++i) {
         pressCell(wrong[i] / 5, wrong[i] % 5);
      }

      assertSame(Screen.dialogScreen, Screen.current);
      Play.press(Play.LEFT_SOFT);
      Play.tick(0);
      assertEquals(6, Screen.movesLeft);
      assertEquals(0, Screen.codeGrid[0][0]);

      // patternCells is the number of presses needed; pressing solve's order rebuilds the pattern
      // and sets lockState to 1.
      int[] order = new int[Screen.patternCells];
      assertTrue(solve(Screen.patternGrid, order.length, order));
      for(int i = 0; i < order.length; ++i) {
         pressCell(order[i] / 5, order[i] % 5);
      }

      assertEquals(1, Screen.lockState);
      // The door is read before the press that removes it from levelSprites. After that its map
      // cell is 0, and walking forward for 12 ticks takes x beyond 15*32 = 480 units.
      Sprite door = GameScreen.lockedDoor;
      Play.press(Play.LEFT_SOFT);
      assertFalse(Director.levelSprites.contains(door));
      assertEquals(0, GameScreen.mapCells[door.cellIndex]);
      assertSame(Screen.gameScreen, Screen.current);
      Play.hold(50, 12);
      assertTrue(ColorPalette.player.x > 15 * 32);
   }

   @Test
   public void theOpeningSceneMovesTheCameraAndSkipsThreeTimesAsFast() throws Exception {
      // Goes through the menus by hand, because Play.level would skip the scene. Index 0 in level
      // select is mission 1, which opens with ColorPalette.playing and attached both false while
      // the camera moves.
      begin(1);
      Screen.showMainMenu();
      Play.press(Play.LEFT_SOFT);
      Screen.levelSelectScreen.menu.selected = 0;
      Play.press(Play.LEFT_SOFT);
      Play.tick(0);
      Play.closeHints();
      assertFalse(ColorPalette.playing);
      assertFalse(ColorPalette.attached);
      int x = GameScreen.cameraX;
      Play.ticks(5);
      assertTrue(GameScreen.cameraX > x);
      long time = GameScreen.gameTime;
      // Over the press's tick and the tick after it, gameTime gains 200. After 30 more ticks the
      // scene has ended and skipRequested is cleared.
      Play.press(Play.LEFT_SOFT);
      Play.tick(0);
      assertEquals(time + 200L, GameScreen.gameTime);
      Play.ticks(30);
      assertTrue(ColorPalette.playing);
      assertTrue(ColorPalette.attached);
      assertFalse(GameScreen.skipRequested);
   }

   @Test
   public void theMazeTimerRunsOutAndFailsTheMission() throws Exception {
      begin(5);
      // Standing at cell 8,2 starts mission 5's timer at 59 seconds. 100 ticks of 50 ms, 5
      // seconds, bring it to 54, and up to 1300 more ticks, 65 seconds, let it run out to game
      // over.
      Play.stand(8, 2, 0);
      Play.tick(0);
      assertTrue(GameScreen.timerEnabled);
      assertEquals(59, GameScreen.secondsLeft);
      Play.ticks(100);
      assertEquals(54, GameScreen.secondsLeft);
      for(int i = 0; i < 1300 && Screen.current != Screen.gameOverScreen; ++i) {
         Play.tick(0);
      }

      assertSame(Screen.gameOverScreen, Screen.current);
      assertEquals("0:00", GameScreen.timeText);
   }

   @Test
   public void theTurretBattleClearsItsWavesAndOpensTheWayOn() throws Exception {
      begin(6);
      // Standing at cell 90,51 starts aim mode with 6 enemies. Each tick turns the player toward
      // the last hostile active sprite not in state 2, the state a killed guard shows in PlayTest,
      // for up to 2000 ticks.
      Play.stand(90, 51, 0);
      Play.tick(0);
      assertTrue(GameScreen.aimMode);
      assertEquals(6, GameScreen.enemiesLeft);
      for(int i = 0; i < 2000 && GameScreen.aimMode; ++i) {
         Sprite target = null;
         for(int j = 0; j < Director.activeSprites.size(); ++j) {
            Sprite sprite = (Sprite)Director.activeSprites.elementAt(j);
            if(sprite.state != 2 && sprite.hostile) {
               target = sprite;
            }
         }

         if(target != null) {
            Play.face(target);
         }

         Play.tick(0);
      }

      assertFalse(GameScreen.aimMode);
      // When aim mode ends the player is moved to 3136,1600, exact multiples of the 32-unit cell,
      // and trigger 5 is set.
      assertEquals(3136, ColorPalette.player.x);
      assertEquals(1600, ColorPalette.player.y);
      assertEquals(1, GameScreen.triggerFlags[5]);
      assertTrue(ColorPalette.units[0].enabled);
      Play.ticks(25);
      assertEquals(1, GameScreen.triggerFlags[4]);

      // The officer in the courtyard drops the pickup once the battle is won.
      Sprite officer = Play.find(45);
      // Damage equal to its health kills the type-45 officer. It appends a type-12 pickup at
      // 1600,1728 as the last level sprite, and trigger 4 is cleared again.
      officer.damage(officer.health);
      Sprite pickup = (Sprite)Director.levelSprites.lastElement();
      assertEquals(12, pickup.type);
      assertEquals(1600, pickup.x);
      assertEquals(1728, pickup.y);
      assertEquals(0, GameScreen.triggerFlags[4]);
   }

   @Test
   public void theBossFallsToTheKnifeAndTheGameEndsInVictory() throws Exception {
      begin(7);
      GameScreen.cheatFlags[4] = 1;
      // The knife lies a step ahead of the start, the arena's door two steps.
      Play.press(Play.LEFT_SOFT);
      // Thirteen ticks let the switch to weapon 1, the knife, complete, as after each pickup in
      // PlayTest. The boss is read from GameScreen.playerSprite.
      Play.ticks(13);
      assertEquals(1, GameScreen.currentWeapon);
      Sprite boss = GameScreen.playerSprite;
      // Walks forward one tick at a time, closing any hints, until y is at most 29*32 = 928, for
      // at most 200 steps.
      for(int i = 0; i < 200 && ColorPalette.player.y > 29 * 32; ++i) {
         Play.hold(50, 1);
         Play.closeHints();
      }

      assertTrue(ColorPalette.player.y <= 29 * 32);
      Play.ticks(10);
      assertTrue(boss.provoked);
      assertTrue(GameScreen.roomLocked);
      // The door has shut behind the player.
      assertEquals(1, GameScreen.mapGrid[32][21]);
      // Each step faces the boss and strikes with key 5. The flags record whether a type-49 sprite
      // ever appeared and whether the boss was ever stunned. The loop stops once gameActive or
      // ColorPalette.playing turns false.
      boolean hazard = false;
      boolean stunned = false;
      for(int i = 0; i < 2000 && GameScreen.gameActive && ColorPalette.playing; ++i) {
         Play.face(boss);
         Play.press(53);
         hazard |= Play.find(49) != null;
         stunned |= boss.stunned;
      }

      assertTrue(hazard);
      assertTrue(stunned);
      assertFalse(ColorPalette.playing);
      assertFalse(GameScreen.roomLocked);
      // Waits up to 400 ticks for the victory screen. On that screen LEFT_SOFT does nothing, and
      // RIGHT_SOFT goes back to the main menu.
      for(int i = 0; i < 400 && Screen.current != Screen.gameOverScreen; ++i) {
         Play.tick(0);
      }

      assertSame(Screen.gameOverScreen, Screen.current);
      assertTrue(Screen.missionComplete);
      Play.press(Play.LEFT_SOFT);
      assertSame(Screen.gameOverScreen, Screen.current);
      Play.press(Play.RIGHT_SOFT);
      assertSame(Screen.mainMenu, Screen.current);
   }

   @Test
   public void cheatCodesAreTypedInTheGameMenu() throws Exception {
      begin(1);
      // RIGHT_SOFT opens the game menu, where digits are typed as codes. 7 6 3 7 7 4 sets
      // cheatFlags[0] and opens a dialog; after RIGHT_SOFT closes it, 9 3 2 7 6 6 gives every
      // weapon with reserveAmmo -1.
      Play.press(Play.RIGHT_SOFT);
      int[] enable = {55, 54, 51, 55, 55, 52};
      int[] weapons = {57, 51, 50, 55, 54, 54};
      for(int i = 0; i < enable.length; ++i) {
         Play.press(enable[i]);
      }

      assertEquals(1, GameScreen.cheatFlags[0]);
      assertSame(Screen.dialogScreen, Screen.current);
      Play.press(Play.RIGHT_SOFT);
      for(int i = 0; i < weapons.length; ++i) {
         Play.press(weapons[i]);
      }

      for(int i = 0; i < GameScreen.weaponOwned.length; ++i) {
         assertEquals(1, GameScreen.weaponOwned[i]);
         assertEquals(-1, GameScreen.reserveAmmo[i]);
      }

      assertNotNull(Screen.dialogScreen.lines);
      // The flag is cleared because the game is shared, so later tests would otherwise start with
      // it set.
      GameScreen.cheatFlags[0] = 0;
   }
}
