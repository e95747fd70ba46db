package com.dorrolin.fantasy.update;

import android.app.Activity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class Utils {
	public static Activity currentActivity = null;

	/** Returns null when the file is absent or cannot be read. */
	public static Properties loadConfig(String path) {
		File file = new File(path);
		if (!file.isFile())
			return null;
		try (FileInputStream in = new FileInputStream(file)) {
			Properties prop = new Properties();
			prop.load(in);
			return prop;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Write errors are printed, not thrown. */
	public static void saveConfig(String path, Properties prop) {
		try (FileOutputStream out = new FileOutputStream(path)) {
			prop.store(out, "");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
