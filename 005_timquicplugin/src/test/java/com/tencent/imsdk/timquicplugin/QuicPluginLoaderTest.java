/*
 * Checks that QuicPluginLoader.load returns true for the folder on the JVM library path, which
 * holds libTIMQuicPlugin.so, and also for a null or empty folder. It returns false for the temp
 * folder.
 */
package com.tencent.imsdk.timquicplugin;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QuicPluginLoaderTest {
    @Test
    public void loadsFromFolderOrLibraryPathAndFailsWithoutIt() {
        String libPath = System.getProperty("java.library.path");
        assertTrue(new File(libPath, "libTIMQuicPlugin.so").exists());
        assertTrue(QuicPluginLoader.load(libPath));
        assertTrue(QuicPluginLoader.load(null));
        assertTrue(QuicPluginLoader.load(""));
        assertFalse(QuicPluginLoader.load(System.getProperty("java.io.tmpdir")));
    }
}
