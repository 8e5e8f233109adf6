/*
 * Runs one frame of a vertical shooter for each call to paint, as a state machine keyed by
 * currentState(). It covers resource loading, the stage intro, in-play update and drawing, pause,
 * and the victory and failure screens. During play, positions are kept in hundredths of a pixel,
 * and a stage script of waves drives spawning through per-group countdowns in spawnTimers. The
 * next wave starts only after every enemy of the current one is gone. The play state updates
 * shots, enemies, spawning and the player first, then draws background, pickups, enemies, player,
 * bullets and HUD in that order, so later layers cover earlier ones.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends Game {

	private SpriteSheet roleSprite = null;
	private SpriteSheet roleBurstSprite;
	private SpriteSheet superRoleSprite = null;
	/**
	 * Indices 0-6 are loaded once at startup; 7-9 are replaced at each stage start with only the
	 * current stage's sheet.
	 */
	private SpriteSheet[] enemySprites = new SpriteSheet[10];
	private SpriteSheet[] gunSprites = new SpriteSheet[7];
	private SpriteSheet burstSprite;
	private SpriteSheet[] itemSprites = new SpriteSheet[5];
	private SpriteSheet bombSprite;
	private Image bombIcon;
	private Image hpFrame;
	/**
	 * Four x/y pixel positions for the bomb blasts, chosen when a bomb is triggered and drawn
	 * while bombTimer is above zero.
	 */
	private int[][] bombPositions = new int[4][2];
	/**
	 * One row per layer as {x, y, step per frame}, filled from the stage config; only row 0 is
	 * drawn here.
	 */
	private int[][] backgroundScroll = new int[3][3];
	private boolean waveActive;
	private byte currentWave;
	private short waveDelay = 0;
	/**
	 * Rows indexed like the wave's groups: [0] frames left before the next spawn, [1] reload
	 * period, [2] spawns issued so far; row 0 is unused because wave row 0 is the start delay.
	 */
	private byte[][] spawnTimers;
	private byte spawnedCount;
	private byte totalSpawn;
	private byte waveLength;
	/**
	 * Frames to wait after the last wave is issued and cleared before the player flies off; a
	 * stage start sets it to 15, and while it is nonzero state 5 means entering rather than
	 * leaving.
	 */
	private byte phaseDelay = 30;



	public GameScreen(GameMIDlet midlet) {
		super(midlet);
		currentWave = 0;
		waveActive = true;
		spawnTimers = null;
		spawnedCount = 0;
		totalSpawn = 0;
		waveLength = 0;
	}

	/**
	 * Each position gets a frame shifted by its index, (frameIndex + i) % 5, so neighbouring
	 * blasts are out of step; positions are offsets from the centre px, py.
	 */
	private void drawFrames(Graphics g, int[][] positions, int frameIndex, int px, int py) {
		for (int i = 0; i < positions.length; i++) {
			burstSprite.drawFrame((frameIndex + i) % 5, g, px + positions[i][0], py + positions[i][1]);
		}
	}

	/**
	 * Each loop stops as soon as it has drawn as many entries as the live count, so the counts
	 * must match the non-null slots or trailing shots go undrawn.
	 */
	private void drawBullets(Graphics g) {
		int drawn = 0;
		for (int i = 0; i < shots.length; i++) {
			if (shots[i] != null) {
				shots[i].draw(g, gunSprites[shots[i].type]);
				drawn++;
			}
			if (drawn >= shotCount) break;
		}
		drawn = 0;
		for (int i = 0; i < enemyShots.length; i++) {
			if (enemyShots[i] != null) {
				enemyShots[i].draw(g, gunSprites[enemyShots[i].type]);
				drawn++;
			}
			if (drawn >= enemyShotCount) break;
		}
	}

	/**
	 * Types 7, 8 and 9 flicker for 50 frames, drawing the body on even frames and two or four
	 * bursts on odd frames. Other types play their burst sheet once. Every case ends by setting
	 * state 0, so the update loop removes the object.
	 */
	private void drawEffect(Graphics g, Enemy enemy) {
		switch (enemy.type) {
			case 7:
				if (enemy.explosionFrame % 2 == 0) {
					enemy.draw(g, enemySprites[enemy.type]);
				} else {
					drawFrames(g, new int[][]{{-9, 2}, {10, -4}}, enemy.explosionFrame, enemy.posX / 100, enemy.posY / 100);
				}
				enemy.explosionFrame++;
				if (enemy.explosionFrame == 50) enemy.state = 0;
				return;
			case 8:
				if (enemy.explosionFrame % 2 == 0) {
					enemy.draw(g, enemySprites[enemy.type]);
				} else {
					drawFrames(g, new int[][]{{-9, 2}, {10, -4}}, enemy.explosionFrame, enemy.posX / 100, enemy.posY / 100);
				}
				enemy.explosionFrame++;
				if (enemy.explosionFrame == 50) enemy.state = 0;
				return;
			case 9:
				if (enemy.explosionFrame % 2 == 0) {
					enemy.draw(g, enemySprites[enemy.type]);
				} else {
					drawFrames(g, new int[][]{{-12, 12}, {-15, -9}, {13, 11}, {14, -10}}, enemy.explosionFrame, enemy.posX / 100, enemy.posY / 100);
				}
				enemy.explosionFrame++;
				if (enemy.explosionFrame == 50) enemy.state = 0;
				return;
			case 100:
				roleBurstSprite.drawFrame(enemy.explosionFrame, g, enemy.posX / 100, enemy.posY / 100);
				enemy.explosionFrame++;
				if (enemy.explosionFrame == roleBurstSprite.frameCount) enemy.state = 0;
				return;
			default:
				// With a 4-frame sheet, frames 0-3 are shown and state becomes 0 on the fourth
				// call, so the effect lasts four paints.
				burstSprite.drawFrame(enemy.explosionFrame, g, enemy.posX / 100, enemy.posY / 100);
				enemy.explosionFrame++;
				if (enemy.explosionFrame == burstSprite.frameCount) enemy.state = 0;
				return;
		}
	}

	/**
	 * State 6 marks an exploding enemy, which shows its effect instead of its sprite.
	 */
	private void drawEnemies(Graphics g) {
		int drawn = 0;
		for (int i = 0; i < enemies.length; i++) {
			if (enemies[i] != null) {
				if (enemies[i].state == 6) {
					drawEffect(g, enemies[i]);
				} else {
					enemies[i].draw(g, enemySprites[enemies[i].type]);
					// The invulnerable frames are spent only while the enemy is drawn normally, not
					// during its explosion.
					if (enemies[i].invulnerableFrames > 0) enemies[i].invulnerableFrames--;
				}
				drawn++;
			}
			if (drawn >= enemyCount) break;
		}
	}

	private void drawPlayer(Graphics g) {
		// The centre blast at 88, 100 is drawn in addition to the four random ones.
		if (bombTimer > 0) {
			for (int i = 0; i < bombPositions.length; i++) {
				bombSprite.drawFrame(bombTimer % 5, g, bombPositions[i][0], bombPositions[i][1]);
			}
			bombSprite.drawFrame(bombTimer % 5, g, 88, 100);
		}
		// State 0 means the player is dead and waiting to respawn, so nothing is drawn.
		if (player.state == 0) return;
		// While invulnerable the player alternates between the normal and the super sheet
		// every frame.
		if (player.invulnerableFrames == 0) {
			if (player.state != 6) {
				player.draw(g, roleSprite);
			} else {
				drawEffect(g, player);
			}
		} else if (player.invulnerableFrames % 2 == 0) {
			player.draw(g, roleSprite);
		} else {
			player.draw(g, superRoleSprite);
		}
	}

	private void drawHud(Graphics g) {
		// Three pixels of bar per point of strength, starting at x 26.
		int barWidth = player.strength * 3;
		g.setClip(0, 0, 176, 208);
		g.setColor(0xFF00);
		g.fillRect(26, 2, barWidth, 6);
		g.setColor(0xFF0000);
		// Drawing the score in red one pixel right of the yellow copy gives it a shadow.
		g.drawString(String.valueOf(score), 166, 4, Graphics.RIGHT | Graphics.TOP);
		g.setColor(0xFFFF00);
		g.drawString(String.valueOf(score), 165, 4, Graphics.RIGHT | Graphics.TOP);
		// hpDisplay trails the real bar, losing one pixel per frame, so recent damage shows as a
		// shrinking red segment. For example, strength 10 and hpDisplay 36 show 30 green and 6 red
		// pixels.
		if (hpDisplay > player.strength * 3) {
			g.setColor(0xFF0000);
			g.fillRect(barWidth + 26, 2, hpDisplay - barWidth, 6);
			hpDisplay--;
		}
		for (int i = 0; i < bombs; i++) {
			g.drawImage(bombIcon, 5 + i * 23, 205, Graphics.LEFT | Graphics.BOTTOM);
			// Breaking after index 6 caps the row at seven icons even when more bombs are held.
			if (i >= 6) break;
		}
		g.drawImage(hpFrame, 0, 0, Graphics.LEFT | Graphics.TOP);
		g.setColor(0xFF00);
		// Shows reserve lives, one less than lives, since the player on screen counts as one.
		g.drawString(String.valueOf(lives > 0 ? lives - 1 : 0), 11, 5, Graphics.LEFT | Graphics.TOP);
	}

	// Row 0 of a wave holds its start delay; each later row describes one spawn group.
	private void startWave(byte waveIndex) {
		waveActive = true;
		spawnedCount = 0;
		// totalSpawn is the sum of the counts in column 1 of each group row; the wave ends issuing
		// when spawnedCount reaches it.
		waveLength = (byte) waves[waveIndex].length;
		totalSpawn = 0;
		for (int i = 1; i < waveLength; i++) {
			totalSpawn += waves[waveIndex][i][1];
		}
		waveDelay = (short) waves[waveIndex][0][0];
		for (int i = 1; i < waveLength; i++) {
			// An optional fourth column delays a group's first spawn by ten frames per unit;
			// three-column groups spawn on the first active frame.
			if (waves[waveIndex][i].length == 4) {
				spawnTimers[i][0] = (byte) (waves[waveIndex][i][3] * 10);
			} else {
				spawnTimers[i][0] = 0;
			}
			spawnTimers[i][1] = wavePeriod(waves[waveIndex][i][0]);
			spawnTimers[i][2] = 0;
		}
	}

	public final void paint(Graphics g) {
		// The finally block clears keyLatch after every paint, so a press is acted on in at most
		// one frame; an exception drops the rest of that frame.
		try {
			g.setClip(0, 0, 176, 208);
			g.setFont(font);
			// Set to 1 once a state change happens mid-frame, so the rest of the frame's updating
			// and drawing is skipped.
			int changed = 0;
			switch (currentState()) {
				case 2:
					// Loading is spread over several paints, one batch per stateTick, with a
					// progress bar drawn each time. Ticks 8 to 11 load nothing, and tick 12 sets
					// initialized, so the next paint starts the game. stage is set one below the
					// start stage because the intro state increments it.
					if (initialized) {
						stateTick = 0;
						started = true;
						player = new Enemy(88, 218);
						lives = 3;
						score = 0;
						stage = (byte) (GameData.startStage - 1);
						stateTimer = 20;
						goTo((byte) 7);
					} else {
						switch (stateTick++) {
							case 0:
								roleSprite = new SpriteSheet("/role.png", 10, 21, 11);
								roleBurstSprite = new SpriteSheet("/roleb.png", 6, 21, 11);
								superRoleSprite = new SpriteSheet("/superrole.png", 10, 21, 11);
								enemySprites[0] = new SpriteSheet("/enemy0.png", 1, 15, 16);
								enemySprites[1] = new SpriteSheet("/enemy1.png", 1, 13, 16);
								break;
							case 1:
								enemySprites[2] = new SpriteSheet("/enemy2.png", 1, 16, 15);
								enemySprites[3] = new SpriteSheet("/enemy3.png", 1, 10, 11);
								enemySprites[4] = new SpriteSheet("/enemy4.png", 1, 11, 12);
								break;
							case 2:
								enemySprites[5] = new SpriteSheet("/enemy5.png", 1, 13, 11);
								enemySprites[6] = new SpriteSheet("/enemy6.png", 1, 24, 23);
								break;
							case 3:
								gunSprites[0] = new SpriteSheet("/pf.png", 1, 1, 4);
								gunSprites[1] = new SpriteSheet("/pf1.png", 1, 0, 10);
								gunSprites[2] = new SpriteSheet("/pf2.png", 2, 1, 5);
								gunSprites[3] = new SpriteSheet("/gun1.png", 1, 3, 3);
								break;
							case 4:
								gunSprites[4] = new SpriteSheet("/gun2.png", 1, 2, 2);
								gunSprites[5] = new SpriteSheet("/gun3.png", 1, 3, 3);
								gunSprites[6] = new SpriteSheet("/gun4.png", 1, 3, 4);
								itemSprites[0] = new SpriteSheet("/addhp.png", 2, 8, 8);
								break;
							case 5:
								itemSprites[2] = new SpriteSheet("/addfire.png", 2, 8, 8);
								itemSprites[1] = new SpriteSheet("/addbomb.png", 3, 4, 8);
								itemSprites[4] = new SpriteSheet("/addscore0.png", 3, 4, 4);
								itemSprites[3] = new SpriteSheet("/addscore1.png", 3, 5, 8);
								bombSprite = new SpriteSheet("/bomb1.png", 4, 21, 105);
								break;
							case 6:
								burstSprite = new SpriteSheet("/burst.png", 4, 16, 16);
								effectSheet = new SpriteSheet("/hurt.png", 3, 7, 14);
								break;
							case 7:
								hpFrame = loadImage("/hpframe.png");
								bombIcon = loadImage("/havebomb.png");
								break;
							case 12:
								initialized = true;
								break;
						}
						g.setColor(0);
						g.fillRect(0, 0, 176, 208);
						g.setColor(0xFFFFFF);
						// The bar grows 10 pixels per tick up to 100 pixels, reached at tick 10.
						g.fillRect(38, 100, (stateTick > 10 ? 10 : stateTick) * 10, 5);
					}
					break;
				case 5:
					// keyLatch must be nonzero, so each action needs a fresh press.
					if (keyLatch != 0 && isPressed((byte) 17)) {
						goTo((byte) 4);
						changed = 1;
						returnFlag = 1;
					} else if (keyLatch != 0 && isPressed((byte) 18)) {
						goTo((byte) 17);
						changed = 1;
					} else if (keyLatch != 0 && player.state == 4 && isPressed((byte) 9) && bombTimer == 0 && bombs > 0) {
						// One blast in each quarter of the screen
						bombTimer = 10;
						bombPositions[0][0] = randomBetween(30, 46);
						bombPositions[0][1] = randomBetween(50, 70);
						bombPositions[1][0] = randomBetween(110, 46);
						bombPositions[1][1] = randomBetween(50, 70);
						bombPositions[2][0] = randomBetween(30, 46);
						bombPositions[2][1] = randomBetween(140, 170);
						bombPositions[3][0] = randomBetween(110, 46);
						bombPositions[3][1] = randomBetween(140, 170);
						bombs--;
					}
					if (changed == 0) {
						byte activeEnemies = 0;
						int activeShots = 0;
						int activeItems = 0;
						// Each update loop nulls an entry whose state became 0 and decrements the
						// live count. It then breaks once it has seen as many survivors as that
						// count.
						for (activeShots = 0; activeShots < shots.length; activeShots++) {
							if (shots[activeShots] != null) {
								shots[activeShots].update();
								if (shots[activeShots].state == 0) {
									shots[activeShots] = null;
									shotCount--;
								} else {
									activeItems++;
								}
							}
							if (activeItems >= shotCount) break;
						}
						activeItems = 0;
						for (activeShots = 0; activeShots < enemyShots.length; activeShots++) {
							if (enemyShots[activeShots] != null) {
								enemyShots[activeShots].update();
								if (enemyShots[activeShots].state == 0) {
									enemyShots[activeShots] = null;
									enemyShotCount--;
								} else {
									activeItems++;
								}
							}
							if (activeItems >= enemyShotCount) break;
						}
						for (activeShots = 0; activeShots < enemies.length; activeShots++) {
							if (enemies[activeShots] != null) {
								enemies[activeShots].update();
								if (enemies[activeShots].state == 0) {
									enemies[activeShots] = null;
									enemyCount--;
									// The next wave starts only when the last enemy of the current
									// one is removed and all of its spawns have been issued. After
									// the last wave, currentWave equals waves.length and no wave is
									// started.
									if (enemyCount == 0 && !waveActive) {
										currentWave++;
										if (currentWave < waves.length) {
											startWave(currentWave);
										}
									}
								} else {
									activeEnemies++;
								}
							}
							if (activeEnemies >= enemyCount) break;
						}
						// waveDelay counts down first. Then each group fires when its timer
						// reaches zero, resets the timer to its period, and counts the spawn. A
						// group with period 8 spawns every 9 frames, since the timer is
						// decremented from 8 to 0 before the next spawn.
						if (waveActive) {
							if (waveDelay == 0) {
								for (byte ti = 1; ti < waveLength; ti++) {
									if (spawnTimers[ti][0] == 0) {
										if (spawnTimers[ti][2] < waves[currentWave][ti][1]) {
											spawnTimers[ti][0] = spawnTimers[ti][1];
											spawnTimers[ti][2]++;
											spawnedCount++;
											spawnEnemy(waves[currentWave][ti][0], waves[currentWave][ti][2]);
										}
									} else {
										spawnTimers[ti][0]--;
									}
								}
								if (spawnedCount >= totalSpawn) {
									waveActive = false;
								}
							} else {
								waveDelay--;
							}
						}
						// When every wave is done, phaseDelay counts down and then a controllable
						// player is switched to state 5 to fly off the top.
						if (currentWave == waves.length) {
							if (phaseDelay == 0) {
								if (player.state == 4) {
									player.state = 5;
								}
							} else {
								phaseDelay--;
							}
						}
						if (fireTimer > 0) {
							fireTimer--;
						}
						if (player.invulnerableFrames > 0) {
							player.invulnerableFrames--;
						}
						switch (player.state) {
							case 0:
								// spawnTimer is the respawn countdown. When it expires a life is
								// spent, and the last life ends in the failure screen.
								spawnTimer--;
								if (spawnTimer == 0) {
									lives--;
									if (lives == 0) {
										goTo((byte) 16);
										changed = 1;
										returnFlag = 0;
									} else {
										player = new Enemy(88, 218);
									}
								}
								break;
							case 4:
								if (isHeld((byte) 11)) {
									// Limits keep the player between 25 and 173 pixels vertically
									// and 23 and 164 horizontally; leftFrame and rightFrame step
									// toward 5 and 9 while a direction is held and reset to 2 and
									// 6 otherwise.
									if (player.posY > 2500) player.posY -= player.velocityY;
								} else if (isHeld((byte) 13) && player.posY < 17300) {
									player.posY += player.velocityY;
								}
								if (isHeld((byte) 10)) {
									moveDir = 1;
									if (leftFrame < 5) leftFrame++;
									if (player.posX > 2300) player.posX -= player.velocityX;
								} else if (isHeld((byte) 12)) {
									moveDir = 2;
									if (rightFrame < 9) rightFrame++;
									if (player.posX < 16400) player.posX += player.velocityX;
								} else {
									moveDir = 0;
									leftFrame = 2;
									rightFrame = 6;
								}
								// A shot pattern fires whenever fireTimer has run out, then
								// fireTimer is reloaded from fireDelay.
								if (fireTimer <= 0) {
									player.updateAttackPattern();
									fireTimer = fireDelay;
								}
								// While a bomb runs, every enemy in state 1 is sent to state 5
								// each frame and all enemy shots are removed.
								if (bombTimer > 0) {
									bombTimer--;
									int cleared = 0;
									for (int ci = 0; ci < enemies.length; ci++) {
										if (enemies[ci] != null) {
											if (enemies[ci].state == 1) {
												setEnemyState(enemies[ci], (byte) 5);
											}
											cleared++;
										}
										if (cleared >= enemyCount) break;
									}
									cleared = 0;
									for (int ci = 0; ci < enemyShots.length; ci++) {
										if (enemyShots[ci] != null) {
											enemyShots[ci] = null;
											cleared++;
										}
										if (cleared >= enemyShotCount) break;
									}
									enemyShotCount = 0;
								}
								break;
							case 5:
								if (bombTimer > 0) {
									bombTimer--;
								}
								// The player moves up five pixels a frame. On entry from y 218 the
								// player becomes controllable below 148, after 15 frames. On exit,
								// once phaseDelay is zero and the player is above -20, play moves
								// to the next stage or to victory after the last stage.
								player.posY -= 500;
								if (phaseDelay == 0) {
									if (player.posY < -2000) {
										switchTo(stage < GameData.stageCount ? (byte) 7 : (byte) 12);
										changed = 1;
									}
								} else if (player.posY < 14800) {
									player.state = 4;
								}
								break;
						}
						if (changed == 0) {
							activeItems = 0;
							for (activeEnemies = 0; activeEnemies < pickups.length; activeEnemies++) {
								if (pickups[activeEnemies] != null) {
									pickups[activeEnemies].update();
									if (pickups[activeEnemies].state == 0) {
										pickups[activeEnemies] = null;
										pickupCount--;
									} else {
										activeItems++;
									}
								}
								if (activeItems >= pickupCount) break;
							}
							// With a step of 0 the background is fixed; otherwise it scrolls down,
							// wraps to 0 at 208, and draws a second copy one image height above to
							// fill the gap. With height 300 and y 100, the second copy goes at
							// -200.
							if (backgrounds[0] != null) {
								if (backgroundScroll[0][2] == 0) {
									g.drawImage(backgrounds[0], backgroundScroll[0][0], backgroundScroll[0][1], Graphics.LEFT | Graphics.TOP);
								} else {
									// Scrolling background wraps around and is drawn twice at the seam
									backgroundScroll[0][1] += backgroundScroll[0][2];
									if (backgroundScroll[0][1] >= 208) backgroundScroll[0][1] = 0;
									g.drawImage(backgrounds[0], backgroundScroll[0][0], backgroundScroll[0][1], Graphics.LEFT | Graphics.TOP);
									if (backgroundScroll[0][1] > 208 - backgrounds[0].getHeight()) {
										g.drawImage(backgrounds[0], backgroundScroll[0][0], backgroundScroll[0][1] - backgrounds[0].getHeight(), Graphics.LEFT | Graphics.TOP);
									}
								}
							}
							activeItems = 0;
							for (activeEnemies = 0; activeEnemies < pickups.length; activeEnemies++) {
								if (pickups[activeEnemies] != null) {
									MovingSprite item = pickups[activeEnemies];
									SpriteSheet sprite = itemSprites[pickups[activeEnemies].type];
									// State 2 shows the pickup's value as text blinking red and
									// yellow, clipped to a 30 by 15 box; types 3 and 4 show step,
									// others bonus.
									if (item.state == 2) {
										g.setClip(item.posX / 100, (item.posY - item.halfHeight) / 100, 30, 15);
										g.setColor(frameCounter % 2 == 0 ? 0xFF0000 : 0xFFFF00);
										if (item.type != 3 && item.type != 4) {
											g.drawString(String.valueOf(item.bonus), item.posX / 100, (item.posY - item.halfHeight) / 100, Graphics.LEFT | Graphics.TOP);
										} else {
											g.drawString(String.valueOf(item.step), item.posX / 100, (item.posY - item.halfHeight) / 100, Graphics.LEFT | Graphics.TOP);
										}
									} else {
										sprite.drawFrame(g, item.posX / 100, item.posY / 100);
									}
									activeItems++;
								}
								if (activeItems >= pickupCount) break;
							}
							drawEnemies(g);
							drawPlayer(g);
							drawBullets(g);
							drawHud(g);
						}
					}
					break;
				case 7:
					// The intro text is drawn only on the first of its 20 frames; later frames
					// just count down. Only stages 0 to 2 have a caption.
					if (stateTimer == 20) {
						clearBoard();
						g.setColor(0);
						g.fillRect(0, 0, 176, 208);
						g.setColor(0xFFFFFF);
						switch (stage) {
							case 0:
								g.drawString("Stage 1", 88, 80, Graphics.HCENTER | Graphics.TOP);
								break;
							case 1:
								g.drawString("Stage 2", 88, 80, Graphics.HCENTER | Graphics.TOP);
								break;
							case 2:
								g.drawString("Stage 3", 88, 80, Graphics.HCENTER | Graphics.TOP);
								break;
						}
					}
					stateTimer--;
					// When the intro ends, stage becomes 1-based, hence stage - 1 when indexing
					// stageConfigs. All object lists and counts are cleared, and the player starts
					// below the screen in state 5 with 40 invulnerable frames.
					if (stateTimer == 0) {
						stage++;
						player.invulnerableFrames = 40;
						player.posX = 8800;
						player.posY = 21800;
						stageCleared = false;
						pickupCount = 0;
						enemyCount = 0;
						enemyShotCount = 0;
						shotCount = 0;
						currentWave = 0;
						phaseDelay = 15;
						player.state = 5;
						bombTimer = 0;
						for (int ti = 0; ti < enemies.length; ti++) {
							enemies[ti] = null;
						}
						for (int ti = 0; ti < enemyShots.length; ti++) {
							enemyShots[ti] = null;
						}
						for (int ti = 0; ti < shots.length; ti++) {
							shots[ti] = null;
						}
						for (int ti = 0; ti < pickups.length; ti++) {
							pickups[ti] = null;
						}
						waves = GameData.getStageScript(stage);
						byte maxLen = 0;
						for (int mi = 0; mi < waves.length; mi++) {
							if (waves[mi].length > maxLen) {
								maxLen = (byte) waves[mi].length;
							}
						}
						// Sized to the longest wave so any wave's group index fits.
						spawnTimers = new byte[maxLen][3];
						startWave(currentWave);
						backgroundScroll[0][0] = 0;
						backgroundScroll[0][1] = GameData.stageConfigs[stage - 1][1];
						backgroundScroll[0][2] = GameData.stageConfigs[stage - 1][2];
						backgroundScroll[1][0] = 0;
						backgroundScroll[1][1] = GameData.stageConfigs[stage - 1][3];
						backgroundScroll[1][2] = GameData.stageConfigs[stage - 1][4];
						backgroundScroll[2][0] = 0;
						backgroundScroll[2][1] = GameData.stageConfigs[stage - 1][5];
						backgroundScroll[2][2] = GameData.stageConfigs[stage - 1][6];
						loadBackgrounds();
						enemySprites[7] = null;
						enemySprites[8] = null;
						enemySprites[9] = null;
						switch (stage) {
							case 1:
								enemySprites[7] = new SpriteSheet("/enemy7.png", 1, 30, 23);
								break;
							case 2:
								enemySprites[8] = new SpriteSheet("/enemy8.png", 1, 57, 30);
								break;
							case 3:
								enemySprites[9] = new SpriteSheet("/enemy9.png", 1, 71, 26);
								break;
						}
						switchTo((byte) 5);
						stateTimer = 20;
					}
					break;
				case 8:
					showTitle();
					break;
				case 3:
					drawTitle(g);
					break;
				case 4:
					drawMainMenu(g);
					break;
				case 11:
					drawHelp(g);
					break;
				case 9:
					drawScores(g);
					break;
				case 13:
					drawOptions(g);
					break;
				case 15:
					drawScore(g);
					break;
				case 12:
					// The result screen is painted once, at 20, then counts down; the prompt from
					// label 11 appears on the paint where the timer drops to 1, and keys are
					// accepted only at 0.
					if (stateTimer == 20) {
						g.setColor(0);
						g.fillRect(0, 0, 176, 208);
						g.setColor(0xFF0000);
						drawText("Victory", 88, 50, g, 0xFF0000, 0xFFFF00, Graphics.HCENTER | Graphics.TOP);
						// A score above rankScores[4] leads to state 15 after the key press;
						// otherwise it returns to state 4.
						if (score > rankScores[4]) {
							g.setColor(0xFF00);
							g.drawString("Your score entered Rank", 88, 150, Graphics.HCENTER | Graphics.TOP);
						} else {
							g.setColor(0xFFFF00);
							g.drawString("Your score does not enter Rank", 88, 150, Graphics.HCENTER | Graphics.TOP);
						}
					}
					if (stateTimer > 0) {
						stateTimer--;
					}
					if (stateTimer == 0 && keyLatch != 0) {
						stage = 0;
						if (score > rankScores[4]) {
							goTo((byte) 15);
						} else {
							goTo((byte) 4);
						}
						returnFlag = 0;
						stateTimer = 20;
					} else if (stateTimer == 1) {
						g.setColor(0xFF0000);
						g.drawString(GameData.getLabel(11), 88, 170, Graphics.HCENTER | Graphics.TOP);
					}
					break;
				case 16:
					if (stateTimer == 20) {
						g.setColor(0);
						g.fillRect(0, 0, 176, 208);
						g.setColor(0xFFFFFF);
						drawText("Failed", 88, 50, g, 0xFF0000, 0xFFFF00, Graphics.HCENTER | Graphics.TOP);
						if (score > rankScores[4]) {
							g.setColor(0xFF00);
							g.drawString("Your score entered Rank", 88, 150, Graphics.HCENTER | Graphics.TOP);
						} else {
							g.setColor(0xFFFF00);
							g.drawString("Your score does not enter Rank", 88, 150, Graphics.HCENTER | Graphics.TOP);
						}
					}
					if (stateTimer > 0) {
						stateTimer--;
					}
					if (stateTimer == 0 && keyLatch != 0) {
						stage = 0;
						if (score > rankScores[4]) {
							goTo((byte) 15);
						} else {
							goTo((byte) 4);
						}
						returnFlag = 0;
						stateTimer = 20;
					} else if (stateTimer == 1) {
						g.setColor(0xFF0000);
						g.drawString(GameData.getLabel(11), 88, 170, Graphics.HCENTER | Graphics.TOP);
					}
					break;
				case 14:
					drawNameEntry(g);
					break;
				case 17:
					// Unlike play, the pause screen checks held keys rather than keyLatch; key 17
					// goes to the menu with returnFlag 1, key 18 resumes.
					if (isHeld((byte) 17)) {
						goTo((byte) 4);
						returnFlag = 1;
					} else if (isHeld((byte) 18)) {
						goTo((byte) 5);
					}
					updatePause();
					g.setColor(0xFFFFFF);
					g.fillRect(48, 62, 80, 24);
					g.fillRect(0, 184, 176, 1);
					g.setColor(0xBBBBBB);
					g.fillRect(0, 185, 176, 23);
					g.setColor(0x255C01);
					// The word Pause blinks, shown only on even frames.
					if (frameCounter % 2 == 0) {
						g.drawString("Pause", 88, 66, Graphics.HCENTER | Graphics.TOP);
					}
					g.setColor(0);
					g.drawString("Return", 0, 204, Graphics.LEFT | Graphics.BOTTOM);
					g.drawString("Continue", 176, 204, Graphics.RIGHT | Graphics.BOTTOM);
					break;
			}
		} catch (Exception ex) {
			return;
		} finally {
			keyLatch = 0;
		}
	}
}
