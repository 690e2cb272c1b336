/*
 * Builds protocol payloads: a 64-byte little-endian password-check buffer, and the ASCII bytes of
 * Wi-Fi configuration files built from the templates in ProtocolConstant. Each method rejects null
 * or empty input with IllegalArgumentException before doing any work.
 */
package com.alnorex.sphere3.camera.wireless.protocol;

import com.alnorex.sphere3.camera.util.RC4AlgorithmMachine;
import com.google.common.base.Strings;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.security.SecureRandom;

import javax.annotation.Nonnull;

public class ProtocolFieldUtil
{
    /**
     * The buffer layout is commandId at offset 0, algorithm id 1 at 4, the 32 random auth-key
     * bytes at 8 and the 24 crypted check bytes at 40. That fills exactly 4 + 4 + 32 + 24 = 64
     * bytes.
     */
    public static ByteBuffer generatePasswordDataBuf(int commandId, String password) {
        if(Strings.isNullOrEmpty(password)) {
            throw new java.lang.IllegalArgumentException("password is empty.");
        }
                
        // A fresh auth key is made on every call. It is used in the cipher key and is also written
        // into the packet.
        byte[] authKey = new byte[32];
        SecureRandom rand = new SecureRandom();
        rand.nextBytes(authKey);
        
        // Characters outside US-ASCII are encoded as the replacement byte '?', so such passwords
        // yield a different key.
        byte[] useAsciiPassword = password.getBytes(Charset.forName("US-ASCII"));
        
        // RC4 key = password bytes followed by the random auth key
        ByteBuffer keyBuf = ByteBuffer.allocate(useAsciiPassword.length + authKey.length);
        keyBuf.order(ByteOrder.LITTLE_ENDIAN);
        keyBuf.put(useAsciiPassword);
        keyBuf.put(authKey);
        keyBuf.rewind();
        
        byte[] encryptedData = "AVer-Information-PPD-WDC".getBytes(Charset.forName("US-ASCII"));
        
        RC4AlgorithmMachine rcMachine = new RC4AlgorithmMachine(keyBuf.array());
        encryptedData = rcMachine.crypt(encryptedData);
    
        ByteBuffer result = ByteBuffer.allocate(64)
                .order(ByteOrder.LITTLE_ENDIAN);
        
        result.order(ByteOrder.LITTLE_ENDIAN);
        
        result.putInt(commandId);
        result.putInt(ProtocolConstant.PASSWORD_ALGORITHM_RC_BASED);
        result.put(authKey);
        result.put(encryptedData);
        
        // Rewinding to position 0, with the limit at 64, lets the caller read the whole buffer.
        result.rewind();
        
        return result;
    }
    
    public static byte[] createWiFiConfBytesForOpenNetwork(@Nonnull String ssid) {
        if(Strings.isNullOrEmpty(ssid)) {
            throw new IllegalArgumentException("Argument should not be empty.");
        }
        
        String content = String.format(
                ProtocolConstant.WIFI_CONF_FILE_FOR_OPEN_NETWORK,
                ssid);
        // String.format fills %1$s with the SSID, and any non-ASCII character becomes '?' during
        // encoding.
        return content.getBytes(Charset.forName("US-ASCII"));
    }
    
    public static byte[] createWiFiConfBytes(
            @Nonnull String ssid, 
            @Nonnull String security_key) 
    {
        if(Strings.isNullOrEmpty(ssid) || Strings.isNullOrEmpty(security_key)) {
            throw new IllegalArgumentException("Argument should not be empty.");
        }
        
        String content = String.format(
                ProtocolConstant.WIFI_CONF_FILE_FOR_WPA_PSK_NETWORK, 
                ssid, 
                security_key);
        return content.getBytes(Charset.forName("US-ASCII"));
    }
}
