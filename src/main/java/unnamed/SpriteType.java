package unnamed;

/**
 * What a sprite of one type starts with. Actors have four textures from texture on: standing,
 * attacking, hit and dead. Types the levels do not use stay empty.
 */
public final class SpriteType {
   public String name = "";
   public int texture = -1;
   public int radiusSq = 0;
   public int health = 0;
   public boolean pickable = false;
   public boolean usable = false;
   public boolean solid = false;
   /**
    * The enemy slot in GameScreen.hitDamage and attackFrameDelays; 0 for a sprite that does not
    * attack.
    */
   public int attack = 0;
   public int speed = 0;
   /**
    * Milliseconds an effect or hazard stays in the level; 0 for no limit.
    */
   public int life = 0;

   public SpriteType(int id) {
      switch(id) {
      case 1:
         this.actor("Солдат", 11, 100, 5, 3);
         break;
      case 2:
         this.door("Дверь");
         break;
      case 3:
         this.door("Кодовый замок");
         break;
      case 4:
         this.door("");
         break;
      case 5:
      case 6:
      case 7:
         this.item(GameScreen.weaponNames[id - 4], id + 25);
         break;
      case 8:
         this.item("Карта", 36);
         break;
      case 11:
      case 12:
      case 13:
         this.item(GameScreen.weaponNames[id - 4], id + 22);
         break;
      case 45:
         this.actor("Офицер", 15, 120, 6, 3);
         break;
      case 46:
         this.item("Сокровище", 37);
         break;
      case 47:
         this.actor("Штурмовик", 19, 200, 6, 2);
         break;
      case 48:
         this.actor("Сверхчеловек", 23, 200, 8, 4);
         break;
      case 49:
         this.texture = 27;
         this.life = 1500;
         break;
      case 50:
         this.texture = 28;
         this.life = 1200;
         break;
      case 54:
         this.name = "Человек";
         this.texture = 29;
         this.usable = true;
         this.solid = true;
         this.radiusSq = 400;
         break;
      default:
         break;
      }

   }

   private void actor(String name, int texture, int health, int attack, int speed) {
      this.name = name;
      this.texture = texture;
      this.health = health;
      this.attack = attack;
      this.speed = speed;
      this.solid = true;
      this.radiusSq = 400;
   }

   /**
    * Doors are drawn as a block in their map cell, not as a sprite.
    */
   private void door(String name) {
      this.name = name;
      this.usable = true;
      this.solid = true;
      this.radiusSq = 1936;
   }

   private void item(String name, int texture) {
      this.name = name;
      this.texture = texture;
      this.pickable = true;
      this.usable = true;
   }
}
