/*
 * Models one projectile in world units of a hundredth of a pixel, since draw divides positions by
 * 100. The constructor sets the velocity and a per-type hit box, update moves the bullet and tests
 * it for hits, and draw renders it. State 1 means flying, state 2 plays the impact effect, and 0
 * marks the bullet finished. Player shots test Game.enemies and all other shots test Game.player.
 */
import javax.microedition.lcdui.Graphics;

/**
 * A projectile. The player's bullets hit enemies, the others hit the player.
 */
public final class Bullet extends Sprite {

	private boolean fromPlayer;
	private byte frameIndex = 0;

	public Bullet(int posX, int posY, byte type, byte damage, int speed, int angle, boolean fromPlayer) {
		this.posX = posX;
		this.posY = posY;
		this.fromPlayer = fromPlayer;
		this.state = 1;
		// An angle of -1 aims the shot at Game.player through steerToward instead of using the
		// trig tables.
		if (angle == -1) {
			this.steerToward(speed, Game.player);
		} else {
			this.velocityX = (short) (speed * GameData.cosine(angle) / 10000);
			this.velocityY = (short) (speed * GameData.sine(angle) / 10000);
		}

		this.damage = damage;
		this.type = type;
		switch (type) {
		case 0:
		case 2:
			this.halfWidth = 200;
			this.halfHeight = 500;
			break;
		case 1:
			this.halfWidth = 200;
			this.halfHeight = 1000;
			break;
		case 3:
		case 4:
		case 5:
		case 6:
			this.halfWidth = 300;
			this.halfHeight = 300;
		}

	}

	public final void draw(Graphics graphics, SpriteSheet spriteSheet) {
		switch (this.state) {
		case 1:
			spriteSheet.drawAt(graphics, this.posX / 100, this.posY / 100);
			break;
		case 2:
			Game.effectSheet.drawFrame(this.frameIndex++, graphics, this.posX / 100, this.posY / 100);
			// Draws one effect frame per call, and after the last frame the bullet is finished.
			if (this.frameIndex == Game.effectSheet.frameCount) {
				this.state = 0;
			}
		}

	}

	public final void update() {
		this.posX += this.velocityX;
		this.posY += this.velocityY;
		if (!this.fromPlayer) {
			if (Game.player.state != 0 && Game.player.state != 6 && this.overlaps(Game.player)) {
				// Enemy shots vanish with no impact effect, even when the player's
				// invulnerableFrames block the damage.
				this.state = 0;
				if (Game.player.invulnerableFrames == 0) {
					Game.playerHit(this.damage);
				}
			}
		} else {
			byte counted = 0;
			for (int i = 0; i < Game.enemies.length; ++i) {
				if (Game.enemies[i] != null) {
					if (Game.enemies[i].state == 1 && this.overlaps(Game.enemies[i])) {
						this.state = 2;
						Game.applyHit(Game.enemies[i], this.damage);
						break;
					}

					++counted;
				}

				// Stops once Game.enemyCount non-null enemies have been checked, so the empty tail
				// of the array is skipped.
				if (counted >= Game.enemyCount) {
					break;
				}
			}
		}

		if (this.hitsBounds(0xf)) {
			this.state = 0;
		}

	}
}
