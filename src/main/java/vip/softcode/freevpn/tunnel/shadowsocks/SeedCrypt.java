package vip.softcode.freevpn.tunnel.shadowsocks;

import org.bouncycastle.crypto.StreamCipher;
import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.modes.CFBBlockCipher;

import java.util.HashMap;
import java.util.Map;

public class SeedCrypt extends CryptBase {
    public final static String CIPHER_SEED_CFB = "seed-cfb";

    public static Map<String, String> getCiphers() {
        Map<String, String> ciphers = new HashMap<String, String>();
        ciphers.put(CIPHER_SEED_CFB, SeedCrypt.class.getName());
        return ciphers;
    }

    public SeedCrypt(String name, String password) {
        super(name, password);
    }

    @Override
    public int getKeyLength() {
        return 16;
    }

    @Override
    public int getIVLength() {
        return 16;
    }

    @Override
    protected StreamCipher getCipher(boolean isEncrypted) {
        return CFBBlockCipher.newInstance(new SEEDEngine(), 128);
    }
}
