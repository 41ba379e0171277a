// Stand-in for the emoji keyboard library's Emojicon: one emoji as text.
package pt.jesbee.emojicons.emoji;

public class Emojicon {

    private final String emoji;

    public Emojicon(int codePoint) {
        this.emoji = new String(Character.toChars(codePoint));
    }

    public String getEmoji() {
        return emoji;
    }
}
