/*
 * Checks that SkNative.build turns a sticker's JSON config and a base directory into an SkNative.
 * Each sticker and music name is joined onto the directory with a slash, and absent optional parts
 * stay 0 or null. Input that does not parse gives an object of defaults instead of an exception.
 */
package us.renbenix.prettifyengine.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class SkNativeTest {
    /**
     * The configs here use single quotes. The first item has a control block but no stackType; the
     * second has only a name and a stackType.
     */
    private static final String ITEMS = "'itemList':[{'type':'LE','stickerName':'a.png','x':0.5,"
            + "'control':{'action':'OPEN_MOUSE','times':2}},{'stickerName':'b.png','stackType':3}]";

    @Test
    public void buildsConfigWithPathsResolvedAgainstBaseDir() {
        SkNative s = SkNative.build("{'version':2,'resource':'cat'," + ITEMS
                + ",'frontImage':{'Android':3},'musicList':[{'name':'m.mp3','times':1}],"
                + "'modifiedDatetime':'d','select':1,'key':'k','index':4,'crc32':'c'}", "/sk/cat");
        assertEquals(2, s.version);
        assertEquals("cat", s.resource);
        assertEquals(3, s.shaderVersion);
        assertEquals("k", s.key);
        assertEquals(4, s.index);
        assertEquals("c", s.crc32);
        SkNative.MaterialInfo a = s.itemList.get(0);
        assertEquals("LE", a.type);
        assertEquals(0.5f, a.x, 0f);
        assertEquals("/sk/cat/a.png", a.stickerPath);
        assertEquals("OPEN_MOUSE", a.control.action);
        // The first item has no stackType in the input and comes back as -1, not 0.
        assertEquals(-1, a.stackType);
        assertEquals(3, s.itemList.get(1).stackType);
        assertEquals("/sk/cat/m.mp3", s.musicList.get(0).musicPath);
    }

    @Test
    public void optionalPartsMayBeAbsent() {
        SkNative s = SkNative.build("{" + ITEMS + ",'key':'k'}", "/sk");
        assertEquals(0, s.shaderVersion);
        assertNull(s.musicList);
        assertEquals("k", s.key);
        assertEquals("/sk/b.png", s.itemList.get(1).stickerPath);
    }

    @Test
    public void brokenConfigsGiveDefaultsInsteadOfThrowing() {
        // With itemList missing, version (read earlier) keeps 2, while key is expected to stay
        // null even though the input has it.
        SkNative s = SkNative.build("{'version':2,'key':'k'}", "/sk");
        assertEquals(2, s.version);
        assertNull(s.itemList);
        assertNull(s.key);

        s = SkNative.build("not json", "/sk");
        assertNotNull(s);
        assertEquals(0, s.version);
        assertNull(s.resource);
    }
}
