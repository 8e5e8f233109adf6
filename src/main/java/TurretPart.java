/**
 * One gun of a unit: the Bullet type it fires (-1 fires nothing), the damage the bullet does and
 * its speed in hundredths of a pixel per frame. The unit tables give the speed in whole pixels.
 */
public final class TurretPart {

	byte kind;
	byte damage;
	int speed;

	public TurretPart(byte kind, byte damage, byte speed) {
		this.kind = kind;
		this.damage = damage;
		// Whole pixels to hundredths: 3 gives 300, and the largest byte, 127, gives 12700.
		this.speed = speed * 100;
	}
}
