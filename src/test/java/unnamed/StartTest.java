package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The start of the program up to the main menu and what the menu reaches.
 */
@RunWith(InEmulator.class)
public class StartTest {

   @Test
   public void startAnswersSoundAndReachesTheTurningBackdrop() throws Exception {
      Play.start(Play.LEFT_SOFT);
      assertTrue(GameScreen.soundEnabled);
      assertEquals(0, SoundPlayer.mutedChannel);
      assertEquals(0, Director.levelIndex);
      assertSame(Screen.mainMenu, Screen.current);
      int frame = ColorPalette.frame;
      Play.ticks(3);
      assertEquals((frame + 6) % 360, ColorPalette.frame);
      assertEquals((ColorPalette.baseAngle + ColorPalette.frame) % 360, GameScreen.cameraAngle);

      // The five items turn in a circle with left and right.
      assertEquals("Начало игры|Настройки|Об игре|Об авторах|Выход|", Play.labels(Screen.mainMenu.menu));
      Play.press(52);
      assertEquals(10, Screen.mainMenu.menu.getSelectedAction());
      Play.press(54);
      assertEquals(0, Screen.mainMenu.menu.selected);

      // The controls and the credits with the version; a long text scrolls, and back returns.
      Play.open(Screen.mainMenu.menu, 2);
      assertSame(Screen.textScreen, Screen.current);
      assertTrue(Play.text(Screen.textScreen).startsWith("УПРАВЛЕНИЕ:"));
      Play.press(Play.RIGHT_SOFT);
      assertSame(Screen.mainMenu, Screen.current);
      Play.open(Screen.mainMenu.menu, 3);
      assertTrue(Play.text(Screen.textScreen).indexOf("ВЕРСИЯ 1.0.0") >= 0);
      Play.press(Play.DOWN);
      assertEquals(1, Screen.textScreen.scrollOffset);
      Play.press(Play.RIGHT_SOFT);

      // "Нет" in the exit dialog goes back to the menu.
      Play.open(Screen.mainMenu.menu, 4);
      assertSame(Screen.dialogScreen, Screen.current);
      assertEquals("ВЫЙТИ ИЗ ИГРЫ? ", Play.text(Screen.dialogScreen));
      Play.press(Play.RIGHT_SOFT);
      Play.tick(0);
      assertSame(Screen.mainMenu, Screen.current);
      assertTrue(!GameScreen.quitRequested);
   }

}
