package vip.softcode.freevpn.tunnel.shadowsocks;

import org.bouncycastle.crypto.StreamCipher;
import org.bouncycastle.crypto.engines.BlowfishEngine;
import org.bouncycastle.crypto.modes.CFBBlockCipher;

import java.util.HashMap;
import java.util.Map;

public class BlowFishCrypt extends CryptBase {
    public final static String CIPHER_BLOWFISH_CFB = "bf-cfb";

    public static Map<String, String> getCiphers() {
        Map<String, String> ciphers = new HashMap<String, String>();
        ciphers.put(CIPHER_BLOWFISH_CFB, BlowFishCrypt.class.getName());
        return ciphers;
    }

    public BlowFishCrypt(String name, String password) {
        super(name, password);
    }

    @Override
    public int getKeyLength() {
        return 16;
    }

    @Override
    public int getIVLength() {
        return 8;
    }

    @Override
    protected StreamCipher getCipher(boolean isEncrypted) {
        return CFBBlockCipher.newInstance(new BlowfishEngine(), 64);
    }
}
