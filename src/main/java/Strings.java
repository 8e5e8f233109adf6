/**
 * Texts of the start menu.
 */
final class Strings {

    /**
     * A compile-time constant, so classes using it hold its text until they are compiled again.
     */
    static final String menuTitle = "Shooter";
}
