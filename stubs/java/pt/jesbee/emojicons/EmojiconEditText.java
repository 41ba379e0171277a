// Stand-in for the emoji keyboard library's EmojiconEditText: a plain EditText (emoji show as text).
package pt.jesbee.emojicons;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class EmojiconEditText extends EditText {

    public EmojiconEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
