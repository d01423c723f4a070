/*
 * A TextWatcher whose kind decides its job. Kinds 0 and 1 save the edited text into
 * "s_customTemplate" or "s_backgroundColor" on a MainActivity target and notify the service. Any
 * other kind treats the target as a SearchView and refreshes its query and button states as the
 * text changes. Kinds 0 and 1 use apply(), which writes asynchronously.
 */
package listeners;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.widget.SearchView;

import de.zendetia.speedoverlay.MainActivity;

public final class TextChangeWatcher implements TextWatcher {
    /**
     * A MainActivity for kinds 0 and 1 and a SearchView otherwise; the casts depend on this match.
     */
    public final KeyEvent.Callback target;
	public final int kind;

    public TextChangeWatcher(KeyEvent.Callback target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    	switch (this.kind) {
	    	// Kinds 0 and 1 do nothing here; their work waits for afterTextChanged, which receives
	    	// the final Editable.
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
        // The query is read back from the text field, so the button updates below see the new
        // text.
        searchView.mUserQuery = searchView.mSearchSrcTextView.getText();
        boolean empty = TextUtils.isEmpty(searchView.mUserQuery);
        // The go button is set to GONE and the voice button to VISIBLE only when the text is
        // empty and both flag conditions hold. Otherwise the voice button is set to GONE.
        searchView.updateSubmitButton(!empty);
        int visibility = View.GONE;
        if (searchView.mVoiceButtonEnabled && !searchView.mIconified && empty) {
            searchView.mGoButton.setVisibility(View.GONE);
            visibility = View.VISIBLE;
        }
        searchView.mVoiceButton.setVisibility(visibility);
        searchView.updateCloseButton();
        searchView.updateSubmitArea();
    }

    @Override
    public final void afterTextChanged(Editable editable) {
    	switch (this.kind) {
	    	case 0:
	    	{
	    		MainActivity mainActivity = (MainActivity) this.target;
		        mainActivity.prefsEditor.putString("s_customTemplate", editable.toString());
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
}
