/*
 * Tests libActivity's static file and texture calls in a running game: an asset's bytes reach the
 * engine, player data is saved, read back, renamed and deleted, and a PNG is turned into pixels
 * and into a GL texture.
 */
package com.talrolio.quell.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;

import javax.microedition.khronos.opengles.GL10;

public class AssetDataTest extends GameHarness
{
    /**
     * The engine call expected for hello.txt: its bytes in hex and a length of 12.
     */
    private static final String HELLO = "nativeIFStream(68656c6c6f0a776f726c640a, 12)";

    @Test
    public void openAssetHandsItsBytesToTheEngine()
    {
        assertTrue(libActivity.openAsset("hello.txt"));
        expect(HELLO);
        // A missing asset returns false.
        assertFalse(libActivity.openAsset("missing.txt"));
    }

    @Test
    public void playerDataIsSavedReadBackRenamedAndDeleted() throws Exception
    {
        libActivity.openAsset("hello.txt");
        assertTrue(libActivity.savePlayerDataAsset("save.dat"));
        assertArrayEquals("hello\nworld\n".getBytes(), Files.readAllBytes(activity.getFileStreamPath("save.dat").toPath()));
        // Clearing the recorded calls makes the next check see only the read from the saved file.
        printed.clear();
        assertTrue(libActivity.openPlayerDataAsset("save.dat"));
        expect(HELLO);
        assertFalse(libActivity.openPlayerDataAsset("missing.dat"));

        // After a rename, the old name must no longer exist and the new one must open.
        assertTrue(libActivity.renamePlayerDataAsset("save.dat", "old.dat"));
        assertFalse(activity.getFileStreamPath("save.dat").exists());
        assertTrue(libActivity.openPlayerDataAsset("old.dat"));
        assertTrue(libActivity.deletePlayerDataAsset("old.dat"));
        assertFalse(libActivity.openPlayerDataAsset("old.dat"));
        // A second delete finds nothing and returns false.
        assertFalse(libActivity.deletePlayerDataAsset("old.dat"));
    }

    private byte[] tile() throws Exception
    {
        try (InputStream png = activity.getAssets().open("tile.png"))
        {
            return png.readAllBytes();
        }
    }

    @Test
    public void aTexturesPixelsReachTheEngine() throws Exception
    {
        assertTrue(libActivity.convertLoadedTextureToPixels(tile()));
        // Two pixels in hex, then width 2 and height 1.
        expect("nativeTextureData([ffff0000 ff0000ff], 2, 1, 3)");
    }

    @Test
    public void aTextureIsUploadedOnTheGLThread() throws Exception
    {
        // The device's GL: glGenTextures names texture 7
        final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
                (proxy, method, args) -> {
                    // Only glGenTextures fills its output array; every other GL call is accepted
                    // and does nothing.
                    if (method.getName().equals("glGenTextures"))
                        ((int[]) args[1])[0] = 7;
                    return null;
                });
        final byte[] tile = tile();
        final int[] attribs = new int[2];
        final int[] texture = new int[1];
        // The renderer gets the GL on surface creation before the upload, and both run on the GL
        // thread.
        onGLThread(() -> {
            view().GetRenderer().onSurfaceCreated(gl, null);
            texture[0] = libActivity.convertLoadedTextureToGLTexture(0, tile, attribs);
        });
        // The returned name must be the one glGenTextures gave, and the attributes must hold the
        // image's width and height.
        assertEquals(7, texture[0]);
        assertArrayEquals(new int[] {2, 1}, attribs);
    }
}
