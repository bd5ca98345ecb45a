/*
 * Callback run when a container's animate pass ends with no active behaviors left.
 */
package com.elrilia.nextlauncher.liverpaper.behaviors;

import com.elrilia.nextlauncher.liverpaper.components.Component;

public interface BehaviorContainerListener {
	public void behaviorContainerExpired(BehaviorContainer behaviorContainer, Component component, float actualTime);
}
