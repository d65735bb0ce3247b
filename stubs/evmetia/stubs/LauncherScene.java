/*
 * Stand-in for the native 3D renderer (the engine libraries amui, arcplatform, arcimgutilsbase and
 * arcimgutils), which can't be had: the widget tree of the launcher's uilibs (launcher.bin and
 * launcher_land.bin, which aren't in the tree), as HomePanel.onInit looks it up, with the ids of
 * LauncherWidgetRes.
 */
package evmetia.stubs;

import android.content.pm.ActivityInfo;

import com.motorola.mmsp.threed.motohome.LauncherWidgetRes;
import com.motorola.mmsp.threed.motohome.SleekUIHomeResConfig;

import evmetia.sleekui.MComDef;

/**
 * The home panel (P_APPLICATION) holds the hidden background (P_BACKGROUND) and the drag layer
 * (P_DRAGP), which holds the drag widget (P_DRAG) and that the dragged icon (WIDGET). The same
 * tree in the uilib of every screen size and orientation SleekUIHomeResConfig knows; elements and
 * animations are made when asked for.
 */
final class LauncherScene {
	/** one screen size of each device SleekUIHomeResConfig tells apart */
	private static final int[][] DEVICE_SIZES = { { 480, 854 }, { 540, 960 }, { 320, 480 } };

	private LauncherScene() {
	}

	static void add() {
		for (int[] size : DEVICE_SIZES) {
			add(SleekUIHomeResConfig.getGUID(size[0], size[1], ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));
			add(SleekUIHomeResConfig.getGUID(size[0], size[1], ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE));
		}
	}

	private static void add(MComDef.GUID uilib) {
		Engine.addScene(uilib, LauncherWidgetRes.P_APPLICATION, LauncherWidgetRes.P_BACKGROUND,
				LauncherWidgetRes.P_DRAGP);
		Engine.addScene(uilib, LauncherWidgetRes.P_DRAGP, LauncherWidgetRes.P_DRAG);
		Engine.addScene(uilib, LauncherWidgetRes.P_DRAG, LauncherWidgetRes.WIDGET);
	}
}
