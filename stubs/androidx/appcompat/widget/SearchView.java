// Stand-in for AndroidX's SearchView (androidx.appcompat), which Maven Central does not serve as
// a jar: a query field with submit, voice and clear buttons, and just the members that
// listeners.TextChangeWatcher uses.
package androidx.appcompat.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import listeners.TextChangeWatcher;

public class SearchView extends LinearLayout {
    public final EditText mSearchSrcTextView;
    // holds the submit and voice buttons
    public final LinearLayout mSubmitArea;
    public final ImageView mGoButton;
    public final ImageView mVoiceButton;
    public final ImageView mCloseButton;
    // the query as last typed
    public CharSequence mUserQuery;
    // voice search available
    public boolean mVoiceButtonEnabled;
    // collapsed to its icon
    public boolean mIconified;

    public SearchView(Context context) {
        super(context);
        this.mSearchSrcTextView = new EditText(context);
        this.mSubmitArea = new LinearLayout(context);
        this.mGoButton = new ImageView(context);
        this.mVoiceButton = new ImageView(context);
        this.mCloseButton = new ImageView(context);
        addView(this.mSearchSrcTextView);
        addView(this.mCloseButton);
        addView(this.mSubmitArea);
        this.mSubmitArea.addView(this.mGoButton);
        this.mSubmitArea.addView(this.mVoiceButton);
        // Kind 2: each edit updates the buttons through the methods below.
        this.mSearchSrcTextView.addTextChangedListener(new TextChangeWatcher(this, 2));
        updateSubmitButton(false);
        updateCloseButton();
        updateSubmitArea();
    }

    /**
     * The submit button shows while there is a query and the view is expanded.
     */
    public final void updateSubmitButton(boolean hasQuery) {
        this.mGoButton.setVisibility(hasQuery && !this.mIconified ? View.VISIBLE : View.GONE);
    }

    /**
     * The clear button shows while there is a query.
     */
    public final void updateCloseButton() {
        this.mCloseButton.setVisibility(TextUtils.isEmpty(this.mSearchSrcTextView.getText()) ? View.GONE : View.VISIBLE);
    }

    /**
     * The submit area shows while its submit or voice button does.
     */
    public final void updateSubmitArea() {
        boolean shown = this.mGoButton.getVisibility() == View.VISIBLE || this.mVoiceButton.getVisibility() == View.VISIBLE;
        this.mSubmitArea.setVisibility(shown ? View.VISIBLE : View.GONE);
    }
}
