import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Core of the game canvas: the frame loop, the keys, the state shared with the actors and the
 * rules that GameScreen's frames call, and the menu screens around the play.
 *
 * Key codes for isPressed and isHeld: 9 bomb, 10 left, 11 up, 12 right, 13 down, 14 fire, 17 left
 * soft key, 18 right soft key.
 */
public abstract class Game extends Canvas implements Runnable {

	/**
	 * 80 ms per frame is about 12 frames a second.
	 */
	private static final int FRAME_MILLIS = 80;
	private static final String RANK_STORE = "rank";
	// Damage a bomb's blast does to an enemy in each of its frames.
	private static final byte BOMB_DAMAGE = 30;
	// The step given to a pickup of each type: strength, bombs, unused for fire power, score.
	private static final int[] PICKUP_STEPS = {5, 1, 0, 500, 100};
	private static final Random random = new Random();

	static Enemy player;
	static Enemy[] enemies = new Enemy[20];
	static int enemyCount;
	// Enemy shots, which hit the player.
	static Bullet[] enemyShots = new Bullet[80];
	static int enemyShotCount;
	// The player's shots, which hit enemies.
	static Bullet[] shots = new Bullet[40];
	static int shotCount;
	// Pickups dropped by destroyed enemies.
	static MovingSprite[] pickups = new MovingSprite[10];
	static int pickupCount;
	static SpriteSheet effectSheet;

	static int score;
	static int lives;
	static boolean hardMode;
	static int savedStrength;
	static int savedBombs;
	static int savedFirePower;
	static byte displayStrength;
	static int animTick;
	static int hitCooldown;
	static int fuel;
	// Raised by fire pickups.
	static int firePower;
	// The bar width that the HUD shows in red until it has shrunk to the strength.
	static int hpDisplay;
	// Counts down while the player is gone; a life is taken at zero.
	static int spawnTimer;
	// Frames between two volleys of the player.
	static int fireDelay;
	static int bombs;
	// The player's frame: 0 straight, 1 left with frame leftFrame, 2 right with frame rightFrame.
	static int moveDir;
	static int leftFrame;
	static int rightFrame;
	static int frameCounter;

	static int bombTimer;
	static int fireTimer;
	static byte stage;
	static int stateTimer;
	static byte stateTick;
	static boolean started;
	static Font font;
	static int returnFlag;
	static boolean stageCleared;
	static byte[][][] waves;
	static Image[] backgrounds = new Image[1];
	static int[] rankScores = new int[5];
	static String[] rankNames = new String[5];

	// Set by a key press, cleared by GameScreen after every frame.
	static int keyLatch;
	private static byte state;
	private static int heldKeys;
	private static int pressedKey;

	private final GameMIDlet midlet;
	// This canvas's images are loaded.
	boolean initialized;
	private int menuIndex;
	private int optionIndex;
	private int helpLine;
	private Vector helpLines;
	private char[] name;
	private int nameIndex;

	protected Game(GameMIDlet midlet) {
		this.midlet = midlet;
		setFullScreenMode(true);
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		// State 8 is the first frame: showTitle reads the rank table, then goes to the title.
		state = 8;
	}

	/**
	 * Paints one frame every FRAME_MILLIS until the game is left through Exit.
	 */
	public void run() {
		// Exit sets the state to 0, which ends this loop. An interrupt ends it as well.
		while (state != 0) {
			long start = System.currentTimeMillis();
			frameCounter++;
			repaint();
			serviceRepaints();
			// The frame's time left: painting in 30 ms leaves a 50 ms sleep. An overrun still
			// sleeps 1 ms, so the key thread gets to run.
			long rest = FRAME_MILLIS - (System.currentTimeMillis() - start);
			try {
				Thread.sleep(rest > 0 ? rest : 1);
			} catch (InterruptedException ex) {
				return;
			}
		}
	}

	/**
	 * The number keys are checked first, so 2, 4, 5, 6, 8 and 9 work whatever getGameAction maps
	 * them to. -6 and -7 give the soft key codes 17 and 18. Any other key gives 0.
	 */
	private int code(int keyCode) {
		switch (keyCode) {
			case -6:
				return 17;
			case -7:
				return 18;
			case KEY_NUM2:
				return 11;
			case KEY_NUM4:
				return 10;
			case KEY_NUM5:
				return 14;
			case KEY_NUM6:
				return 12;
			case KEY_NUM8:
				return 13;
			case KEY_NUM9:
				return 9;
		}
		switch (getGameAction(keyCode)) {
			case UP:
				return 11;
			case LEFT:
				return 10;
			case RIGHT:
				return 12;
			case DOWN:
				return 13;
			case FIRE:
				return 14;
		}
		return 0;
	}

	protected void keyPressed(int keyCode) {
		pressedKey = code(keyCode);
		// One bit per code. The highest code, 18, fits in the int.
		heldKeys |= 1 << pressedKey;
		keyLatch = 1;
	}

	protected void keyReleased(int keyCode) {
		// A release clears the bit at once, but the latch still lets isHeld see the press in the
		// next frame.
		heldKeys &= ~(1 << code(keyCode));
	}

	/** True for the key pressed since the last frame. */
	static boolean isPressed(byte key) {
		// Only the last press before a frame is seen: with two presses in one frame, the first is
		// lost.
		return keyLatch != 0 && pressedKey == key;
	}

	/** True while the key is down, and for a key pressed and let go since the last frame. */
	static boolean isHeld(byte key) {
		// Without the isPressed part, a key pressed and let go between two frames would never
		// count as held.
		return (heldKeys & 1 << key) != 0 || isPressed(key);
	}

	static byte currentState() {
		return state;
	}

	/** Changes the state; keys that are down must be pressed again to count in the new one. */
	static void goTo(byte newState) {
		state = newState;
		heldKeys = 0;
	}

	/** Changes the state and keeps the keys that are down, as play goes on across stages. */
	static void switchTo(byte newState) {
		state = newState;
	}

	/**
	 * Integer square root rounded down, by Newton steps. For 10: 10, 5, 3, then 3 again, so 3.
	 */
	static int sqrt(int n) {
		if (n <= 0) {
			return 0;
		}
		int x = n;
		int y = (x + 1) / 2;
		while (y < x) {
			x = y;
			y = (x + n / x) / 2;
		}
		return x;
	}

	static int nextRandom() {
		// The shift clears the sign bit, so callers can take % and get 0 to n - 1.
		return random.nextInt() >>> 1;
	}

	/** A random value from a to b, both included, in whichever order they are given. */
	static int randomBetween(int a, int b) {
		int low = a < b ? a : b;
		// For (3, 1): 1 + r % 3, so 1, 2 or 3.
		return low + nextRandom() % (Math.abs(b - a) + 1);
	}

	/**
	 * Null for an image that cannot be loaded.
	 */
	static Image loadImage(String name) {
		try {
			return Image.createImage(name);
		} catch (Exception ex) {
			return null;
		}
	}

	static void drawText(String text, int x, int y, Graphics g, int colour, int shadowColour, int anchor) {
		// The shadow goes first, one pixel down and right, so the text is painted over it.
		g.setColor(shadowColour);
		g.drawString(text, x + 1, y + 1, anchor);
		g.setColor(colour);
		g.drawString(text, x, y, anchor);
	}

	/**
	 * Damage to the player; at no strength left it explodes (state 6) and, once gone, a life is
	 * taken after spawnTimer frames. Otherwise it is invulnerable for a short while.
	 */
	static void playerHit(byte damage) {
		// This does not look at invulnerableFrames, so callers decide whether a hit counts.
		player.strength -= damage;
		if (player.strength <= 0) {
			player.strength = 0;
			player.state = 6;
			player.explosionFrame = 0;
			spawnTimer = 20;
		} else {
			player.invulnerableFrames = 20;
		}
	}

	/**
	 * Damage to an enemy; when its strength is gone it scores, explodes (state 6) and may leave a
	 * pickup behind.
	 */
	static void applyHit(Enemy enemy, byte damage) {
		enemy.strength -= damage;
		if (enemy.strength > 0) {
			return;
		}
		score += enemy.scoreValue;
		enemy.state = 6;
		enemy.explosionFrame = 0;
		// A type from 0 to 9. Only 0 to 4 have a step, so half of the kills drop nothing. A drop
		// also needs a free slot.
		int type = nextRandom() % 10;
		for (int i = 0; type < PICKUP_STEPS.length && i < pickups.length; i++) {
			if (pickups[i] == null) {
				pickups[i] = new MovingSprite(enemy.posX, enemy.posY, type, PICKUP_STEPS[type]);
				pickupCount++;
				break;
			}
		}
	}

	/**
	 * A bomb sends the enemies in play to state 5: the blast takes BOMB_DAMAGE off each, and one
	 * that lives through it is back in play.
	 */
	static void setEnemyState(Enemy enemy, byte newState) {
		enemy.state = newState;
		if (newState == 5) {
			applyHit(enemy, BOMB_DAMAGE);
			// An enemy still in state 5 lived through the blast. One killed by it is now in state
			// 6 and stays so.
			if (enemy.state == 5) {
				enemy.state = 1;
			}
		}
	}

	/** Type -1 in a wave is any of the small enemies 0 to 3. */
	static void spawnEnemy(int pattern, int type) {
		for (int i = 0; i < enemies.length; i++) {
			if (enemies[i] == null) {
				// A full table drops the spawn without a trace.
				enemies[i] = new Enemy(pattern, (byte) (type == -1 ? randomBetween(0, 3) : type));
				enemyCount++;
				return;
			}
		}
	}

	/** Frames between two spawns of a group: the single enemies of patterns 0 and 1 come faster. */
	static byte wavePeriod(int pattern) {
		return (byte) (pattern < 2 ? 6 : 10);
	}

	/** The last stage's background and the player's tilt are left behind at a stage's start. */
	static void clearBoard() {
		backgrounds[0] = null;
		moveDir = 0;
		leftFrame = 2;
		rightFrame = 6;
		fireTimer = 0;
	}

	static void loadBackgrounds() {
		// Stage 2 loads "/bg2.png"; a missing file leaves null.
		backgrounds[0] = loadImage("/bg" + stage + ".png");
	}

	private static void readRank() {
		byte[] data = GameData.readWriteRecord(true, null, RANK_STORE);
		// A missing or short record gives an exception, so all five entries are reset, including
		// those already read.
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			for (int i = 0; i < 5; i++) {
				rankNames[i] = in.readUTF();
				rankScores[i] = in.readInt();
			}
		} catch (Exception ex) {
			for (int i = 0; i < 5; i++) {
				rankNames[i] = "---";
				rankScores[i] = 0;
			}
		}
	}

	/** Puts the score in the rank below the entries it beats, and stores the table. */
	static void enterRank(String name, int newScore) {
		// Entries the score beats move down one place and the fifth drops out. A tie goes below
		// the older score. For 500, 400, 300, 200, 100, a score of 350 takes place 3. A score no
		// higher than the fifth still takes the fifth place.
		int i = 4;
		for (; i > 0 && newScore > rankScores[i - 1]; i--) {
			rankScores[i] = rankScores[i - 1];
			rankNames[i] = rankNames[i - 1];
		}
		rankScores[i] = newScore;
		rankNames[i] = name;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			for (i = 0; i < 5; i++) {
				out.writeUTF(rankNames[i]);
				out.writeInt(rankScores[i]);
			}
		} catch (Exception ex) {
			// On a write failure, the table is changed in memory but not stored.
			return;
		}
		GameData.readWriteRecord(false, bytes.toByteArray(), RANK_STORE);
	}

	private static void clear(Graphics g, String title) {
		g.setColor(0);
		// Drawn for a 176 × 208 screen, with 88 as its centre.
		g.fillRect(0, 0, 176, 208);
		drawText(title, 88, 20, g, 0xFFFF00, 0xFF0000, Graphics.HCENTER | Graphics.TOP);
	}

	/** Draws rows under the title, the selected one highlighted. */
	private static void drawRows(Graphics g, String[] rows, int selected) {
		for (int i = 0; i < rows.length; i++) {
			g.setColor(i == selected ? 0xFFFF00 : 0xFFFFFF);
			g.drawString(rows[i], 88, 60 + i * 20, Graphics.HCENTER | Graphics.TOP);
		}
	}

	/** Moves a selection with up and down over count rows. */
	private static int select(int index, int count) {
		// Up from the first row wraps to the last: for index 0 and count 4, it gives 3.
		if (isPressed((byte) 11)) {
			return (index + count - 1) % count;
		}
		if (isPressed((byte) 13)) {
			return (index + 1) % count;
		}
		// Also brings back into range an index left over from a longer list.
		return index % count;
	}

	/** State 8, the start: the rank table is read, then the title is shown. */
	final void showTitle() {
		readRank();
		goTo((byte) 3);
	}

	/** State 3, the title. */
	final void drawTitle(Graphics g) {
		clear(g, GameData.getLabel(8));
		g.setColor(0xFFFFFF);
		g.drawString(GameData.getLabel(11), 88, 150, Graphics.HCENTER | Graphics.TOP);
		if (keyLatch != 0) {
			goTo((byte) 4);
		}
	}

	/** State 4, the main menu: the rows of GameData.menuLabels, Continue only while a game is left. */
	final void drawMainMenu(Graphics g) {
		int count = 0;
		byte[] shown = new byte[GameData.menuLabels.length];
		for (int i = 0; i < shown.length; i++) {
			// Label 1 is shown only while returnFlag is 1.
			if (GameData.menuLabels[i] != 1 || returnFlag == 1) {
				shown[count++] = GameData.menuLabels[i];
			}
		}
		menuIndex = select(menuIndex, count);
		String[] rows = new String[count];
		for (int i = 0; i < count; i++) {
			rows[i] = GameData.getLabel(shown[i]);
		}
		clear(g, GameData.getLabel(8));
		drawRows(g, rows, menuIndex);
		if (!isPressed((byte) 14)) {
			return;
		}
		// The switch is on the label, not on the row, so a hidden row does not shift the actions.
		// Labels without a case do nothing.
		switch (shown[menuIndex]) {
			case 0:
				// A new game resets the bombs and clears returnFlag, which hides Continue again.
				bombs = GameData.initialBombs;
				returnFlag = 0;
				stateTick = 0;
				goTo((byte) 2);
				break;
			case 1:
				goTo((byte) 5);
				break;
			case 4:
				goTo((byte) 9);
				break;
			case 5:
				goTo((byte) 13);
				break;
			case 6:
				helpLine = 0;
				goTo((byte) 11);
				break;
			case 7:
				// State 0 ends the frame loop in run.
				state = 0;
				midlet.notifyDestroyed();
				break;
		}
	}

	/** State 9, the rank table. */
	final void drawScores(Graphics g) {
		clear(g, GameData.getLabel(4));
		for (int i = 0; i < 5; i++) {
			g.setColor(0xFFFFFF);
			g.drawString((i + 1) + ". " + rankNames[i], 20, 50 + i * 20, Graphics.LEFT | Graphics.TOP);
			g.drawString(String.valueOf(rankScores[i]), 156, 50 + i * 20, Graphics.RIGHT | Graphics.TOP);
		}
		if (keyLatch != 0) {
			goTo((byte) 4);
		}
	}

	/** State 11, the instructions, wrapped to the screen; up and down scroll, other keys leave. */
	final void drawHelp(Graphics g) {
		if (helpLines == null) {
			// Wrapped once and kept for later visits. 166 leaves a 5 px margin on each side.
			helpLines = wrap(GameData.getLabel(27), 166);
		}
		// The lines that fit in 180 px: with a font 15 px high, 12 lines.
		int page = 180 / font.getHeight();
		// Down stops once the last line is on the page.
		if (isPressed((byte) 13) && helpLine + page < helpLines.size()) {
			helpLine++;
		} else if (isPressed((byte) 11) && helpLine > 0) {
			helpLine--;
		} else if (keyLatch != 0 && !isPressed((byte) 11) && !isPressed((byte) 13)) {
			goTo((byte) 4);
		}
		clear(g, GameData.getLabel(6));
		g.setColor(0xFFFFFF);
		for (int i = 0; i < page && helpLine + i < helpLines.size(); i++) {
			g.drawString((String) helpLines.elementAt(helpLine + i), 5, 40 + i * font.getHeight(), Graphics.LEFT | Graphics.TOP);
		}
	}

	/**
	 * Lines break at each newline, then at the last space that fits the width. A word wider than
	 * the width is cut between characters.
	 */
	private static Vector wrap(String text, int width) {
		Vector lines = new Vector();
		int start = 0;
		while (start < text.length()) {
			int end = text.indexOf('\n', start);
			if (end < 0) {
				end = text.length();
			}
			int fit = end;
			while (font.substringWidth(text, start, fit - start) > width) {
				int space = text.lastIndexOf(' ', fit - 1);
				// A space found at or before start would give an empty line, so the line is
				// shortened by one character instead.
				fit = space > start ? space : fit - 1;
			}
			lines.addElement(text.substring(start, fit));
			// The newline or space at the break is skipped; a cut word goes on from the cut.
			start = fit == end || text.charAt(fit) == ' ' ? fit + 1 : fit;
		}
		return lines;
	}

	/**
	 * State 13, the options: the difficulty, and the stage a new game starts at (PassStage).
	 * Left, right and fire change the selected row; fire on OK leaves.
	 */
	final void drawOptions(Graphics g) {
		optionIndex = select(optionIndex, 3);
		boolean change = isPressed((byte) 10) || isPressed((byte) 12) || isPressed((byte) 14);
		if (change && optionIndex == 0) {
			hardMode = !hardMode;
		} else if (change && optionIndex == 1) {
			// Cycles over 1 to stageCount. With 3 stages, left from 1 gives (1 + 3 - 2) % 3 + 1 =
			// 3, and right from 3 gives 3 % 3 + 1 = 1.
			GameData.startStage = (byte) (isPressed((byte) 10) ? (GameData.startStage + GameData.stageCount - 2) % GameData.stageCount + 1 : GameData.startStage % GameData.stageCount + 1);
		} else if (optionIndex == 2 && isPressed((byte) 14)) {
			goTo((byte) 4);
		}
		clear(g, GameData.getLabel(5));
		drawRows(g, new String[] {GameData.getLabel(22) + ": " + GameData.getLabel(hardMode ? 24 : 23), GameData.getLabel(15) + ": " + GameData.startStage, GameData.getLabel(19)}, optionIndex);
	}

	/** State 15: a score that enters the rank; a key goes on to the name entry. */
	final void drawScore(Graphics g) {
		clear(g, GameData.getLabel(4));
		g.setColor(0xFFFFFF);
		g.drawString(String.valueOf(score), 88, 80, Graphics.HCENTER | Graphics.TOP);
		g.drawString(GameData.getLabel(11), 88, 150, Graphics.HCENTER | Graphics.TOP);
		if (keyLatch != 0) {
			// Each entry starts from "AAA".
			name = new char[] {'A', 'A', 'A'};
			nameIndex = 0;
			goTo((byte) 14);
		}
	}

	/** State 14: up and down change a letter, left and right choose one, fire enters the name. */
	final void drawNameEntry(Graphics g) {
		if (isPressed((byte) 11)) {
			// Letters wrap: up from Z gives A, and down from A gives Z.
			name[nameIndex] = name[nameIndex] == 'Z' ? 'A' : (char) (name[nameIndex] + 1);
		} else if (isPressed((byte) 13)) {
			name[nameIndex] = name[nameIndex] == 'A' ? 'Z' : (char) (name[nameIndex] - 1);
		} else if (isPressed((byte) 10)) {
			nameIndex = (nameIndex + name.length - 1) % name.length;
		} else if (isPressed((byte) 12)) {
			nameIndex = (nameIndex + 1) % name.length;
		} else if (isPressed((byte) 14)) {
			enterRank(new String(name), score);
			goTo((byte) 9);
		}
		clear(g, GameData.getLabel(21));
		for (int i = 0; i < name.length; i++) {
			g.setColor(i == nameIndex ? 0xFFFF00 : 0xFFFFFF);
			g.drawChar(name[i], 68 + i * 20, 90, Graphics.HCENTER | Graphics.TOP);
		}
		g.drawString(GameData.getLabel(19), 88, 150, Graphics.HCENTER | Graphics.TOP);
	}

	/** State 17: the main menu that Return leads to has its cursor on Continue. */
	final void updatePause() {
		menuIndex = 1;
	}
}
