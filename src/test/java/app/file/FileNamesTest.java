/*
 * Checks how rename input is cleaned for use as a file name, and the xlsx suffix.
 */
package app.file;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileNamesTest {

    @Test
    public void renameInputLosesCharactersThatFileNamesCannotHold() {
        // The question mark, parentheses and slash are dropped, and the space is kept.
        assertEquals("ab cd", FileNames.sanitizeFileName("a?b (c)d/"));
        assertEquals("-x", FileNames.sanitizeFileName("--x"));
        assertEquals("doc.xlsx", FileNames.appendXlsxSuffix("doc"));
    }
}
