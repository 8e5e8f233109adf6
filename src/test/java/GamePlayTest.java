/*
 * Plays the game headlessly through Emulator. Each test starts a game with Emulator.play, then
 * either runs frames by calling paint or sets Game's static fields directly and calls the rules or
 * an actor's update. That state is static and persists from test to test, so each test writes the
 * slots and counters it checks before acting on them.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GamePlayTest {

	/**
	 * Game.code maps these codes to 18 and 17, the right and left soft keys.
	 */
	private static final int PAUSE = -7;
	private static final int RETURN = -6;

	/** An enemy of the given type put into play, as spawnEnemy puts one. */
	private static Enemy enemyAt(int type, int x, int y) {
		// Overwrites slot 0 and sets the count to 1, as spawnEnemy leaves them, whatever the slot
		// held before.
		Enemy enemy = new Enemy(0, (byte) type);
		enemy.posX = x;
		enemy.posY = y;
		Game.enemies[0] = enemy;
		Game.enemyCount = 1;
		return enemy;
	}

	@Test
	public void aNewGameFliesInAndIsSteeredFiresAndMeetsTheFirstWave() throws Exception {
		GameScreen screen = Emulator.play(1);
		assertEquals(5, Game.currentState());
		assertEquals(4, Game.player.state);
		assertEquals(1, Game.stage);
		assertEquals(3, Game.lives);
		int x = Game.player.posX;
		screen.keyPressed(GameScreen.KEY_NUM4);
		Emulator.frames(screen, 5);
		screen.keyReleased(GameScreen.KEY_NUM4);
		// Key 4 maps to left; held for five frames, the ship moves by velocityX in each frame.
		assertEquals(x - 5 * Game.player.velocityX, Game.player.posX);
		assertTrue(Game.shotCount > 0);
		for (int i = 0; i < 100 && Game.enemyCount == 0; i++) {
			Emulator.frames(screen, 1);
		}
		assertTrue(Game.enemyCount > 0);
	}

	@Test
	public void theBombClearsEnemyShotsAndHurtsEnemiesInPlay() throws Exception {
		GameScreen screen = Emulator.play(1);
		Enemy enemy = enemyAt(6, 3000, 5000);
		Game.enemyShots[0] = new Bullet(3000, 3000, (byte) 3, (byte) 3, 0, 90, false);
		Game.enemyShotCount = 1;
		int bombsBefore = Game.bombs;
		// Key 9 is the bomb. Type 6 starts at 300 and the blast takes BOMB_DAMAGE of 30.
		// setEnemyState then returns the survivor from state 5 to state 1.
		Emulator.key(screen, GameScreen.KEY_NUM9);
		assertEquals(bombsBefore - 1, Game.bombs);
		assertEquals(0, Game.enemyShotCount);
		assertNull(Game.enemyShots[0]);
		assertEquals(1, enemy.state);
		assertEquals(300 - 30, enemy.strength);
	}

	@Test
	public void pauseContinuesOrReturnsToTheMenuWhereContinueResumes() throws Exception {
		GameScreen screen = Emulator.play(1);
		Emulator.key(screen, PAUSE);
		Emulator.frames(screen, 3);
		assertEquals(17, Game.currentState());
		Emulator.key(screen, PAUSE);
		assertEquals(5, Game.currentState());
		// Held across three frames, the key still counts as one press, so the game stays paused
		// rather than toggling back.
		screen.keyPressed(PAUSE);
		Emulator.frames(screen, 3);
		screen.keyReleased(PAUSE);
		assertEquals(17, Game.currentState());
		// These presses resume and pause again, so Return comes while paused. In the menu, fire
		// picks Continue, which is listed only when returnFlag is 1.
		Emulator.key(screen, PAUSE);
		Emulator.key(screen, PAUSE);
		Emulator.key(screen, RETURN);
		assertEquals(4, Game.currentState());
		assertEquals(1, Game.returnFlag);
		Emulator.key(screen, GameScreen.KEY_NUM5);
		assertEquals(5, Game.currentState());
	}

	@Test
	public void shotsDestroyEnemiesForTheirScore() throws Exception {
		Emulator.play(1);
		Enemy enemy = enemyAt(0, 8800, 5000);
		int score = Game.score;
		Bullet shot = new Bullet(8800, 5000, (byte) 0, (byte) 15, 0, 270, true);
		shot.update();
		// Type 0 starts at 30. The shot's 15 leaves 15; the second 15 in applyHit reaches 0, adds
		// the type's 300 points and sets state 6.
		assertEquals(30 - 15, enemy.strength);
		assertEquals(2, shot.state);
		Game.applyHit(enemy, (byte) 15);
		assertEquals(6, enemy.state);
		assertEquals(score + 300, Game.score);
	}

	@Test
	public void enemyShotsHurtThePlayerWhoIsThenBrieflyInvulnerable() throws Exception {
		Emulator.play(1);
		Game.player.invulnerableFrames = 0;
		new Bullet(Game.player.posX, Game.player.posY, (byte) 3, (byte) 3, 0, 90, false).update();
		// Damage 3 takes 20 down to 17. playerHit then gives 20 invulnerable frames, so the second
		// bullet does nothing.
		assertEquals(17, Game.player.strength);
		new Bullet(Game.player.posX, Game.player.posY, (byte) 3, (byte) 3, 0, 90, false).update();
		assertEquals(17, Game.player.strength);
	}

	@Test
	public void aPickupOnThePlayerRestoresStrengthUpToTheCap() throws Exception {
		Emulator.play(1);
		Game.player.strength = 10;
		new MovingSprite(Game.player.posX, Game.player.posY, 0, 5).update();
		// Type 0 is strength, with step 5 from PICKUP_STEPS: 10 becomes 15, while 18 plus 5 is
		// capped at 20.
		assertEquals(15, Game.player.strength);
		Game.player.strength = 18;
		new MovingSprite(Game.player.posX, Game.player.posY, 0, 5).update();
		assertEquals(20, Game.player.strength);
	}

	@Test
	public void aLostLifeBringsANewShipAndTheLastOneEndsInFailed() throws Exception {
		GameScreen screen = Emulator.play(1);
		Game.player.invulnerableFrames = 0;
		// 20 damage empties the strength, sets state 6 and spawnTimer 20; the loop then waits for
		// a new player object.
		Game.playerHit((byte) 20);
		assertEquals(6, Game.player.state);
		Enemy lost = Game.player;
		for (int i = 0; i < 100 && Game.player == lost; i++) {
			Emulator.frames(screen, 1);
		}
		assertEquals(2, Game.lives);
		assertEquals(5, Game.player.state);
		assertEquals(20, Game.player.strength);

		Game.lives = 1;
		Game.player.invulnerableFrames = 0;
		Game.playerHit((byte) 20);
		for (int i = 0; i < 100 && Game.currentState() == 5; i++) {
			Emulator.frames(screen, 1);
		}
		// With one life left, the loss ends the play in state 16.
		assertEquals(16, Game.currentState());
	}

	@Test
	public void wavesSpawnRealEnemyTypes() throws Exception {
		Emulator.play(1);
		Game.enemies[0] = null;
		Game.enemyCount = 0;
		// With slot 0 free, spawnEnemy fills it first; type -1 draws from 0 to 3 through
		// randomBetween.
		Game.spawnEnemy(0, -1);
		assertEquals(1, Game.enemyCount);
		assertTrue(Game.enemies[0].type >= 0 && Game.enemies[0].type <= 3);
		assertTrue(Game.enemies[0].strength > 0);
	}

	@Test
	public void clearedStagesLeadToTheNextAndTheThirdToVictory() throws Exception {
		GameScreen screen = Emulator.play(2);
		int reached = Game.stage;
		for (int i = 0; i < 20000 && Game.currentState() != 12; i++) {
			// Keeping the player invulnerable and killing each enemy in state 1 on every frame
			// lets the stages end within the frame limit. reached records the highest stage passed
			// through.
			Game.player.invulnerableFrames = 10;
			for (int e = 0; e < Game.enemies.length; e++) {
				if (Game.enemies[e] != null && Game.enemies[e].state == 1) {
					Game.applyHit(Game.enemies[e], (byte) 100);
				}
			}
			Emulator.frames(screen, 1);
			reached = Math.max(reached, Game.stage);
		}
		assertEquals(3, reached);
		assertEquals(12, Game.currentState());
	}

	@Test
	public void steeringAimsAtTheTargetWithTheGivenSpeed() throws Exception {
		Emulator.midlet();
		Bullet target = new Bullet(3000, 4000, (byte) 3, (byte) 3, 0, 0, false);
		Bullet shot = new Bullet(0, 0, (byte) 3, (byte) 3, 0, 0, false);
		shot.steerToward(300, target);
		// The target lies 3000 across and 4000 down, 5000 away, so speed 300 splits into
		// 300*3000/5000 = 180 and 300*4000/5000 = 240.
		assertEquals(180, shot.velocityX);
		assertEquals(240, shot.velocityY);
	}
}
