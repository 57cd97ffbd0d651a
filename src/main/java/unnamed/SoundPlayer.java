package unnamed;

import java.io.ByteArrayInputStream;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * One sound with a few players of its own, so a rapid sound can overlap itself. Channel 1 is
 * effects, channel 2 music. Any failure, such as a device without audio, leaves it silent.
 */
public final class SoundPlayer {
   public static final Vector sounds = new Vector();
   /**
    * The muted channel: −1 all, 0 none, 1 effects, 2 music.
    */
   public static int mutedChannel = -1;
   public static boolean paused = false;
   public Player[] voices;
   public int nextVoice = 0;
   public int channel;
   public boolean started = false;

   public SoundPlayer(byte[] data, int loops, int voiceCount, int channel) {
      this.channel = channel;
      this.voices = new Player[voiceCount];
      // A MIDI file starts with "MThd"; anything else is taken for WAV.
      String type = data.length > 3 && data[0] == 77 && data[1] == 84 ? "audio/midi" : "audio/x-wav";

      for(int i = 0; i < voiceCount; ++i) {
         try {
            this.voices[i] = Manager.createPlayer(new ByteArrayInputStream(data), type);
            this.voices[i].realize();
            this.voices[i].setLoopCount(loops);
         } catch (Throwable e) {
            this.voices[i] = null;
         }
      }

      sounds.addElement(this);
   }

   private boolean muted() {
      return mutedChannel == -1 || mutedChannel == this.channel;
   }

   /**
    * Starts the sound from the beginning on its next player. With one player that restarts it;
    * with several the others play on.
    */
   public final void play() {
      Player voice = this.voices[this.nextVoice];
      this.nextVoice = (this.nextVoice + 1) % this.voices.length;
      try {
         voice.stop();
         if(!this.muted() && !paused) {
            voice.setMediaTime(0L);
            voice.start();
            this.started = true;
         }
      } catch (Throwable e) {
      }

   }

   private void stopVoices() {
      for(int i = 0; i < this.voices.length; ++i) {
         try {
            this.voices[i].stop();
         } catch (Throwable e) {
         }
      }

   }

   public static void setVolume(int code) {
      mutedChannel = code;

      for(int i = sounds.size() - 1; i >= 0; --i) {
         SoundPlayer sound = (SoundPlayer)sounds.elementAt(i);
         if(sound.muted()) {
            sound.stopVoices();
            sound.started = false;
         }
      }

   }

   public static void pause() {
      paused = true;

      for(int i = sounds.size() - 1; i >= 0; --i) {
         ((SoundPlayer)sounds.elementAt(i)).stopVoices();
      }

   }

   /**
    * Music that was playing when paused starts again.
    */
   public static void resume() {
      paused = false;

      for(int i = sounds.size() - 1; i >= 0; --i) {
         SoundPlayer sound = (SoundPlayer)sounds.elementAt(i);
         if(sound.started && sound.channel == 2) {
            sound.play();
         }
      }

   }

   public static void release() {
      for(int i = sounds.size() - 1; i >= 0; --i) {
         SoundPlayer sound = (SoundPlayer)sounds.elementAt(i);
         for(int j = 0; j < sound.voices.length; ++j) {
            try {
               sound.voices[j].close();
            } catch (Throwable e) {
            }
         }
      }

      sounds.removeAllElements();
   }
}
