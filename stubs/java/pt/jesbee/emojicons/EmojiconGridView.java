// Stand-in for the emoji keyboard library's EmojiconGridView: the listener a tapped emoji goes to.
package pt.jesbee.emojicons;

import pt.jesbee.emojicons.emoji.Emojicon;

public class EmojiconGridView {

    public interface OnEmojiconClickedListener {
        void onEmojiconClicked(Emojicon emojicon);
    }
}
