/*
 * Forwards each NMEA sentence from the older GpsStatus.NmeaListener API to
 * OverlayService.parseNmeaSentence and drops the timestamp.
 */
package listeners;

import android.location.GpsStatus;

import de.zendetia.speedoverlay.OverlayService;

public final class LegacyNmeaListener implements GpsStatus.NmeaListener {
	public final OverlayService service;

    public LegacyNmeaListener(OverlayService service) {
    	this.service = service;
    }

    @Override
    public final void onNmeaReceived(long timestamp, String nmea) {
        this.service.parseNmeaSentence(nmea);
    }
}
