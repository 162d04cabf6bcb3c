package com.caldeto.rcmobile.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The PIN the app sends: the first AES-256 block of the PIN, padded, under the placeholder key. */
public class EncryptorTest {

	@Test
	public void aFourCharacterPinIsEncryptedAndAnyOtherIsSentEmpty() {
		assertEquals("c2ffea4c652bdcddb96eac694016dacd", new Encryptor().initAES("1234"));
		assertEquals("", new Encryptor().initAES("123"));
		assertEquals("", new Encryptor().initAES(null));
	}
}
