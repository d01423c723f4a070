/*
 * Keeps the size seek bar in step with the "s_seek" preference whenever that preference changes;
 * the stored value is offset by 10, so 70 shows as progress 60.
 */
package listeners;

import android.content.SharedPreferences;
import android.widget.SeekBar;

public final class SeekBarPrefListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final SeekBar seekBar;

	public SeekBarPrefListener(SeekBar seekBar) {
        this.seekBar = seekBar;
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equals("s_seek")) {
            int progress = sharedPreferences.getInt(key, 70) - 10;
            this.seekBar.setProgress(progress);
        }
    }
}
