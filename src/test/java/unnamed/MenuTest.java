/*
 * Drives the main menu's settings and level-select screens with Play's one-tick key presses and
 * checks the static game state after each. Each test first calls fromDefaults, because every test
 * shares one running game: it copies the default save over saveData and re-applies its options.
 * The settings test steps through each option, then checks that leaving settings writes saveData
 * to the first save store and that a confirmed progress reset restores level and hint data. The
 * level-select test checks which levels are listed by name and that choosing an unlocked one loads
 * it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Settings and level select, each from the main menu with the default options.
 */
@RunWith(InEmulator.class)
public class MenuTest {

   /**
    * Play.start runs the start sequence only on its first call and returns at once after that. The
    * rest copies defaultSave over saveData and re-applies quality and scale from its slots 3 and
    * 4, so settings left over from another test do not carry over.
    */
   private static void fromDefaults() throws Exception {
      Play.start(Play.LEFT_SOFT);
      System.arraycopy(GameScreen.defaultSave, 0, GameScreen.saveData, 0, GameScreen.saveData.length);
      GameScreen.soundMode = 3;
      GameScreen.setQuality(GameScreen.saveData[3]);
      GameScreen.setScaleIndex(GameScreen.saveData[4]);
      Screen.showMainMenu();
   }

   @Test
   public void settingsChangeTheGameAndAreSavedOnBack() throws Exception {
      fromDefaults();
      Play.open(Screen.mainMenu.menu, 1);
      Menu menu = Screen.settingsScreen.menu;
      assertEquals("ЗВУК: |сложность: |качество: |размер: |подсказки: |сброс прогресса|", Play.labels(menu));

      // Codes 48 to 57 are the digit keys 0 to 9, so 54 is key 6. From the soundMode of 3 set in
      // fromDefaults, one press gives 0 with mutedChannel -1, and the next gives soundVolumes[1].
      menu.selected = 0;
      Play.press(54);
      assertEquals(0, GameScreen.soundMode);
      assertEquals(-1, SoundPlayer.mutedChannel);
      Play.press(54);
      assertEquals(GameScreen.soundVolumes[1], SoundPlayer.mutedChannel);

      int viewMode = ColorPalette.viewMode;
      Play.open(menu, 2);
      assertNotEquals(viewMode, ColorPalette.viewMode);

      // Key 4 (code 52) on the size item sets slot 4 to 3 and makes the view narrower.
      menu.selected = 3;
      int width = GameScreen.viewWidth;
      Play.press(52);
      assertEquals(3, GameScreen.saveData[4]);
      assertTrue(GameScreen.viewWidth < width);

      Play.open(menu, 4);
      assertEquals(0, GameScreen.saveData[5]);

      // The difficulty item sets slot 2 to 0 and opens a text screen, which RIGHT_SOFT closes; the
      // second RIGHT_SOFT leaves settings for the main menu.
      Play.open(menu, 1);
      assertEquals(0, GameScreen.saveData[2]);
      assertTrue(Play.text(Screen.textScreen).indexOf("НОВИЧОК") >= 0);
      Play.press(Play.RIGHT_SOFT);

      Play.press(Play.RIGHT_SOFT);
      assertSame(Screen.mainMenu, Screen.current);
      RecordStore store = RecordStore.openRecordStore(GameScreen.saveStoreNames[0], false);
      byte[] saved = store.getRecord(1);
      store.closeRecordStore();
      // ISO-8859-1 maps each byte to one char, so equal strings here mean the stored record equals
      // saveData byte for byte.
      assertEquals(new String(GameScreen.saveData, "ISO-8859-1"), new String(saved, "ISO-8859-1"));

      // Progress reset asks first, then restores both stores.
      GameScreen.levelData[0][0] = 5;
      // Settings item 5 opens a confirmation dialog. LEFT_SOFT accepts it, and one more tick runs
      // before the check that levelData[0][0] is back from 5 to 1.
      Play.open(Screen.mainMenu.menu, 1);
      Play.open(Screen.settingsScreen.menu, 5);
      assertSame(Screen.dialogScreen, Screen.current);
      Play.press(Play.LEFT_SOFT);
      Play.tick(0);
      assertEquals(1, GameScreen.levelData[0][0]);
      assertEquals(1, GameScreen.saveData[5]);
   }

   @Test
   public void levelSelectListsUnlockedLevelsAndLoadsTheChosenOne() throws Exception {
      fromDefaults();
      // With two levels unlocked, the first two entries are named and the other five show "???".
      // The selection starts on index 1, the last unlocked entry.
      GameScreen.levelData[0][0] = 2;
      Play.open(Screen.mainMenu.menu, 0);
      assertSame(Screen.levelSelectScreen, Screen.current);
      assertEquals("дерзкий план|лаборатория|???|???|???|???|???|", Play.labels(Screen.levelSelectScreen.menu));
      assertEquals(1, Screen.levelSelectScreen.menu.selected);

      // A locked level does nothing; an unlocked one loads behind the loading bar.
      Play.press(56);
      // Key 8 moves the selection to locked index 2, where key 5 changes nothing. Key 2 moves back
      // to index 1, and LEFT_SOFT loads it as Director.levelIndex 2, so the index is one higher
      // than the menu position.
      Play.press(53);
      assertSame(Screen.levelSelectScreen, Screen.current);
      Play.press(50);
      Play.press(Play.LEFT_SOFT);
      assertEquals(2, Director.levelIndex);
      assertEquals(100, GameScreen.loadProgress);
      assertTrue(GameScreen.inGame);
      assertTrue(Screen.stack.contains(Screen.gameScreen));
      assertEquals(19, Screen.hints.length);
   }
}
