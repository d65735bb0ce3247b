/*
 * Stand-in for the part of Android's DexClassLoader that the JVM host can't run: libcore reads the
 * files of a jar on the dex path through a URL handler the JVM's modules don't let it build. This
 * Robolectric shadow reads them with java.util.zip instead, so a plug-in jar's sleekui_res files
 * reach SleekUIHost. Classes are still looked up by the loader itself (its parent first).
 * Registered in src/test/resources/robolectric.properties (shadows=).
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.zip.ZipFile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import dalvik.system.BaseDexClassLoader;

@Implements(BaseDexClassLoader.class)
public class ShadowBaseDexClassLoader {
	@RealObject
	private BaseDexClassLoader realLoader;

	/** The first jar of the dex path holding the file, as a jar: URL; null when none does. */
	@Implementation
	protected URL findResource(String name) {
		Object pathList = ReflectionHelpers.getField(realLoader, "pathList");
		List<String> dexPaths = ReflectionHelpers.callInstanceMethod(pathList, "getDexPaths");
		for (String dexPath : dexPaths) {
			File path = dexPath == null ? null : new File(dexPath);
			if (path == null || !path.isFile())
				continue;
			try (ZipFile zip = new ZipFile(path)) {
				if (zip.getEntry(name) != null)
					return new URL("jar:" + path.toURI() + "!/" + name);
			} catch (MalformedURLException e) {
				return null;
			} catch (IOException e) {
				// not a zip: the next element
			}
		}
		return null;
	}
}
