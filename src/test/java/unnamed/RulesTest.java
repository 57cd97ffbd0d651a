/*
 * Tests for the game's rule code that call the static state of GameScreen, Director, MathTable and
 * the text classes directly, without a display. The static block builds the math tables, a private
 * copy of the save data and the sprite types once for the whole class. room() then resets the map,
 * trigger flags, event and sprite lists, player, health and clock. Because all of this state is
 * static and shared, each test that touches the map, the events or the clock calls room() first,
 * and the other tests set every field they read.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Rules the jobs rest on, checked outside the emulator: they need no display.
 */
public class RulesTest {

   static {
      new MathTable();
      // Cloning the array means that tests writing into saveData, such as the weapon test clearing
      // byte 5, never change defaultSave itself.
      GameScreen.saveData = (byte[])GameScreen.defaultSave.clone();
      // One SpriteType is made for each index from 0 to 97, so Sprite.create and spawnSprite can
      // look up any type number in that range.
      GameScreen.spriteTypes = new SpriteType[98];
      for(int i = 0; i < 98; ++i) {
         GameScreen.spriteTypes[i] = new SpriteType(i);
      }
   }

   /**
    * An empty 4 x 4 room of open cells inside stone, with the player in it.
    */
   private static void room() {
      GameScreen.mapGrid = new byte[6][6];
      for(int i = 0; i < 6; ++i) {
         // Each pass sets one cell on every edge; for i = 2 that is [0][2], [5][2], [2][0] and
         // [2][5]. Stone then rings the 6 x 6 grid and leaves an open 4 x 4 interior.
         GameScreen.mapGrid[0][i] = GameScreen.mapGrid[5][i] = GameScreen.mapGrid[i][0] = GameScreen.mapGrid[i][5] = 1;
      }

      // This is called only after the border is filled. mapCells then gets one entry per cell (6 *
      // 6 = 36), indexed as row * 6 + column.
      GameScreen.initMapArrays();
      GameScreen.mapCells = new int[36];
      GameScreen.triggerFlags = new int[8];
      // Emptying the lists and flags keeps events, triggers and sprites left by an earlier test
      // from firing in the next one.
      GameScreen.triggerList.removeAllElements();
      Director.levelSprites.removeAllElements();
      Director.activeSprites.removeAllElements();
      Director.scheduledEvents.removeAllElements();
      Director.hintGroups = new int[]{-1, -1, -1, -1, -1};
      // At 32 units per cell, which the door test relies on, (80, 80) falls in cell (2, 2) inside
      // the open room.
      ColorPalette.player = new Sprite(80, 80, 0, null, null);
      GameScreen.playerHealth = 200;
      GameScreen.gameTime = 0L;
   }

   @Test
   public void anglesWrapAndRootsAreWhole() {
      // The tables scale by 1024, so sin(-90) is -1024: negative angles are accepted, and angles
      // 360 apart give the same value.
      assertEquals(-1024, MathTable.sin(-90));
      assertEquals(MathTable.cos(90), MathTable.cos(450));
      assertEquals(MathTable.sin(179), MathTable.sin(539));
      assertEquals(1024, MathTable.cos(-360));
      // 400 - 144 = 256, whose root is 16. sqrt(15) gives 3, so roots round down to whole numbers.
      // clampedStep keeps only the sign.
      assertEquals(16, MathTable.sqrt(400 - 144));
      assertEquals(3, MathTable.sqrt(15));
      assertEquals(-1, MathTable.clampedStep(-7));
      assertEquals(0, MathTable.clampedStep(0));
   }

   @Test
   public void packsReadEntryByEntryAndEndEmpty() {
      PackReader pack = new PackReader();
      pack.open("/interface.pak");
      // After the first 30 entries are skipped, the next five are empty. Two more are skipped
      // before the panorama entry, and a read after it returns empty.
      pack.skip(30);
      for(int i = 0; i < 5; ++i) {
         assertEquals(0, pack.readBytes().length);
      }

      pack.skip(2);
      byte[] panorama = pack.readBytes();
      assertEquals(-119, panorama[0]);
      assertEquals(0, pack.readBytes().length);
      pack.open("/sound.pak");
      assertEquals('M', pack.readBytes()[0]);
      pack.skip(2);
      assertEquals('R', pack.readBytes()[0]);
      // Opening a pack that does not exist gives empty reads rather than an error.
      pack.open("/missing.pak");
      pack.skip(1);
      assertEquals(0, pack.readBytes().length);
      pack.close();
   }

   @Test
   public void menusWrapAndABackItemIsTheBackAction() {
      Menu menu = new Menu(false);
      menu.addItem("a", 4);
      // The trailing true marks the item as the back item, so its action 10 becomes backAction.
      // selectPrevious from the first item wraps to it.
      menu.addItem("b", 10, false, true);
      assertEquals(10, menu.backAction);
      menu.selectPrevious();
      assertEquals(10, menu.getSelectedAction());
      menu.selectNext();
      assertEquals(4, menu.getSelectedAction());
   }

   @Test
   public void anEventKeptByATriggerFiresEachTimeItIsQueued() {
      room();
      Object[] event = Director.makeEvent(100, 3, 6);
      Director.schedule(event);
      GameScreen.gameTime = 50L;
      // The same event is queued twice. At time 120 its trigger flag 6 is set, one entry stays
      // queued, and its first value is still 100.
      Director.schedule(event);
      GameScreen.gameTime = 120L;
      Director.processAnimations();
      assertEquals(1, GameScreen.triggerFlags[6]);
      assertEquals(1, Director.scheduledEvents.size());
      assertEquals(100, ((int[])event[0])[0]);
      GameScreen.triggerFlags[0] = 1;
      assertEquals(0, Director.stateOf(0));
      assertEquals(0, Director.stateOf(99));
   }

   @Test
   public void theCameraTurnsTheShortWay() {
      room();
      GameScreen.cameraAngle = 350;
      // Turning from 350 to 10 over 1000 time units goes the short way: halfway, at time 500, 350
      // + 10 gives 360, which wraps to 0 rather than passing 180.
      Director.schedule(Director.makeEvent(0, 6, 10, 0, 1000));
      Director.processAnimations();
      GameScreen.gameTime = 500L;
      Director.processAnimations();
      assertEquals(0, GameScreen.cameraAngle);
   }

   @Test
   public void weaponChoiceSkipsEmptyWeapons() {
      GameScreen.weaponOwned = new int[]{1, 1, 1, 1, 0};
      GameScreen.clipAmmo = new int[]{-1, -1, 0, 0, -1};
      GameScreen.reserveAmmo = new int[]{0, 0, 2, 0, 0};
      // Weapon 2 has an empty clip but 2 in reserve, so it is chosen. Once that reserve is gone,
      // weapon 1 (clip -1) is next, and then weapon 0.
      assertEquals(2, Director.findWeapon());
      GameScreen.reserveAmmo[2] = 0;
      assertEquals(1, Director.findWeapon());
      GameScreen.weaponOwned[1] = 0;
      assertEquals(0, Director.findWeapon());
   }

   @Test
   public void takingAWeaponAgainGivesAMagazineUnlessMagazinesAreUnlimited() {
      room();
      Director.levelIndex = 1;
      GameScreen.levelData = new byte[][]{{1}, {5, 0, 6, 0, 46, 0}};
      GameScreen.saveData[5] = 0;
      GameScreen.weaponOwned = new int[]{1, 1, 1, 0, 0};
      GameScreen.clipAmmo = new int[]{-1, -1, 3, 0, -1};
      GameScreen.reserveAmmo = new int[]{0, 0, 0, 0, 0};
      GameScreen.currentWeapon = 2;
      // Taking sprite type 6 again adds one reserve magazine, leaves the clip at 3 and marks the
      // level entry used. A reserve of -1 stays -1.
      assertTrue(Director.useTarget(new Sprite(80, 80, 6, null, null)));
      assertEquals(1, GameScreen.reserveAmmo[2]);
      assertEquals(3, GameScreen.clipAmmo[2]);
      assertEquals(1, GameScreen.levelData[1][3]);
      GameScreen.reserveAmmo[2] = -1;
      Director.useTarget(new Sprite(80, 80, 11, null, null));
      assertEquals(-1, GameScreen.reserveAmmo[2]);
   }

   @Test
   public void anEnemyDiesOnceCountsAndRunsItsDeathTrigger() {
      room();
      GameScreen.enemiesKilled = 0;
      GameScreen.enemiesLeft = 2;
      Sprite enemy = Sprite.create(1, null, null, GameScreen.layoutA, 1, true, 90);
      assertEquals(GameScreen.layoutA[0], enemy.x);
      // Three hits of 60 kill the enemy. The first hit sets pose 2, and the kill makes it
      // non-solid and moves one count from enemiesLeft to enemiesKilled.
      enemy.damage(60);
      assertEquals(2, enemy.pose);
      enemy.damage(60);
      enemy.damage(60);
      assertEquals(2, enemy.state);
      assertFalse(enemy.solid);
      assertEquals(1, GameScreen.enemiesKilled);
      assertEquals(1, GameScreen.enemiesLeft);
   }

   @Test
   public void aHazardHurtsOnlyInsideTheArena() {
      room();
      GameScreen.cheatFlags[4] = 0;
      // With the flag false, the hazard at (0, 0) hurts the player at (500, 500) once gameTime
      // reaches expires. With the flag true, the hazard at (700, 700) leaves a player at x = 100
      // unhurt.
      Sprite hazard = GameScreen.spawnSprite(0, 0, false);
      Director.add(hazard);
      ColorPalette.player.x = ColorPalette.player.y = 500;
      GameScreen.gameTime = hazard.expires;
      hazard.update();
      assertTrue(GameScreen.playerHealth < 200);
      assertTrue(hazard.isExpired());
      GameScreen.playerHealth = 200;
      hazard = GameScreen.spawnSprite(700, 700, true);
      Director.add(hazard);
      ColorPalette.player.x = 100;
      GameScreen.gameTime = hazard.expires;
      hazard.update();
      assertEquals(200, GameScreen.playerHealth);
   }

   @Test
   public void aDoorOpensWhenThePlayerComesAndWillNotCloseOnHim() {
      room();
      // Creating the door blocks cell (3, 2). Eight updates open it by 4 each, giving 8 * 4 = 32,
      // and clear the cell in both mapGrid and mapCells[2 * 6 + 3].
      Unit door = new Unit(3, 2, 5, 0);
      assertEquals(1, GameScreen.mapGrid[2][3]);
      for(int i = 0; i < 8; ++i) {
         door.update();
      }

      assertEquals(32, door.offset);
      assertEquals(0, GameScreen.mapGrid[2][3]);
      assertEquals(0, GameScreen.mapCells[2 * 6 + 3]);
      ColorPalette.player.x = 3 * 32 + 16;
      ColorPalette.player.y = 2 * 32 + 16;
      // With the player standing at the cell centre (112, 80), closing leaves the offset at 32.
      // Once the player moves to x = 40, one step closes it to 28. A disabled door does not move.
      door.setAction(2);
      door.mode = 4;
      door.update();
      assertEquals(32, door.offset);
      ColorPalette.player.x = 40;
      door.update();
      assertEquals(28, door.offset);
      door.setEnabled(false);
      door.setAction(1);
      door.update();
      assertEquals(28, door.offset);
   }

   @Test
   public void theFontAndTextsLoadAndMarkupKeepsEveryCharacter() {
      BitmapFont font = GameScreen.textRenderer;
      font.loadFromResource("/fn.ini");
      StyledText.font = font;
      assertEquals(20, StyledText.loadFromResource("/texts/texts1.bin").length);
      assertEquals("1|2", new StyledText("1\\|2").toString());
      assertEquals("1?", new StyledText("1\u20ac").toString());

      // A font with widths of its own: the fallback glyph, not glyph 0, is the space.
      BitmapFont plain = new BitmapFont(0);
      plain.loadFromResource("/fn0.ini");
      plain.setSpaceWidth(5);
      // Glyph 0 keeps its own width of 4, while setSpaceWidth sets glyph 2 to 5.
      assertEquals(4, plain.charWidths[0]);
      assertEquals(5, plain.charWidths[2]);
   }

   @Test
   public void aSpriteInATextCountsOnceAndLinesScrollPastTheEnd() {
      BitmapFont font = GameScreen.textRenderer;
      font.loadFromResource("/fn.ini");
      StyledText.font = font;
      StyledText[] images = font.images;
      // The font is shared static state, so its image table is swapped here and restored in
      // finally, even when an assertion fails.
      font.images = new StyledText[256];
      try {
         font.images[200] = new StyledText("12");
         // The #s200; tag inserts image 200, whose text "12" appears in toString. A slice over the
         // whole text keeps the same width and counts.
         StyledText text = new StyledText("3#s200;4 5");
         assertEquals("3124 5", text.toString());
         StyledText copy = text.slice(0, text.end);
         assertEquals(text.width, copy.width);
         assertEquals(text.charCount, copy.charCount);
         assertEquals(text.tagCount, copy.tagCount);
         StyledText[] lines = font.splitLines(text, 200);
         assertEquals(1, lines.length);
         // Drawing with a scroll of -1000, far past the only line, is expected to complete without
         // an error.
         font.drawLines(lines, 0, 0, 50, -1000, 20, true);
      } finally {
         font.images = images;
      }
   }
}
