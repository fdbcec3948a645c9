// Stand-in for the emoji library's edit text.
package widget;

import android.content.Context;
import android.widget.EditText;

public final class WatchedEditText extends EditText {

    public WatchedEditText(Context context) {
        // Adds nothing to EditText, unlike the emoji library's edit text, which also sets up emoji
        // processing.
        super(context);
    }
}
