/**
 * Base class for objects moving on the game screen.
 */
public abstract class Sprite {

    /**
     * Points the velocity at the target with length about speed, e.g. speed 300 and delta (3000,
     * 4000) give (180, 240). On a zero distance it heads left at full speed.
     */
    public final void steerToward(int speed, Sprite target) {
        int deltaX = target.posX - posX;
        int deltaY = target.posY - posY;
        int distance = Game.sqrt(deltaX * deltaX + deltaY * deltaY);
        //intended direction for velocity X and Y
        if (distance == 0) {
            velocityX = (short) (-speed);
            velocityY = 0;
        } else {
            velocityX = (short) (speed * deltaX / distance);
            velocityY = (short) (speed * deltaY / distance);
        }
    }

    /**
     * How far from its gun a bullet of the type starts, in hundredths of a pixel; 0 gives 900, 1
     * and 2 give 1200, 3 to 5 give 400, and others 0.
     */
    protected static int muzzleOffset(int type) {
        int value = 0;

        switch(type) {
        case 0:
            value = 9;
            break;
        case 1:
            value = 12;
            break;
        case 2:
            value = 12;
            break;
        case 3:
        case 4:
        case 5:
            value = 4;
            break;
        default:
            break;
        }
        return value * 100;
    }

    //x,y are center coords
    //width, height are border distances, computed as half of their real values
    short halfWidth;
    short halfHeight;
    short velocityX;
    short velocityY;
    //0 - hidden, 1 - active, 2 - hit, hidden after a short delay
    byte state;

    int posX;
    int posY;

    byte type;

    byte damage;

    /**
     * Checks whether the sprite has left the screen.
     * @param spec specifies which edge to test for bounds.
     */
    public final boolean hitsBounds(int spec) {
        if ((spec & 1) == 1) {
            //left edge
            if (posX + halfWidth < 0) {
                return true;
            }
        }
        if ((spec >>> 1 & 1) == 1) {
            //top edge
            if (posY + halfHeight < 0) {
                return true;
            }
        }
        if ((spec >>> 2 & 1) == 1) {
            //bottom edge
            if (posY - halfHeight > 208 * 100) {
                return true;
            }
        }
        if ((spec >>> 3 & 1) == 1) {
            //right edge
            if (posX - halfWidth > 176 * 100) {
                return true;
            }
        }
        return false;
    }

    /**
     * Box test on centre distances against the summed half sizes; boxes that just touch do not
     * count.
     */
    public final boolean overlaps(Sprite sprite) {

        int xDistance = Math.abs(posX - sprite.posX);
        int yDistance = Math.abs(posY - sprite.posY);
        int xMax = halfWidth + sprite.halfWidth;
        int yMax = halfHeight + sprite.halfHeight;
        if (xDistance < xMax && yDistance < yMax) {
           return true;
        }

        return false;
    }

}
