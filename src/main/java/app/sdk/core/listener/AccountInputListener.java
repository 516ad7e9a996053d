package app.sdk.core.listener;

import android.view.View;

/**
 * Told the whole text of an input widget each time it changes.
 */
public interface AccountInputListener {

    void onTextChanged(View view, String text);
}
