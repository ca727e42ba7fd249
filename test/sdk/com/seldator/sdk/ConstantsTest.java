/*
 * Loads a fresh copy of Constants under a French default locale and fails on any static String
 * field left null. The loader's parent is null, so Constants comes again from target/classes
 * rather than reusing the copy already initialized. The locale is JVM-wide, so it is put back in
 * finally even when an assert fails.
 */
package com.seldator.sdk;

import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Locale;

import org.junit.Test;

public class ConstantsTest {

    @Test
    public void everyTextIsSetOnADeviceInAnotherLanguage() throws Exception {
        Locale device = Locale.getDefault();
        Locale.setDefault(Locale.FRENCH);
        // a class loader of its own, so that the texts are chosen afresh for this language
        try (URLClassLoader loader = new URLClassLoader(new URL[]{new File("target/classes").toURI().toURL()}, null)) {
            // Passing true runs the static initializer now, inside the new loader, while French is
            // the default.
            for (Field f : Class.forName(Constants.class.getName(), true, loader).getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == String.class) {
                    f.setAccessible(true);
                    assertNotNull(f.getName(), f.get(null));
                }
            }
        } finally {
            Locale.setDefault(device);
        }
    }
}
