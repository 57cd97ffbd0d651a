package unnamed;

import java.lang.reflect.InvocationTargetException;

import javax.microedition.midlet.MIDlet;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.Statement;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.classloader.MIDletClassLoader;

/**
 * Runs each test inside the game: the MIDlet is started once in MicroEmulator (headless,
 * stores in memory), and the test runs on a copy of its class loaded by the MIDlet's class
 * loader, so that it sees the running game's classes. That copy goes through the emulator's
 * rewriting of MIDlet classes, so test code must not use lambdas, and only @Test methods run.
 */
public final class InEmulator extends BlockJUnit4ClassRunner {
   private static MIDletClassLoader loader;

   public InEmulator(Class test) throws Exception {
      super(test);
   }

   private static synchronized MIDletClassLoader start() throws Exception {
      if(loader == null) {
         System.setProperty("java.awt.headless", "true");
         Headless.main(new String[]{"--resizableDevice", "208", "208", "--propertiesjad", "src/main/jad/game.jad", "Container.GameMIDlet"});
         MIDlet midlet = null;
         for(int i = 0; i < 200 && (midlet = MIDletBridge.getCurrentMIDlet()) == null; ++i) {
            Thread.sleep(50L);
         }

         loader = (MIDletClassLoader)midlet.getClass().getClassLoader();
         loader.addURL(InEmulator.class.getProtectionDomain().getCodeSource().getLocation());
      }

      return loader;
   }

   protected Object createTest() throws Exception {
      return start().loadClass(this.getTestClass().getName()).newInstance();
   }

   protected Statement methodInvoker(final FrameworkMethod method, final Object test) {
      return new Statement() {
         public void evaluate() throws Throwable {
            try {
               test.getClass().getMethod(method.getName(), new Class[0]).invoke(test, new Object[0]);
            } catch (InvocationTargetException e) {
               throw e.getCause();
            }
         }
      };
   }
}
