package app.tv2;

/**
 * One card of the settings grid: icon, title, current value, and the action run when it is chosen.
 * A toggle card (enabled) shows its selected state in colour and keeps the focus after its action.
 */
public final class SettingItem {
    public final int icon;
    public final String title;
    public final String value;
    public final boolean selected;
    public final boolean enabled;
    public final Runnable onSelect;

    public SettingItem(int icon, String title, String value, boolean selected, boolean enabled, Runnable onSelect) {
        this.icon = icon;
        this.title = title;
        this.value = value;
        this.selected = selected;
        this.enabled = enabled;
        this.onSelect = onSelect;
    }
}
