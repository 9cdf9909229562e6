/**
 * The keys held during play: GameScreen2 sets a flag on press and clears it on release, and PlayerGun
 * reads them every frame.
 */
public final class KeyState {
    public static boolean up;
    public static boolean down;
    public static boolean left;
    public static boolean right;
    /**
     * These fields are static, so a key still held when the screen changes stays set until its
     * release arrives.
     */
    public static boolean bomb;
}
