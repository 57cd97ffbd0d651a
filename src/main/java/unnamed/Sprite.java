package unnamed;

/**
 * Anything in a level besides walls: enemies, people, items, doors, hazards and effects. An
 * enemy walks its path (looping, or once to its end when hostile), notices the player by
 * sight or noise, hunts along GameScreen.findPath and attacks from its slot of the enemy
 * tables.
 */
public final class Sprite {
   public int x;
   public int y;
   public int angle;
   public int type;
   public SpriteType kind;
   /**
    * 0 idle, 1 hunting, 2 dead.
    */
   public int state = 0;
   public String name;
   public boolean pickable;
   public boolean usable;
   public boolean collected = false;
   public boolean solid;
   public int radiusSq;
   public int health;
   public int maxHealth;
   public int shownHealth;
   public boolean healthBarHidden = false;
   public boolean stunned = false;
   /**
    * 0 standing, 1 attacking, 2 hit.
    */
   public int pose = 0;
   public long poseUntil;
   public boolean provoked = false;
   /**
    * 1 does not react to hits.
    */
   public int behavior = 0;
   /**
    * The map cell a door fills.
    */
   public int cellIndex = -1;
   /**
    * The hint group a person tells.
    */
   public int group = 0;
   public int[] path;
   public int pathIndex = 0;
   public int deathTrigger = 0;
   /**
    * Walks its path once to the end and attacks from there, whatever it hears.
    */
   public boolean hostile = false;
   public long expires = 0L;
   public int goalX;
   public int goalY;
   public byte[] route;
   public int routeIndex;
   public long nextRoute;
   public long nextAttack;
   public int attackFrame = 0;
   public int shots = 0;
   public long nextHazard;

   public Sprite(int x, int y, int type, String name, int[] path) {
      this.x = x;
      this.y = y;
      this.type = type;
      this.kind = GameScreen.spriteTypes[type];
      this.name = name != null ? name : this.kind.name;
      this.path = path;
      this.pickable = this.kind.pickable;
      this.usable = this.kind.usable;
      this.solid = this.kind.solid;
      this.radiusSq = this.kind.radiusSq;
      this.health = this.maxHealth = this.shownHealth = this.kind.health;
   }

   /**
    * An actor that starts at position, or at the first point of its path when position is null.
    */
   public static Sprite create(int type, int[] position, String name, int[] path, int deathTrigger, boolean hostile, int angle) {
      int[] start = position != null ? position : path;
      Sprite sprite = new Sprite(start[0], start[1], type, name, path);
      sprite.deathTrigger = deathTrigger;
      sprite.hostile = hostile;
      sprite.angle = angle;
      return sprite;
   }

   public final boolean isExpired() {
      return this.expires != 0L && this.state == 2;
   }

   public final void resetState() {
      this.pose = 0;
      this.stunned = false;
      this.route = null;
   }

   public final void alert(int x, int y) {
      if(this.state != 2 && !this.hostile) {
         if(this.state == 0) {
            GameScreen.showWarning = true;
            GameScreen.alertSound.play();
         }

         this.state = 1;
         this.goalX = x;
         this.goalY = y;
         this.route = null;
      }

   }

   public final void damage(int amount) {
      if(this.state != 2) {
         this.health -= amount;
         if(this.health <= 0) {
            this.health = 0;
            this.state = 2;
            this.solid = false;
            this.resetState();
            if(this.kind.attack > 0) {
               ++GameScreen.enemiesKilled;
            }

            GameScreen.triggerEvent(this.deathTrigger);
         } else if(this.pose != 2) {
            this.pose = 2;
            this.poseUntil = GameScreen.gameTime + 200L;
         }
      }
   }

   public final void update() {
      long now = GameScreen.gameTime;
      if(this.shownHealth > this.health) {
         this.shownHealth -= 5;
         if(this.shownHealth < this.health) {
            this.shownHealth = this.health;
         }
      }

      if(this.state == 2) {
         return;
      }

      // A hazard goes off when its time is up; effects just vanish.
      if(this.expires != 0L && now >= this.expires) {
         if(this.type == 49) {
            GameScreen.applySpriteEffect(this);
         }

         this.state = 2;
         return;
      }

      if(this.pose != 0 && now >= this.poseUntil) {
         this.pose = 0;
         this.stunned = false;
      }

      // A cutscene actor stands with no health left.
      if(this.kind.attack == 0 || this.stunned || this.health <= 0 || !GameScreen.gameActive || !ColorPalette.playing) {
         return;
      }

      Sprite player = ColorPalette.player;
      int dx = player.x - this.x;
      int dy = player.y - this.y;
      int distSq = dx * dx + dy * dy;
      boolean sees = distSq < 160000 && ColorPalette.clearLine(this.x, this.y, player.x, player.y);
      // The boss strikes at close range, the others shoot.
      int rangeSq = this.type == 48 ? 2304 : 90000;
      if(this.hostile) {
         if(this.path != null && this.pathIndex < this.path.length) {
            if(this.moveToward(this.path[this.pathIndex], this.path[this.pathIndex + 1])) {
               this.pathIndex += 2;
            }
         } else if(sees) {
            this.face(dx, dy);
            this.attack(distSq);
         }

         return;
      }

      if(this.state == 0) {
         // Seen within 60° of its facing, or from close by.
         int facing = dx * MathTable.cos(this.angle) + dy * MathTable.sin(this.angle);
         if(sees && (distSq < 4096 || facing > 0 && (long)facing * facing > distSq * 262144L)) {
            this.alert(player.x, player.y);
            if(this.type == 48) {
               this.provoked = true;
            }
         } else if(this.path != null && this.type != 48) {
            if(this.moveToward(this.path[this.pathIndex], this.path[this.pathIndex + 1])) {
               this.pathIndex = (this.pathIndex + 2) % this.path.length;
            }
         }
      }

      if(this.type == 48) {
         // The arena locks behind a player who has come in, and the boss fights only there.
         GameScreen.roomLocked = this.provoked && GameScreen.pointInRect(player.x, player.y, 384, 384, 1024, 1024);
         if(!GameScreen.roomLocked) {
            return;
         }

         this.state = 1;
         // The boss fills the arena with hazards while it fights.
         if(now >= this.nextHazard) {
            this.nextHazard = now + 2500L;
            Director.schedule(Director.makeEvent(0, 12, GameScreen.spawnSprite(player.x, player.y, GameScreen.randomInt(2) == 0)));
         }
      }

      if(this.state == 1) {
         if(sees) {
            this.goalX = player.x;
            this.goalY = player.y;
            this.route = null;
            this.face(dx, dy);
            if(distSq < rangeSq) {
               this.attack(distSq);
            } else if(distSq > 1600) {
               this.moveToward(this.goalX, this.goalY);
            }
         } else if(this.hunt()) {
            // Lost track at the last place the player was seen.
            this.state = this.type == 48 ? 1 : 0;
         }
      }

   }

   private void face(int dx, int dy) {
      int best = 0;
      int bestDot = Integer.MIN_VALUE;

      for(int a = 0; a < 360; a += 5) {
         int dot = dx * MathTable.cos(a) + dy * MathTable.sin(a);
         if(dot > bestDot) {
            bestDot = dot;
            best = a;
         }
      }

      this.angle = best;
   }

   /**
    * Follows a route of cells to goal, finding it again every second. True once there.
    */
   private boolean hunt() {
      long now = GameScreen.gameTime;
      if(this.route == null || now >= this.nextRoute) {
         this.nextRoute = now + 1000L;
         this.route = GameScreen.findPath(this.x >> 5, this.y >> 5, this.goalX >> 5, this.goalY >> 5);
         this.routeIndex = 0;
         if(this.route == null) {
            return this.moveToward(this.goalX, this.goalY);
         }
      }

      if(this.routeIndex >= this.route.length) {
         return this.moveToward(this.goalX, this.goalY);
      }

      int cellX = (this.route[this.routeIndex] << 5) + 16;
      int cellY = (this.route[this.routeIndex + 1] << 5) + 16;
      if(this.moveToward(cellX, cellY)) {
         this.routeIndex += 2;
      }

      return false;
   }

   private static boolean blocked(int x, int y) {
      return (GameScreen.cellAt(x >> 5, y >> 5) & 1) != 0 || GameScreen.mapCells[(y >> 5) * GameScreen.mapCols + (x >> 5)] != 0;
   }

   /**
    * One step toward (targetX, targetY), sliding along a wall when the straight step is blocked.
    * True once there.
    */
   private boolean moveToward(int targetX, int targetY) {
      int dx = targetX - this.x;
      int dy = targetY - this.y;
      int dist = MathTable.sqrt(dx * dx + dy * dy);
      int step = this.kind.speed;
      if(dist <= step) {
         if(!blocked(targetX, targetY)) {
            this.x = targetX;
            this.y = targetY;
         }

         return true;
      }

      this.face(dx, dy);
      int stepX = dx * step / dist;
      int stepY = dy * step / dist;
      // The probe looks 10 units ahead so the sprite keeps clear of walls.
      int probeX = dx * (step + 10) / dist;
      int probeY = dy * (step + 10) / dist;
      if(!blocked(this.x + probeX, this.y + probeY)) {
         this.x += stepX;
         this.y += stepY;
      } else if(stepX != 0 && !blocked(this.x + probeX, this.y)) {
         this.x += stepX;
      } else if(stepY != 0 && !blocked(this.x, this.y + probeY)) {
         this.y += stepY;
      }

      return false;
   }

   /**
    * Steps the attack cycle of the type's slot; odd frames fire, and after six shots the enemy
    * reloads. Hits get rarer with distance.
    */
   private void attack(int distSq) {
      long now = GameScreen.gameTime;
      if(now < this.nextAttack) {
         return;
      }

      int slot = this.kind.attack;
      int[] timings = GameScreen.attackFrameDelays[slot < 7 ? slot : 7];
      this.attackFrame = (this.attackFrame + 1) % timings.length;
      this.nextAttack = now + timings[this.attackFrame];
      if((this.attackFrame & 1) != 0) {
         this.pose = 1;
         this.poseUntil = now + 150L;
         if(GameScreen.randomInt(100) < 75 - MathTable.sqrt(distSq) / 4) {
            GameScreen.damagePlayer(GameScreen.hitDamage[slot]);
            GameScreen.painSound.play();
         }

         if(++this.shots >= 6) {
            this.shots = 0;
            this.nextAttack += GameScreen.reloadDelays[5];
         }
      }

   }
}
