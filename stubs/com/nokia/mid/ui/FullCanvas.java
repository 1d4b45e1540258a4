/*
 * Replaces the phone's Nokia UI API (com.nokia.mid.ui), which no registry serves: only what
 * GameScreen uses. A FullCanvas is a MIDP Canvas that takes the whole screen, with no title and
 * no soft-key labels.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
