/*
 * Maps each id declared in R's nested classes to its full name. It then asks the packaged
 * resources for the name at every id with type 1 to 10 and entry 0 to 255, and fails on any id
 * whose packaged name differs from R's.
 */
package com.sollelin.craniati;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * R.java is the first commit's, and aapt's own is not compiled: each packaged resource must stand
 * at the id R.java gives its name and type.
 */
public class ResourceIdsTest extends CraniatiTestCase {

	@Test
	public void everyPackagedResourceStandsAtItsIdInR() throws Exception {
		Resources resources = RuntimeEnvironment.getApplication().getResources();
		Map<Integer, String> names = new HashMap<>();
		for (Class<?> type : R.class.getDeclaredClasses()) {
			// R.styleable is left out because its fields include int arrays, which getInt cannot
			// read.
			if (type != R.styleable.class) {
				for (Field field : type.getFields()) {
					names.put(field.getInt(null), "com.sollelin.craniati:" + type.getSimpleName()
							+ "/" + field.getName());
				}
			}
		}
		int packaged = 0;
		for (int typeId = 1; typeId <= 0x0a; typeId++) {
			for (int entry = 0; entry < 0x100; entry++) {
				// The package 0x7f sits in the top byte, the type in bits 16 to 23 and the entry
				// in the low byte: type 2, entry 5 gives 0x7f020005.
				int id = 0x7f000000 | typeId << 16 | entry;
				String name;
				try {
					name = resources.getResourceName(id);
				} catch (Resources.NotFoundException e) {
					continue;
				}
				assertEquals(names.get(id), name);
				packaged++;
			}
		}
		assertTrue(packaged > 150);
	}
}
