/*
 * Cipher contract returned by CryptFactory: encrypt and decrypt, either into a stream or as a
 * returned array, with overloads taking a length, plus the IV and key sizes.
 */
package vip.softcode.freevpn.tunnel.shadowsocks;

import java.io.ByteArrayOutputStream;

public interface ICrypt {
    public void encrypt(byte[] data, ByteArrayOutputStream to);

    public byte[] encrypt(byte[] data);

    public void decrypt(byte[] data, ByteArrayOutputStream to);

    public byte[] decrypt(byte[] data);

    public void encrypt(byte[] data, int length, ByteArrayOutputStream to);

    public void decrypt(byte[] data, int length, ByteArrayOutputStream to);

    public int getIVLength();

    public int getKeyLength();
}
