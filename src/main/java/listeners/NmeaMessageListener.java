/*
 * Forwards each NMEA message from the newer OnNmeaMessageListener API to
 * OverlayService.parseNmeaSentence and ignores the timestamp, in the same way as
 * LegacyNmeaListener.
 */
package listeners;

import android.location.OnNmeaMessageListener;

import de.zendetia.speedoverlay.OverlayService;

public final class NmeaMessageListener implements OnNmeaMessageListener {
	public final OverlayService service;

    public NmeaMessageListener(OverlayService overlayService) {
    	this.service = overlayService;
    }

    @Override
    public final void onNmeaMessage(String message, long timestamp) {
        this.service.parseNmeaSentence(message);
    }
}
