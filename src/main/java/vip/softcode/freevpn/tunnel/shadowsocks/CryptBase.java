package vip.softcode.freevpn.tunnel.shadowsocks;

import org.bouncycastle.crypto.StreamCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

/**
 * The stream format shared by the ciphers: the key comes from the password as OpenSSL's
 * EVP_BytesToKey with MD5; the encrypted stream starts with a random IV.
 */
public abstract class CryptBase implements ICrypt {
    protected final String mName;
    protected final byte[] mKey;
    protected final int mIvLength;
    protected final int mKeyLength;
    private StreamCipher mEncryptCipher;
    private StreamCipher mDecryptCipher;
    private final Object mEncLock = new Object();
    private final Object mDecLock = new Object();

    public CryptBase(String name, String password) {
        mName = name.toLowerCase();
        mIvLength = getIVLength();
        mKeyLength = getKeyLength();
        mKey = bytesToKey(password, mKeyLength);
    }

    // the block cipher in its stream mode, keyed with no IV yet
    protected abstract StreamCipher getCipher(boolean isEncrypted);

    public static byte[] bytesToKey(String password, int keyLength) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] pass = password.getBytes("UTF-8");
            byte[] key = new byte[keyLength];
            byte[] last = new byte[0];
            for (int i = 0; i < keyLength; i += last.length) {
                md5.update(last);
                last = md5.digest(pass);
                System.arraycopy(last, 0, key, i, Math.min(last.length, keyLength - i));
            }
            return key;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private StreamCipher init(boolean isEncrypted, byte[] iv) {
        StreamCipher cipher = getCipher(isEncrypted);
        cipher.init(isEncrypted, new ParametersWithIV(new KeyParameter(mKey), iv));
        return cipher;
    }

    @Override
    public void encrypt(byte[] data, int length, ByteArrayOutputStream to) {
        synchronized (mEncLock) {
            if (mEncryptCipher == null) {
                byte[] iv = new byte[mIvLength];
                new SecureRandom().nextBytes(iv);
                mEncryptCipher = init(true, iv);
                to.write(iv, 0, iv.length);
            }
            byte[] out = new byte[length];
            mEncryptCipher.processBytes(data, 0, length, out, 0);
            to.write(out, 0, length);
        }
    }

    @Override
    public void decrypt(byte[] data, int length, ByteArrayOutputStream to) {
        synchronized (mDecLock) {
            int offset = 0;
            if (mDecryptCipher == null) {
                mDecryptCipher = init(false, Arrays.copyOfRange(data, 0, mIvLength));
                offset = mIvLength;
            }
            byte[] out = new byte[length - offset];
            mDecryptCipher.processBytes(data, offset, out.length, out, 0);
            to.write(out, 0, out.length);
        }
    }

    @Override
    public void encrypt(byte[] data, ByteArrayOutputStream to) {
        encrypt(data, data.length, to);
    }

    @Override
    public byte[] encrypt(byte[] data) {
        ByteArrayOutputStream to = new ByteArrayOutputStream();
        encrypt(data, to);
        return to.toByteArray();
    }

    @Override
    public void decrypt(byte[] data, ByteArrayOutputStream to) {
        decrypt(data, data.length, to);
    }

    @Override
    public byte[] decrypt(byte[] data) {
        ByteArrayOutputStream to = new ByteArrayOutputStream();
        decrypt(data, to);
        return to.toByteArray();
    }
}
