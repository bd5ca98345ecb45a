package com.evrotia.livewallpaper.setting;

/**
 * Hears the new value of a settings row.
 */
public interface OnValueChangeListener {
	public boolean onValueChange(DeskSettingItemBaseView baseView, Object value);

	public boolean onSeekBarValueChange(DeskSettingItemBaseView baseView, Object value);
}
