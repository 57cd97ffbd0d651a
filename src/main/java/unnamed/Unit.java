package unnamed;

/**
 * A door or moving wall in one map cell, sliding open over a few ticks while active. In mode 0
 * it opens by itself while the player is near; in mode 4 it moves only when a trigger gives it
 * an action. A disabled unit stays shut.
 */
public final class Unit {
   public boolean active = false;
   public int mode;
   public boolean enabled = true;
   public int col;
   public int row;
   public int texture;
   /**
    * 0 closed .. 32 open.
    */
   public int offset = 0;
   /**
    * 1 opens, 2 closes.
    */
   public int action = 2;

   public Unit(int col, int row, int texture, int mode) {
      this.col = col;
      this.row = row;
      this.texture = texture;
      this.mode = mode;
      this.update();
   }

   public final void setAction(int action) {
      this.action = action;
      this.active = true;
   }

   public final void setEnabled(boolean enabled) {
      this.enabled = enabled;
      if(!enabled) {
         this.setAction(2);
      }

   }

   private boolean occupied(Sprite sprite) {
      return sprite.state != 2 && sprite.x >> 5 == this.col && sprite.y >> 5 == this.row;
   }

   public final void update() {
      Sprite player = ColorPalette.player;
      if(this.mode != 4 && player != null) {
         int dx = player.x - (this.col << 5) - 16;
         int dy = player.y - (this.row << 5) - 16;
         int wanted = dx * dx + dy * dy < 3136 && !GameScreen.roomLocked ? 1 : 2;
         if(wanted != this.action) {
            this.setAction(wanted);
         }
      }

      if(this.active) {
         if(this.action == 1) {
            if(this.enabled && this.offset < 32) {
               this.offset += 4;
            } else {
               this.active = false;
            }
         } else if(this.offset > 0) {
            // A door never closes on the player or an actor standing in it.
            boolean blocked = player != null && this.occupied(player);

            for(int i = Director.activeSprites.size() - 1; i >= 0 && !blocked; --i) {
               blocked = this.occupied((Sprite)Director.activeSprites.elementAt(i));
            }

            if(!blocked) {
               this.offset -= 4;
            }
         } else {
            this.active = false;
         }
      }

      // The cell blocks movement until the door is three quarters open.
      GameScreen.mapGrid[this.row][this.col] = (byte)(this.offset < 24 ? 1 : 0);
      GameScreen.mapCells[this.row * GameScreen.mapCols + this.col] = this.offset < 32 ? this.texture + 1 | this.offset << 16 : 0;
   }
}
