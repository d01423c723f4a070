package listeners;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;

import androidx.appcompat.widget.SearchView;

import de.zendetia.speedoverlay.MainActivity;

/**
 * Shared watcher. Kind 0 saves the custom template, kind 1 saves the background colour, and any
 * other kind updates a SearchView target.
 */
public final class TextChangeWatcher implements TextWatcher {
    public final KeyEvent.Callback target;
	public final int kind;

    /**
     * target must be a MainActivity for kinds 0 and 1 and a SearchView for any other kind, or the
     * casts throw.
     */
    public TextChangeWatcher(KeyEvent.Callback target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    	switch(this.kind) {
	    	default:
	    }
    }

    private void onBeforeTextEvent(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    	// Kinds 0 and 1 do nothing here because they save in afterTextChanged.
    	switch (this.kind) {
	    	case 0:
	    	case 1:
	            break;
	    	default:
	    	{
	            this.onTextUpdateEvent(charSequence, start, before, count);
	            break;
	        }
		}
    }

    private void onTextUpdateEvent(CharSequence charSequence, int start, int before, int count) {
        SearchView searchView = (SearchView) this.target;
        searchView.V = searchView.p.getText();
        boolean empty = TextUtils.isEmpty(searchView.V);
        // Visibility 8 is View.GONE and 0 is View.VISIBLE. searchView.u is set to GONE and
        // searchView.w to VISIBLE only when the text is empty and both flag conditions hold.
        // Otherwise searchView.w is set to GONE.
        searchView.w(!empty);
        int visibility = 8;
        if (searchView.U && !searchView.N && empty) {
            searchView.u.setVisibility(8);
            visibility = 0;
        }
        searchView.w.setVisibility(visibility);
        searchView.s();
        searchView.v();
        charSequence.toString();
    }

    @Override
    public final void afterTextChanged(Editable editable) {
    	switch (this.kind) {
	    	case 0:
	    	{
	    		MainActivity mainActivity = (MainActivity) this.target;
		        mainActivity.prefsEditor.putString("s_customTemplate", editable.toString());
		        // apply writes in the background, which keeps the UI thread free even though this
		        // runs on every edit.
		        mainActivity.prefsEditor.apply();
		        mainActivity.pushUpdateToService();
	            break;
	    	}
	    	case 1:
	    	{
	    		MainActivity mainActivity = (MainActivity) this.target;
		        mainActivity.prefsEditor.putString("s_backgroundColor", editable.toString());
		        mainActivity.prefsEditor.apply();
		        mainActivity.pushUpdateToService();
	            break;
	    	}
	    	default:
	    	{
	            break;
	    	}
		}
    }

    private void handleEditable(Editable editable) {

    }
}
