/*
 * Per-behavior callbacks; behaviorExpired is fired when a behavior's final repeat ends, passing
 * the frame time.
 */
package com.elrilia.nextlauncher.liverpaper.behaviors;

import com.elrilia.nextlauncher.liverpaper.components.Component;

public interface BehaviorListener {
	public void behaviorApply(Behavior behavior, Component component, float actualTime);
	
	public void behaviorExpired(Behavior behavior, Component component, float actualTime);
}
