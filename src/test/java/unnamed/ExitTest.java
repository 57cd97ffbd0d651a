package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Iterator;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Quitting from the main menu, with the game thread running as on the phone: run() releases
 * sound and ends, and the MIDlet is destroyed.
 */
@RunWith(InEmulator.class)
public class ExitTest {

   /**
    * Presses a key on the running game. The loop clears key bits after each tick, so a press
    * that lands just then is lost and is made again.
    */
   private static void press(int keyCode, Screen until) throws Exception {
      for(int i = 0; i < 40 && Screen.current != until; ++i) {
         GameScreen.currentScreen.keyPressed(keyCode);
         GameScreen.currentScreen.keyReleased(keyCode);
         Thread.sleep(150L);
      }

   }

   private static boolean gameThreadRunning() {
      Iterator stacks = Thread.getAllStackTraces().values().iterator();
      while(stacks.hasNext()) {
         StackTraceElement[] stack = (StackTraceElement[])stacks.next();
         for(int i = 0; i < stack.length; ++i) {
            if(stack[i].getClassName().equals("unnamed.GameScreen") && stack[i].getMethodName().equals("run")) {
               return true;
            }
         }
      }

      return false;
   }

   @Test
   public void noSoundThenYesInTheExitDialogQuitsTheMidlet() throws Exception {
      for(int i = 0; i < 800 && Screen.splashStage != 3; ++i) {
         Thread.sleep(25L);
      }

      GameScreen.currentScreen.keyPressed(Play.RIGHT_SOFT);
      GameScreen.currentScreen.keyReleased(Play.RIGHT_SOFT);
      for(int i = 0; i < 800 && Screen.splashStage != 0; ++i) {
         Thread.sleep(25L);
      }

      assertFalse(GameScreen.soundEnabled);
      assertEquals(-1, SoundPlayer.mutedChannel);
      press(Play.RIGHT_SOFT, Screen.dialogScreen);
      assertSame(Screen.dialogScreen, Screen.current);
      assertEquals(1, Screen.dialogYesAction);
      assertTrue(gameThreadRunning());
      for(int i = 0; i < 40 && gameThreadRunning(); ++i) {
         GameScreen.currentScreen.keyPressed(Play.LEFT_SOFT);
         GameScreen.currentScreen.keyReleased(Play.LEFT_SOFT);
         Thread.sleep(150L);
      }

      assertFalse(gameThreadRunning());
      assertTrue(SoundPlayer.sounds.isEmpty());
      assertFalse(GameScreen.quitRequested);
   }
}
