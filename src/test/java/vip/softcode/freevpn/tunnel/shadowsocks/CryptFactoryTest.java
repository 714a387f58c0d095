/*
 * Checks the stream ciphers that CryptFactory builds. Every one of the eleven listed names must
 * round-trip text that is split into uneven chunks. Output from aes-256-cfb must decrypt with the
 * JDK's AES/CFB, given the key from bytesToKey and the IV taken from the front of the output. A
 * name not on the list gives null.
 */
package vip.softcode.freevpn.tunnel.shadowsocks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class CryptFactoryTest {
    private static final byte[] TEXT = "GET / HTTP/1.1\r\nHost: example\r\n\r\n".getBytes(StandardCharsets.UTF_8);

    @Test
    public void everyCipherRoundTripsInChunks() {
        assertEquals(11, CryptFactory.getSupportedCiphers().size());
        for (String name : CryptFactory.getSupportedCiphers()) {
            ICrypt sender = CryptFactory.get(name, "password");
            ICrypt receiver = CryptFactory.get(name, "password");
            // The first encrypt output must be exactly 5 plaintext bytes plus getIVLength bytes,
            // so the cipher adds no padding and puts the IV only in front.
            byte[] first = sender.encrypt(Arrays.copyOfRange(TEXT, 0, 5));
            byte[] second = sender.encrypt(Arrays.copyOfRange(TEXT, 5, TEXT.length));
            assertEquals(name, 5 + sender.getIVLength(), first.length);
            byte[] plain = receiver.decrypt(first);
            byte[] rest = receiver.decrypt(second);
            // The 33-byte text was encrypted as 5 bytes and then 28. The two decrypted pieces only
            // join back into TEXT if the receiver keeps its stream state between decrypt calls.
            byte[] all = Arrays.copyOf(plain, TEXT.length);
            System.arraycopy(rest, 0, all, plain.length, rest.length);
            assertArrayEquals(name, TEXT, all);
        }
    }

    @Test
    public void aes256CfbMatchesOpenSslKeyAndLeadingIv() throws Exception {
        byte[] out = CryptFactory.get("aes-256-cfb", "secret").encrypt(TEXT);
        Cipher cipher = Cipher.getInstance("AES/CFB/NoPadding");
        // The first 16 output bytes serve as the IV, and a 32-byte derived key selects AES-256.
        // The JDK can then decrypt everything after byte 16 on its own.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(CryptBase.bytesToKey("secret", 32), "AES"),
                new IvParameterSpec(Arrays.copyOf(out, 16)));
        assertArrayEquals(TEXT, cipher.doFinal(out, 16, out.length - 16));
        // EVP_BytesToKey(MD5): the first 16 key bytes are MD5 of the password
        assertArrayEquals(java.security.MessageDigest.getInstance("MD5").digest("secret".getBytes()),
                Arrays.copyOf(CryptBase.bytesToKey("secret", 32), 16));
    }

    @Test
    public void unknownNameGivesNull() {
        assertNull(CryptFactory.get("rc4-none", "password"));
    }
}
