/*
 * Drives a GameScreen with key presses and frame ticks through Emulator, then checks the static
 * state that Game and GameData keep: the current state number, hardMode, startStage and the rank
 * tables. These fields are static and shared by every test, so each test sets the fields it
 * depends on, and one resets hardMode when it is done. failWith builds a game that has just lost
 * its last life with a chosen score, for the ranking tests.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GameScreensTest {

	/**
	 * Directions and fire are mapped to keypad number keys, so every move below is one number-key
	 * press.
	 */
	private static final int UP = GameScreen.KEY_NUM2;
	private static final int DOWN = GameScreen.KEY_NUM8;
	private static final int RIGHT = GameScreen.KEY_NUM6;
	private static final int FIRE = GameScreen.KEY_NUM5;

	/** A game whose last life is lost with the given score, taken on past the Failed screen. */
	private static GameScreen failWith(int score) throws Exception {
		GameScreen screen = Emulator.play(1);
		// The score is set before the hit so that the end of the game sees it, and
		// invulnerableFrames is cleared so that the hit costs the one remaining life.
		Game.score = score;
		Game.lives = 1;
		Game.player.invulnerableFrames = 0;
		Game.playerHit((byte) 20);
		// Waits for state 16 but gives up after 100 frames, so a game that never gets there cannot
		// hang the test.
		for (int i = 0; i < 100 && Game.currentState() != 16; i++) {
			Emulator.frames(screen, 1);
		}
		Emulator.frames(screen, 20);
		Emulator.key(screen, FIRE);
		return screen;
	}

	@Test
	public void theMainMenuOffersContinueOnlyWhileAGameIsLeft() throws Exception {
		// With returnFlag 0 the second menu item leads to state 9, and with 1 it leads to state 5
		// (continue).
		Game.returnFlag = 0;
		GameScreen screen = Emulator.mainMenu();
		assertEquals(4, Game.currentState());
		Emulator.key(screen, DOWN);
		Emulator.key(screen, FIRE);
		assertEquals(9, Game.currentState());

		Game.returnFlag = 1;
		screen = Emulator.mainMenu();
		Emulator.key(screen, DOWN);
		Emulator.key(screen, FIRE);
		assertEquals(5, Game.currentState());
	}

	@Test
	public void optionsSetTheDifficultyThatEnemiesAreMadeWith() throws Exception {
		Game.hardMode = false;
		GameScreen screen = Emulator.mainMenu();
		// Three UPs from the item mainMenu starts on select the entry that opens state 13, and its
		// first FIRE turns hardMode on.
		Emulator.key(screen, UP);
		Emulator.key(screen, UP);
		Emulator.key(screen, UP);
		Emulator.key(screen, FIRE);
		assertEquals(13, Game.currentState());
		Emulator.key(screen, FIRE);
		assertTrue(Game.hardMode);
		assertEquals(30 + 20, new Enemy(0, (byte) 0).strength);
		Emulator.key(screen, UP);
		Emulator.key(screen, FIRE);
		assertEquals(4, Game.currentState());
		// hardMode is static and would carry into later tests.
		Game.hardMode = false;
	}

	@Test
	public void theStageChosenIsWhereANewGameStarts() throws Exception {
		GameData.startStage = 1;
		GameScreen screen = Emulator.mainMenu();
		Emulator.key(screen, UP);
		Emulator.key(screen, UP);
		Emulator.key(screen, UP);
		Emulator.key(screen, FIRE);
		Emulator.key(screen, DOWN);
		// From stage 1 two RIGHTs give 3, a third wraps back to 1, and a fourth gives 2, which
		// play then starts at.
		Emulator.key(screen, RIGHT);
		Emulator.key(screen, RIGHT);
		assertEquals(3, GameData.startStage);
		Emulator.key(screen, RIGHT);
		assertEquals(1, GameData.startStage);
		Emulator.key(screen, RIGHT);
		screen = Emulator.play(GameData.startStage);
		assertEquals(2, Game.stage);
	}

	@Test
	public void helpScrollsAndAnyOtherKeyLeaves() throws Exception {
		GameScreen screen = Emulator.mainMenu();
		Emulator.key(screen, UP);
		Emulator.key(screen, UP);
		Emulator.key(screen, FIRE);
		assertEquals(11, Game.currentState());
		// DOWN scrolls and stays in state 11, and RIGHT is an other key, so it returns to state 4.
		Emulator.key(screen, DOWN);
		assertEquals(11, Game.currentState());
		Emulator.key(screen, RIGHT);
		assertEquals(4, Game.currentState());
	}

	@Test
	public void aScoreThatEntersTheRankIsNamedAndKeptInTheStore() throws Exception {
		// Beating the top score by 1000 leads to state 15, then FIRE opens name entry (state 14),
		// where UP, RIGHT, DOWN and FIRE produce the name asserted below.
		GameScreen screen = failWith(Game.rankScores[0] + 1000);
		assertEquals(15, Game.currentState());
		Emulator.key(screen, FIRE);
		assertEquals(14, Game.currentState());
		Emulator.key(screen, UP);
		Emulator.key(screen, RIGHT);
		Emulator.key(screen, DOWN);
		Emulator.key(screen, FIRE);
		assertEquals(9, Game.currentState());
		assertEquals("BZA", Game.rankNames[0]);
		int score = Game.score;

		// Clears the in-memory top entry, then lets one frame of a fresh GameScreen run, so
		// matching values can only have come back from the store.
		Game.rankScores[0] = 0;
		Game.rankNames[0] = "";
		Emulator.frames(new GameScreen(Emulator.midlet()), 1);
		assertEquals(score, Game.rankScores[0]);
		assertEquals("BZA", Game.rankNames[0]);
	}

	@Test
	public void theRankKeepsItsOrderAndATieGoesBelow() throws Exception {
		Emulator.midlet();
		int[] scores = {500, 400, 300, 200, 100};
		for (int i = 0; i < 5; i++) {
			Game.rankScores[i] = scores[i];
			Game.rankNames[i] = "N" + i;
		}
		// 300 ties the third entry, and a tie goes below it: N2 stays at index 2, NEW takes index
		// 3, 200 moves to index 4 and 100 drops off.
		Game.enterRank("NEW", 300);
		assertEquals(400, Game.rankScores[1]);
		assertEquals("N2", Game.rankNames[2]);
		assertEquals("NEW", Game.rankNames[3]);
		assertEquals(200, Game.rankScores[4]);
	}

	@Test
	public void aScoreEqualToTheLastRankGoesBackToTheMenu() throws Exception {
		// A score equal to the last rank does not enter, so the game returns to state 4 and not
		// 15.
		failWith(Game.rankScores[4]);
		assertEquals(4, Game.currentState());
	}
}
