// Stand-in for the emoji keyboard library's EmojiconsPopup: a popup over the soft keyboard's place,
// holding a grid of emoji and a backspace key. The keyboard is taken as open when the window's
// visible frame is over 100 px shorter than the root view.
package pt.jesbee.emojicons;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import pt.jesbee.emojicons.emoji.Emojicon;

public class EmojiconsPopup extends PopupWindow implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * The popup offers only these sixteen emoji, in one grid, while the library's popup pages
     * through its emoji by category and keeps a tab of recently used ones.
     */
    private static final int[] EMOJI_CODE_POINTS = {
            0x1F600, 0x1F601, 0x1F602, 0x1F603, 0x1F609, 0x1F60A, 0x1F60D, 0x1F60E,
            0x1F618, 0x1F622, 0x1F62D, 0x1F631, 0x1F44D, 0x1F44E, 0x1F44F, 0x2764};

    private final View rootView;
    private boolean keyBoardOpen;
    private boolean pendingOpen;
    private OnSoftKeyboardOpenCloseListener onSoftKeyboardOpenCloseListener;
    private EmojiconGridView.OnEmojiconClickedListener onEmojiconClickedListener;
    private OnEmojiconBackspaceClickedListener onEmojiconBackspaceClickedListener;

    public interface OnSoftKeyboardOpenCloseListener {
        void onKeyboardOpen(int keyBoardHeight);

        void onKeyboardClose();
    }

    public interface OnEmojiconBackspaceClickedListener {
        void onEmojiconBackspaceClicked(View v);
    }

    public EmojiconsPopup(View rootView, Context context) {
        super(context);
        this.rootView = rootView;
        final Emojicon[] emojicons = new Emojicon[EMOJI_CODE_POINTS.length];
        String[] texts = new String[EMOJI_CODE_POINTS.length];
        for (int i = 0; i < emojicons.length; i++) {
            emojicons[i] = new Emojicon(EMOJI_CODE_POINTS[i]);
            texts[i] = emojicons[i].getEmoji();
        }
        GridView grid = new GridView(context);
        grid.setNumColumns(8);
        grid.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, texts));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onEmojiconClickedListener != null) {
                    onEmojiconClickedListener.onEmojiconClicked(emojicons[position]);
                }
            }
        });
        Button backspace = new Button(context);
        backspace.setText("Del");
        backspace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onEmojiconBackspaceClickedListener != null) {
                    onEmojiconBackspaceClickedListener.onEmojiconBackspaceClicked(v);
                }
            }
        });
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(backspace);
        content.addView(grid);
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Watches the root view's layout to follow the soft keyboard and give the popup its height.
     */
    public void setSizeForSoftKeyboard() {
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        rootView.getWindowVisibleDisplayFrame(visible);
        int keyBoardHeight = rootView.getRootView().getHeight() - visible.bottom;
        if (keyBoardHeight > 100) {
            setHeight(keyBoardHeight);
            if (!keyBoardOpen) {
                keyBoardOpen = true;
                if (onSoftKeyboardOpenCloseListener != null) {
                    onSoftKeyboardOpenCloseListener.onKeyboardOpen(keyBoardHeight);
                }
            }
            if (pendingOpen) {
                pendingOpen = false;
                showAtBottom();
            }
        } else if (keyBoardOpen) {
            keyBoardOpen = false;
            if (onSoftKeyboardOpenCloseListener != null) {
                onSoftKeyboardOpenCloseListener.onKeyboardClose();
            }
        }
    }

    public boolean isKeyBoardOpen() {
        return keyBoardOpen;
    }

    public void showAtBottom() {
        showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Shows the popup now if the keyboard is open, else as soon as it opens.
     */
    public void showAtBottomPending() {
        if (isKeyBoardOpen()) {
            showAtBottom();
        } else {
            pendingOpen = true;
        }
    }

    public void setOnSoftKeyboardOpenCloseListener(OnSoftKeyboardOpenCloseListener listener) {
        this.onSoftKeyboardOpenCloseListener = listener;
    }

    public void setOnEmojiconClickedListener(EmojiconGridView.OnEmojiconClickedListener listener) {
        this.onEmojiconClickedListener = listener;
    }

    public void setOnEmojiconBackspaceClickedListener(OnEmojiconBackspaceClickedListener listener) {
        this.onEmojiconBackspaceClickedListener = listener;
    }
}
