package Container;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameScreen;

public class GameMIDlet extends MIDlet {

   public static GameMIDlet instance;
   private GameScreen screen;

   protected void startApp() {
      // GameScreen's constructor reads instance, so it is set first. A later start only shows
      // the screen again.
      if(this.screen == null) {
         instance = this;
         this.screen = new GameScreen();
         Display.getDisplay(this).setCurrent(this.screen);
         new Thread(this.screen).start();
      } else {
         Display.getDisplay(this).setCurrent(this.screen);
      }

   }

   protected void pauseApp() {
   }

   /**
    * run() sees quitRequested, releases sound and ends without a second notifyDestroyed.
    */
   protected void destroyApp(boolean unconditional) {
      GameScreen.ignoreDestroy = true;
      GameScreen.quitRequested = true;
   }
}
