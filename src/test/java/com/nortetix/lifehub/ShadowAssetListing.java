package com.nortetix.lifehub;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Host fix for Robolectric's asset listing: its AssetManager.list(dir) also names the files of the
 * folders below dir ("bff/cover.png"), where Android names only dir's own children ("bff"), which
 * the app's folder-per-item lists rely on. The build adds the folders' own entries to the resource
 * package; this keeps the direct children only. Registered in robolectric.properties.
 */
@Implements(value = AssetManager.class, minSdk = 34)
public class ShadowAssetListing extends ShadowArscAssetManager14 {

	@Implementation(minSdk = 34)
	protected static String[] nativeList(long ptr, String path) throws IOException {
		String[] all = ShadowArscAssetManager14.nativeList(ptr, path);
		if (all == null) {
			return null;
		}
		ArrayList<String> children = new ArrayList<String>();
		for (String name : all) {
			if (!name.contains("/")) {
				children.add(name);
			}
		}
		return children.toArray(new String[0]);
	}
}
