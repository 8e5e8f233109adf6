/*
 * Drives both the scripted foes spawned by a pattern id and the type-100 craft, whose shots are
 * flagged as the player's. loadUnitData fills size, speed, damage, strength, muzzle offsets and
 * turret parts from per-type tables. The pattern constructor then picks a spawn point and an entry
 * phase. Each update advances the pattern's phase clock, moves the ship, fires into the shared
 * Game.enemyShots pool and applies contact damage. The type-100 craft fires instead through
 * updateAttackPattern into Game.shots, with turrets that configureParts sets from Game.firePower.
 * Positions and velocities are in hundredths of a pixel.
 */
import javax.microedition.lcdui.Graphics;

public final class Enemy extends Sprite {

   /**
    * Set to 40 by the second constructor.
    */
   public byte invulnerableFrames;
   public int scoreValue;
   /**
    * Per-pattern tick counter, raised once per update. Constructors start some patterns at -20 or
    * -25, so the first ticks run an entry move before phase 0.
    */
   private short phase;
   public short strength;
   private byte patternId;
   /**
    * Limits the random shots of patterns 0 to 9. It starts at initialShots, which loadUnitData
    * always sets to 1, so those patterns fire at most once.
    */
   private byte shotsLeft;
   private byte initialShots;
   public byte explosionFrame;

   /**
    * Turret slots indexed by the partIndex arguments. A kind of -1 in slot 0 stops every firing
    * check in update.
    */
   private TurretPart[] parts;
   /**
    * Muzzle offsets from the ship's position, one entry per x,y pair of the unit table, already
    * scaled by 100.
    */
   private short[] offsetsX;
   private short[] offsetsY;

   /**
    * Steps through 1, 2, 1, 0, -1, -2, -1, 0 and so on, so it stays within -2 to 2.
    */
   private byte swayCounter = 0;
   private boolean swayDirection = true;

   /**
    * loadUnitData must run first, because scoreValue and shotsLeft copy its strength and
    * initialShots. Patterns 2 to 9 start at a posY of minus the ship's halfHeight.
    */
   public Enemy(int pattern, byte type) {
      this.phase = 0;
      this.patternId = (byte)pattern;
      this.type = type;
      this.state = 1;

      this.loadUnitData();

      // Includes any hard-mode bonus. For example, a hard-mode type 0 has strength 30 + 20 = 50
      // and is worth 500.
      this.scoreValue = this.strength * 10;
      this.shotsLeft = this.initialShots;
      switch(pattern) {
      case 0:
      case 1:
         this.posY = -2000;
         // Picks x from 4000 to 14600 and overrides the table velocityX. For example, a roll of
         // 120 gives 12000, which is past 8800, so velocityX falls in -300..0.
         this.posX = Game.randomBetween(40, 146) * 100;
         if (this.posX > 8800) {
            this.velocityX = (short)Game.randomBetween(-300, 0);
         } else {
            this.velocityX = (short)Game.randomBetween(0, 300);
         }
         break;
      case 2:
         this.posX = 4000;
         this.posY = -this.halfHeight;
         break;
      case 3:
         this.posX = 13600;
         this.posY = -this.halfHeight;
         break;
      case 4:
         this.posX = 3000;
         this.posY = -this.halfHeight;
         break;
      case 5:
         this.posX = 7000;
         this.posY = -this.halfHeight - 1000;
         break;
      case 6:
         this.posX = 11000;
         this.posY = -this.halfHeight - 1000;
         break;
      case 7:
         this.posX = 15000;
         this.posY = -this.halfHeight;
         break;
      case 8:
         this.posX = 6800;
         this.posY = -this.halfHeight;
         break;
      case 9:
         this.posX = 10800;
         this.posY = -this.halfHeight;
         break;
      case 10:
         // A phase of -20 gives 20 entry ticks before the patrol and firing logic starts.
         this.phase = -20;
         this.posX = Game.randomBetween(40, 146) * 100;
         this.posY = -this.halfHeight - Game.randomBetween(0, 20) * 100;
         break;
      case 11:
         this.phase = -20;
         this.posX = -2000;
         this.posY = 4000;
         break;
      case 12:
         this.phase = -20;
         this.posX = -2000;
         this.posY = 8000;
         break;
      case 13:
         this.phase = -20;
         this.posX = 19600;
         this.posY = 4000;
         break;
      case 14:
         this.phase = -20;
         this.posX = 19600;
         this.posY = 8000;
         break;
      case 21:
         // 25 entry ticks at 300 per tick add 7500 to posY, which ends at 5500, or 3700 for
         // pattern 23.
         this.phase = -25;
         this.posX = 8800;
         this.posY = -2000;
         break;
      case 22:
         this.phase = -25;
         this.posX = 8800;
         this.posY = -2000;
         break;
      case 23:
         this.phase = -25;
         this.posX = 8800;
         this.posY = -3800;
      }

   }

   /**
    * Builds the type-100 craft and resets the shared Game state for it. firePower is zeroed before
    * configureParts so the parts get the level-0 setup, and configureParts must follow
    * loadUnitData, which creates the parts array.
    */
   public Enemy(int marker, int reserved) {
      this.posX = 8800;
      this.posY = 21800;
      this.type = 100;
      Game.moveDir = 0;
      Game.leftFrame = 2;
      Game.rightFrame = 6;
      Game.firePower = 0;
      this.loadUnitData();
      this.state = 5;
      // Type 100 has strength 20 in both modes, so the display starts at 60.
      Game.hpDisplay = (byte)(this.strength * 3);
      Game.fuel = 20;
      this.invulnerableFrames = 40;
      Game.spawnTimer = 0;
      Game.fireDelay = 3;
      this.configureParts();
   }

   /**
    * Fills the first free player shot slot at or after startSlot and returns its index, or the array
    * length when none is free. Passing that result to the next call resumes the search past the
    * slot just filled, and once the pool is full all later chained calls do nothing.
    */
   private int spawnBulletAt(int offsetIndex, int partIndex, int angle, int startSlot) {
      int slot;
      for(slot = startSlot; slot < Game.shots.length; ++slot) {
         if (Game.shots[slot] == null) {
            // The shot is placed at the chosen muzzle with muzzleOffset subtracted from y, and
            // flagged true so its update tests it against the enemies.
            Game.shots[slot] = new Bullet(this.posX + this.offsetsX[offsetIndex], this.posY + this.offsetsY[offsetIndex] - muzzleOffset(this.parts[0].kind), this.parts[partIndex].kind, this.parts[partIndex].damage, this.parts[partIndex].speed, angle, true);
            Game.shotCount++;
            break;
         }
      }

      return slot;
   }

   /**
    * Fires one enemy shot per angle from muzzle 0, chaining slots so the spread fills successive
    * free entries of Game.enemyShots. A null array gives eight shots 45 apart, and shots that find
    * no free slot are dropped.
    */
   private void fireSpread(int offset, int partIndex, int[] angles) {
      int slot = 0;
      if (angles != null) {
         for(int k = 0; k < angles.length; ++k) {
            slot = this.spawnShot(0, partIndex, angles[k], slot);
         }
      } else {
         slot = this.spawnShot(0, partIndex, 0, slot);
         slot = this.spawnShot(0, partIndex, 45, slot);
         slot = this.spawnShot(0, partIndex, 90, slot);
         slot = this.spawnShot(0, partIndex, 135, slot);
         slot = this.spawnShot(0, partIndex, 180, slot);
         slot = this.spawnShot(0, partIndex, 225, slot);
         slot = this.spawnShot(0, partIndex, 270, slot);
         slot = this.spawnShot(0, partIndex, 315, slot);
      }

   }

   /**
    * Enemy-side counterpart of spawnBulletAt that fills the first empty Game.enemyShots slot at or
    * after startSlot and adds the part's muzzleOffset to y. It returns that slot, or the pool
    * length when the pool is full.
    */
   private int spawnShot(int offsetIndex, int partIndex, int angle, int startSlot) {
      int slot;
      for(slot = startSlot; slot < Game.enemyShots.length; ++slot) {
         if (Game.enemyShots[slot] == null) {
            Game.enemyShots[slot] = new Bullet(this.posX + this.offsetsX[offsetIndex], this.posY + this.offsetsY[offsetIndex] + muzzleOffset(this.parts[partIndex].kind), this.parts[partIndex].kind, this.parts[partIndex].damage, this.parts[partIndex].speed, angle, false);
            ++Game.enemyShotCount;
            break;
         }
      }

      return slot;
   }

   /**
    * Starts the slot search at 0 and returns the slot used, so the result can seed a chained
    * spawnShot.
    */
   private int fireSingle(int offset, int partIndex, int angle) {
      return this.spawnShot(0, partIndex, angle, 0);
   }

   /**
    * Uses part 0 from muzzle 0, and an angle of -1 aims at Game.player.
    */
   private int fireStraight(int angle) {
      return this.spawnShot(0, 0, angle, 0);
   }

   /**
    * Fires one volley of player shots for the current level. Chained calls run innermost first, so
    * in case 0 muzzle 2 fires before muzzle 1. Game.animTick cycles from 0 to 11, one step per
    * call.
    */
   public final void updateAttackPattern() {
      ++Game.animTick;
      if (Game.animTick == 12) {
         Game.animTick = 0;
      }

      if (this.swayDirection) {
         ++this.swayCounter;
      } else {
         --this.swayCounter;
      }

      if (this.swayCounter >= 2 || this.swayCounter <= -2) {
         this.swayDirection = !this.swayDirection;
      }

      // Only levels 0 to 2 of each group of ten fire. Offsets 0..6 require the 7 offset pairs of
      // type 100.
      switch(Game.firePower % 10) {
      case 0:
         this.spawnBulletAt(1, 0, 270, this.spawnBulletAt(2, 0, 270, 0));
         break;
      case 1:
         // Three part-0 shots fanned at 260, 270 and 280, plus two part-2 shots from the outermost
         // muzzles 5 and 6 (x -1900 and 1800).
         this.spawnBulletAt(0, 0, 270, this.spawnBulletAt(1, 0, 260, this.spawnBulletAt(2, 0, 280, 0)));
         this.spawnBulletAt(5, 2, 270, this.spawnBulletAt(6, 2, 270, 0));
         break;
      case 2:
         this.spawnBulletAt(0, 1, 270, this.spawnBulletAt(1, 1, 270, this.spawnBulletAt(2, 1, 270, this.spawnBulletAt(3, 1, 270, this.spawnBulletAt(4, 1, 270, 0)))));
         // With swayCounter at 2 the side shots leave at 258 and 282, and at -2 they leave at 262
         // and 278.
         this.spawnBulletAt(5, 2, 260 - this.swayCounter, this.spawnBulletAt(6, 2, 280 + this.swayCounter, 0));
      }

   }

   /**
    * Raises the level only while firePower % 10 is below 2, so 10 becomes 11 but 12 stays.
    * configureParts runs either way.
    */
   public final void raiseFirePower() {
      if (Game.firePower % 10 < 2) {
         ++Game.firePower;
      }

      this.configureParts();
   }

   /**
    * Type 100 picks its frame from Game.moveDir. A value of 0 alternates frames 0 and 1 on
    * frameCounter parity, 1 and 2 show leftFrame and rightFrame, and any other value draws
    * nothing.
    */
   public final void draw(Graphics graphics, SpriteSheet spriteSheet) {
      switch(this.type) {
      case 100:
         switch(Game.moveDir) {
         case 0:
            spriteSheet.drawFrame(Game.frameCounter % 2 == 0 ? 0 : 1, graphics, this.posX / 100, this.posY / 100);
            break;
         case 1:
            spriteSheet.drawFrame(Game.leftFrame, graphics, this.posX / 100, this.posY / 100);
            break;
         case 2:
            spriteSheet.drawFrame(Game.rightFrame, graphics, this.posX / 100, this.posY / 100);
         }
         break;
      default:
         spriteSheet.drawAt(graphics, this.posX / 100, this.posY / 100);
      }

   }

   /**
    * Writes the turret stats for the current level over the table values. Level 2 leaves part 0 as
    * it was and sets parts 1 and 2, which are the parts its volley uses.
    */
   private void configureParts() {
      switch(Game.firePower % 10) {
      case 0:
         this.parts[0].kind = 0;
         this.parts[0].damage = 15;
         this.parts[0].speed = 1000;
         // Every step forces the same fire delay.
         Game.fireDelay = 5;
         break;
      case 1:
         this.parts[0].kind = 0;
         this.parts[0].damage = 15;
         this.parts[0].speed = 1000;
         this.parts[2].kind = 2;
         this.parts[2].damage = 20;
         this.parts[2].speed = 800;
         Game.fireDelay = 5;
         break;
      case 2:
         this.parts[1].kind = 1;
         this.parts[1].damage = 20;
         this.parts[1].speed = 1200;
         this.parts[2].kind = 2;
         this.parts[2].damage = 20;
         this.parts[2].speed = 800;
         Game.fireDelay = 5;
      }

   }

   /**
    * Table layout: halfWidth, halfHeight, velocityX, velocityY, damage, strength, then x,y offset
    * pairs. All except damage and strength are scaled by 100.
    */
   private void loadUnitData() {
      try {
         this.initialShots = 1;
         this.explosionFrame = 0;
         // A type outside the cases leaves unitData null, so the first read throws. The catch then
         // prints the message and leaves size, offsets and parts unset.
         int[] unitData = null;
         switch(this.type) {
         case 0:
            unitData = new int[]{14, 3, 3, 3, 4, 30, 0, 8};
            break;
         case 1:
            unitData = new int[]{12, 6, 4, 4, 4, 35, 0, 10};
            break;
         case 2:
            unitData = new int[]{14, 4, 4, 4, 4, 45, -1, 8};
            break;
         case 3:
            unitData = new int[]{9, 7, 4, 4, 4, 50, 0, 7};
            break;
         case 4:
            unitData = new int[]{8, 5, 4, 4, 4, 150, 1, 9};
            break;
         case 5:
            unitData = new int[]{6, 6, 4, 4, 4, 250, 0, 10};
            break;
         case 6:
            unitData = new int[]{23, 4, 4, 4, 4, 300, 0, 13};
            break;
         case 7:
            unitData = new int[]{28, 4, 3, 3, 5, 800, 0, 7};
            break;
         case 8:
            unitData = new int[]{43, 8, 3, 3, 5, 1000, 0, 39};
            break;
         case 9:
            unitData = new int[]{55, 13, 3, 3, 5, 1200, 0, 43};
            break;
         case 100:
            unitData = new int[]{10, 6, 8, 8, 5, 20, 0, -11, -7, -9, 6, -9, -14, -2, 13, 2, -19, 1, 18, 1};
         }

         this.halfWidth = (short)(unitData[0] * 100);
         this.halfHeight = (short)(unitData[1] * 100);
         this.velocityX = (short)(unitData[2] * 100);
         this.velocityY = (short)(unitData[3] * 100);
         // Hard mode raises contact damage by 2 and strength by 200 for types 7 to 9 or by 20 for
         // others. Type 100 is never raised.
         if (Game.hardMode) {
            this.damage = (byte)(unitData[4] + 2);
            switch(this.type) {
            case 7:
            case 8:
            case 9:
               this.strength = (short)(unitData[5] + 200);
               break;
            case 100:
               this.strength = (short)unitData[5];
               break;
            default:
               this.strength = (short)(unitData[5] + 20);
            }
         } else {
            this.damage = (byte)unitData[4];
            this.strength = (short)unitData[5];
         }

         // Six header values come before the pairs. Type 100's 20 values give 7 muzzles, and the
         // other types' 8 values give 1. For example, type 8's pair 0,39 becomes the offset
         // 0,3900.
         int count = (unitData.length - 6) / 2;
         this.offsetsX = new short[count];
         this.offsetsY = new short[count];

         for(int k = 0; k < count; ++k) {
            this.offsetsX[k] = (short)(unitData[6 + (k << 1)] * 100);
            this.offsetsY[k] = (short)(unitData[7 + (k << 1)] * 100);
         }

         // Each row supplies the three TurretPart constructor arguments. configureParts later
         // rewrites some of type 100's parts.
         byte[][] partData = null;
         switch(this.type) {
         case 0:
            partData = new byte[][]{{3, 3, 10}};
            break;
         case 1:
            partData = new byte[][]{{4, 3, 10}};
            break;
         case 2:
            partData = new byte[][]{{5, 4, 12}};
            break;
         case 3:
            partData = new byte[][]{{6, 5, 12}};
            break;
         case 4:
            partData = new byte[][]{{3, 3, 12}};
            break;
         case 5:
            partData = new byte[][]{{4, 3, 12}};
            break;
         case 6:
            partData = new byte[][]{{5, 4, 12}};
            break;
         case 7:
            partData = new byte[][]{{3, 3, 12}, {5, 4, 12}};
            break;
         case 8:
            partData = new byte[][]{{5, 4, 12}, {4, 3, 12}};
            break;
         case 9:
            partData = new byte[][]{{5, 4, 12}, {6, 5, 12}};
            break;
         case 100:
            partData = new byte[][]{{0, 15, 10}, {1, 20, 12}, {2, 20, 8}};
            break;
         default:
            partData = new byte[][]{{-1, 0, 0}};
         }

         this.parts = new TurretPart[partData.length];

         for(int k = 0; k < partData.length; ++k) {
            this.parts[k] = new TurretPart(partData[k][0], partData[k][1], partData[k][2]);
         }
      } catch (Exception e) {
         System.out.println("Load unit data error.");
      }

   }

   /**
    * Runs one tick of the ship's pattern and then the contact check, and does nothing in states 0
    * and 6. Patterns 0 to 9 leave through hitsBounds, which sets state 0, while patterns 10 and
    * above have no bounds check.
    */
   public final void update() {
      if (this.state != 6 && this.state != 0) {
         switch(this.patternId) {
         case 0:
         case 1:
            this.posX += this.velocityX;
            this.posY += this.velocityY;
            // A one-in-ten chance per tick, limited by shotsLeft. Pattern 1 aims at the player and
            // pattern 0 fires at angle 90.
            if (Game.nextRandom() % 10 == 0 && this.parts[0].kind != -1 && this.shotsLeft > 0) {
               this.fireStraight(this.patternId == 1 ? -1 : 90);
               --this.shotsLeft;
            }

            if (this.hitsBounds(13)) {
               this.state = 0;
            }

            ++this.phase;
            break;
         case 2:
         case 3:
            if (this.phase < 15) {
               this.posY += this.velocityY;
            } else if (this.phase >= 15) {
               // steerToward runs only at phase 15, so the heading is fixed once and then followed
               // with an extra 200 added to posY each tick.
               if (this.phase == 15) {
                  this.steerToward(600, Game.player);
               }

               this.posY += this.velocityY + 200;
               this.posX += this.velocityX;
            }

            if (Game.nextRandom() % 10 == 0 && this.parts[0].kind != -1 && this.shotsLeft > 0) {
               this.fireStraight(-1);
               --this.shotsLeft;
            }

            if (this.hitsBounds(13)) {
               this.state = 0;
            }

            ++this.phase;
            break;
         case 4:
            // Descends for phases 0 to 29 and holds from 30 to 49. It then steps out for ten ticks
            // and back for ten, and after phase 80 the phase resets, so the descent repeats.
            if (this.phase < 30) {
               this.posY += this.velocityY;
            } else if (this.phase >= 50 && this.phase < 60) {
               this.posX += this.velocityX;
               this.posY -= 100;
            } else if (this.phase >= 60 && this.phase < 70) {
               this.posX -= this.velocityX;
               this.posY += 100;
            } else if (this.phase > 80) {
               this.phase = 0;
            }

            if (Game.nextRandom() % 10 == 0 && this.parts[0].kind != -1 && this.shotsLeft > 0) {
               this.fireStraight(-1);
               --this.shotsLeft;
            }

            if (this.hitsBounds(13)) {
               this.state = 0;
            }

            ++this.phase;
            break;
         case 5:
            // Moves out for phases 50 to 59 and back for 70 to 79, ten ticks each at 200, so posY
            // falls by 2000 and then regains it.
            if (this.phase < 30) {
               this.posY += this.velocityY;
            } else if (this.phase >= 50 && this.phase < 60) {
               this.posX += this.velocityX;
               this.posY -= 200;
            } else if (this.phase >= 70 && this.phase < 80) {
               this.posX -= this.velocityX;
               this.posY += 200;
            } else if (this.phase > 90) {
               this.phase = 0;
            }

            if (Game.nextRandom() % 10 == 0 && this.parts[0].kind != -1 && this.shotsLeft > 0) {
               this.fireStraight(90);
               --this.shotsLeft;
            }

            if (this.hitsBounds(13)) {
               this.state = 0;
            }

            ++this.phase;
            break;
         case 6:
            // Mirror of pattern 5, where the first leg moves against velocityX with posY rising.
            if (this.phase < 30) {
               this.posY += this.velocityY;
            } else if (this.phase >= 50 && this.phase < 60) {
               this.posX -= this.velocityX;
               this.posY += 200;
            } else if (this.phase >= 70 && this.phase < 80) {
               this.posX += this.velocityX;
               this.posY -= 200;
            }

            if (this.phase > 90) {
               this.phase = 0;
            }

            if (Game.nextRandom() % 10 == 0 && this.parts[0].kind != -1 && this.shotsLeft > 0) {
               this.fireStraight(90);
               --this.shotsLeft;
            }

            if (this.hitsBounds(13)) {
               this.state = 0;
            }

            ++this.phase;
            break;
         case 7:
            // Mirror of pattern 4, where the first leg moves against velocityX with posY rising.
            if (this.phase < 30) {
               this.posY += this.velocityY;
            } else if (this.phase >= 50 && this.phase < 60) {
               this.posX -= this.velocityX;
               this.posY += 100;
            } else if (this.phase >= 60 && this.phase < 70) {
               this.posX += this.velocityX;
               this.posY -= 100;
            }

            if (this.phase > 80) {
               this.phase = 0;
            }

            if (Game.nextRandom() % 10 == 0 && this.parts[0].kind != -1 && this.shotsLeft > 0) {
               this.fireStraight(-1);
               --this.shotsLeft;
            }

            if (this.hitsBounds(13)) {
               this.state = 0;
            }

            ++this.phase;
            break;
         case 8:
            // Fixed-speed dogleg that turns at phase 50, with a bounds check of 4 instead of 13.
            // Pattern 9 mirrors it in x.
            if (this.phase < 50) {
               this.posX += 200;
               this.posY += 300;
            } else {
               this.posX -= 300;
               this.posY += 200;
            }

            if (Game.nextRandom() % 10 == 0 && this.parts[0].kind != -1 && this.shotsLeft > 0) {
               this.fireStraight(-1);
               --this.shotsLeft;
            }

            if (this.hitsBounds(4)) {
               this.state = 0;
            }

            ++this.phase;
            break;
         case 9:
            if (this.phase < 50) {
               this.posX -= 200;
               this.posY += 300;
            } else {
               this.posX += 300;
               this.posY += 200;
            }

            if (Game.nextRandom() % 10 == 0 && this.parts[0].kind != -1 && this.shotsLeft > 0) {
               this.fireStraight(-1);
               --this.shotsLeft;
            }

            if (this.hitsBounds(4)) {
               this.state = 0;
            }

            ++this.phase;
            break;
         case 10:
            // Descends during phases -20 to -1. After that, every tenth tick sets velocityX to 200
            // toward Game.player's x.
            if (this.phase < 0) {
               this.posY += this.velocityY;
            } else {
               if (this.phase % 10 == 0) {
                  if (this.posX < Game.player.posX) {
                     this.velocityX = 200;
                  } else {
                     this.velocityX = -200;
                  }
               }

               this.posX += this.velocityX;
               // The burst windows are phases 30 to 49 and 78 to 99, firing at 30, 36, 42, 48, 78,
               // 84, 90 and 96. Outside them, fire falls on 0, 12, 24, 60, 72 and 108. Types
               // without a case stay silent.
               if (this.phase >= 30 && this.phase < 50 || this.phase >= 78 && this.phase < 100) {
                  if (this.phase % 6 == 0 && this.parts[0].kind != -1) {
                     switch(this.type) {
                     case 5:
                        this.fireStraight(-1);
                        break;
                     case 6:
                        this.fireStraight(90);
                     }
                  }
               } else if (this.phase % 12 == 0 && this.parts[0].kind != -1) {
                  switch(this.type) {
                  case 4:
                     if (Game.nextRandom() % 2 == 0) {
                        this.fireStraight(-1);
                     } else {
                        this.fireSpread(0, 0, new int[]{90, 45, 135});
                     }
                     break;
                  case 5:
                     if (Game.nextRandom() % 2 == 0) {
                        this.fireStraight(90);
                     } else {
                        this.fireSpread(0, 0, new int[]{90, 45, 135});
                     }
                     break;
                  case 6:
                     this.fireSpread(0, 0, new int[]{120, 60, 30, 90, 150});
                  }
               }
            }

            ++this.phase;
            // The cycle is 120 ticks, and the entry phase never returns.
            if (this.phase == 120) {
               this.phase = 0;
            }
            break;
         case 11:
         case 12:
            if (this.phase < 0) {
               this.posX += this.velocityX;
            } else {
               if (this.phase % 10 == 0) {
                  // Reverses only on every tenth tick, so the ship may run nearly 2000 past a
                  // limit. For example, with a table velocityX of 400 it enters at -2000 + 20 ×
                  // 400 = 6000 and turns left at phase 0.
                  if (this.posX >= 5800) {
                     this.velocityX = -200;
                  } else if (this.posX <= 3000) {
                     this.velocityX = 200;
                  }
               }

               this.posX += this.velocityX;
               if (this.phase >= 30 && this.phase < 50 || this.phase >= 78 && this.phase < 100) {
                  if (this.phase % 6 == 0 && this.parts[0].kind != -1) {
                     switch(this.type) {
                     case 5:
                     case 6:
                        this.fireStraight(-1);
                     }
                  }
               } else if (this.phase % 12 == 0 && this.parts[0].kind != -1) {
                  switch(this.type) {
                  case 4:
                  case 5:
                     if (Game.nextRandom() % 2 == 0) {
                        this.fireStraight(90);
                     } else {
                        this.fireSpread(0, 0, new int[]{90, 60, 30});
                     }
                     break;
                  case 6:
                     this.fireSpread(0, 0, new int[]{120, 60, 30, 90, 0});
                  }
               }
            }

            ++this.phase;
            if (this.phase == 120) {
               this.phase = 0;
            }
            break;
         case 13:
         case 14:
            if (this.phase < 0) {
               this.posX -= this.velocityX;
            } else {
               if (this.phase % 10 == 0) {
                  // Enters by subtracting velocityX and then patrols between 11800 and 14600 in
                  // the same way. With a velocityX of 400 it reaches 19600 - 8000 = 11600 and
                  // turns right at phase 0.
                  if (this.posX <= 11800) {
                     this.velocityX = 200;
                  } else if (this.posX >= 14600) {
                     this.velocityX = -200;
                  }
               }

               this.posX += this.velocityX;
               if (this.phase >= 30 && this.phase < 50 || this.phase >= 78 && this.phase < 100) {
                  if (this.phase % 6 == 0 && this.parts[0].kind != -1) {
                     switch(this.type) {
                     case 5:
                     case 6:
                     case 7:
                        this.fireSingle(0, 0, -1);
                     }
                  }
               } else if (this.phase % 12 == 0 && this.parts[0].kind != -1) {
                  switch(this.type) {
                  case 7:
                     this.fireSpread(0, 1, new int[]{120, 60, 180, 90, 150});
                  }
               }
            }

            ++this.phase;
            if (this.phase == 120) {
               this.phase = 0;
            }
            break;
         case 21:
            // After 25 entry ticks, the ship roams except during four 20-tick pauses starting at
            // phases 35, 90, 145 and 200. In those pauses it holds still and fires from the else
            // branches.
            if (this.phase < 0) {
               this.posY += 300;
            } else if ((this.phase < 35 || this.phase >= 55) && (this.phase < 90 || this.phase >= 110) && (this.phase < 145 || this.phase >= 165) && (this.phase < 200 || this.phase >= 220)) {
               if (this.phase % 15 == 0) {
                  this.fireSpread(0, 0, new int[]{120, 150, 180, 100});
                  this.fireSpread(0, 0, new int[]{60, 30, 0, 80});
               }

               // Moves right at 150 per tick for phases 10 to 34 and 175 to 199, and left for 65
               // to 89 and 120 to 144. That is 50 ticks each way, so 7500 right and 7500 left
               // cancel out.
               if ((this.phase < 10 || this.phase >= 35) && (this.phase < 175 || this.phase >= 200)) {
                  if (this.phase >= 65 && this.phase < 90 || this.phase >= 120 && this.phase < 145) {
                     this.posX -= 150;
                  }
               } else {
                  this.posX += 150;
               }

               // The reset is followed by the increment, so each later cycle starts at phase 1.
               if (this.phase >= 220) {
                  this.phase = 0;
               }
            } else if (this.phase % 3 == 0) {
               this.fireSingle(0, 2, 90);
            } else if (this.phase % 8 == 0) {
               this.fireSingle(0, 1, -1);
            }

            ++this.phase;
            break;
         case 22:
            if (this.phase < 0) {
               this.posY += 300;
            } else if ((this.phase < 35 || this.phase >= 55) && (this.phase < 90 || this.phase >= 110) && (this.phase < 145 || this.phase >= 165) && (this.phase < 200 || this.phase >= 220)) {
               // Fires an eight-way ring from part 1 every 20 ticks and a six-way ring from part 0
               // every 13 ticks. Phases 220 to 239 fall outside every pause and move range, so the
               // ship only fires there until the reset at 240.
               if (this.phase % 20 == 0) {
                  this.fireSpread(0, 1, null);
               }

               if (this.phase % 13 == 0) {
                  this.fireSpread(0, 0, new int[]{0, 60, 120, 180, 240, 300});
               }

               if ((this.phase < 10 || this.phase >= 35) && (this.phase < 175 || this.phase >= 200)) {
                  if (this.phase >= 65 && this.phase < 90 || this.phase >= 120 && this.phase < 145) {
                     this.posX -= 150;
                  }
               } else {
                  this.posX += 150;
               }

               if (this.phase >= 240) {
                  this.phase = 0;
               }
            } else if (this.phase % 3 == 0) {
               this.fireSingle(0, 0, -1);
            }

            ++this.phase;
            break;
         case 23:
            if (this.phase < 0) {
               this.posY += 300;
            } else if ((this.phase < 35 || this.phase >= 55) && (this.phase < 90 || this.phase >= 110) && (this.phase < 145 || this.phase >= 165) && (this.phase < 200 || this.phase >= 220)) {
               // Fires a six-way ring from part 1 every 13 ticks, plus a part-0 shot at 90 every
               // third tick.
               if (this.phase % 13 == 0) {
                  this.fireSpread(0, 1, new int[]{0, 60, 120, 180, 240, 300});
               }

               if (this.phase % 3 == 0) {
                  this.fireStraight(90);
               }

               if ((this.phase < 10 || this.phase >= 35) && (this.phase < 175 || this.phase >= 200)) {
                  if (this.phase >= 65 && this.phase < 90 || this.phase >= 120 && this.phase < 145) {
                     this.posX -= 150;
                  } else if (this.phase >= 220) {
                     this.phase = 0;
                  }
               } else {
                  this.posX += 150;
               }
            } else if (this.phase % 8 == 0) {
               // Runs innermost first, so the shot at 60 takes the first free slot and the shots
               // at 120 and 90 resume after it.
               this.spawnShot(0, 1, 90, this.spawnShot(0, 1, 120, this.fireSingle(0, 1, 60)));
            } else if (this.phase % 15 == 0) {
               this.fireStraight(-1);
            }

            ++this.phase;
         }

         // Only active (state 1) enemies deal contact damage. The player is hurt only when its
         // invulnerableFrames are spent, and hitCooldown gates damage back to the enemy.
         if (this.state == 1 && Game.player.state != 0 && Game.player.state != 6) {
            if (this.overlaps(Game.player)) {
               if (Game.player.invulnerableFrames == 0) {
                  Game.playerHit(damage);
               }

               if (Game.hitCooldown == 0) {
                  // The enemy takes Game.player.damage through the same applyHit path that bullets
                  // use.
                  Game.applyHit(this, Game.player.damage);
               }
            }

         }
      }
   }
}
