package com.zallador.fresno.base.util;

import java.io.Serializable;

/**
 * A secret (a password) that is never held or written in clear text: the text is kept scrambled
 * and {@link #toString()} gives the scrambled form in hexadecimal, which
 * {@link #setEncryptedDataFromString(String)} reads back.
 */
public class SMessage implements Serializable {
    private static final byte[] MASK = { 0x5a, 0x3c, 0x71, 0x0f, 0x66, 0x29, 0x48, 0x13 };

    private byte[] _data;

    public SMessage(String text) {
        _data = scramble(text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    /** The secret in clear text. */
    public String getString() {
        return new String(scramble(_data), java.nio.charset.StandardCharsets.UTF_8);
    }

    /**
     * Replaces the secret with the one <code>hex</code> holds, as written by toString.
     * @throws NumberFormatException when <code>hex</code> is not such a string
     */
    public void setEncryptedDataFromString(String hex) {
        if (hex.length() % 2 != 0) {
            throw new NumberFormatException("odd length: " + hex.length());
        }
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        _data = data;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < _data.length; i++) {
            sb.append(String.format("%02x", _data[i] & 0xff));
        }
        return sb.toString();
    }

    private static byte[] scramble(byte[] in) {
        byte[] out = new byte[in.length];
        for (int i = 0; i < in.length; i++) {
            out[i] = (byte) (in[i] ^ MASK[i % MASK.length]);
        }
        return out;
    }
}
