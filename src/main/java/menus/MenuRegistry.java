package menus;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The activity's menu providers. invalidateCallback makes the menu be built again.
 */
public final class MenuRegistry {
    public final CopyOnWriteArrayList<Object> providers = new CopyOnWriteArrayList<>();
    public final Runnable invalidateCallback;

    public MenuRegistry(Runnable invalidateCallback) {
        this.invalidateCallback = invalidateCallback;
    }
}
