/*
 * Lists the tags that can be placed in the overlay text template. resolveValue returns the tag's
 * name wrapped by OverlayService.wrapTag, and tags declared without an argument get precision 0.
 */
package listeners;

import de.zendetia.speedoverlay.OverlayService;

public enum TemplateTag {
    speed(1), accuracy(4), height(4), height_alternate(4), sat_count, latitude(6), longitude(6), date, time,
    refresh_interval(3), bearing(5), accel_horiz(2), speed_vert(1);

    public final int precision;

    TemplateTag() {
        this.precision = 0;
    }

    TemplateTag(int precision) {
        this.precision = precision;
    }

    public final String resolveValue() {
        return OverlayService.wrapTag(name());
    }
}
