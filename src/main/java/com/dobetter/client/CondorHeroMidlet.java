/*
 * Creates the one MainCanvas on the first start and shows it on every start; pause and destroy do
 * nothing.
 */
package com.dobetter.client;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class CondorHeroMidlet extends MIDlet {
	public static MainCanvas instance;//游戏画布

	protected void startApp() {
		if (instance == null)
			instance = new MainCanvas();
		Display.getDisplay(this).setCurrent(instance);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}
}
