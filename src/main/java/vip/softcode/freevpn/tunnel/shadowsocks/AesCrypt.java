package vip.softcode.freevpn.tunnel.shadowsocks;

import org.bouncycastle.crypto.StreamCipher;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.modes.CFBBlockCipher;
import org.bouncycastle.crypto.modes.OFBBlockCipher;

import java.util.HashMap;
import java.util.Map;

public class AesCrypt extends CryptBase {
    public final static String CIPHER_AES_128_CFB = "aes-128-cfb";
    public final static String CIPHER_AES_192_CFB = "aes-192-cfb";
    public final static String CIPHER_AES_256_CFB = "aes-256-cfb";
    public final static String CIPHER_AES_128_OFB = "aes-128-ofb";
    public final static String CIPHER_AES_192_OFB = "aes-192-ofb";
    public final static String CIPHER_AES_256_OFB = "aes-256-ofb";

    public static Map<String, String> getCiphers() {
        Map<String, String> ciphers = new HashMap<String, String>();
        for (String name : new String[]{CIPHER_AES_128_CFB, CIPHER_AES_192_CFB, CIPHER_AES_256_CFB,
                CIPHER_AES_128_OFB, CIPHER_AES_192_OFB, CIPHER_AES_256_OFB}) {
            ciphers.put(name, AesCrypt.class.getName());
        }
        return ciphers;
    }

    public AesCrypt(String name, String password) {
        super(name, password);
    }

    @Override
    public int getKeyLength() {
        return Integer.parseInt(mName.substring(4, 7)) / 8;
    }

    @Override
    public int getIVLength() {
        return 16;
    }

    @Override
    protected StreamCipher getCipher(boolean isEncrypted) {
        if (mName.endsWith("-ofb")) {
            return new OFBBlockCipher(AESEngine.newInstance(), 128);
        }
        return CFBBlockCipher.newInstance(AESEngine.newInstance(), 128);
    }
}
