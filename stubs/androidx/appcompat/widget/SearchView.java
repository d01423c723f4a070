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
    // query field
    public final EditText p;
    // submit button
    public final ImageView u;
    // voice search button
    public final ImageView w;
    public final ImageView closeButton;
    // the query as last typed
    public CharSequence V;
    // voice search available
    public boolean U;
    // collapsed to its icon
    public boolean N;

    public SearchView(Context context) {
        super(context);
        this.p = new EditText(context);
        this.u = new ImageView(context);
        this.w = new ImageView(context);
        this.closeButton = new ImageView(context);
        addView(this.p);
        addView(this.u);
        addView(this.w);
        addView(this.closeButton);
        // Kind 2: each edit updates the buttons through the methods below.
        this.p.addTextChangedListener(new TextChangeWatcher(this, 2));
        w(false);
        s();
    }

    /**
     * The submit button shows while there is a query and the view is expanded.
     */
    public final void w(boolean hasQuery) {
        this.u.setVisibility(hasQuery && !this.N ? View.VISIBLE : View.GONE);
    }

    /**
     * The clear button shows while there is a query.
     */
    public final void s() {
        this.closeButton.setVisibility(TextUtils.isEmpty(this.p.getText()) ? View.GONE : View.VISIBLE);
    }

    /**
     * Redraws the field's state drawables, which follow whether a query is typed.
     */
    public final void v() {
        this.p.refreshDrawableState();
    }
}
