/*
 * Plays mission 1 on the shared emulated game. Every test reloads it through begin, with random
 * seed 1, difficulty slot 1 and hints on, then places the player with Play.stand, Play.use or
 * take. The tests check positions, angles, weapons, sprite states and the current screen after a
 * counted number of 50 ms ticks. take reaches an item from the cell north of it, facing angle 90,
 * toward higher rows.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Playing the first mission: moving, weapons, items, enemies, hints, the game menu and death.
 */
@RunWith(InEmulator.class)
public class PlayTest {

   private static Sprite player() {
      return ColorPalette.player;
   }

   /**
    * Same as MissionTest.begin except for the seed, so random draws follow a different sequence.
    */
   private static void begin() throws Exception {
      Play.start(Play.LEFT_SOFT);
      GameScreen.random.setSeed(1L);
      GameScreen.cheatFlags[4] = 0;
      GameScreen.saveData[2] = 1;
      GameScreen.saveData[5] = 1;
      Play.level(1);
   }

   /**
    * Takes the item in the cell from the cell north of it.
    */
   private static void take(int col, int row) {
      Play.use(col, row - 1, 90);
      Play.closeHints();
   }

   @Test
   public void walkingTurningAndSidestepsStopAtWalls() throws Exception {
      begin();
      // Cell 2,2 puts the player at 80,80. Five ticks of key 2 reach x 110, 6 units a tick, and
      // three of key 3 reach y 98. Two ticks of key 4 turn angle 0 to 350, 5 degrees a tick,
      // wrapping below zero.
      Play.stand(2, 2, 0);
      Play.hold(50, 5);
      assertEquals(110, player().x);
      assertEquals(80, player().y);
      Play.hold(51, 3);
      assertEquals(98, player().y);
      Play.hold(52, 2);
      assertEquals(350, player().angle);
      // From x 48 facing 180, ten forward ticks stop at 42, one step, against the wall.
      Play.stand(1, 2, 180);
      Play.hold(50, 10);
      assertEquals(42, player().x);
   }

   @Test
   public void sprintDrainsStaminaShowsItsHintOnceAndIsHeard() throws Exception {
      begin();
      // Key 0 turns sprint on. The first time, it also shows hint 18 and sets bit 32 of slot 5.
      Play.stand(11, 6, 90);
      Play.closeHints();
      Play.press(48);
      assertTrue(GameScreen.sprintMode);
      assertSame(Screen.hintScreen, Screen.current);
      assertEquals(18, Screen.currentHint);
      assertTrue((GameScreen.saveData[5] & 32) != 0);
      Play.closeHints();
      // Active guard 1 stays in state 0 after 10 sprinting ticks, which lower stealth below
      // maxStealth. After 20 more ticks he is in state 1.
      Sprite guard = (Sprite)Director.activeSprites.elementAt(1);
      assertEquals(0, guard.state);
      Play.hold(50, 10);
      assertTrue(GameScreen.stealth < GameScreen.maxStealth);
      Play.hold(50, 20);
      assertEquals(1, guard.state);
   }

   @Test
   public void weaponsAreTakenFiredReloadedAndSwitched() throws Exception {
      begin();
      GameScreen.cheatFlags[4] = 1;
      take(2, 5);
      // The first element of the last queued message is the picked-up item's name.
      assertEquals("Десантный нож", ((Object[])GameScreen.messageQueue.lastElement())[0]);
      Play.ticks(13);
      assertEquals(1, GameScreen.currentWeapon);
      // The pickups at cells 14,9 and 8,13 give weapon 2, with 6 rounds in the clip and 1 in
      // reserve.
      take(14, 9);
      take(8, 13);
      Play.ticks(13);
      assertEquals(2, GameScreen.currentWeapon);
      assertEquals(6, GameScreen.clipAmmo[2]);
      assertEquals(1, GameScreen.reserveAmmo[2]);

      // One shot a cycle; the empty clip reloads from the magazine, and the shots are heard in
      // the yard.
      Play.hold(53, 12);
      // Twelve ticks of held fire spend one round. The loop then holds fire for up to 100 ticks
      // until the clip is empty; after release and 10 ticks actionPhase is 3, and 25 more ticks
      // refill the clip to 6 from the last reserve.
      assertEquals(5, GameScreen.clipAmmo[2]);
      GameScreen.currentScreen.keyPressed(53);
      for(int i = 0; i < 100 && GameScreen.clipAmmo[2] > 0; ++i) {
         Play.tick(0);
      }

      GameScreen.currentScreen.keyReleased(53);
      Play.ticks(10);
      assertEquals(3, GameScreen.actionPhase);
      Play.ticks(25);
      assertEquals(6, GameScreen.clipAmmo[2]);
      assertEquals(0, GameScreen.reserveAmmo[2]);
      assertEquals(1, ((Sprite)Director.activeSprites.elementAt(3)).state);
      // Key 9 goes back to weapon 1 after the 13 switching ticks.
      Play.press(57);
      Play.ticks(13);
      assertEquals(1, GameScreen.currentWeapon);
   }

   @Test
   public void doorsMapTreasureAndSecretDoorAreFound() throws Exception {
      begin();
      // Using from cell 5,3 facing 0 clears the door cell at row 3, column 6, indexed
      // row*mapCols+col. Ten forward ticks then take x to at least 7*32 = 224.
      Play.use(5, 3, 0);
      assertEquals(0, GameScreen.mapCells[3 * GameScreen.mapCols + 6]);
      Play.hold(50, 10);
      assertTrue(ColorPalette.player.x >= 7 * 32);
      Play.closeHints();

      // Taking the map item shows the map, and key 7 toggles it off and on.
      take(14, 2);
      assertTrue(GameScreen.hasMapItem);
      assertTrue(GameScreen.showMap);
      Play.press(55);
      assertFalse(GameScreen.showMap);
      Play.press(55);
      assertTrue(GameScreen.showMap);

      // Facing 90 from cell 20,6 opens the secret cell at 20,7. The treasure at 20,9 is counted
      // and sets levelData[1][5].
      Play.use(20, 6, 90);
      assertEquals(1, GameScreen.secretsFound);
      assertEquals(0, GameScreen.mapCells[7 * GameScreen.mapCols + 20]);
      Play.closeHints();
      take(20, 9);
      assertEquals(1, GameScreen.treasuresFound);
      assertEquals(1, GameScreen.levelData[1][5]);
   }

   @Test
   public void aGuardPatrolsSeesShootsAndDiesToTheKnife() throws Exception {
      begin();
      take(2, 5);
      Play.ticks(13);
      // Active guard 0's x changes within ten ticks, so he patrols.
      Sprite guard = (Sprite)Director.activeSprites.elementAt(0);
      int x = guard.x;
      Play.stand(2, 2, 0);
      Play.ticks(10);
      Play.closeHints();
      assertTrue(guard.x != x);

      // In front of him he notices the player, sounds the alarm and fires.
      ColorPalette.player.x = guard.x + (MathTable.cos(guard.angle) * 48 >> 10);
      ColorPalette.player.y = guard.y + (MathTable.sin(guard.angle) * 48 >> 10);
      Play.tick(0);
      assertEquals(1, guard.state);
      Play.ticks(60);
      assertTrue(GameScreen.playerHealth < 200);

      // Facing the guard for a tick makes him focusSprite. One knife stab and three ticks leave
      // him in state 2 and count one kill.
      Play.face(guard);
      Play.tick(0);
      assertSame(guard, ColorPalette.focusSprite);
      Play.press(53);
      Play.ticks(3);
      assertEquals(2, guard.state);
      assertEquals(1, GameScreen.enemiesKilled);
   }

   @Test
   public void hintsShowInTheirAreasPageOnAndCanBeTurnedOff() throws Exception {
      begin();
      // Cell 7,3 shows hint 5. Using from 14,1 shows hints 10 to 12, and LEFT_SOFT pages to 11.
      Play.stand(7, 3, 0);
      assertSame(Screen.hintScreen, Screen.current);
      assertEquals(5, Screen.currentHint);
      Play.closeHints();
      Play.use(14, 1, 90);
      assertSame(Screen.hintScreen, Screen.current);
      assertEquals(10, Screen.currentHint);
      assertEquals(12, Screen.lastHint);
      Play.press(Play.LEFT_SOFT);
      assertEquals(11, Screen.currentHint);
      Play.closeHints();

      // With slot 5 at 0 and the mission reloaded, the same cell leaves the game screen showing.
      GameScreen.saveData[5] = 0;
      Play.level(1);
      Play.stand(7, 3, 0);
      assertSame(Screen.gameScreen, Screen.current);
   }

   @Test
   public void gameMenuOpensFromTheRightSoftKeyAndWhenThePhoneHidesTheGame() throws Exception {
      begin();
      // RIGHT_SOFT opens and closes the four-item game menu.
      Play.press(Play.RIGHT_SOFT);
      assertSame(Screen.pauseScreen, Screen.current);
      assertEquals(4, Screen.pauseScreen.menu.items.size());
      Play.press(Play.RIGHT_SOFT);
      assertSame(Screen.gameScreen, Screen.current);

      // Hiding the canvas opens the game menu and pauses sound; showing it again resumes sound.
      GameScreen.currentScreen.hideNotify();
      assertSame(Screen.pauseScreen, Screen.current);
      assertTrue(SoundPlayer.paused);
      GameScreen.currentScreen.showNotify();
      assertFalse(SoundPlayer.paused);

      // Item 3 with key 5 asks for confirmation. LEFT_SOFT and one more tick lead to the main menu
      // with inGame cleared.
      Screen.pauseScreen.menu.selected = 3;
      Play.press(53);
      Play.press(Play.LEFT_SOFT);
      Play.tick(0);
      assertSame(Screen.mainMenu, Screen.current);
      assertFalse(GameScreen.inGame);
   }

   @Test
   public void deathShowsGameOverWithRetryAndExit() throws Exception {
      begin();
      // Damage of 300 sets ColorPalette.mode to 1, and game over follows within 80 ticks.
      // LEFT_SOFT retries with 200 health; after a second death, RIGHT_SOFT leads to the main menu
      // with pixelBuffer still set.
      GameScreen.damagePlayer(300);
      assertEquals(1, ColorPalette.mode);
      Play.ticks(80);
      assertSame(Screen.gameOverScreen, Screen.current);
      assertFalse(Screen.missionComplete);
      Play.press(Play.LEFT_SOFT);
      assertEquals(200, GameScreen.playerHealth);
      assertTrue(Screen.stack.contains(Screen.gameScreen));
      Play.tick(0);
      Play.closeHints();
      GameScreen.damagePlayer(300);
      Play.ticks(80);
      Play.press(Play.RIGHT_SOFT);
      assertSame(Screen.mainMenu, Screen.current);
      assertNotNull(ColorPalette.pixelBuffer);
   }
}
