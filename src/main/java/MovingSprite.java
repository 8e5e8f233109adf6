/**
 * A pickup that each update moves by its velocity, bounces off the screen edges while bounces
 * remain, applies its effect to Game's player and counters on overlap, and is hidden once it
 * passes an edge in its collision mask. Positions are in hundredths of a pixel on a 176 by 208
 * pixel screen and are kept in Sprite's fields alongside Game's static state. The type sets size,
 * motion and effect: 0 raises strength, 1 adds bombs, 2 raises fire power, and 3 and 4 add score.
 */
public final class MovingSprite extends Sprite {

    /**
     * Edge bits for hitsBounds: 1 is left, 2 top, 4 bottom and 8 right, so 0xf tests all four.
     */
    private int collisionMask;

    int bonus;
    int step;

    private byte hitTimer = 0;
    /**
     * Bounces left before the sprite may drift off screen; each edge contact uses one.
     */
    private byte bounceCount;

    public MovingSprite(int x, int y, int type, int step) {

        posX = x;
        posY = y;
        collisionMask = 0xf;
        state = 1;
        // Sideways direction is random at 300 per update; vertically it moves up if it starts
        // below y 10400 and down otherwise.
        velocityX = (short) (Game.nextRandom() % 2 == 0 ? -300 : 300);
        velocityY = (short) (posY > 10400 ? -300 : 300);
        bounceCount = 6;

        this.step = step;
        this.type = (byte) type;

        switch (type) {
        case 0:
        case 2:
            halfWidth = 800;
            halfHeight = 800;
            break;
        case 1:
            halfWidth = 400;
            halfHeight = 800;
            break;
        case 3:
            halfWidth = 500;
            halfHeight = 800;
            velocityX = 0;
            velocityY = 200;
            bounceCount = 0;
            // only leaving through the bottom edge removes it
            collisionMask = 4;
            break;
        case 4:
            halfWidth = 300;
            halfHeight = 300;
            velocityX = 0;
            velocityY = 200;
            bounceCount = 0;
            collisionMask = 4;
            break;
        }

    }

    public final void update() {
        if (state == 2) {
            // A hit sprite stays shown for hitTimer updates, 10 when set below, then becomes
            // hidden without moving.
            hitTimer--;
            if (hitTimer == 0) {
                state = 0;
            }
            return;
        }

        posX += velocityX;
        posY += velocityY;

        // bounce off the screen edges while bounces remain
        if (bounceCount > 0) {
            if (posX - halfWidth <= 0) {
                velocityX = (short) Math.abs(velocityX);
                bounceCount--;
            }
            if (posX + halfWidth >= 176 * 100) {
                velocityX = (short) -Math.abs(velocityX);
                bounceCount--;
            }
            // Vertical bounces use fixed margins of 20 pixels at the top and 10 at the bottom, not
            // the sprite's half height.
            if (posY - 2000 <= 0) {
                velocityY = (short) Math.abs(velocityY);
                bounceCount--;
            }
            if (posY + 1000 >= 208 * 100) {
                velocityY = (short) -Math.abs(velocityY);
                bounceCount--;
            }
        }

        //collision check
        boolean hit = false;
        // Players in state 0 or 6 cannot collect.
        if (Game.player.state != 0 && Game.player.state != 6
                && overlaps(Game.player)) {
            hit = true;
            switch (type) {
            case 0:
                Game.savedStrength = Game.player.strength;
                // Strength grows by step, capped at 20; for example, 18 with step 3 gives 20. Only
                // when strength is already 20 does the current bonus go to the score instead.
                if (Game.player.strength < 20) {
                    Game.player.strength += step;
                    if (Game.player.strength > 20) {
                        Game.player.strength = 20;
                    }
                    Game.displayStrength = (byte) Game.player.strength;
                } else {
                    Game.score += bonus;
                }
                break;
            case 1:
                Game.savedBombs = Game.bombs;
                if (Game.bombs < 5) {
                    Game.bombs += step;
                } else {
                    Game.score += bonus;
                }
                break;
            case 2:
                // Values saved before the change let the second switch tell a pickup taken while
                // already maxed from one that just reached the maximum.
                Game.savedFirePower = Game.firePower;
                Game.player.raiseFirePower();
                //if already at full fire power, give score bonus
                if (Game.firePower % 10 >= 2) {
                    Game.score += bonus;
                }
                break;
            case 3:
            case 4:
                Game.score += step;
                break;
            }
        }

        if (hit) {
            switch (type) {
            case 0:
                // Only a pickup taken while already maxed stays visible as a hit and gives a
                // fixed bonus, which it shows; otherwise it disappears at once.
                if (Game.player.strength >= 20 &&
                        Game.savedStrength >= 20) {
                    // For example, strength 20 before and after keeps the sprite shown for 10
                    // updates and adds 1500, while 18 raised to 20 hides it at once.
                    state = 2;
                    hitTimer = 10;
                    bonus = 1500;
                    Game.score += bonus;
                } else {
                    state = 0;
                }
                break;
            case 1:
                if (Game.bombs >= 5 &&
                        Game.savedBombs >= 5) {
                    state = 2;
                    hitTimer = 10;
                    bonus = 2000;
                    Game.score += bonus;
                } else {
                    state = 0;
                }
                break;
            case 2:
                if (Game.firePower % 10 >= 2 &&
                        Game.savedFirePower >= 2) {
                    state = 2;
                    hitTimer = 10;
                    bonus = 1000;
                    Game.score += bonus;
                } else {
                    state = 0;
                }
                break;
            case 3:
            case 4:
                state = 2;
                hitTimer = 10;
                break;
            default:
                state = 0;
            }
        }

        //check if hit bounds
        if (this.hitsBounds(collisionMask)) {
            // Bounds are tested after the move and hit handling, on the edges in collisionMask
            // only.
            state = 0;
        }
    }
}
