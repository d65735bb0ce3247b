/*
 * Stand-in for a 3D widget plug-in. On a device a plug-in is a jar in /flex/app or /system/app,
 * outside the home app: sleekui_res/widgetinfo.xml names its WidgetCreator, which SleekUIHost loads
 * through a DexClassLoader. The JVM host has neither those folders nor dex: writeJar() writes this
 * plug-in's jar (widgetinfo.xml and the icon) into a folder of the host, SleekUIHost loads it
 * through its own loadWidgetCreator(jarPath, lastOne); the jar's files are read by
 * ShadowBaseDexClassLoader, and the classes below come from the class path, the DexClassLoader's
 * parent. The widget is drawn by the engine stand-in (evmetia.stubs).
 */
package standin.plugin;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import evmetia.nature.widget.ThreeDWidget;
import evmetia.nature.widget.WidgetCreator;
import evmetia.sleekui.MComDef;
import evmetia.sleekui.MContext;
import evmetia.sleekui.MWidget;

public final class StandInWidgetPlugin {
	public static final String JAR_NAME = "StandInWidget.jar";
	static final String ICON_NAME = "standin_widget_icon.png";
	static final String WIDGET_INFO = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
			+ "<widgets>\n"
			+ "    <sleekuiwidget name=\"StandInWidget\" package=\"standin.plugin\"\n"
			+ "        creator=\"" + Creator.class.getName() + "\" />\n"
			+ "</widgets>\n";

	private StandInWidgetPlugin() {
	}

	/** Writes the plug-in's jar into dir and returns its path. */
	public static String writeJar(File dir) throws IOException {
		File jar = new File(dir, JAR_NAME);
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(jar));
		try {
			out.putNextEntry(new ZipEntry("sleekui_res/widgetinfo.xml"));
			out.write(WIDGET_INFO.getBytes(StandardCharsets.UTF_8));
			out.closeEntry();
			out.putNextEntry(new ZipEntry("sleekui_res/" + ICON_NAME));
			out.write(solidPng(32, 0xFF3F7FBF));
			out.closeEntry();
		} finally {
			out.close();
		}
		return jar.getPath();
	}

	/** A size x size PNG of one colour (0xAARRGGBB). */
	static byte[] solidPng(int size, int argb) throws IOException {
		ByteArrayOutputStream pixels = new ByteArrayOutputStream();
		DeflaterOutputStream deflater = new DeflaterOutputStream(pixels);
		for (int y = 0; y < size; y++) {
			deflater.write(0);
			for (int x = 0; x < size; x++) {
				deflater.write(new byte[] { (byte) (argb >> 16), (byte) (argb >> 8), (byte) argb, (byte) (argb >> 24) });
			}
		}
		deflater.close();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		DataOutputStream data = new DataOutputStream(png);
		data.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' });
		ByteArrayOutputStream header = new ByteArrayOutputStream();
		DataOutputStream h = new DataOutputStream(header);
		h.writeInt(size);
		h.writeInt(size);
		h.write(new byte[] { 8, 6, 0, 0, 0 });
		chunk(data, "IHDR", header.toByteArray());
		chunk(data, "IDAT", pixels.toByteArray());
		chunk(data, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(DataOutputStream out, String type, byte[] body) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(body);
		out.writeInt(body.length);
		out.write(t);
		out.write(body);
		out.writeInt((int) crc.getValue());
	}

	/** The plug-in's WidgetCreator, named by its widgetinfo.xml. */
	public static class Creator extends WidgetCreator {
		static final int RES_ID = 0x10001;

		public String getResDir() {
			return "standin_widget";
		}

		public String getResDir_land() {
			return "standin_widget_land";
		}

		/** The stand-in has no uilib files: the engine stand-in can't read them. */
		public String[] getRes() {
			return null;
		}

		public String[] getRes_land() {
			return null;
		}

		public ThreeDWidget create(Activity activity, MContext context, MWidget parent) {
			return ThreeDWidget.create(activity, context, new Widget(), parent, new MComDef.GUID(),
					new int[] { RES_ID });
		}

		public String getCreatorName() {
			return Creator.class.getName();
		}

		public int getLayoutWidth(int devWidth) {
			return devWidth / 2;
		}

		public int getLayoutHeight(int devHeight) {
			return devHeight / 4;
		}

		public int[] getSpanXY() {
			return new int[] { 2, 2 };
		}

		public ComponentName getPrivider() {
			return new ComponentName("standin.plugin", Creator.class.getName());
		}

		public String getWidgetIconName() {
			return ICON_NAME;
		}

		public String getLabel() {
			return "Stand-in 3D widget";
		}

		@Override
		public String getLabel(Context context) {
			return getLabel();
		}
	}

	/**
	 * The plug-in's 3D widget: it reports itself created when the engine initialises it, and it
	 * takes touches (the engine hands them to its touch listener).
	 */
	public static class Widget extends ThreeDWidget {
		@Override
		protected void onInit() {
			super.onInit();
			if (mCreateListener != null) {
				mCreateListener.onCreate(this, true);
			}
		}

		@Override
		public int getTouchType() {
			return SUPPORT_TOUCH_DOWN | SUPPORT_TOUCH_MOVE_X;
		}

		@Override
		public int getLayoutWidth(int devWidth) {
			return devWidth / 2;
		}

		@Override
		public int getLayoutHeight(int devHeight) {
			return devHeight / 4;
		}
	}
}
