/*
 * Encrypting 100 three-byte characters (300 bytes in UTF-8) must give two Base64 blocks separated
 * by "|citro|", each decoding to 256 bytes. The text is therefore split by its encoded bytes, and
 * none of it is dropped.
 */
package com.briletro.citro.ads;

import static org.junit.Assert.assertEquals;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CryptoTest {

    @Test
    public void textOfThreeByteCharactersIsEncryptedWhole() {
        String[] blocks = Crypto.getInstance().encrypt("日".repeat(100)).split("\\|citro\\|");
        assertEquals(2, blocks.length);
        for (String block : blocks) {
            assertEquals(256, Base64.decode(block, Base64.NO_WRAP).length);
        }
    }
}
