package vip.softcode.freevpn.tunnel.shadowsocks;

import org.bouncycastle.crypto.StreamCipher;
import org.bouncycastle.crypto.engines.CamelliaEngine;
import org.bouncycastle.crypto.modes.CFBBlockCipher;

import java.util.HashMap;
import java.util.Map;

public class CamelliaCrypt extends CryptBase {
    public final static String CIPHER_CAMELLIA_128_CFB = "camellia-128-cfb";
    public final static String CIPHER_CAMELLIA_192_CFB = "camellia-192-cfb";
    public final static String CIPHER_CAMELLIA_256_CFB = "camellia-256-cfb";

    public static Map<String, String> getCiphers() {
        Map<String, String> ciphers = new HashMap<String, String>();
        ciphers.put(CIPHER_CAMELLIA_128_CFB, CamelliaCrypt.class.getName());
        ciphers.put(CIPHER_CAMELLIA_192_CFB, CamelliaCrypt.class.getName());
        ciphers.put(CIPHER_CAMELLIA_256_CFB, CamelliaCrypt.class.getName());
        return ciphers;
    }

    public CamelliaCrypt(String name, String password) {
        super(name, password);
    }

    @Override
    public int getKeyLength() {
        return Integer.parseInt(mName.substring(9, 12)) / 8;
    }

    @Override
    public int getIVLength() {
        return 16;
    }

    @Override
    protected StreamCipher getCipher(boolean isEncrypted) {
        return CFBBlockCipher.newInstance(new CamelliaEngine(), 128);
    }
}
