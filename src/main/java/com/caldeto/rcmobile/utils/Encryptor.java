package com.caldeto.rcmobile.utils;

import java.util.Date;

public class Encryptor {
    byte[] pinBuffer = new byte[128];
    AEScrypt aes = null;
    AEScrypt aesCopy = null;
    int nonce;
    int initVector;
    // placeholder: the real 32-byte pin encryption key goes here
    byte[] passwordKey = new byte[32];
    byte[] encryptedPin = new byte[32];
    // placeholder: the real 32-byte session encryption key goes here
    byte[] encryptionKey = new byte[32];

    // initialization method to set the static, initial vector, and TPin
    public String initAES(String pin) {
        int i;// loop counter
        byte[] valKey = new byte[32]; // value key, filled with 0..31 and otherwise unused
        byte[] staticIV = new byte[32]; // initialization vector array, will be set to 0's

        // ensure that pin contains exactly 4 characters
        if ((pin == null) || (pin.length() != 4))
            return "";

        for (i = 0; i < 32; i++) {
            valKey[i] = (byte) i; // valKey contains 0, 1, ... 29, 30, 31

            // copy in the pin, zero-padded to 32 bytes
            if (i < 4) {
                pinBuffer[i] = (byte) pin.charAt(i);
            } else {
                pinBuffer[i] = 0;
            }
        }

        aes = new AEScrypt();

        // take the nonce from the current time
        Date date = new Date();
        initVector = (int) date.getTime();
        nonce = initVector;

        // set the static initialization vector (IV)
        for (i = 0; i < 32; i++)
            staticIV[i] = 0;

        // set up AES with the password key and the zero IV to encrypt the pin block
        try {
            aes.coreInit(passwordKey, 1, staticIV);
        } catch (Exception ex) {
        }

        // run the pin block through padEncrypt, and copy the first 32 bytes into the encrypted pin area
        try {
            aes.padEncrypt(pinBuffer, 4, pinBuffer);
            System.arraycopy(pinBuffer, 0, encryptedPin, 0, 32);
        } catch (Exception ex) {
        }

        // Initialize for regular AES use, with the encryption key
        aes = null;
        aes = new AEScrypt();
        try {
            aes.coreInit(encryptionKey, 1, staticIV);
        } catch (Exception ex) {
        }

        // Hold a copy of the global AES variable for later useage
        aesCopy = aes;

        // Create the hex string of the first 16 encrypted bytes
        return hexString(16, encryptedPin);
    }

    public String hexString(int len, byte[] quant) {
        String result;
        String temp;
        int i;

        result = "";

        for (i = 0; i < len; i++) {
            temp = Integer.toHexString(quant[i] & 0XFF);

            if (temp.length() == 1) temp = "0" + temp;

            result += temp;
        }

        return result;
    }
}
